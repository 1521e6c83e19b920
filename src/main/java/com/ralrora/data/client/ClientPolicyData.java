/*
 * Holds one snapshot of the player's nation policy state: ideology, influence, unrest, slot use,
 * vote counts and a read-only list of policy nodes. apply swaps the whole snapshot in and get
 * returns it.
 */
package com.ralrora.data.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientPolicyData {
    public record PolicyNode(
            String id,
            String name,
            String description,
            String ideology,
            String category,
            int cost,
            boolean active,
            int cooldownDaysRemaining,
            boolean canActivate,
            String blockReason
    ) {}

    public record Snapshot(
            boolean inNation,
            String nationId,
            String nationName,
            String activeIdeology,
            int influence,
            int unrest,
            int slotsUsed,
            int slotsTotal,
            int votesFreedom,
            int votesOrder,
            int votesAutocracy,
            int votesCast,
            int votesTotalTowns,
            boolean voteActive,
            int voteDaysRemaining,
            List<PolicyNode> nodes
    ) {
        /**
         * The compact constructor turns a null list into an empty one and otherwise copies it and
         * wraps it read-only, so the snapshot cannot be changed through the caller's list.
         */
        public Snapshot {
            nodes = nodes == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(nodes));
        }

        public static Snapshot empty() {
            // The empty snapshot uses a slotsTotal of 1, while slotsUsed and every other count is
            // 0.
            return new Snapshot(false, "", "", "", 0, 0, 0, 1, 0, 0, 0, 0, 0, false, 0, List.of());
        }
    }

    private ClientPolicyData() {}

    private static Snapshot snapshot = Snapshot.empty();

    /**
     * Null resets to the empty snapshot, so get never returns null.
     */
    public static void apply(Snapshot next) {
        snapshot = next == null ? Snapshot.empty() : next;
    }

    public static Snapshot get() {
        return snapshot;
    }
}
