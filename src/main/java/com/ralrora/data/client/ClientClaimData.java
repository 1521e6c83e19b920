/*
 * Caches chunk claims on the client as a string-keyed map from "x,z" to owner id. set replaces the
 * whole map, lookups work by coordinates or by position, and getAllClaims turns the string keys
 * back into chunk positions.
 */
package com.ralrora.data.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

/**
 * Client-side cache of chunk claims.
 * Structure: chunkPos ("x,z") → owner id
 */
public class ClientClaimData {

    /**
     * Keys must match the format built by key(...), or lookups by position will miss them.
     */
    private static final Map<String, String> CLAIMS = new HashMap<>();

    /**
     * Joins the position's two fields with a comma in the same order as key(int, int), so both
     * overloads give the same string for the same chunk.
     */
    private static String key(ChunkPos pos) {
        return pos.f_45578_ + "," + pos.f_45579_;
    }

    private static String key(int x, int z) {
        return x + "," + z;
    }

    /**
     * Replaces every cached claim; a null map makes putAll throw after the cache has already been
     * cleared.
     */
    public static void set(Map<String, String> claims) {
        CLAIMS.clear();
        CLAIMS.putAll(claims);
    }

    public static String getOwner(ChunkPos pos) {
        return CLAIMS.get(key(pos));
    }

    public static String getOwner(int x, int z) {
        return CLAIMS.get(key(x, z));
    }

    /**
     * Returns the live map, not a copy, so callers see later set calls and can change the cache.
     */
    public static Map<String, String> getAll() {
        return CLAIMS;
    }

    public static boolean isClaimed(ChunkPos pos) {
        return CLAIMS.containsKey(key(pos));
    }

    /**
     * Returns all claims as a ChunkPos → owner id map.
     * Keys that cannot be parsed are skipped.
     */
    public static Map<ChunkPos, String> getAllClaims() {
        Map<ChunkPos, String> out = new HashMap<>();
        for (Map.Entry<String, String> e : CLAIMS.entrySet()) {
            // A key like "3,-7" splits into two parts and becomes a position built from 3 and -7;
            // a key with another part count or non-numeric text is dropped.
            String[] parts = e.getKey().split(",");
            if (parts.length == 2) {
                try {
                    int x = Integer.parseInt(parts[0].trim());
                    int z = Integer.parseInt(parts[1].trim());
                    out.put(new ChunkPos(x, z), e.getValue());
                } catch (NumberFormatException ignored) {}
            }
        }
        return out;
    }
}
