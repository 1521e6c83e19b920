/*
 * Declares the hospitality settings as a Forge config spec: inn gold, levels and unit caps, the
 * matching hotel values, and a toggle for payout announcements. The static block defines every
 * value inside one "hospitality" section and only then builds SPEC. As a result, all value holders
 * exist as soon as the class is loaded.
 */
package com.ralrora.hospitality;

import net.minecraftforge.common.ForgeConfigSpec;

public final class HospitalityConfig {
    /**
     * The built spec that every value holder below belongs to; the IntValue and BooleanValue
     * fields are read through their getters at runtime.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue INN_BASE_GOLD_PER_DAY;
    public static final ForgeConfigSpec.IntValue INN_GOLD_PER_LEVEL;
    public static final ForgeConfigSpec.IntValue INN_MIN_LEVEL;
    public static final ForgeConfigSpec.IntValue INN_MAX_LEVEL;
    public static final ForgeConfigSpec.IntValue INN_MAX_ROOMS;
    public static final ForgeConfigSpec.IntValue INN_MAX_SHOPS;

    public static final ForgeConfigSpec.IntValue HOTEL_BASE_GOLD_PER_DAY;
    public static final ForgeConfigSpec.IntValue HOTEL_GOLD_PER_TIER;
    public static final ForgeConfigSpec.IntValue HOTEL_MIN_TIER;
    public static final ForgeConfigSpec.IntValue HOTEL_MAX_TIER;
    public static final ForgeConfigSpec.IntValue HOTEL_MAX_ROOMS;
    public static final ForgeConfigSpec.IntValue HOTEL_MAX_SHOPS;

    public static final ForgeConfigSpec.BooleanValue ANNOUNCE_DAILY_PAYOUTS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push opens a section that nests every key until pop, so the first value's full key is
        // hospitality.innBaseGoldPerDay.
        builder.push("hospitality");

        // Each defineInRange takes the key, the default and then the inclusive minimum and
        // maximum, here a default of 4 within 0 to 100000.
        INN_BASE_GOLD_PER_DAY = builder
            .comment("Base daily team gold for each Inn.")
            .defineInRange("innBaseGoldPerDay", 4, 0, 100000);
        INN_GOLD_PER_LEVEL = builder
            .comment("Additional daily team gold per Inn level.")
            .defineInRange("innGoldPerLevel", 2, 0, 100000);
        // The ranges for levels and tiers start at 1, so a configured minimum of 0 falls outside
        // them.
        INN_MIN_LEVEL = builder
            .comment("Minimum Inn level.")
            .defineInRange("innMinLevel", 1, 1, 10);
        INN_MAX_LEVEL = builder
            .comment("Maximum Inn level.")
            .defineInRange("innMaxLevel", 5, 1, 10);
        // For the room and shop caps, 0 lies inside the allowed range.
        INN_MAX_ROOMS = builder
            .comment("Maximum number of room units an Inn can register.")
            .defineInRange("innMaxRooms", 4, 0, 256);
        INN_MAX_SHOPS = builder
            .comment("Maximum number of shop units an Inn can register (0 keeps shops fully separate).")
            .defineInRange("innMaxShops", 0, 0, 256);

        HOTEL_BASE_GOLD_PER_DAY = builder
            .comment("Base daily nation gold for each Hotel.")
            .defineInRange("hotelBaseGoldPerDay", 10, 0, 100000);
        HOTEL_GOLD_PER_TIER = builder
            .comment("Additional daily nation gold per Hotel tier.")
            .defineInRange("hotelGoldPerTier", 6, 0, 100000);
        HOTEL_MIN_TIER = builder
            .comment("Minimum Hotel tier.")
            .defineInRange("hotelMinTier", 1, 1, 10);
        HOTEL_MAX_TIER = builder
            .comment("Maximum Hotel tier.")
            .defineInRange("hotelMaxTier", 5, 1, 10);
        HOTEL_MAX_ROOMS = builder
            .comment("Maximum number of room units a Hotel can register.")
            .defineInRange("hotelMaxRooms", 16, 0, 256);
        HOTEL_MAX_SHOPS = builder
            .comment("Maximum number of shop units a Hotel can register (0 keeps shops fully separate).")
            .defineInRange("hotelMaxShops", 0, 0, 256);

        // A plain boolean with no range, defaulting to true.
        ANNOUNCE_DAILY_PAYOUTS = builder
            .comment("Broadcast daily inn/hotel payout summary to all players.")
            .define("announceDailyPayouts", true);

        // Closes the hospitality section before the spec is built.
        builder.pop();
        SPEC = builder.build();
    }

    /**
     * Private constructor; the class only carries static settings and cannot be instantiated from
     * outside.
     */
    private HospitalityConfig() {
    }
}
