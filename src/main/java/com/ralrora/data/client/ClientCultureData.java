/*
 * Holds one immutable snapshot of the player's town culture figures, replaced whole by apply and
 * read by get.
 */
package com.ralrora.data.client;

public final class ClientCultureData {
    public record Snapshot(
            boolean inTown,
            String townId,
            String townName,
            int level,
            int storedCulture,
            int totalCultureEarned,
            int culturePerUpkeep,
            int nextLevelCost,
            int toNextLevel,
            int memberCount,
            int publicPlots,
            int innPlots,
            int hallPlots
    ) {
        public static Snapshot empty() {
            // The defaults set nextLevelCost and toNextLevel to 1; every other number is 0 and
            // both strings are empty.
            return new Snapshot(false, "", "", 0, 0, 0, 0, 1, 1, 0, 0, 0, 0);
        }
    }

    private ClientCultureData() {}

    private static Snapshot snapshot = Snapshot.empty();

    public static void apply(Snapshot next) {
        // Null resets to the empty snapshot, so get never returns null.
        snapshot = next == null ? Snapshot.empty() : next;
    }

    public static Snapshot get() {
        return snapshot;
    }
}
