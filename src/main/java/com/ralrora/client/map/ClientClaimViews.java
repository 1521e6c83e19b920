/*
 * Stores the client's current claim map and rebuilds it in full from a server map of chunk-key
 * strings to owner ids. applySnapshot clears the cache, parses each key in "dim|x|z" or "x,z"
 * form, colors each owner via ClaimColors.stableColorForId and stores a ClaimView under a
 * normalized "dim|x|z" key. get, allClaims and asChunkKeyMap all read that same map.
 */
package com.ralrora.client.map;

import com.ralrora.data.view.ClaimView;
import com.ralrora.data.view.RegionKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/** Holds the client's snapshot of claimed chunks, keyed by dimension and chunk X/Z. */
public final class ClientClaimViews {

    private static final String DEFAULT_DIM = "minecraft:overworld";
    private static final Map<String, ClaimView> CLAIMS = new HashMap<>();

    private ClientClaimViews() {}

    private static String key(String dim, int x, int z) { return dim + "|" + x + "|" + z; }

    public static void applySnapshot(Map<String, String> claims) {
        // Clearing comes before the null check, so a null snapshot empties the cache.
        CLAIMS.clear();
        if (claims == null) return;
        for (Map.Entry<String, String> e : claims.entrySet()) {
            ParsedKey parsed = parseKey(e.getKey());
            // Keys that fail to parse are skipped silently.
            if (parsed == null) continue;
            String owner = e.getValue();
            int color = ClaimColors.stableColorForId(owner);
            ClaimView view = new ClaimView(parsed.dim, parsed.x, parsed.z, color, owner, RegionKind.MAIN, "");
            // Keys that normalize alike, such as "minecraft:overworld|1|2" and "1,2", collide, and
            // the one iterated last wins.
            CLAIMS.put(key(parsed.dim, parsed.x, parsed.z), view);
        }
    }

    public static ClaimView get(String dim, int x, int z) {
        // A null or blank dimension falls back to the overworld, matching how parseKey stores
        // "x,z" keys.
        String useDim = (dim == null || dim.isBlank()) ? DEFAULT_DIM : dim;
        return CLAIMS.get(key(useDim, x, z));
    }

    public static List<ClaimView> allClaims() {
        return List.copyOf(CLAIMS.values());
    }

    /** Encode the current snapshot as a map of packed chunk keys to owner ids. */
    public static Map<Long, String> asChunkKeyMap() {
        Map<Long, String> out = new HashMap<>();
        for (ClaimView view : CLAIMS.values()) {
            // The packed key has no dimension, so claims at the same X/Z in two dimensions collide
            // and the last one iterated wins.
            long k = ChunkPos.m_45589_(view.chunkX(), view.chunkZ());
            out.put(k, view.ownerId());
        }
        return out;
    }

    private static ParsedKey parseKey(String key) {
        if (key == null || key.isBlank()) return null;
        // Once a key contains "|", only the pipe form is tried; "|3|-4" splits to "", "3", "-4"
        // and maps to overworld 3, -4, and extra parts are ignored.
        if (key.contains("|")) {
            String[] parts = key.split("\\|");
            if (parts.length >= 3) {
                String dim = parts[0].isBlank() ? DEFAULT_DIM : parts[0];
                Integer x = tryParse(parts[1]);
                Integer z = tryParse(parts[2]);
                if (x != null && z != null) return new ParsedKey(dim, x, z);
            }
            return null;
        }
        if (key.contains(",")) {
            // For example "5, -7" gives overworld 5, -7 because tryParse trims each part.
            String[] parts = key.split(",");
            if (parts.length >= 2) {
                Integer x = tryParse(parts[0]);
                Integer z = tryParse(parts[1]);
                if (x != null && z != null) return new ParsedKey(DEFAULT_DIM, x, z);
            }
        }
        return null;
    }

    private static Integer tryParse(String s) {
        if (s == null) return null;
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException ignored) { return null; }
    }

    private record ParsedKey(String dim, int x, int z) {}
}
