/*
 * Holds one war type as an immutable record whose compact constructor normalizes every field.
 * Callers therefore always see a lowercase id, a non-blank display name, a non-null base type, one
 * of three phase strings, and non-null tech and description strings. The phase checks and the
 * puppet check then decide where a type may be offered when a war is declared.
 */
package com.ralrora.data.war;

import com.ralrora.data.Nation;

/**
 * Datapack-driven war type definition, mapped onto a WarType enum value.
 *
 * @param id stable registry key (namespace:path)
 * @param displayName human-friendly name
 * @param baseType enum behavior to map to
 * @param declarePhase "new", "escalation", or "both"
 * @param requiresNationTech optional required nation technology id
 * @param description short usage explanation
 */
public record WarTypeDefinition(
    String id,
    String displayName,
    WarType baseType,
    String declarePhase,
    String requiresNationTech,
    String description) {

    public WarTypeDefinition {
        id = normalizeId(id);
        // A blank name is built from the id, so "diplomacy:border_war" becomes "Border War".
        displayName = (displayName == null || displayName.isBlank()) ? humanize(id) : displayName;
        baseType = baseType == null ? WarType.SKIRMISH : baseType;
        declarePhase = normalizePhase(declarePhase);
        requiresNationTech = requiresNationTech == null ? "" : requiresNationTech.trim().toLowerCase();
        description = description == null ? "" : description;
    }

    public boolean supportsNewWar() {
        return "new".equals(declarePhase) || "both".equals(declarePhase);
    }

    public boolean supportsEscalation() {
        return "escalation".equals(declarePhase) || "both".equals(declarePhase);
    }

    public boolean isAvailableForNation(Nation nation) {
        if (nation == null) return false;
        // FREEDOM types are offered only to puppets and every other base type only to non-puppets,
        // so a puppet's sole choices are FREEDOM-based types.
        if (baseType == WarType.FREEDOM && !nation.isPuppet()) return false;
        if (baseType != WarType.FREEDOM && nation.isPuppet()) return false;
        return true;
    }

    private static String normalizeId(String raw) {
        if (raw == null || raw.isBlank()) return "skirmish";
        return raw.trim().toLowerCase();
    }

    private static String normalizePhase(String raw) {
        if (raw == null || raw.isBlank()) return "new";
        String value = raw.trim().toLowerCase();
        return switch (value) {
            case "new", "escalation", "both" -> value;
            // An unrecognized phase such as "always" becomes "new" instead of failing
            // construction.
            default -> "new";
        };
    }

    private static String humanize(String rawId) {
        if (rawId == null || rawId.isBlank()) return "Skirmish";
        String token = rawId;
        int sep = token.indexOf(':');
        // The namespace is dropped only when text follows the colon; "abc:" keeps the whole string
        // as the token.
        if (sep >= 0 && sep + 1 < token.length()) {
            token = token.substring(sep + 1);
        }
        String[] parts = token.split("[-_\\s]+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            // A leading separator makes split return an empty first part, which is skipped here;
            // "_war" becomes just "War".
            if (part.isBlank()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) out.append(part.substring(1));
        }
        // Ids made only of separators, such as "__", leave nothing to append and fall back to
        // "Skirmish".
        return out.length() == 0 ? "Skirmish" : out.toString();
    }
}
