/*
 * Defines five culture perks, each unlocked at a required culture level and carrying a
 * CultureBonus. ordered() returns them in declaration order, which runs from level 1 to level 5.
 */
package com.ralrora.culture;

import java.util.List;

public enum CulturePerk {
    CIVIC_FOUNDATION(
            "civic_foundation",
            "Civic Foundation",
            "Town administration matures and operating overhead drops slightly.",
            1,
            new CultureBonus(0, 1.0D, 0.95D)
    ),
    SCHOLARS_GUILDS(
            "scholars_guilds",
            "Scholars Guilds",
            "Knowledge circles increase local research output.",
            2,
            new CultureBonus(2, 1.0D, 1.0D)
    ),
    MARKET_FESTIVALS(
            "market_festivals",
            "Market Festivals",
            "Commercial culture improves town tax efficiency.",
            3,
            new CultureBonus(0, 1.10D, 1.0D)
    ),
    ENGINEERING_BUREAU(
            "engineering_bureau",
            "Engineering Bureau",
            "Administrative engineering reduces waste while supporting science.",
            4,
            new CultureBonus(2, 1.0D, 0.95D)
    ),
    /**
     * Combining all five bonuses gives science +8, tax 1.10 × 1.15 = 1.265 and upkeep 0.95 × 0.95
     * = 0.9025.
     */
    GOLDEN_AGE_CIVICS(
            "golden_age_civics",
            "Golden Age Civics",
            "A mature cultural identity boosts taxes and sustained research.",
            5,
            new CultureBonus(4, 1.15D, 1.0D)
    );

    /**
     * Built once from values(), so this immutable list follows declaration order and is shared by
     * every ordered() call.
     */
    private static final List<CulturePerk> ORDERED = List.of(values());

    private final String id;
    private final String displayName;
    private final String description;
    private final int requiredLevel;
    private final CultureBonus bonus;

    CulturePerk(String id, String displayName, String description, int requiredLevel, CultureBonus bonus) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.requiredLevel = requiredLevel;
        // A null bonus is replaced by identity, so bonus() never returns null.
        this.bonus = bonus == null ? CultureBonus.identity() : bonus;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String description() {
        return description;
    }

    public int requiredLevel() {
        return requiredLevel;
    }

    public CultureBonus bonus() {
        return bonus;
    }

    public static List<CulturePerk> ordered() {
        return ORDERED;
    }
}
