/*
 * Holds one snapshot of the player's town culture-policy state: era, culture level, policy point
 * totals and a read-only list of policy nodes with their costs, requirements and whether each can
 * be activated. apply replaces the snapshot and get returns it.
 */
package com.ralrora.data.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientTownCulturePolicyData {

    public record PolicyNode(
            String id,
            String name,
            String description,
            String track,
            String requiredEra,
            int pointCost,
            int requiredCultureLevel,
            boolean active,
            boolean canActivate,
            String blockReason
    ) {}

    public record Snapshot(
            boolean inTown,
            String townId,
            String townName,
            String townEra,
            int cultureLevel,
            int pointsTotal,
            int pointsSpent,
            int pointsFree,
            List<PolicyNode> nodes
    ) {
        public Snapshot {
            // Turns a null list into an empty one and otherwise copies it and wraps it read-only.
            nodes = nodes == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(nodes));
        }

        public static Snapshot empty() {
            // The empty snapshot reports era "ancient" rather than an empty string, with every
            // level and point count at 0.
            return new Snapshot(false, "", "", "ancient", 0, 0, 0, 0, List.of());
        }
    }

    private ClientTownCulturePolicyData() {}

    private static Snapshot snapshot = Snapshot.empty();

    public static void apply(Snapshot next) {
        // Null resets to the empty snapshot, so get never returns null.
        snapshot = next == null ? Snapshot.empty() : next;
    }

    public static Snapshot get() {
        return snapshot;
    }
}
