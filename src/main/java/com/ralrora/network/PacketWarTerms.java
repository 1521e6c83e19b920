/*
 * Carries a snapshot of a war to the client, where it opens the war terms screen: its terms,
 * scores, timers, any pending surrender offer, who is online on each side and the targets that can
 * be declared on. The constructor turns null strings into empty ones and null lists into empty
 * unmodifiable lists, so the getters never return null text or lists. encode and decode go through
 * the fields in one fixed order. The private helpers send each list as an int count followed by
 * its entries, and each UUID as two longs. handle defers to the main thread and calls the screen's
 * open method only on the client dist.
 */
package com.ralrora.network;

import com.ralrora.client.gui.war.WarTermsScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * All fields are final and every list is unmodifiable, so the screen can read a packet without
 * copying it.
 */
public class PacketWarTerms {
    private final boolean active;
    private final boolean canAct;
    private final String youName;
    private final String opponent;
    private final String warType;
    private final boolean inWar;
    private final int prepSeconds;
    private final int captureSeconds;
    private final int youSecured;
    private final int youContested;
    private final int themSecured;
    private final int themContested;
    private final int pointsGain;
    private final int pointsLoss;
    private final int skirmishReward;
    private final int puppetDays;

    private final String capitalStatus;

    private final boolean hasOffer;
    private final String offerFrom;
    private final String offerType;
    private final int offerExpiresSeconds;
    private final List<String> offerGainLines;
    private final List<String> offerLoseLines;
    private final List<String> offerWarnLines;

    private final UUID leaderYou;
    private final UUID leaderThem;
    private final List<String> warLog;
    private final List<String> youOnline;
    private final List<String> themOnline;
    private final List<String> declareTargets;
    private final List<UUID> declareLeaders;
    private final List<String> declareTypeIds;
    private final List<String> declareTypeLabels;
    private final List<String> declareTypeDescriptions;

    /**
     * Every string goes through safe and every string list through safeList, so a null argument
     * becomes "" or an empty list. The lists are copied, so later changes to a caller's list do
     * not reach this packet.
     */
    public PacketWarTerms(boolean active, boolean canAct, String youName, String opponent, String warType,
                          boolean inWar, int prepSeconds, int captureSeconds,
                          int youSecured, int youContested, int themSecured, int themContested,
                          int pointsGain, int pointsLoss, int skirmishReward, int puppetDays,
                          String capitalStatus,
                          boolean hasOffer, String offerFrom, String offerType, int offerExpiresSeconds,
                          List<String> offerGainLines, List<String> offerLoseLines, List<String> offerWarnLines,
                          UUID leaderYou, UUID leaderThem,
                          List<String> warLog,
                          List<String> youOnline, List<String> themOnline,
                          List<String> declareTargets,
                          List<UUID> declareLeaders,
                          List<String> declareTypeIds,
                          List<String> declareTypeLabels,
                          List<String> declareTypeDescriptions) {
        this.active = active;
        this.canAct = canAct;
        this.youName = safe(youName);
        this.opponent = safe(opponent);
        this.warType = safe(warType);
        this.inWar = inWar;
        this.prepSeconds = prepSeconds;
        this.captureSeconds = captureSeconds;
        this.youSecured = youSecured;
        this.youContested = youContested;
        this.themSecured = themSecured;
        this.themContested = themContested;
        this.pointsGain = pointsGain;
        this.pointsLoss = pointsLoss;
        this.skirmishReward = skirmishReward;
        this.puppetDays = puppetDays;
        this.capitalStatus = safe(capitalStatus);
        this.hasOffer = hasOffer;
        this.offerFrom = safe(offerFrom);
        this.offerType = safe(offerType);
        this.offerExpiresSeconds = offerExpiresSeconds;
        this.offerGainLines = safeList(offerGainLines);
        this.offerLoseLines = safeList(offerLoseLines);
        this.offerWarnLines = safeList(offerWarnLines);
        this.leaderYou = leaderYou;
        this.leaderThem = leaderThem;
        this.warLog = safeList(warLog);
        this.youOnline = safeList(youOnline);
        this.themOnline = safeList(themOnline);
        this.declareTargets = safeList(declareTargets);
        // declareLeaders does not go through safeList because that helper only takes string lists,
        // so List.copyOf produces the unmodifiable UUID list here instead.
        this.declareLeaders = declareLeaders == null ? List.of() : List.copyOf(declareLeaders);
        this.declareTypeIds = safeList(declareTypeIds);
        this.declareTypeLabels = safeList(declareTypeLabels);
        this.declareTypeDescriptions = safeList(declareTypeDescriptions);
    }

    /**
     * Builds the neutral state: both flags false, all counts and timers zero, all text empty, no
     * offer, no leaders and every list empty.
     */
    public static PacketWarTerms empty() {
        return new PacketWarTerms(false, false, "", "", "", false, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, "", false, "", "", 0,
                List.of(), List.of(), List.of(), null, null, List.of(),
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of());
    }

