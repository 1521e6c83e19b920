/*
 * Holds the latest nation HUD values pushed by the server in one shared State instance on the
 * client. apply copies every State field from a PacketNationHud's getters, overwriting the
 * previous values, and get and hasNation read them back. get returns the same object that apply
 * changes in place, so a caller keeping that reference sees later updates rather than a frozen
 * snapshot. Before the first apply, strings are empty, numbers are zero and the player color is
 * opaque white.
 */
package com.ralrora.client.hud;

import com.ralrora.network.PacketNationHud;

/**
 * Client-side cache of nation HUD data pushed by the server.
 */
public final class ClientNationHud {

    private ClientNationHud() {}

    /**
     * The single State instance is never replaced, only changed in place, so every reference
     * handed out by get stays current.
     */
    private static final State CURRENT = new State();

    public static State get() {
        return CURRENT;
    }

    /**
     * Replaces the whole cached state field by field from the packet; nothing from the earlier
     * state is kept or merged.
     */
    public static void apply(PacketNationHud msg) {
        CURRENT.online = msg.getOnline();
        CURRENT.nationCount = msg.getNationCount();
        CURRENT.biggestName = msg.getBiggestName();
        CURRENT.biggestClaims = msg.getBiggestClaims();
        CURRENT.biggestColor = msg.getBiggestColor();
        CURRENT.richestName = msg.getRichestName();
        CURRENT.richestBalance = msg.getRichestBalance();
        CURRENT.richestColor = msg.getRichestColor();
        CURRENT.mostOnlineName = msg.getMostOnlineName();
        CURRENT.mostOnlineCount = msg.getMostOnlineCount();
        CURRENT.mostOnlineColor = msg.getMostOnlineColor();

        // The player and upkeep fields below are copied whatever hasNation says, so they hold
        // whatever the packet carries even when the player has no nation.
        CURRENT.hasNation = msg.hasNation();
        CURRENT.playerNation = msg.getPlayerNation();
        CURRENT.playerClaims = msg.getPlayerClaims();
            CURRENT.playerTowns = msg.getPlayerTowns();
            CURRENT.playerMembersTotal = msg.getPlayerMembersTotal();
            CURRENT.playerMembersOnline = msg.getPlayerMembersOnline();
            CURRENT.playerLeader = msg.getPlayerLeader();
            CURRENT.playerColorArgb = msg.getPlayerColorArgb();

            CURRENT.teamUpkeepBase = msg.getTeamUpkeepBase();
            CURRENT.teamUpkeepMainClaims = msg.getTeamUpkeepMainClaims();
            CURRENT.teamUpkeepOutpostClaims = msg.getTeamUpkeepOutpostClaims();
            CURRENT.teamUpkeepMainRate = msg.getTeamUpkeepMainRate();
            CURRENT.teamUpkeepOutpostRate = msg.getTeamUpkeepOutpostRate();
            CURRENT.teamUpkeepTotal = msg.getTeamUpkeepTotal();

            CURRENT.nationUpkeepBase = msg.getNationUpkeepBase();
            CURRENT.nationUpkeepClaims = msg.getNationUpkeepClaims();
            CURRENT.nationUpkeepRate = msg.getNationUpkeepRate();
            CURRENT.nationUpkeepTotal = msg.getNationUpkeepTotal();

            CURRENT.sciencePerDay = msg.getSciencePerDay();
            CURRENT.townCulturePerUpkeep = msg.getTownCulturePerUpkeep();
            CURRENT.townCultureStored = msg.getTownCultureStored();
            CURRENT.townCultureLevel = msg.getTownCultureLevel();
            CURRENT.nationCulturePerUpkeep = msg.getNationCulturePerUpkeep();
            CURRENT.nationCultureStored = msg.getNationCultureStored();
            CURRENT.nationCultureLevel = msg.getNationCultureLevel();
            CURRENT.currentResearchName = msg.getCurrentResearchName();
            CURRENT.currentResearchProgress = msg.getCurrentResearchProgress();
            CURRENT.currentResearchCost = msg.getCurrentResearchCost();
            CURRENT.upkeepTicksRemaining = msg.getUpkeepTicksRemaining();
            CURRENT.upkeepCycleTicks = msg.getUpkeepCycleTicks();
    }

    /**
     * Shorthand for get().hasNation, read from the same shared instance.
     */
    public static boolean hasNation() {
        return CURRENT.hasNation;
    }

    /**
     * Mutable holder with public fields written only by apply in this file.
     */
    public static final class State {
        public int online;
        public int nationCount;
        /**
         * String fields start as empty strings so they are non-null before the first apply.
         */
        public String biggestName = "";
        public int biggestClaims;
        public int biggestColor;
        public String richestName = "";
        public int richestBalance;
        public int richestColor;
        public String mostOnlineName = "";
        public int mostOnlineCount;
        public int mostOnlineColor;

        public boolean hasNation;
        public String playerNation = "";
        public int playerClaims;
        public int playerTowns;
        public int playerMembersTotal;
        public int playerMembersOnline;
        public String playerLeader = "";
        /**
         * Defaults to 0xFFFFFFFF, which in ARGB is fully opaque white, until a packet supplies the
         * player's color.
         */
        public int playerColorArgb = 0xFFFFFFFF;

        public int teamUpkeepBase;
        public int teamUpkeepMainClaims;
        public int teamUpkeepOutpostClaims;
        public int teamUpkeepMainRate;
        public int teamUpkeepOutpostRate;
        public int teamUpkeepTotal;

        public int nationUpkeepBase;
        public int nationUpkeepClaims;
        public int nationUpkeepRate;
        public int nationUpkeepTotal;

        public int sciencePerDay;
        public int townCulturePerUpkeep;
        public int townCultureStored;
        public int townCultureLevel;
        public int nationCulturePerUpkeep;
        public int nationCultureStored;
        public int nationCultureLevel;
        public String currentResearchName = "";
        public int currentResearchProgress;
        public int currentResearchCost;
        /**
         * Both tick values are stored raw; nothing here converts or divides them, so
         * upkeepCycleTicks may still be zero when read.
         */
        public int upkeepTicksRemaining;
        public int upkeepCycleTicks;
    }
}
