/*
 * Lists the four actions a plot permission can allow, and maps command tokens and their aliases
 * onto them.
 */
package com.ralrora.claims;

import java.util.Locale;

public enum PlotAction {
    BUILD,
    DESTROY,
    SWITCH,
    ITEMUSE;

    public static PlotAction fromToken(String token) {
        if (token == null) {
            return null;
        }
        // Case and surrounding spaces are ignored; unknown tokens give null.
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "build", "place" -> BUILD;
            case "destroy", "break" -> DESTROY;
            case "switch", "toggle" -> SWITCH;
            case "itemuse", "item", "use" -> ITEMUSE;
            default -> null;
        };
    }
}
