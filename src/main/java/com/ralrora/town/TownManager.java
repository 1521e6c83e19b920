/*
 * Presents the team store as towns. Each method forwards to the TeamManager fetched for a
 * ServerLevel and wraps any returned team in a new Town view, so Town objects are neither cached
 * nor shared between calls.
 */
package com.ralrora.town;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerLevel;

public final class TownManager {
    private final TeamManager delegate;

    private TownManager(final TeamManager tm) { this.delegate = tm; }

    /**
     * A new wrapper is built on each call, and all state lives in the TeamManager it fronts.
     */
    public static TownManager get(final ServerLevel level) { return new TownManager(TeamManager.get(level)); }

    public Collection<Town> getAllTowns() {
        final Collection<Team> teams = delegate.getAllTeams();
        return teams.stream().map(Town::new).collect(Collectors.toList());
    }

    public Town getTown(final String id) {
        final Team t = delegate.getTeam(id);
        return t == null ? null : new Town(t);
    }

    public Town getTownOf(final UUID player) {
        final Team t = delegate.getTeamOf(player);
        return t == null ? null : new Town(t);
    }

    /**
     * Returns true regardless of what addPlayerToTeam did. removeResident and createTown behave
     * the same way.
     */
    public boolean addResident(final String townId, final UUID player, final Rank rank) {
        delegate.addPlayerToTeam(player, townId, rank);
        return true;
    }

    public boolean removeResident(final UUID player) {
        delegate.removePlayerFromTeam(player);
        return true;
    }

    public boolean createTown(final Team team) {
        delegate.addTeam(team);
        return true;
    }

    /**
     * Unlike the other mutators, this passes through removeTeam's own boolean.
     */
    public boolean disbandTown(final String id) { return delegate.removeTeam(id); }

    public TeamManager getDelegate() { return delegate; }
}
