/*
 * Keeps the client's latest copies of the player's town, nation, claim, war and balance data in
 * static fields, so any client code can read them without passing state around. Writers overwrite
 * the scalar fields directly and swap collection contents through the replace methods. Readers get
 * read-only views of those same collections, so a view taken earlier shows later replacements.
 * Until an update arrives, ids, names and balances are null, the founding date is 0, the
 * description is empty and the rank is "RESIDENT".
 */
package com.ralrora.client.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientDataBridge {
    private static String myNationId;
    private static String myTownId;
    private static String myTownName;
    private static String myTownDescription = "";
    private static long myTownFoundingDate;
    private static String myTownRank = "RESIDENT";
    private static final List<String> myTownMembers = new ArrayList<>();
    private static final List<String> myNationMembers = new ArrayList<>();
    private static final Map<Long, String> claimsByChunk = new HashMap<>();
    private static final List<String> activeWars = new ArrayList<>();
    private static final Map<String, Map<String, Boolean>> warProposals = new HashMap<>();
    private static Integer teamBalance;
    private static Integer nationBalance;

    private ClientDataBridge() {}

    public static String myNationId() { return myNationId; }
    public static String myTownId() { return myTownId; }
    /**
     * Returns the same value as myTownId; there is no separate team id field.
     */
    public static String myTeamId() { return myTownId; }
    public static String myTownName() { return myTownName; }
    public static String myTownDescription() { return myTownDescription; }
    public static long myTownFoundingDate() { return myTownFoundingDate; }
    public static String myTownRank()  { return myTownRank; }
    /**
     * An unmodifiable view over the live list, so callers cannot change it but will see contents
     * set by later replaceTownMembers calls.
     */
    public static List<String> myTeamMembers() { return Collections.unmodifiableList(myTownMembers); }
    public static List<String> myNationMembers() { return Collections.unmodifiableList(myNationMembers); }
    public static Map<Long, String> claimsByChunk() { return Collections.unmodifiableMap(claimsByChunk); }
    /**
     * Null means no balance has been received yet, which is distinct from a balance of 0.
     */
    public static Integer teamBalance() { return teamBalance; }
    public static Integer nationBalance() { return nationBalance; }
    public static List<String> activeWars() { return Collections.unmodifiableList(activeWars); }
    public static Map<String, Map<String, Boolean>> warProposals() {
        return Collections.unmodifiableMap(warProposals);
    }

    public static void updateMyNationId(String id) { myNationId = id; }

    public static void updateMyTownId(String id) { myTownId = id; }

    public static void updateMyTownName(String name) { myTownName = name; }

    public static void updateMyTownDescription(String desc) {
        myTownDescription = desc;
    }

    public static void updateMyTownFoundingDate(long date) {
        myTownFoundingDate = date;
    }

    public static void updateMyTownRank(String rank) {
        myTownRank = rank;
    }

    /**
     * Clears first and then copies, so a null argument leaves the list empty instead of keeping
     * stale members; the other replace methods follow the same pattern.
     */
    public static void replaceTownMembers(List<String> names) {
        myTownMembers.clear();
        if (names != null) myTownMembers.addAll(names);
    }

    public static void replaceNationMembers(List<String> names) {
        myNationMembers.clear();
        if (names != null) myNationMembers.addAll(names);
    }

    public static void replaceClaims(Map<Long, String> snapshot) {
        claimsByChunk.clear();
        if (snapshot != null) claimsByChunk.putAll(snapshot);
    }

    public static void setTeamBalance(Integer value) { teamBalance = value; }
    public static void setNationBalance(Integer value) { nationBalance = value; }
    public static void replaceActiveWars(List<String> wars) {
        activeWars.clear();
        if (wars != null) activeWars.addAll(wars);
    }

    public static void replaceWarProposals(Map<String, Map<String, Boolean>> proposals) {
        warProposals.clear();
        if (proposals != null) warProposals.putAll(proposals);
    }
}
