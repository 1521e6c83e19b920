/*
 * Keeps the latest war HUD state from the server in one shared, mutable State instance on the
 * client. apply overwrites all of its fields from a PacketWarHud, while get hands out that same
 * instance and isActive reads its active flag. Before any packet arrives, active is false, strings
 * are empty and numbers are zero.
 */
package com.ralrora.client.hud;

import com.ralrora.network.PacketWarHud;

public final class ClientWarHud {

    private ClientWarHud() {}

    private static final State CURRENT = new State();

    public static State get() { return CURRENT; }

    /**
     * Overwrites every State field from the packet in one pass; no earlier value survives.
     */
    public static void apply(PacketWarHud msg) {
        CURRENT.active = msg.isActive();
        CURRENT.opponent = msg.getOpponent();
        CURRENT.opponentColor = msg.getOpponentColor();
        CURRENT.warType = msg.getWarType();
        CURRENT.selfScore = msg.getSelfScore();
        CURRENT.enemyScore = msg.getEnemyScore();
        CURRENT.selfExhaustion = msg.getSelfExhaustion();
        CURRENT.enemyExhaustion = msg.getEnemyExhaustion();
        // The field name differs from the getter: timeLeftSeconds is filled from getTimeSeconds.
        CURRENT.timeLeftSeconds = msg.getTimeSeconds();
        CURRENT.prepSeconds = msg.getPrepSeconds();
        CURRENT.captureSelfSeconds = msg.getCaptureSelfSeconds();
        CURRENT.captureTotalSeconds = msg.getCaptureTotalSeconds();
        CURRENT.captureSelfTarget = msg.getCaptureSelfTarget();
        CURRENT.captureEnemySeconds = msg.getCaptureEnemySeconds();
        CURRENT.captureEnemyTarget = msg.getCaptureEnemyTarget();
        CURRENT.capitalStatus = msg.getCapitalStatus();
        CURRENT.contestedSelf = msg.getContestedSelf();
        CURRENT.securedSelf = msg.getSecuredSelf();
    }

    public static boolean isActive() { return CURRENT.active; }

    /**
     * Public mutable fields, changed in place only by apply.
     */
    public static final class State {
        public boolean active;
        public String opponent = "";
        public int opponentColor;
        public String warType = "";
        public int selfScore;
        public int enemyScore;
        public int selfExhaustion;
        public int enemyExhaustion;
        public int timeLeftSeconds;
        public int prepSeconds;
        public int captureSelfSeconds;
        public int captureTotalSeconds;
        public String captureSelfTarget = "";
        public int captureEnemySeconds;
        public String captureEnemyTarget = "";
        public String capitalStatus = "";
        public int contestedSelf;
        public int securedSelf;
    }
}
