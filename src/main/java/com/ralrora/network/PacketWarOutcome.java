/*
 * Sends the result of a finished war to the client. There the result is stored in
 * ClientWarOutcomeData and a WarOutcomeScreen is opened for it. The packet carries the war type,
 * both side names and scores, the winner and loser names, a reason, an end time and a result code.
 * encode and decode keep these ten values in the same order, and the constructor turns every null
 * string into "" first.
 */
package com.ralrora.network;

import com.ralrora.client.gui.war.WarOutcomeScreen;
import com.ralrora.data.client.ClientWarOutcomeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarOutcome {
    /**
     * These are the result codes for the result field. decode accepts any int, and nothing in this
     * class limits it to these three values.
     */
    public static final int RESULT_DRAW = 0;
    public static final int RESULT_WIN = 1;
    public static final int RESULT_LOSS = 2;

    private final String warType;
    private final String attackerName;
    private final String defenderName;
    private final int attackerScore;
    private final int defenderScore;
    private final String winnerName;
    private final String loserName;
    private final String reason;
    /**
     * The end time is written as an 8-byte long; this class does not set or convert its unit.
     */
    private final long endedAt;
    private final int result;

    public PacketWarOutcome(String warType,
                            String attackerName,
                            String defenderName,
                            int attackerScore,
                            int defenderScore,
                            String winnerName,
                            String loserName,
                            String reason,
                            long endedAt,
                            int result) {
        // Each of the six strings goes through safe, so encode never meets null.
        this.warType = safe(warType);
        this.attackerName = safe(attackerName);
        this.defenderName = safe(defenderName);
        this.attackerScore = attackerScore;
        this.defenderScore = defenderScore;
        this.winnerName = safe(winnerName);
        this.loserName = safe(loserName);
        this.reason = safe(reason);
        this.endedAt = endedAt;
        this.result = result;
    }

    /**
     * The fixed-width fields are two scores and the result at 4 bytes each plus endedAt at 8, 20
     * bytes in total, placed among the six strings in constructor order.
     */
    public static void encode(PacketWarOutcome msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.warType);
        buf.m_130070_(msg.attackerName);
        buf.m_130070_(msg.defenderName);
        buf.writeInt(msg.attackerScore);
        buf.writeInt(msg.defenderScore);
        buf.m_130070_(msg.winnerName);
        buf.m_130070_(msg.loserName);
        buf.m_130070_(msg.reason);
        buf.writeLong(msg.endedAt);
        buf.writeInt(msg.result);
    }

    public static PacketWarOutcome decode(FriendlyByteBuf buf) {
        String warType = buf.m_130277_();
        String attackerName = buf.m_130277_();
        String defenderName = buf.m_130277_();
        int attackerScore = buf.readInt();
        int defenderScore = buf.readInt();
        String winnerName = buf.m_130277_();
        String loserName = buf.m_130277_();
        String reason = buf.m_130277_();
        long endedAt = buf.readLong();
        int result = buf.readInt();
        // The decoded strings pass through the constructor again, where an empty string stays
        // empty.
        return new PacketWarOutcome(warType, attackerName, defenderName, attackerScore, defenderScore, winnerName, loserName, reason, endedAt, result);
    }

    public static void handle(PacketWarOutcome msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.applyAndOpen(msg)));
        ctx.get().setPacketHandled(true);
    }

    public String getWarType() {
        return warType;
    }

    public String getAttackerName() {
        return attackerName;
    }

    public String getDefenderName() {
        return defenderName;
    }

    public int getAttackerScore() {
        return attackerScore;
    }

    public int getDefenderScore() {
        return defenderScore;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public String getLoserName() {
        return loserName;
    }

    public String getReason() {
        return reason;
    }

    public long getEndedAt() {
        return endedAt;
    }

    public int getResult() {
        return result;
    }

    /**
     * Maps null to "" and returns any other value unchanged.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }

    private static final class ClientHandler {
        /**
         * The outcome is stored first, then the screen is opened with the same message object.
         */
        private static void applyAndOpen(PacketWarOutcome msg) {
            ClientWarOutcomeData.apply(msg);
            WarOutcomeScreen.open(msg);
        }
    }
}
