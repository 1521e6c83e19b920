/*
 * Declares the server config values that size daily science income for nations and for individual
 * towns, and builds them into SPEC under a "technology" section. All values are built once in the
 * static initializer, and each is limited to the range 0 to 100000. Values can be read only after
 * SPEC is registered and the config has loaded.
 */
package com.ralrora.technology;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TechConfig {

    public static final ForgeConfigSpec SPEC;

    // ── Nation-scoped technology research ───────────────────────────────────
    public static final ForgeConfigSpec.IntValue BASE_SCIENCE_PER_NATION;
    public static final ForgeConfigSpec.IntValue SCIENCE_PER_TOWN;
    public static final ForgeConfigSpec.IntValue SCIENCE_PER_MEMBER;
    public static final ForgeConfigSpec.IntValue SCIENCE_PER_CLAIM;
    public static final ForgeConfigSpec.IntValue MIN_SCIENCE_PER_DAY;

    // ── Local-scoped technology research ────────────────────────────────────
    public static final ForgeConfigSpec.IntValue BASE_SCIENCE_PER_TOWN_LOCAL;
    public static final ForgeConfigSpec.IntValue TOWN_SCIENCE_PER_MEMBER;
    public static final ForgeConfigSpec.IntValue TOWN_SCIENCE_PER_CLAIM;
    public static final ForgeConfigSpec.IntValue MIN_SCIENCE_PER_DAY_TOWN;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Every key below sits under the "technology" section until pop(), for example
        // technology.baseSciencePerNation.
        builder.push("technology");

        // Defaults for nations are 5 base, 2 per town, 1 per member, 0 per claim and a daily
        // minimum of 1.
        BASE_SCIENCE_PER_NATION = builder
                .comment("Base science every nation gains per in-game day.")
                .defineInRange("baseSciencePerNation", 5, 0, 100_000);

        SCIENCE_PER_TOWN = builder
                .comment("Science per member town in a nation.")
                .defineInRange("sciencePerTown", 2, 0, 100_000);

        SCIENCE_PER_MEMBER = builder
                .comment("Science per unique player member across all nation towns.")
                .defineInRange("sciencePerMember", 1, 0, 100_000);

        SCIENCE_PER_CLAIM = builder
                .comment("Science per claimed chunk owned by the nation.")
                .defineInRange("sciencePerClaim", 0, 0, 100_000);

        MIN_SCIENCE_PER_DAY = builder
                .comment("Minimum science granted each day, even for tiny nations.")
                .defineInRange("minSciencePerDay", 1, 0, 100_000);

        // ── Local (town-scoped) research ─────────────────────────────────────

        BASE_SCIENCE_PER_TOWN_LOCAL = builder
                .comment("Base science every town gains per in-game day.")
                .defineInRange("baseSciencePerTown", 4, 0, 100_000);

        TOWN_SCIENCE_PER_MEMBER = builder
                .comment("Science per resident in a town.")
                .defineInRange("townSciencePerMember", 1, 0, 100_000);

        TOWN_SCIENCE_PER_CLAIM = builder
                .comment("Science per claimed chunk owned by the town.")
                .defineInRange("townSciencePerClaim", 0, 0, 100_000);

        // The town group mirrors the nation group without a per-town term. Its defaults are 4
        // base, 1 per resident, 0 per claim and a minimum of 1.
        MIN_SCIENCE_PER_DAY_TOWN = builder
                .comment("Minimum science granted each day for towns.")
                .defineInRange("minSciencePerDayTown", 1, 0, 100_000);

        // pop() closes the section before build(). SPEC is built last so that every value defined
        // above belongs to it.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * The private constructor exists because the class only holds static config handles.
     */
    private TechConfig() {
    }
}
