/*
 * Names the three kinds of placed marker, maps free-text tokens to a kind, and gives each kind a
 * display label.
 */
package com.ralrora.infrastructure;

import java.util.Locale;

public enum InfrastructureMarkerType {
    GATE,
    MOORING,
    ROAD;

    /**
     * Returns null for a null or unknown token, so callers must treat null as no match. For
     * example, " Dock " is trimmed and lowercased to "dock", which gives MOORING.
     */
    public static InfrastructureMarkerType fromToken(String token) {
        if (token == null) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "gate", "gates" -> GATE;
            case "mooring", "moorings", "dock", "harbor" -> MOORING;
            case "road", "roadmarker", "road_marker", "roadnode", "road_node" -> ROAD;
            default -> null;
        };
    }

    public String label() {
        return switch (this) {
            case GATE -> "Gate";
            case MOORING -> "Mooring";
            case ROAD -> "Road Marker";
        };
    }
}
