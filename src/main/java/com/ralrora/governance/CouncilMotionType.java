/*
 * Lists the five kinds of council motion, turns loose user tokens into them and gives each a
 * display label. fromToken trims and lower-cases with the root locale, so " WAR " and
 * "declare_war" both resolve to WAR_DECLARATION. Blank or unrecognized tokens give null rather
 * than a default.
 */
package com.ralrora.governance;

import java.util.Locale;

public enum CouncilMotionType {
    LAW,
    WAR_DECLARATION,
    LEADER_REMOVAL,
    REGIME_CHANGE,
    EMERGENCY_POWER;

    public static CouncilMotionType fromToken(String token) {
        if (token == null || token.isBlank()) {
            return null;
        }
        String key = token.trim().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "law", "laws" -> LAW;
            case "war", "war_declaration", "war-declaration", "declare_war" -> WAR_DECLARATION;
            case "leader", "leader_removal", "leadership", "leadership_vote" -> LEADER_REMOVAL;
            case "regime", "regime_change", "reform" -> REGIME_CHANGE;
            case "emergency", "emergency_power", "emergency_powers" -> EMERGENCY_POWER;
            default -> null;
        };
    }

    /**
     * Labels differ from the constant names; for example, LEADER_REMOVAL shows as "Leadership
     * Vote".
     */
    public String label() {
        return switch (this) {
            case LAW -> "Law";
            case WAR_DECLARATION -> "War Declaration";
            case LEADER_REMOVAL -> "Leadership Vote";
            case REGIME_CHANGE -> "Regime Reform";
            case EMERGENCY_POWER -> "Emergency Powers";
        };
    }
}
