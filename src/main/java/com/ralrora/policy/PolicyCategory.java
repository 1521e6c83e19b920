package com.ralrora.policy;

/**
 * Policy category read from a definition's "category" field; unknown or missing text falls back
 * to ECONOMY, the parser's default.
 */
public enum PolicyCategory {
    ECONOMY,
    MILITARY,
    SECURITY;

    public static PolicyCategory fromString(String raw) {
        if (raw == null) return ECONOMY;
        for (PolicyCategory category : values()) {
            // Matching ignores case and surrounding spaces, so " military " gives MILITARY.
            if (category.name().equalsIgnoreCase(raw.trim())) return category;
        }
        return ECONOMY;
    }
}
