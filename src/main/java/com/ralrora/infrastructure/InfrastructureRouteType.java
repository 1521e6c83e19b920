/*
 * Names the three route kinds, maps trimmed, case-insensitive tokens and their aliases to a kind,
 * and gives each kind a display label.
 */
package com.ralrora.infrastructure;

import java.util.Locale;

public enum InfrastructureRouteType {
    ROAD,
    SEA,
    AIR;

    /**
     * Returns null for null or unknown input. For example, "Harbour" lowercases to "harbour" and
     * gives SEA.
     */
    public static InfrastructureRouteType fromToken(String token) {
        if (token == null) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "road", "land" -> ROAD;
            case "sea", "seaport", "harbor", "harbour" -> SEA;
            case "air", "airport" -> AIR;
            default -> null;
        };
    }

    public String label() {
        return switch (this) {
            case ROAD -> "Road";
            case SEA -> "Sea";
            case AIR -> "Air";
        };
    }
}
