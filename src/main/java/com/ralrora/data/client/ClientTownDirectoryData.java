/*
 * Stores the client's read-only list of town entries, replaced by set, and filters it for joinable
 * towns.
 */
package com.ralrora.data.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Client-side list of town ids and display names. */
public final class ClientTownDirectoryData {

    public record TownEntry(String id, String displayName, boolean joinable, boolean invitedOnly) {}

    private static List<TownEntry> entries = List.of();

    private ClientTownDirectoryData() {}

    /**
     * Null clears the list; otherwise a copy is stored, so later changes to the caller's list do
     * not leak in.
     */
    public static void set(List<TownEntry> next) {
        if (next == null) {
            entries = List.of();
            return;
        }
        entries = Collections.unmodifiableList(new ArrayList<>(next));
    }

    public static List<TownEntry> getAll() {
        return entries;
    }

    /** Subset of towns marked as joinable. */
    public static List<TownEntry> getJoinable() {
        // Returns a new mutable list on each call, in directory order; only the joinable flag is
        // checked, not invitedOnly.
        if (entries.isEmpty()) return List.of();
        List<TownEntry> out = new ArrayList<>();
        for (TownEntry e : entries) {
            if (e.joinable()) out.add(e);
        }
        return out;
    }
}
