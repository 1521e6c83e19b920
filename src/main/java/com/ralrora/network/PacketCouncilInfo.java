/*
 * Carries a snapshot of a player's nation council state from server to client. The snapshot holds
 * the nation's identity, its legitimacy and emergency flag, the active motion with its vote
 * tallies and required percent, and four lists of display lines. The constructor normalizes all
 * input, so later code never sees null strings or lists, or negative counts or ticks. encode
 * writes each field in a fixed order and decode reads them back in that same order, rebuilding
 * through the constructor, so the two must always change together. handle defers the work to the
 * main thread and, on the client only, passes the message to the current value of f_91080_ if it
 * implements CouncilInfoAware.
 */
package com.ralrora.network;

import com.ralrora.client.gui.policy.CouncilInfoAware;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketCouncilInfo {
    private final boolean inNation;
    private final String nationId;
    private final String nationName;
    private final int legitimacy;
    private final boolean emergencyActive;
    private final boolean hasActiveMotion;
    private final String motionType;
    private final String motionSubject;
    private final String motionNotes;
    private final long motionTicksRemaining;
    private final int yesVotes;
    private final int noVotes;
    private final int abstainVotes;
    private final int requiredPercent;
    /**
     * Each list holds finished display text built on the server, such as "name: role" lines or
     * "Vote: ..." archive entries, so the client only shows them.
     */
    private final List<String> activeLaws;
    private final List<String> roleLines;
    private final List<String> memberNames;
    private final List<String> archiveLines;

    /**
     * Null strings become "" and null lists become List.of(). The vote counts, requiredPercent and
     * the tick count are clamped at zero, so a yesVotes of -3 is stored as 0. legitimacy is stored
     * as given and may stay negative.
     */
    public PacketCouncilInfo(
            boolean inNation,
            String nationId,
            String nationName,
            int legitimacy,
            boolean emergencyActive,
            boolean hasActiveMotion,
            String motionType,
            String motionSubject,
            String motionNotes,
            long motionTicksRemaining,
            int yesVotes,
            int noVotes,
            int abstainVotes,
            int requiredPercent,
            List<String> activeLaws,
            List<String> roleLines,
            List<String> memberNames,
            List<String> archiveLines) {
        this.inNation = inNation;
        this.nationId = nationId == null ? "" : nationId;
        this.nationName = nationName == null ? "" : nationName;
        this.legitimacy = legitimacy;
        this.emergencyActive = emergencyActive;
        this.hasActiveMotion = hasActiveMotion;
        this.motionType = motionType == null ? "" : motionType;
        this.motionSubject = motionSubject == null ? "" : motionSubject;
        this.motionNotes = motionNotes == null ? "" : motionNotes;
        this.motionTicksRemaining = Math.max(0L, motionTicksRemaining);
        this.yesVotes = Math.max(0, yesVotes);
        this.noVotes = Math.max(0, noVotes);
        this.abstainVotes = Math.max(0, abstainVotes);
        this.requiredPercent = Math.max(0, requiredPercent);
        // A null list becomes List.of(), which rejects changes. Non-null lists are stored as the
        // given reference.
        this.activeLaws = activeLaws == null ? List.of() : activeLaws;
        this.roleLines = roleLines == null ? List.of() : roleLines;
        this.memberNames = memberNames == null ? List.of() : memberNames;
        this.archiveLines = archiveLines == null ? List.of() : archiveLines;
    }

    public boolean inNation() {
        return inNation;
    }

    public String nationId() {
        return nationId;
    }

    public String nationName() {
        return nationName;
    }

    public int legitimacy() {
        return legitimacy;
    }

    public boolean emergencyActive() {
        return emergencyActive;
    }

    public boolean hasActiveMotion() {
        return hasActiveMotion;
    }

    public String motionType() {
        return motionType;
    }

    public String motionSubject() {
        return motionSubject;
    }

    public String motionNotes() {
        return motionNotes;
    }

    public long motionTicksRemaining() {
        return motionTicksRemaining;
    }

    public int yesVotes() {
        return yesVotes;
    }

    public int noVotes() {
        return noVotes;
    }

    public int abstainVotes() {
        return abstainVotes;
    }

    public int requiredPercent() {
        return requiredPercent;
    }

    /**
     * Returns the stored field itself, so a caller sees exactly the list this message holds.
     */
    public List<String> activeLaws() {
        return activeLaws;
    }

    public List<String> roleLines() {
        return roleLines;
    }

    public List<String> memberNames() {
        return memberNames;
    }

    public List<String> archiveLines() {
        return archiveLines;
    }

    /**
     * Scalar fields are written first in declaration order. Each list follows as an int count and
     * then that many strings. A null element is written as "" so the count and the entries stay in
     * step.
     */
    public static void encode(PacketCouncilInfo msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inNation);
        buf.m_130070_(msg.nationId);
        buf.m_130070_(msg.nationName);
        buf.writeInt(msg.legitimacy);
        buf.writeBoolean(msg.emergencyActive);
        buf.writeBoolean(msg.hasActiveMotion);
        buf.m_130070_(msg.motionType);
        buf.m_130070_(msg.motionSubject);
        buf.m_130070_(msg.motionNotes);
        buf.writeLong(msg.motionTicksRemaining);
        buf.writeInt(msg.yesVotes);
        buf.writeInt(msg.noVotes);
        buf.writeInt(msg.abstainVotes);
        buf.writeInt(msg.requiredPercent);

        buf.writeInt(msg.activeLaws.size());
        for (String law : msg.activeLaws) {
            buf.m_130070_(law == null ? "" : law);
        }
        buf.writeInt(msg.roleLines.size());
        for (String line : msg.roleLines) {
            buf.m_130070_(line == null ? "" : line);
        }
        buf.writeInt(msg.memberNames.size());
        for (String line : msg.memberNames) {
            buf.m_130070_(line == null ? "" : line);
        }
        buf.writeInt(msg.archiveLines.size());
        for (String line : msg.archiveLines) {
            buf.m_130070_(line == null ? "" : line);
        }
    }

    /**
     * Reads exactly the sequence encode writes. Reordering or adding a field on only one side
     * shifts every later read and corrupts the rest of the message.
     */
    public static PacketCouncilInfo decode(FriendlyByteBuf buf) {
        boolean inNation = buf.readBoolean();
        String nationId = buf.m_130277_();
        String nationName = buf.m_130277_();
        int legitimacy = buf.readInt();
        boolean emergencyActive = buf.readBoolean();
        boolean hasActiveMotion = buf.readBoolean();
        String motionType = buf.m_130277_();
        String motionSubject = buf.m_130277_();
        String motionNotes = buf.m_130277_();
        long motionTicksRemaining = buf.readLong();
        int yesVotes = buf.readInt();
        int noVotes = buf.readInt();
        int abstainVotes = buf.readInt();
        int requiredPercent = buf.readInt();

        int lawCount = buf.readInt();
        // The capacity is clamped because a negative count would make ArrayList throw. With a
        // negative count the loop also runs zero times, which gives an empty list.
        List<String> laws = new ArrayList<>(Math.max(0, lawCount));
        for (int i = 0; i < lawCount; i++) {
            laws.add(buf.m_130277_());
        }
        int roleCount = buf.readInt();
        List<String> roleLines = new ArrayList<>(Math.max(0, roleCount));
        for (int i = 0; i < roleCount; i++) {
            roleLines.add(buf.m_130277_());
        }
        int memberCount = buf.readInt();
        List<String> memberNames = new ArrayList<>(Math.max(0, memberCount));
        for (int i = 0; i < memberCount; i++) {
            memberNames.add(buf.m_130277_());
        }
        int archiveCount = buf.readInt();
        List<String> archive = new ArrayList<>(Math.max(0, archiveCount));
        for (int i = 0; i < archiveCount; i++) {
            archive.add(buf.m_130277_());
        }
        // Building through the constructor reapplies its clamps, so a negative noVotes read from
        // the buffer still ends up as 0.
        return new PacketCouncilInfo(
                inNation, nationId, nationName, legitimacy, emergencyActive, hasActiveMotion,
                motionType, motionSubject, motionNotes, motionTicksRemaining,
                yesVotes, noVotes, abstainVotes, requiredPercent,
                laws, roleLines, memberNames, archive);
    }

    /**
     * The work is queued so it runs on the game's main thread, and DistExecutor limits it to the
     * client side. The packet is marked handled in every case, including when no client code runs.
     */
    public static void handle(PacketCouncilInfo msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Client-only types such as Minecraft and the screen interface are referenced only inside this
     * nested class, which is reached only through the client branch in handle.
     */
    private static final class ClientHandler {
        private static void apply(PacketCouncilInfo msg) {
            Minecraft mc = Minecraft.m_91087_();
            // If the Minecraft instance or its f_91080_ field is null, the update is dropped and
            // not kept for later.
            if (mc == null || mc.f_91080_ == null) {
                return;
            }
            // Only a value implementing CouncilInfoAware receives the data; in any other case the
            // packet has no effect.
            if (mc.f_91080_ instanceof CouncilInfoAware screen) {
                screen.applyInfo(msg);
            }
        }
    }
}
