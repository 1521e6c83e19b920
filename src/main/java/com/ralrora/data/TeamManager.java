/*
 * Holds every team by its lowercase id, plus a reverse index from player UUID to team id, and
 * persists them as one level SavedData. Each mutating method updates the team and the index
 * together and then calls the SavedData hook. Saving writes each team through Team.save into a
 * list; loading rebuilds both maps from that list, taking the index from each team's member map.
 */
package com.ralrora.data;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Team store, persisted as level SavedData.
 */
public class TeamManager extends SavedData {

    private final Map<String, Team> teams = new HashMap<>();
    /**
     * Reverse index; addTeam records only the owner here, while load records every member of each
     * team.
     */
    private final Map<UUID, String> playerToTeam = new HashMap<>();

    public Team getTeam(String id) {
        // Team ids are stored lowercased, so "Town" and "town" find the same entry; a null id
        // throws.
        return teams.get(id.toLowerCase());
    }

    public Team getTeamOf(UUID playerId) {
        String id = playerToTeam.get(playerId);
        // Null when the player is unindexed or the indexed id no longer names a stored team.
        return id == null ? null : teams.get(id);
    }

    public void addTeam(Team team) {
        teams.put(team.getId(), team);
        if (team.getOwner() != null) playerToTeam.put(team.getOwner(), team.getId());
        this.m_77762_();
    }

    // Claim / unclaim stubs; both always succeed.
    public boolean claimChunk(String teamId, ChunkPos pos) {
        return true;
    }
    public boolean unclaimChunk(String teamId, ChunkPos pos) {
        return true;
    }

    /**
     * Add player to team (sets rank if provided).
     */
    public void addPlayerToTeam(UUID player, String teamId, Rank rank) {
        // The index entry is written even when no team has this id; a null rank makes setRank drop
        // the player from the team's members while this mapping stays.
        playerToTeam.put(player, teamId.toLowerCase());
        Team t = teams.get(teamId.toLowerCase());
        if (t != null) {
            t.setRank(player, rank);
        }
        this.m_77762_();
    }

    /**
     * Remove player from their team.
     */
    public void removePlayerFromTeam(UUID player) {
        String teamId = playerToTeam.remove(player);
        if (teamId != null) {
            Team t = teams.get(teamId.toLowerCase());
            // Team.removeMember also clears the owner when this player was the owner.
            if (t != null) t.removeMember(player);
        }
        this.m_77762_();
    }

    /**
     * Remove an entire team (disband).
     */
    public boolean removeTeam(String id) {
        if (id == null) {
            return false;
        }
        Team team = teams.remove(id.toLowerCase());
        if (team == null) {
            return false;
        }
        for (UUID member : team.getMembers().keySet()) {
            playerToTeam.remove(member);
        }
        this.m_77762_();
        return true;
    }

    /**
     * Persist to NBT, writing each team via Team#save().
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Team t : teams.values()) {
            CompoundTag tTag = t.save();
            list.add(tTag);
        }
        tag.m_128365_("Teams", list);
        return tag;
    }

    public static TeamManager load(CompoundTag tag) {
        TeamManager tm = new TeamManager();
        if (tag.m_128441_("Teams")) {
            // Type 10 selects compound entries, so entries of any other type are skipped.
            ListTag list = tag.m_128437_("Teams", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tTag = list.m_128728_(i);
                Team t = Team.load(tTag);
                tm.teams.put(t.getId(), t);
                for (UUID uuid : t.getMembers().keySet()) {
                    // A player listed in several teams ends up mapped to whichever team loads
                    // last.
                    tm.playerToTeam.put(uuid, t.getId());
                }
            }
        }
        return tm;
    }

    /**
     * Gets the SavedData instance stored on the given level, creating it when missing.
     */
    public static TeamManager get(ServerLevel level) {
        // The load factory runs when stored data exists under this key; otherwise the no-argument
        // constructor makes an empty store.
        return level.m_8895_().m_164861_(TeamManager::load, TeamManager::new, "diplomacy_teams");
    }

    // Query helpers
    public Collection<Team> getAllTeams() {
        return Collections.unmodifiableCollection(teams.values());
    }

    public boolean playerIsInTeam(UUID player, String teamId) {
        String current = playerToTeam.get(player);
        // Case-insensitive, so a mixed-case teamId still matches; a null teamId yields false.
        return current != null && current.equalsIgnoreCase(teamId);
    }
}
