/*
 * Lists the groups that plot permissions are granted to, with a token parser that accepts singular
 * and plural aliases.
 */
package com.ralrora.claims;

import java.util.Locale;

public enum PlotGroup {
    TOWN,
    NATION,
    ALLY,
    ENEMY,
    OUTSIDER;

    public static PlotGroup fromToken(String token) {
        if (token == null) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "town", "resident", "residents" -> TOWN;
            case "nation", "nationmate", "nationmates" -> NATION;
            case "ally", "allies" -> ALLY;
            case "enemy", "enemies" -> ENEMY;
            case "outsider", "outsiders", "stranger", "strangers" -> OUTSIDER;
            default -> null;
        };
    }

    /**
     * PlotPermissions uses this as each group's tag key, so renaming a constant changes which
     * stored key is read.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }
}
