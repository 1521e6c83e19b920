/*
 * Thin view over a Team: each getter forwards to the wrapped team, and asTeam returns it for
 * callers that need the full Team API.
 */
package com.ralrora.town;

import com.ralrora.data.Team;

import java.util.Map;
import java.util.UUID;

public final class Town {
    private final Team team;

    public Town(final Team team) { this.team = team; }

    public Team asTeam() { return team; }

    public String getId() { return team.getId(); }
    public UUID getOwner() { return team.getOwner(); }
    public java.util.Map<java.util.UUID, ?> getMembers() { return team.getMembers(); }
    public String getNationId() { return team.getNationId(); }
}
