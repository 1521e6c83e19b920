/*
 * Immutable description of one policy as read from data: its identity and text, the ideology and
 * branch it belongs to, its cost and limits, its links to other policies and techs, and the
 * modifiers it applies. The compact constructor normalises the input, so callers can rely on a
 * non-null lower-cased ideology and branch, non-null immutable sets and a non-null modifier set.
 */
package com.ralrora.policy;

import java.util.LinkedHashSet;
import java.util.Set;

public record PolicyDefinition(
        String id,
        String displayName,
        String description,
        String ideology,
        PolicyCategory category,
        String branch,
        int influenceCost,
        int cooldownDays,
        int minSlotsRequired,
        double aiWeight,
        Set<String> prerequisites,
        Set<String> requiredTechs,
        Set<String> conflicts,
        PolicyModifierSet modifiers
) {
    public PolicyDefinition {
        ideology = ideology == null ? "" : ideology.toLowerCase();
        branch = branch == null ? "" : branch.toLowerCase();
        // Each set is copied into an immutable set, so later changes to the caller's collection
        // don't reach the record; null becomes an empty set.
        prerequisites = prerequisites == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(prerequisites));
        requiredTechs = requiredTechs == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(requiredTechs));
        conflicts = conflicts == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(conflicts));
        // A missing modifier set becomes identity(), which leaves any combined result unchanged.
        modifiers = modifiers == null ? PolicyModifierSet.identity() : modifiers;
    }
}
