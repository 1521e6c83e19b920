/*
 * Turns user-typed visibility words into the four enum constants, accepting several synonyms each,
 * and gives each constant a capitalised display label.
 */
package com.ralrora.infrastructure;

import java.util.Locale;

/**
 * Visibility levels for infrastructure warps.
 */
public enum InfrastructureVisibility {
    PUBLIC,
    ALLIES,
    NATION,
    TOWN;

    /**
     * The input is trimmed and lower-cased first, so " Private " yields TOWN; null or any unknown
     * word returns null rather than a default.
     */
    public static InfrastructureVisibility fromToken(String token) {
        if (token == null) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "public", "everyone", "all" -> PUBLIC;
            case "allies", "ally" -> ALLIES;
            case "nation", "national" -> NATION;
            case "town", "private", "local" -> TOWN;
            default -> null;
        };
    }

    public String label() {
        return switch (this) {
            case PUBLIC -> "Public";
            case ALLIES -> "Allies";
            case NATION -> "Nation";
            case TOWN -> "Town";
        };
    }
}
