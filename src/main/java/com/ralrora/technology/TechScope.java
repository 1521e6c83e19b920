/*
 * Names whether research belongs to a nation or a town; unknown or blank ids fall back to NATION.
 */
package com.ralrora.technology;

public enum TechScope {
    NATION,
    TOWN;

    public String id() {
        return name().toLowerCase();
    }

    public static TechScope fromId(String raw) {
        if (raw == null || raw.isBlank()) return NATION;
        return "town".equalsIgnoreCase(raw) ? TOWN : NATION;
    }
}
