/*
 * Ranks nation roles by a fixed authority level, from 100 for the leader down to 10 for a citizen,
 * and gives each a display label. fromToken parses typed names and aliases, trimmed and
 * case-insensitive, returning null when nothing matches.
 */
package com.ralrora.governance;

import java.util.Locale;

public enum NationPoliticalRole {
    LEADER(100),
    COUNCIL_SPEAKER(85),
    MINISTER_ECONOMY(75),
    MINISTER_WAR(75),
    MINISTER_INTERIOR(75),
    COUNCIL_MEMBER(40),
    CITIZEN(10);

    /**
     * Levels are not unique: the three ministers all have 75, so comparing levels cannot tell them
     * apart.
     */
    private final int authorityLevel;

    NationPoliticalRole(int authorityLevel) {
        this.authorityLevel = authorityLevel;
    }

    public int authorityLevel() {
        return authorityLevel;
    }

    public String label() {
        return switch (this) {
            case LEADER -> "Leader";
            case COUNCIL_SPEAKER -> "Council Speaker";
            case MINISTER_ECONOMY -> "Minister of Economy";
            case MINISTER_WAR -> "Minister of War";
            case MINISTER_INTERIOR -> "Minister of Interior";
            case COUNCIL_MEMBER -> "Council Member";
            case CITIZEN -> "Citizen";
        };
    }

    public static NationPoliticalRole fromToken(String token) {
        if (token == null || token.isBlank()) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "leader" -> LEADER;
            case "speaker", "council_speaker", "council-speaker" -> COUNCIL_SPEAKER;
            case "minister_economy", "economy", "finance" -> MINISTER_ECONOMY;
            case "minister_war", "war", "general" -> MINISTER_WAR;
            case "minister_interior", "interior", "security" -> MINISTER_INTERIOR;
            // "council" maps to an ordinary member, not the speaker, who needs "speaker" or one of
            // its two full spellings.
            case "council_member", "member", "council" -> COUNCIL_MEMBER;
            case "citizen" -> CITIZEN;
            default -> null;
        };
    }
}
