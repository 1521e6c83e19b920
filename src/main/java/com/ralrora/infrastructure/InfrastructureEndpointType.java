/*
 * Endpoint kinds for routes, with a lenient text parser.
 */
package com.ralrora.infrastructure;

import java.util.Locale;

public enum InfrastructureEndpointType {
    TOWN,
    CITY_STATE;

    public static InfrastructureEndpointType fromToken(String token) {
        if (token == null) {
            return null;
        }
        // Surrounding spaces and case are ignored, so " CS " gives CITY_STATE. Unknown tokens and
        // null give null, not a default.
        String key = token.trim().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "town" -> TOWN;
            case "city_state", "citystate", "cs" -> CITY_STATE;
            default -> null;
        };
    }
}
