/*
 * Describes one culture policy: its cost, requirements, links to other policies by id, and bonus.
 */
package com.ralrora.culture;

import java.util.List;

public record CulturePolicyDefinition(
        String id,
        String displayName,
        String description,
        String track,
        String requiredEra,
        int pointCost,
        int requiredCultureLevel,
        List<String> prerequisites,
        List<String> conflicts,
        CultureBonus bonus
) {
    /**
     * The era becomes trimmed lowercase text, or empty when null. The lists become immutable
     * copies, or empty when null, and a null bonus becomes identity. Other fields are kept as
     * given.
     */
    public CulturePolicyDefinition {
        requiredEra = requiredEra == null ? "" : requiredEra.trim().toLowerCase();
        prerequisites = prerequisites == null ? List.of() : List.copyOf(prerequisites);
        conflicts = conflicts == null ? List.of() : List.copyOf(conflicts);
        bonus = bonus == null ? CultureBonus.identity() : bonus;
    }
}
