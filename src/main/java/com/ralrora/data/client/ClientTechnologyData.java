/*
 * Keeps the most recently applied technology snapshot and also the latest snapshot per tech scope.
 * apply updates both, passing the snapshot's scope string through TechScope.fromId to pick its
 * slot in an enum map. get returns the last applied snapshot of any scope, while getForScope
 * returns the last one for the scope asked.
 */
package com.ralrora.data.client;

import com.ralrora.technology.TechScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class ClientTechnologyData {
    public record TechNode(
            String id,
            String name,
            String description,
            String era,
            int cost,
            int progress,
            int x,
            int y,
            boolean unlocked,
            boolean researchable,
            boolean current,
            List<String> prerequisites
    ) {
        public TechNode {
            // List.copyOf makes an unmodifiable copy and throws if any prerequisite is null.
            prerequisites = prerequisites == null ? List.of() : List.copyOf(prerequisites);
        }
    }

    public record Snapshot(
            boolean inGroup,
            String scope,
            String ownerId,
            String ownerName,
            String ideology,
            int sciencePerDay,
            int storedScience,
            String currentResearchId,
            List<TechNode> nodes
    ) {
        public Snapshot {
            // Null becomes an empty list; otherwise the nodes are copied and wrapped read-only.
            nodes = nodes == null ? List.of() : Collections.unmodifiableList(new ArrayList<>(nodes));
        }

        public static Snapshot empty() {
            // The empty snapshot names its scope "nation", so applying null also files the empty
            // snapshot under the scope fromId returns for "nation".
            return new Snapshot(false, "nation", "", "", "", 0, 0, "", List.of());
        }
    }

    private ClientTechnologyData() {}

    private static Snapshot snapshot = Snapshot.empty();
    private static final Map<TechScope, Snapshot> byScope =
            new EnumMap<>(TechScope.class);

    public static void apply(Snapshot next) {
        snapshot = next == null ? Snapshot.empty() : next;
        // Runs after the null check, so the map always receives a real snapshot.
        byScope.put(TechScope.fromId(snapshot.scope()), snapshot);
    }

    public static Snapshot get() {
        return snapshot;
    }

    /** Snapshot for a specific scope, or the empty snapshot if not yet synced. */
    public static Snapshot getForScope(TechScope scope) {
        if (scope == null) return Snapshot.empty();
        // A scope with no stored snapshot gets a fresh empty snapshot, which is not stored.
        return byScope.getOrDefault(scope, Snapshot.empty());
    }
}
