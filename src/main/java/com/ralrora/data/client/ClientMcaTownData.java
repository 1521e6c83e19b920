/*
 * Caches a loaded flag, a town id and a read-only list of nearby NPC entries, all set together by
 * apply.
 */
package com.ralrora.data.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientMcaTownData {
    /**
     * Each entry holds a name, a role, a distance in blocks and x, y, z coordinates.
     */
    public record NpcEntry(String name, String role, int distanceBlocks, int x, int y, int z) {}

    private static boolean enabled;
    private static String townId = "";
    private static List<NpcEntry> npcs = List.of();

    private ClientMcaTownData() {}

    /**
     * A null town becomes "" and a null or empty entry list becomes an empty list, so the getters
     * never return null; the flag is stored as passed.
     */
    public static void apply(boolean loaded, String town, List<NpcEntry> entries) {
        enabled = loaded;
        townId = town == null ? "" : town;
        if (entries == null || entries.isEmpty()) {
            npcs = List.of();
        } else {
            npcs = Collections.unmodifiableList(new ArrayList<>(entries));
        }
    }

    public static boolean enabled() {
        return enabled;
    }

    public static String townId() {
        return townId;
    }

    public static List<NpcEntry> npcs() {
        return npcs;
    }
}
