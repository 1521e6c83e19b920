/*
 * Caches one war's state on the client: both side names and scores, the war mode and an active
 * flag. set overwrites every field at once, reset restores the starting values, and getWarScore
 * derives the balance from the two scores.
 */
package com.ralrora.data.client;

/** Client-side cache for active war state. */
public class ClientWarData {

    private static boolean active      = false;
    private static String  attackerName = "";
    private static String  defenderName = "";
    private static int     attackerScore = 0;
    private static int     defenderScore = 0;
    /** Active war mode; defaults to "classic". */
    private static String  warMode       = "classic";

    /**
     * Every value is stored as given, with no null or range checks on names, mode or scores.
     */
    public static void set(String attacker, String defender, int aScore, int dScore, String mode, boolean isActive) {
        attackerName  = attacker;
        defenderName  = defender;
        attackerScore = aScore;
        defenderScore = dScore;
        warMode       = mode;
        active        = isActive;
    }

    public static boolean isActive()        { return active; }
    public static String  getAttackerName() { return attackerName; }
    public static String  getDefenderName() { return defenderName; }
    public static int     getAttackerScore(){ return attackerScore; }
    public static int     getDefenderScore(){ return defenderScore; }
    public static String  getWarMode()       { return warMode; }

    /**
     * Restores the same values the fields start with, including the mode "classic".
     */
    public static void reset() {
        attackerName = ""; defenderName = "";
        attackerScore = 0; defenderScore = 0;
        active = false; warMode = "classic";
    }

    /** Positive = attacker winning, negative = defender winning. */
    public static int getWarScore() { return attackerScore - defenderScore; }
}
