/*
 * Carries a full snapshot of war HUD state to the client. It holds whether a war is active, the
 * opponent and its color, the war type, scores and exhaustion for both sides, timers, capture
 * progress for each side, a capital status and two self counts. encode writes the 18 values in
 * field order, and decode reads them back in exactly that order before rebuilding the packet
 * through the constructor. Adding or moving a field therefore means changing encode, decode and
 * the constructor alike. handle forwards the decoded packet to ClientWarHud.apply on the client.
 */
package com.ralrora.network;

import com.ralrora.client.hud.ClientWarHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarHud {
    private final boolean active;
    private final String opponent;
    /**
     * The color travels as a plain 4-byte int; this class does not check or clamp it.
     */
    private final int opponentColor;
    private final String warType;
    private final int selfScore;
    private final int enemyScore;
    private final int selfExhaustion;
    private final int enemyExhaustion;
    /**
     * This is remaining war time in seconds, exposed through getTimeSeconds rather than a getter
     * named after the field.
     */
    private final int timeLeftSeconds;
    private final int prepSeconds;
    /**
     * Self capture progress and the capture total travel as separate ints, and this class never
     * compares or clamps one against the other.
     */
    private final int captureSelfSeconds;
    private final int captureTotalSeconds;
    private final String captureSelfTarget;
    private final int captureEnemySeconds;
    private final String captureEnemyTarget;
    private final String capitalStatus;
    /**
     * These two counts are written last, after the capital status string.
     */
    private final int contestedSelf;
    private final int securedSelf;

    public PacketWarHud(boolean active,
                        String opponent,
                        int opponentColor,
                        String warType,
                        int selfScore,
                        int enemyScore,
                        int selfExhaustion,
                        int enemyExhaustion,
                        int timeLeftSeconds,
                        int prepSeconds,
                        int captureSelfSeconds,
                        int captureTotalSeconds,
                        String captureSelfTarget,
                        int captureEnemySeconds,
                        String captureEnemyTarget,
                        String capitalStatus,
                        int contestedSelf,
                        int securedSelf) {
        this.active = active;
        this.opponent = opponent;
        this.opponentColor = opponentColor;
        this.warType = warType;
        this.selfScore = selfScore;
        this.enemyScore = enemyScore;
        this.selfExhaustion = selfExhaustion;
        this.enemyExhaustion = enemyExhaustion;
        this.timeLeftSeconds = timeLeftSeconds;
        this.prepSeconds = prepSeconds;
        this.captureSelfSeconds = captureSelfSeconds;
        this.captureTotalSeconds = captureTotalSeconds;
        // A null capture target or capital status is stored as "", so these three strings can be
        // written by encode.
        this.captureSelfTarget = captureSelfTarget == null ? "" : captureSelfTarget;
        this.captureEnemySeconds = captureEnemySeconds;
        this.captureEnemyTarget = captureEnemyTarget == null ? "" : captureEnemyTarget;
        this.capitalStatus = capitalStatus == null ? "" : capitalStatus;
        this.contestedSelf = contestedSelf;
        this.securedSelf = securedSelf;
    }

    /**
     * The fixed-width part is 1 boolean byte plus 12 ints of 4 bytes each, 49 bytes in total, with
     * the five strings placed between them at their field positions.
     */
    public static void encode(PacketWarHud msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.m_130070_(msg.opponent);
        buf.writeInt(msg.opponentColor);
        buf.m_130070_(msg.warType);
        buf.writeInt(msg.selfScore);
        buf.writeInt(msg.enemyScore);
        buf.writeInt(msg.selfExhaustion);
        buf.writeInt(msg.enemyExhaustion);
        buf.writeInt(msg.timeLeftSeconds);
        buf.writeInt(msg.prepSeconds);
        buf.writeInt(msg.captureSelfSeconds);
        buf.writeInt(msg.captureTotalSeconds);
        buf.m_130070_(msg.captureSelfTarget);
        buf.writeInt(msg.captureEnemySeconds);
        buf.m_130070_(msg.captureEnemyTarget);
        buf.m_130070_(msg.capitalStatus);
        buf.writeInt(msg.contestedSelf);
        buf.writeInt(msg.securedSelf);
    }

    public static PacketWarHud decode(FriendlyByteBuf buf) {
        // Each read mirrors one write in encode. Reading out of order would shift every later
        // value onto the wrong field.
        boolean active = buf.readBoolean();
        String opponent = buf.m_130277_();
        int opponentColor = buf.readInt();
        String warType = buf.m_130277_();
        int selfScore = buf.readInt();
        int enemyScore = buf.readInt();
        int selfExhaustion = buf.readInt();
        int enemyExhaustion = buf.readInt();
        int timeLeftSeconds = buf.readInt();
        int prepSeconds = buf.readInt();
        int captureSelfSeconds = buf.readInt();
        int captureTotalSeconds = buf.readInt();
        String captureSelfTarget = buf.m_130277_();
        int captureEnemySeconds = buf.readInt();
        String captureEnemyTarget = buf.m_130277_();
        String capitalStatus = buf.m_130277_();
        int contestedSelf = buf.readInt();
        int securedSelf = buf.readInt();
        return new PacketWarHud(active,
                opponent,
                opponentColor,
                warType,
                selfScore,
                enemyScore,
                selfExhaustion,
                enemyExhaustion,
                timeLeftSeconds,
                prepSeconds,
                captureSelfSeconds,
                captureTotalSeconds,
                captureSelfTarget,
                captureEnemySeconds,
                captureEnemyTarget,
                capitalStatus,
                contestedSelf,
                securedSelf);
    }

    public static void handle(PacketWarHud msg, Supplier<NetworkEvent.Context> ctx) {
        // The update runs only on the client dist, on the main thread. ClientHandler keeps the
        // ClientWarHud reference out of this class's own methods.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    public boolean isActive() {
        return active;
    }

    public String getOpponent() {
        return opponent;
    }

    public int getOpponentColor() {
        return opponentColor;
    }

    public String getWarType() {
        return warType;
    }

    public int getSelfScore() {
        return selfScore;
    }

    public int getEnemyScore() {
        return enemyScore;
    }

    public int getSelfExhaustion() {
        return selfExhaustion;
    }

    public int getEnemyExhaustion() {
        return enemyExhaustion;
    }

    /**
     * Returns timeLeftSeconds, even though the getter's name leaves out "Left".
     */
    public int getTimeSeconds() {
        return timeLeftSeconds;
    }

    public int getPrepSeconds() {
        return prepSeconds;
    }

    public int getCaptureSelfSeconds() {
        return captureSelfSeconds;
    }

    public int getCaptureTotalSeconds() {
        return captureTotalSeconds;
    }

    public String getCaptureSelfTarget() {
        return captureSelfTarget;
    }

    public int getCaptureEnemySeconds() {
        return captureEnemySeconds;
    }

    public String getCaptureEnemyTarget() {
        return captureEnemyTarget;
    }

    public String getCapitalStatus() {
        return capitalStatus;
    }

    public int getContestedSelf() {
        return contestedSelf;
    }

    public int getSecuredSelf() {
        return securedSelf;
    }

    /**
     * ClientHandler is loaded only when the client path in handle runs.
     */
    private static final class ClientHandler {
        private static void apply(PacketWarHud msg) {
            ClientWarHud.apply(msg);
        }
    }
}
