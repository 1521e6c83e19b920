/*
 * Holds the latest world-wide statistics snapshot: counts of online players, towns and nations,
 * the nation with the most online players, and five ranked lists of name/value entries.
 * Snapshot.of normalizes nulls and copies the lists, apply stores a snapshot, and get returns it.
 */
package com.ralrora.data.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Client-side snapshot of world-wide stats. */
public final class ClientStatsData {

    public record Entry(String name, int value) {}

    public record Snapshot(
            int onlinePlayers,
            int townCount,
            int nationCount,
            Entry mostOnlineNation,
            List<Entry> richestPlayers,
            List<Entry> richestTowns,
            List<Entry> richestNations,
            List<Entry> biggestTowns,
            List<Entry> biggestNations
    ) {
        /**
         * A blank entry with name "" and value 0 stands in for the most-online nation, so readers
         * need not check it for null.
         */
        public static Snapshot empty() {
            return new Snapshot(0, 0, 0, new Entry("", 0),
                    Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
                    Collections.emptyList(), Collections.emptyList());
        }

        /**
         * Unlike the canonical constructor, this factory replaces a null mostOnlineNation with the
         * blank entry and freezes each list, so snapshots built here hold no nulls and share no
         * list with the caller.
         */
        public static Snapshot of(int onlinePlayers,
                                  int townCount,
                                  int nationCount,
                                  Entry mostOnlineNation,
                                  List<Entry> richestPlayers,
                                  List<Entry> richestTowns,
                                  List<Entry> richestNations,
                                  List<Entry> biggestTowns,
                                  List<Entry> biggestNations) {
            return new Snapshot(
                    onlinePlayers, townCount, nationCount,
                    mostOnlineNation == null ? new Entry("", 0) : mostOnlineNation,
                    freeze(richestPlayers),
                    freeze(richestTowns),
                    freeze(richestNations),
                    freeze(biggestTowns),
                    freeze(biggestNations));
        }

        /**
         * Null and empty both become the shared empty list; anything else is copied into a new
         * list and wrapped read-only.
         */
        private static List<Entry> freeze(List<Entry> list) {
            if (list == null || list.isEmpty()) return Collections.emptyList();
            return Collections.unmodifiableList(new ArrayList<>(list));
        }
    }

    private ClientStatsData() {}

    private static Snapshot current = Snapshot.empty();

    public static void apply(Snapshot snapshot) {
        // Null becomes the empty snapshot; a snapshot built directly with the constructor is
        // stored as given, without the null handling of of().
        current = snapshot == null ? Snapshot.empty() : snapshot;
    }

    public static Snapshot get() {
        return current;
    }
}