    /**
     * Writes the fields in exactly the order decode reads them. The format has no tags or
     * per-field markers, so adding, removing or reordering a field must be mirrored in decode, or
     * every field after it is misread. Integers are written as fixed four-byte writeInt values.
     */
    public static void encode(PacketWarTerms msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.canAct);
        buf.m_130070_(msg.youName);
        buf.m_130070_(msg.opponent);
        buf.m_130070_(msg.warType);
        buf.writeBoolean(msg.inWar);
        buf.writeInt(msg.prepSeconds);
        buf.writeInt(msg.captureSeconds);
        buf.writeInt(msg.youSecured);
        buf.writeInt(msg.youContested);
        buf.writeInt(msg.themSecured);
        buf.writeInt(msg.themContested);
        buf.writeInt(msg.pointsGain);
        buf.writeInt(msg.pointsLoss);
        buf.writeInt(msg.skirmishReward);
        buf.writeInt(msg.puppetDays);
        buf.m_130070_(msg.capitalStatus);
        buf.writeBoolean(msg.hasOffer);
        buf.m_130070_(msg.offerFrom);
        buf.m_130070_(msg.offerType);
        buf.writeInt(msg.offerExpiresSeconds);
        writeStringList(buf, msg.offerGainLines);
        writeStringList(buf, msg.offerLoseLines);
        writeStringList(buf, msg.offerWarnLines);
        writeUuid(buf, msg.leaderYou);
        writeUuid(buf, msg.leaderThem);
        writeStringList(buf, msg.warLog);
        writeStringList(buf, msg.youOnline);
        writeStringList(buf, msg.themOnline);
        writeStringList(buf, msg.declareTargets);
        writeUuidList(buf, msg.declareLeaders);
        writeStringList(buf, msg.declareTypeIds);
        writeStringList(buf, msg.declareTypeLabels);
        writeStringList(buf, msg.declareTypeDescriptions);
    }

    /**
     * Reads the fields back in encode's order and then runs the constructor, so the decoded lists
     * go through the same copy into unmodifiable form as a packet built locally.
     */
    public static PacketWarTerms decode(FriendlyByteBuf buf) {
        boolean active = buf.readBoolean();
        boolean canAct = buf.readBoolean();
        String youName = buf.m_130277_();
        String opponent = buf.m_130277_();
        String warType = buf.m_130277_();
        boolean inWar = buf.readBoolean();
        int prepSeconds = buf.readInt();
        int captureSeconds = buf.readInt();
        int youSecured = buf.readInt();
        int youContested = buf.readInt();
        int themSecured = buf.readInt();
        int themContested = buf.readInt();
        int pointsGain = buf.readInt();
        int pointsLoss = buf.readInt();
        int skirmishReward = buf.readInt();
        int puppetDays = buf.readInt();
        String capitalStatus = buf.m_130277_();
        boolean hasOffer = buf.readBoolean();
        String offerFrom = buf.m_130277_();
        String offerType = buf.m_130277_();
        int offerExpiresSeconds = buf.readInt();
        List<String> offerGainLines = readStringList(buf);
        List<String> offerLoseLines = readStringList(buf);
        List<String> offerWarnLines = readStringList(buf);
        UUID leaderYou = readUuid(buf);
        UUID leaderThem = readUuid(buf);
        List<String> warLog = readStringList(buf);
        List<String> youOnline = readStringList(buf);
        List<String> themOnline = readStringList(buf);
        List<String> declareTargets = readStringList(buf);
        List<UUID> declareLeaders = readUuidList(buf);
        List<String> declareTypeIds = readStringList(buf);
        List<String> declareTypeLabels = readStringList(buf);
        List<String> declareTypeDescriptions = readStringList(buf);
        return new PacketWarTerms(active, canAct, youName, opponent, warType, inWar,
                prepSeconds, captureSeconds,
                youSecured, youContested, themSecured, themContested,
                pointsGain, pointsLoss, skirmishReward, puppetDays, capitalStatus,
                hasOffer, offerFrom, offerType, offerExpiresSeconds,
                offerGainLines, offerLoseLines, offerWarnLines,
                leaderYou, leaderThem, warLog, youOnline, themOnline,
                declareTargets, declareLeaders, declareTypeIds, declareTypeLabels, declareTypeDescriptions);
    }

    /**
     * enqueueWork moves the work off the network thread onto the main thread. DistExecutor runs
     * the lambda only on the client dist, and the call goes through ClientHandler so that
     * WarTermsScreen is only reached on that branch. setPacketHandled marks the packet as consumed
     * right away, before the queued work runs.
     */
    public static void handle(PacketWarTerms msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.open(msg)));
        ctx.get().setPacketHandled(true);
    }

    public boolean isActive() {
        return active;
    }

    public boolean canAct() {
        return canAct;
    }

    public String getYouName() {
        return youName;
    }

    public String getOpponent() {
        return opponent;
    }

    public String getWarType() {
        return warType;
    }

    public boolean isInWar() {
        return inWar;
    }

    public int getPrepSeconds() {
        return prepSeconds;
    }

    public int getCaptureSeconds() {
        return captureSeconds;
    }

    public int getYouSecured() {
        return youSecured;
    }

    public int getYouContested() {
        return youContested;
    }

    public int getThemSecured() {
        return themSecured;
    }

    public int getThemContested() {
        return themContested;
    }

    public int getPointsGain() {
        return pointsGain;
    }

    public int getPointsLoss() {
        return pointsLoss;
    }

    public int getSkirmishReward() {
        return skirmishReward;
    }

    public int getPuppetDays() {
        return puppetDays;
    }

    public String getCapitalStatus() {
        return capitalStatus;
    }

    public boolean hasOffer() {
        return hasOffer;
    }

    public String getOfferFrom() {
        return offerFrom;
    }

    public String getOfferType() {
        return offerType;
    }

    public int getOfferExpiresSeconds() {
        return offerExpiresSeconds;
    }

    /**
     * Returns the unmodifiable list fixed in the constructor; a caller that needs to change it
     * must copy it first.
     */
    public List<String> getOfferGainLines() {
        return offerGainLines;
    }

    public List<String> getOfferLoseLines() {
        return offerLoseLines;
    }

    public List<String> getOfferWarnLines() {
        return offerWarnLines;
    }

    /**
     * Unlike the text fields, this can be null, for example in a packet made by empty() or one
     * whose sender gave no leader.
     */
    public UUID getLeaderYou() {
        return leaderYou;
    }

    public UUID getLeaderThem() {
        return leaderThem;
    }

    public List<String> getWarLog() {
        return warLog;
    }

    public List<String> getYouOnline() {
        return youOnline;
    }

    public List<String> getThemOnline() {
        return themOnline;
    }

    public List<String> getDeclareTargets() {
        return declareTargets;
    }

    public List<UUID> getDeclareLeaders() {
        return declareLeaders;
    }

    public List<String> getDeclareTypeIds() {
        return declareTypeIds;
    }

    public List<String> getDeclareTypeLabels() {
        return declareTypeLabels;
    }

    public List<String> getDeclareTypeDescriptions() {
        return declareTypeDescriptions;
    }

    /**
     * Holds the only reference to the client screen class, so that reference is resolved only when
     * open runs, which handle arranges only on the client dist.
     */
    private static final class ClientHandler {
        private static void open(PacketWarTerms msg) {
            WarTermsScreen.open(msg);
        }
    }

    /**
     * Maps null to "", so encode never passes null to m_130070_ and callers of the getters need no
     * null checks.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * Copies into a fresh ArrayList before wrapping it, so the result is both unmodifiable and
     * detached from the caller's list. A bare unmodifiableList view would still show later edits
     * made to the source.
     */
    private static List<String> safeList(List<String> value) {
        if (value == null) return List.of();
        return Collections.unmodifiableList(new ArrayList<>(value));
    }

    /**
     * Writes an int count and then that many entries. A null list is written as count 0, which
     * looks the same on the wire as an empty list. Null entries are sent as "" so that the number
     * of entries written still matches the count; for example, ["a", null] is written as 2, "a",
     * "".
     */
    private static void writeStringList(FriendlyByteBuf buf, List<String> list) {
        if (list == null) {
            buf.writeInt(0);
            return;
        }
        buf.writeInt(list.size());
        for (String line : list) {
            buf.m_130070_(line == null ? "" : line);
        }
    }

    /**
     * The loop runs as many times as the count read from the buffer says. A count of 3 reads
     * exactly three entries, and a negative count skips the loop and gives an empty list.
     */
    private static List<String> readStringList(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            out.add(buf.m_130277_());
        }
        return out;
    }

    // A null UUID is sent as two zero longs
    private static void writeUuid(FriendlyByteBuf buf, UUID id) {
        if (id == null) {
            buf.writeLong(0L);
            buf.writeLong(0L);
        } else {
            buf.writeLong(id.getMostSignificantBits());
            buf.writeLong(id.getLeastSignificantBits());
        }
    }

    /**
     * Two zero halves decode as null, which reverses writeUuid's handling of null so the nullable
     * leader fields round-trip.
     */
    private static UUID readUuid(FriendlyByteBuf buf) {
        long msb = buf.readLong();
        long lsb = buf.readLong();
        if (msb == 0L && lsb == 0L) {
            return null;
        }
        return new UUID(msb, lsb);
    }

    /**
     * Uses the same count-then-entries layout as writeStringList. Each entry takes two longs, and
     * a null entry is written as zeros.
     */
    private static void writeUuidList(FriendlyByteBuf buf, List<UUID> list) {
        if (list == null) {
            buf.writeInt(0);
            return;
        }
        buf.writeInt(list.size());
        for (UUID id : list) {
            writeUuid(buf, id);
        }
    }

    /**
     * Reverses writeUuidList; entries that were written for null come back as null through
     * readUuid.
     */
    private static List<UUID> readUuidList(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<UUID> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            out.add(readUuid(buf));
        }
        return out;
    }
}
