/*
 * Caches teams by id in a mutable static map, filled by set or update, and answers lookups by id
 * or by member.
 */
package com.ralrora.data.client;

import com.ralrora.data.Team;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Client-side cache of team data. */
public class ClientTeamData {

    private static final Map<String, Team> TEAMS = new HashMap<>();

    public static void update(Team team) {
        TEAMS.put(team.getId(), team);
    }

    public static void set(Collection<Team> teams) {
        TEAMS.clear();
        for (Team t : teams) TEAMS.put(t.getId(), t);
    }

    public static Map<String, Team> getAll() { return TEAMS; }

    /**
     * Null gives null; otherwise the id is lower-cased before lookup, matching only teams stored
     * under a lower-case id.
     */
    public static Team get(String id) {
        if (id == null) return null;
        return TEAMS.get(id.toLowerCase());
    }

    /**
     * Scans teams in map iteration order and returns the first whose member map has the player as
     * a key, or null if none does.
     */
    public static Team getTeamOf(UUID playerId) {
        for (Team t : TEAMS.values()) {
            if (t.getMembers().containsKey(playerId)) return t;
        }
        return null;
    }
}
