/*
 * Splits a set of claimed chunks into edge-connected regions: floodFill gathers everything
 * reachable from a seed through the set, and buildClusters calls it from each position not yet
 * covered. isAdjacent applies the same four-neighbour rule to a single position.
 */
package com.ralrora.claims;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

public final class ClaimClusterUtil {
    /**
     * Offsets that change one field by one step and never both, so chunks touching only at a
     * corner fall into different regions.
     */
    private static final int[][] NEIGHBORS = {
        { 1, 0 },
        { -1, 0 },
        { 0, 1 },
        { 0, -1 }
    };

    private ClaimClusterUtil() {}

    /**
     * Only the four neighbours are checked; pos being in claims itself does not make it adjacent.
     */
    public static boolean isAdjacent(Set<ChunkPos> claims, ChunkPos pos) {
        if (claims == null || claims.isEmpty() || pos == null) {
            return false;
        }
        for (final int[] dir : NEIGHBORS) {
            final ChunkPos neighbor = new ChunkPos(pos.f_45578_ + dir[0], pos.f_45579_ + dir[1]);
            if (claims.contains(neighbor)) {
                return true;
            }
        }
        return false;
    }

    public static Set<ChunkPos> floodFill(Set<ChunkPos> claims, ChunkPos seed) {
        final Set<ChunkPos> out = new HashSet<>();
        if (claims == null || claims.isEmpty() || seed == null || !claims.contains(seed)) {
            return out;
        }

        final Queue<ChunkPos> queue = new ArrayDeque<>();
        queue.add(seed);
        // Marking a position on enqueue rather than on poll keeps it from entering the queue
        // twice.
        out.add(seed);

        while (!queue.isEmpty()) {
            final ChunkPos current = queue.poll();
            for (final int[] dir : NEIGHBORS) {
                final ChunkPos next = new ChunkPos(current.f_45578_ + dir[0], current.f_45579_ + dir[1]);
                if (!claims.contains(next)) {
                    continue;
                }
                if (out.contains(next)) {
                    continue;
                }
                out.add(next);
                queue.add(next);
            }
        }

        return out;
    }

    public static List<Set<ChunkPos>> buildClusters(Set<ChunkPos> claims) {
        final List<Set<ChunkPos>> clusters = new ArrayList<>();
        if (claims == null || claims.isEmpty()) {
            return clusters;
        }

        final Set<ChunkPos> visited = new HashSet<>();
        // Each flood fill covers a whole region, so its other members are skipped here; positions
        // built from (0,0), (1,0) and (5,5) yield two clusters, of sizes 2 and 1, in the input
        // set's iteration order.
        for (final ChunkPos pos : claims) {
            if (pos == null || visited.contains(pos)) {
                continue;
            }
            final Set<ChunkPos> cluster = floodFill(claims, pos);
            visited.addAll(cluster);
            clusters.add(cluster);
        }
        return clusters;
    }
}
