/*
 * Defines the fixed set of government types, each carrying three constants given in constructor
 * order: an integer influence bonus per day, an integer unrest change per day and a science
 * multiplier. fromToken maps typed names and aliases to a constant, and id gives a lower-case name
 * that fromToken accepts back.
 */
package com.ralrora.data;

import java.util.Locale;

public enum GovernmentType {
    CHIEFDOM(0, 0, 1.0),
    REPUBLIC(2, -1, 1.08),
    MONARCHY(1, 0, 1.03),
    COUNCIL_STATE(3, 1, 1.04),
    TECHNOCRACY(1, 1, 1.12);

    private final int influencePerDayBonus;
    private final int unrestPerDayDelta;
    private final double scienceMultiplier;

    GovernmentType(int influencePerDayBonus, int unrestPerDayDelta, double scienceMultiplier) {
        this.influencePerDayBonus = influencePerDayBonus;
        this.unrestPerDayDelta = unrestPerDayDelta;
        this.scienceMultiplier = scienceMultiplier;
    }

    public int influencePerDayBonus() {
        return this.influencePerDayBonus;
    }

    public int unrestPerDayDelta() {
        return this.unrestPerDayDelta;
    }

    public double scienceMultiplier() {
        return this.scienceMultiplier;
    }

    /**
     * Example: COUNCIL_STATE gives "council_state", which fromToken maps back to the same
     * constant.
     */
    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims and lower-cases the token before matching, so " Kingdom " gives MONARCHY; null, blank
     * or unknown tokens yield null rather than throwing.
     */
    public static GovernmentType fromToken(String token) {
        if (token == null || token.isBlank()) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "chiefdom", "chief", "tribal" -> CHIEFDOM;
            case "republic", "parliament", "democracy" -> REPUBLIC;
            case "monarchy", "crown", "kingdom" -> MONARCHY;
            case "council", "council_state", "council-state" -> COUNCIL_STATE;
            case "technocracy", "techno", "expert" -> TECHNOCRACY;
            default -> null;
        };
    }
}
