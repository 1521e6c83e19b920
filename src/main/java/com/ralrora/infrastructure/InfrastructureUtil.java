/*
 * Static helpers that link city states, towns and claim plots to places in the world. A city state
 * is named by a text key built from its dimension and bell position. findCityStateByKey parses
 * that key back and resolves it through CityStateSavedData for the given level. Name lookup
 * instead scans every saved city state. Anchors pair a dimension string with a chunk, so a town
 * (its capital region or home chunk) and a city state (its bell's chunk) can be compared by
 * chunkDistance.
 */
package com.ralrora.infrastructure;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;

import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class InfrastructureUtil {
    private InfrastructureUtil() {
    }

    /**
     * A null city state gives the empty key, which findCityStateByKey rejects as blank.
     */
    public static String cityStateKey(CityState cityState) {
        if (cityState == null) {
            return "";
        }
        BlockPos bellPos = cityState.getBellPos();
        return cityStateKey(cityState.getDimension(), bellPos);
    }

    /**
     * The key is the dimension and the three values from pos, joined by "|", giving exactly the
     * four parts that findCityStateByKey splits out; a null dimension or pos yields "".
     */
    public static String cityStateKey(String dimension, BlockPos pos) {
        if (dimension == null || pos == null) {
            return "";
        }
        return dimension + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
    }

    public static CityState findCityStateByKey(ServerLevel level, String key) {
        if (level == null || key == null || key.isBlank()) {
            return null;
        }
        // Any key that does not split into exactly four parts, or whose last three parts are not
        // integers (the caught NumberFormatException), resolves to null.
        String[] parts = key.split("\\|");
        if (parts.length != 4) {
            return null;
        }
        String dimension = parts[0];
        // Only city states of the level passed in can be found; a key naming another dimension
        // returns null rather than searching elsewhere.
        if (!dimension.equals(level.m_46472_().m_135782_().toString())) {
            return null;
        }
        try {
            int x = Integer.parseInt(parts[1]);
            int y = Integer.parseInt(parts[2]);
            int z = Integer.parseInt(parts[3]);
            return CityStateSavedData.get(level).getByBell(level, new BlockPos(x, y, z));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public static CityState findCityStateByName(ServerLevel level, String cityStateName) {
        if (level == null || cityStateName == null || cityStateName.isBlank()) {
            return null;
        }
        // Names are compared trimmed and lower-cased with Locale.ROOT, so " Aster " matches
        // "aster".
        String needle = cityStateName.trim().toLowerCase(Locale.ROOT);
        CityState match = null;
        for (CityState state : CityStateSavedData.get(level).getAll()) {
            String stateName = state.getName();
            if (stateName == null || !stateName.trim().toLowerCase(Locale.ROOT).equals(needle)) {
                continue;
            }
            // A second match makes the lookup ambiguous, so it returns null instead of picking
            // one; e.g. two states named "Aster" and "aster" both yield null.
            if (match != null) {
                return null;
            }
            match = state;
        }
        return match;
    }

    public static Anchor findTownAnchor(Team team) {
        if (team == null) {
            return null;
        }
        // The capital region is used only if its kind is CAPITAL; otherwise the team's home chunk
        // is the fallback.
        TownRegion capital = team.getCapitalRegion();
        if (capital != null && capital.getKind() == RegionKind.CAPITAL) {
            String dimension = capital.getDimension();
            ChunkPos chunk = new ChunkPos(capital.getChunkX(), capital.getChunkZ());
            return new Anchor(dimension, chunk);
        }
        ChunkPos home = team.getHomeChunk();
        if (home != null) {
            String homeDimension = team.getHomeDimension();
            // A home chunk with no recorded dimension is assumed to be in "minecraft:overworld";
            // with neither capital nor home chunk the result is null.
            String dimension = homeDimension == null ? "minecraft:overworld" : homeDimension;
            return new Anchor(dimension, home);
        }
        return null;
    }

    public static Anchor findCityStateAnchor(CityState cityState) {
        if (cityState == null) {
            return null;
        }
        ChunkPos chunk = new ChunkPos(cityState.getBellPos());
        return new Anchor(cityState.getDimension(), chunk);
    }

    public static int chunkDistance(Anchor left, Anchor right) {
        // Null anchors or different dimensions (compared ignoring case) give 0, the same value as
        // two anchors in one chunk.
        if (left == null || right == null || !left.dimension().equalsIgnoreCase(right.dimension())) {
            return 0;
        }
        int dx = left.chunk().f_45578_ - right.chunk().f_45578_;
        int dz = left.chunk().f_45579_ - right.chunk().f_45579_;
        // The Euclidean distance in chunks is rounded to the nearest integer, e.g. dx=3, dz=-4
        // gives sqrt(25) = 5.
        return (int)Math.round(Math.sqrt(dx * dx + dz * dz));
    }

    public static boolean hasPlotType(ServerLevel level, String teamId, PlotType plotType) {
        if (level == null || teamId == null || teamId.isBlank() || plotType == null) {
            return false;
        }
        // Every plot is scanned until the first one whose team id matches ignoring case and whose
        // type equals plotType.
        ClaimManager manager = ClaimManager.get(level);
        for (Map.Entry<Long, ClaimPlot> entry : manager.getAllPlots().entrySet()) {
            if (entry.getValue() != null
                    && teamId.equalsIgnoreCase(entry.getValue().getTeamId())
                    && entry.getValue().getType() == plotType) {
                return true;
            }
        }
        return false;
    }

    public static InfrastructureEndpointType endpointTypeFromToken(String token) {
        return InfrastructureEndpointType.fromToken(token);
    }

    public static String cleanTownId(String raw) {
        // Ids are trimmed and lower-cased with Locale.ROOT; null becomes "".
        return raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A dimension name paired with a chunk position, as built by findTownAnchor and
     * findCityStateAnchor.
     */
    public record Anchor(String dimension, ChunkPos chunk) {
    }
}
