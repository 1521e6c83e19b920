/*
 * Stores the client's last known team, nation and bank balances plus a nation-membership flag in
 * static fields. set overwrites all four together, and reset returns them to zero and false.
 */
package com.ralrora.data.client;

/** Client-side cache of economy balances. */
public final class ClientEconomyData {

    private static int teamBalance = 0;
    private static int nationBalance = 0;
    private static int bankBalance = 0;
    private static boolean hasNation = false;

    private ClientEconomyData() {}

    /**
     * All four values are written at once, so a caller must pass every balance even when only one
     * changed.
     */
    public static void set(int teamBal, int nationBal, int bankBal, boolean hasNationFlag) {
        teamBalance   = teamBal;
        nationBalance = nationBal;
        bankBalance   = bankBal;
        hasNation     = hasNationFlag;
    }

    public static int getTeamBalance()   { return teamBalance; }
    public static int getNationBalance() { return nationBalance; }
    public static int getBankBalance()   { return bankBalance; }
    public static boolean hasNation()    { return hasNation; }

    public static void reset() {
        teamBalance = 0; nationBalance = 0; bankBalance = 0; hasNation = false;
    }
}
