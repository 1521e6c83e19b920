/*
 * Stores team chunk claims as world saved data, keeping two indexes in step: a per-team set of
 * claimed chunk positions and a map from packed chunk coordinates to a plot record that holds the
 * owning team, plot type, permission override and assigned player. Single-chunk lookups go through
 * the plot map, while team and nation queries walk the per-team sets and resolve teams through
 * TeamManager. Each mutator updates both indexes together and then calls m_77762_, which marks the
 * saved data as changed. Team ids are lower-cased by teamKey before they are used as keys.
 */
package com.ralrora.data;

import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotPermissions;
import com.ralrora.claims.PlotType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class ClaimManager extends SavedData {

    private static final String DATA_NAME = "diplomacy_claims";

    /**
     * Keys are lower-cased team ids; mutators drop a team's entry as soon as its set becomes
     * empty.
     */
    private final Map<String, Set<ChunkPos>> claimsByTeam = new HashMap<>();

    /**
     * Keyed by ChunkPos.m_45589_, which packs x and z into one long; each mutator keeps a matching
     * plot here for every chunk it adds to claimsByTeam.
     */
    private final Map<Long, ClaimPlot> plotsByChunk = new HashMap<>();

    /**
     * Returns the level's shared instance, built by load when saved data under DATA_NAME exists
     * and by the no-arg constructor otherwise.
     */
    public static ClaimManager get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                ClaimManager::load,
                ClaimManager::new,
                DATA_NAME
        );
    }
    /**
     * Case-folds with Locale.ROOT so matching does not depend on the server locale; a null id
     * throws NullPointerException, so callers such as getClaims need a non-null id.
     */
    private static String teamKey(String teamId) {
        return teamId.toLowerCase(Locale.ROOT);
    }
    /**
     * Answers from the plot map alone, so a chunk with no plot reads as unclaimed and yields null.
     */
    public String getOwnerTeamId(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        return plot == null ? null : plot.getTeamId();
    }

    public ClaimPlot getPlot(ChunkPos pos) {
        if (pos == null) return null;
        return plotsByChunk.get(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_));
    }

    public PlotType getPlotType(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        return plot == null ? null : plot.getType();
    }

    public PlotPermissions getEffectivePermissions(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        return plot == null ? null : plot.getEffectivePermissions();
    }

    public java.util.UUID getPlotAssignedPlayer(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        return plot == null ? null : plot.getAssignedPlayer();
    }

    public boolean isPlotAssignedTo(ChunkPos pos, java.util.UUID playerId) {
        if (playerId == null) {
            return false;
        }
        java.util.UUID assigned = getPlotAssignedPlayer(pos);
        return assigned != null && assigned.equals(playerId);
    }

    /**
     * An unclaimed chunk has no permissions to consult, so it yields false for every group and
     * action.
     */
    public boolean isActionAllowed(ChunkPos pos, PlotGroup group, PlotAction action) {
        PlotPermissions perms = getEffectivePermissions(pos);
        return perms != null && perms.isAllowed(group, action);
    }

    /**
     * The setters below return false and change nothing when the chunk has no plot; on success
     * they mark the data as changed.
     */
    public boolean setPlotType(ChunkPos pos, PlotType type) {
        ClaimPlot plot = getPlot(pos);
        if (plot == null) return false;
        plot.setType(type);
        m_77762_();
        return true;
    }

    public boolean setPlotPermissionsOverride(ChunkPos pos, PlotPermissions overridePerms) {
        ClaimPlot plot = getPlot(pos);
        if (plot == null) return false;
        plot.setPermissionsOverride(overridePerms);
        m_77762_();
        return true;
    }

    public boolean clearPlotPermissionsOverride(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        if (plot == null) return false;
        plot.clearPermissionsOverride();
        m_77762_();
        return true;
    }

    public boolean setPlotAssignedPlayer(ChunkPos pos, java.util.UUID playerId) {
        ClaimPlot plot = getPlot(pos);
        if (plot == null) return false;
        plot.setAssignedPlayer(playerId);
        m_77762_();
        return true;
    }

    /**
     * Also returns false when no player is assigned, and then skips m_77762_ because nothing
     * changed.
     */
    public boolean clearPlotAssignedPlayer(ChunkPos pos) {
        ClaimPlot plot = getPlot(pos);
        if (plot == null) return false;
        if (plot.getAssignedPlayer() == null) return false;
        plot.clearAssignedPlayer();
        m_77762_();
        return true;
    }

    /**
     * A read-only view of the live map: later claims show up in it, but callers cannot modify it.
     */
    public Map<Long, ClaimPlot> getAllPlots() {
        return Collections.unmodifiableMap(plotsByChunk);
    }

    /**
     * Returns the internal set itself rather than a copy; unknown teams get an immutable empty
     * set. getClaimsForTeam below returns a copy.
     */
    public Set<ChunkPos> getClaims(String teamId) {
        return claimsByTeam.getOrDefault(teamKey(teamId), Collections.emptySet());
    }

    public List<ChunkPos> getClaimsForTeam(String teamId) {
        return new ArrayList<>(getClaims(teamId));
    }

    public int getTeamClaimCount(String teamId) {
        return getClaims(teamId).size();
    }

    /**
     * Scans every plot and compares the lower-cased id exactly with each plot's stored team id.
     * For example, a team with three chunks, one of them set to the given type, returns 1.
     */
    public int getTeamPlotCountByType(String teamId, PlotType type) {
        if (teamId == null || teamId.isBlank() || type == null) {
            return 0;
        }
        String key = teamKey(teamId);
        int count = 0;
        for (ClaimPlot plot : plotsByChunk.values()) {
            if (plot == null) {
                continue;
            }
            if (!key.equals(plot.getTeamId())) {
                continue;
            }
            if (plot.getType() == type) {
                count++;
            }
        }
        return count;
    }

    /**
     * Nation ids are compared case-sensitively here, and teams that TeamManager does not return
     * are skipped; the result is a fresh list the caller may modify.
     */
    public List<ChunkPos> getClaimsForNation(String nationId, ServerLevel level) {
        if (nationId == null || nationId.isEmpty()) return List.of();

        TeamManager tm = TeamManager.get(level);

        List<ChunkPos> result = new ArrayList<>();
        for (var entry : claimsByTeam.entrySet()) {
            String teamId = entry.getKey();
            Team team = tm.getTeam(teamId);
            if (team == null) continue;
            if (!nationId.equals(team.getNationId())) continue;

            result.addAll(entry.getValue());
        }
        return result;
    }

    public int getNationClaimCount(String nationId, ServerLevel level) {
        return getClaimsForNation(nationId, level).size();
    }

    /**
     * Returns false only when this team already owns the chunk; a chunk owned by another team is
     * first taken out of that team's set and then added here.
     */
    public boolean claimChunk(ServerLevel level, Team team, ChunkPos pos) {
        String teamId = teamKey(team.getId());

        String owner = getOwnerTeamId(pos);
        if (owner != null) {
            if (owner.equals(teamId)) {
                return false;
            } else {
                Set<ChunkPos> oldSet = claimsByTeam.get(owner);
                if (oldSet != null) {
                    oldSet.remove(pos);
                    if (oldSet.isEmpty()) claimsByTeam.remove(owner);
                }
            }
        }

        claimsByTeam.computeIfAbsent(teamId, k -> new HashSet<>()).add(pos);

        // Replaces any earlier plot, so a taken-over chunk loses its old type, permission override
        // and assigned player and restarts as PlotType.DEFAULT.
        plotsByChunk.put(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_), new ClaimPlot(teamId, PlotType.DEFAULT, null));

        m_77762_();
        return true;
    }

    /**
     * Succeeds only if the chunk is in this team's own set; an unclaimed chunk or one owned by
     * another team returns false with no change.
     */
    public boolean unclaimChunk(ServerLevel level, Team team, ChunkPos pos) {
        String teamId = teamKey(team.getId());

        Set<ChunkPos> set = claimsByTeam.get(teamId);
        if (set != null && set.remove(pos)) {
            if (set.isEmpty()) claimsByTeam.remove(teamId);
            plotsByChunk.remove(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_));
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * The plot scan runs only when the team had a claims entry, so a team with no recorded claims
     * triggers no m_77762_ call.
     */
    public void clearClaimsForTeam(String teamId) {
        if (teamId == null) {
            return;
        }
        String key = teamKey(teamId);
        if (claimsByTeam.remove(key) != null) {
            plotsByChunk.entrySet().removeIf(entry -> key.equals(entry.getValue().getTeamId()));
            m_77762_();
        }
    }

    /**
     * Drops the claim farthest from the team's home chunk by straight-line distance in chunk
     * units; on ties the first one met in set iteration wins, because the comparison is strict.
     */
    public void forceRemoveOneClaim(ServerLevel level, Team team) {
        String teamId = teamKey(team.getId());
        Set<ChunkPos> set = claimsByTeam.get(teamId);
        if (set == null || set.isEmpty()) {
            return;
        }

        ChunkPos toRemove = null;
        ChunkPos home = team.getHomeChunk();
        if (home != null) {
            // Starting at -1 lets the first position win even when it is the home chunk itself at
            // distance 0. Example: with home (0,0) and claims (1,1) at about 1.41 and (3,4) at 5,
            // (3,4) is removed.
            double maxDist = -1.0;
            for (ChunkPos pos : set) {
                double dx = pos.f_45578_ - home.f_45578_;
                double dz = pos.f_45579_ - home.f_45579_;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > maxDist) {
                    maxDist = dist;
                    toRemove = pos;
                }
            }
        } else {

            // With no home chunk, the choice is whatever the HashSet yields first, which has no
            // defined order.
            toRemove = set.iterator().next();
        }

        if (toRemove != null) {
            set.remove(toRemove);
            if (set.isEmpty()) {
                claimsByTeam.remove(teamId);
            }
            plotsByChunk.remove(ChunkPos.m_45589_(toRemove.f_45578_, toRemove.f_45579_));
            m_77762_();
        }
    }

    /**
     * Removes the first claim of the first member team found in HashMap iteration order, with no
     * distance check; nothing happens when no team of this nation holds a claim.
     */
    public void forceRemoveOneNationClaim(ServerLevel level, Nation nation) {
        String nationId = nation.getId();
        TeamManager tm = TeamManager.get(level);

        ChunkPos toRemove = null;
        String ownerTeamId = null;

        for (var entry : claimsByTeam.entrySet()) {
            String teamId = entry.getKey();
            Team t = tm.getTeam(teamId);
            if (t == null) continue;
            if (!nationId.equals(t.getNationId())) continue;

            Set<ChunkPos> set = entry.getValue();

            // Takes only the first element; an empty set leaves toRemove null, so the outer loop
            // moves on to the next team.
            for (ChunkPos pos : set) {
                toRemove = pos;
                ownerTeamId = teamId;
                break;
            }
            if (toRemove != null) break;
        }

        if (toRemove != null && ownerTeamId != null) {
            Set<ChunkPos> set = claimsByTeam.get(ownerTeamId);
            if (set != null) {
                set.remove(toRemove);
                if (set.isEmpty()) {
                    claimsByTeam.remove(ownerTeamId);
                }
                plotsByChunk.remove(ChunkPos.m_45589_(toRemove.f_45578_, toRemove.f_45579_));
                m_77762_();
            }
        }

    }

    /**
     * Returns true when any claim of a foreign, non-admin team lies closer than minDistance,
     * measured as the larger of the x and z gaps. Example: minDistance 3, pos (0,0) and a foreign
     * claim at (2,-1) give max(2,1)=2, which is below 3, so the result is true.
     */
    public boolean isTooCloseToForeignNation(ServerLevel level,
                                             Team team,
                                             ChunkPos pos,
                                             int minDistance) {
        // A zero or negative distance turns the check off.
        if (minDistance <= 0) return false;

        String myNationId = team.getNationId();

        TeamManager tm = TeamManager.get(level);

        for (var entry : claimsByTeam.entrySet()) {
            String otherTeamId = entry.getKey();

            if (otherTeamId.equalsIgnoreCase(team.getId())) continue;
            Team otherTeam = tm.getTeam(otherTeamId);
            if (otherTeam == null) continue;

            if (otherTeam.isAdmin()) continue;

            String otherNationId = otherTeam.getNationId();

            // Two teams count as the same nation only when both have a non-empty nation id and the
            // ids match ignoring case; a team without a nation treats every other non-admin team
            // as foreign.
            if (myNationId != null && !myNationId.isEmpty() && otherNationId != null && !otherNationId.isEmpty() && myNationId.equalsIgnoreCase(otherNationId)) {
                continue;
            }

            Set<ChunkPos> foreignClaims = entry.getValue();
            for (ChunkPos cpos : foreignClaims) {
                int dx = Math.abs(cpos.f_45578_ - pos.f_45578_);
                int dz = Math.abs(cpos.f_45579_ - pos.f_45579_);
                int dist = Math.max(dx, dz);
                if (dist < minDistance) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes both a per-team "teams" list of x/z pairs and a "plots" list built by ClaimPlot.save;
     * load reads the plots list whenever one is present.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag teamsList = new ListTag();
        for (var entry : claimsByTeam.entrySet()) {
            String teamId = entry.getKey();
            Set<ChunkPos> chunks = entry.getValue();

            CompoundTag t = new CompoundTag();
            t.m_128359_("team", teamId);

            ListTag chunksList = new ListTag();
            for (ChunkPos pos : chunks) {
                CompoundTag c = new CompoundTag();
                c.m_128405_("x", pos.f_45578_);
                c.m_128405_("z", pos.f_45579_);
                chunksList.add(c);
            }
            t.m_128365_("chunks", chunksList);
            teamsList.add(t);
        }
        tag.m_128365_("teams", teamsList);

        ListTag plotsList = new ListTag();
        for (var entry : plotsByChunk.entrySet()) {
            long key = entry.getKey();
            // Unpacks the long key back into chunk x and z for ClaimPlot.save.
            int x = ChunkPos.m_45592_(key);
            int z = ChunkPos.m_45602_(key);
            ClaimPlot plot = entry.getValue();
            if (plot == null) continue;
            plotsList.add(plot.save(x, z));
        }
        tag.m_128365_("plots", plotsList);

        return tag;
    }

    /**
     * Prefers the "plots" list and rebuilds claimsByTeam from each plot's team id, so both indexes
     * come out consistent; any plot that ClaimPlot.load returns as null is left out of both.
     */
    public static ClaimManager load(CompoundTag tag) {
        ClaimManager cm = new ClaimManager();

        if (tag.m_128441_("plots")) {
            // Type 10 is the NBT compound tag id, which lets each element be cast to CompoundTag.
            ListTag plotsList = tag.m_128437_("plots", 10);
            for (Tag element : plotsList) {
                CompoundTag p = (CompoundTag) element;
                int x = p.m_128451_("x");
                int z = p.m_128451_("z");
                ClaimPlot plot = ClaimPlot.load(p);
                if (plot == null) {
                    continue;
                }
                ChunkPos pos = new ChunkPos(x, z);
                cm.plotsByChunk.put(ChunkPos.m_45589_(x, z), plot);
                cm.claimsByTeam.computeIfAbsent(teamKey(plot.getTeamId()), k -> new HashSet<>()).add(pos);
            }
            return cm;
        }

        // Without a plots list, each chunk under "teams" gets a fresh DEFAULT plot with no
        // assigned player, so types, overrides and assignments are not restored on this path.
        ListTag teamsList = tag.m_128437_("teams", 10);
        for (Tag teamElement : teamsList) {
            CompoundTag t = (CompoundTag) teamElement;
            String teamId = teamKey(t.m_128461_("team"));

            ListTag chunksList = t.m_128437_("chunks", 10);
            Set<ChunkPos> set = new HashSet<>();
            for (Tag chunkElement : chunksList) {
                CompoundTag c = (CompoundTag) chunkElement;
                int x = c.m_128451_("x");
                int z = c.m_128451_("z");
                ChunkPos pos = new ChunkPos(x, z);
                set.add(pos);
                cm.plotsByChunk.put(ChunkPos.m_45589_(x, z), new ClaimPlot(teamId, PlotType.DEFAULT, null));
            }

            cm.claimsByTeam.put(teamId, set);
        }

        return cm;
    }

    public String getTeamIdAt(ChunkPos pos) {
        return getOwnerTeamId(pos);
    }
}
