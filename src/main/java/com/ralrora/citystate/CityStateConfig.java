/*
 * Holds fixed tuning numbers for city states: influence decay, mission and request rewards, timing
 * and target sizes, the grievance penalty, and shipment and levy settings. Paired _MIN and _MAX
 * fields form inclusive ranges drawn by CityStateBehaviorTables.randomBetween, which returns the
 * minimum if a pair is ever set with max not above min.
 */
package com.ralrora.citystate;

public final class CityStateConfig {
    public static final int CITY_STATE_RADIUS_BLOCKS = 64;

    /**
     * Serves as the starting value before trait deltas; the final decay is floored at 0.
     */
    public static final int BASE_DAILY_DECAY = 1;
    public static final int MONEY_INFLUENCE_DAILY_CAP = 20;

    public static final int MISSION_INFLUENCE_MIN = 8;
    public static final int MISSION_INFLUENCE_MAX = 20;
    /**
     * Serves as an upper bound only; mission money starts at 0.
     */
    public static final int MISSION_MONEY_MAX = 300;
    public static final int MISSION_EXPIRE_MIN_DAYS = 2;
    public static final int MISSION_EXPIRE_MAX_DAYS = 5;
    public static final int MISSION_COOLDOWN_MIN_DAYS = 1;
    public static final int MISSION_COOLDOWN_MAX_DAYS = 3;

    public static final int REQUEST_INFLUENCE_MIN = 18;
    public static final int REQUEST_INFLUENCE_MAX = 35;
    public static final int REQUEST_FAVOUR_MIN = 20;
    public static final int REQUEST_FAVOUR_MAX = 35;
    public static final int REQUEST_MONEY_MAX = 500;
    public static final int REQUEST_EXPIRE_MIN_DAYS = 2;
    public static final int REQUEST_EXPIRE_MAX_DAYS = 5;
    public static final int REQUEST_COOLDOWN_MIN_DAYS = 1;
    public static final int REQUEST_COOLDOWN_MAX_DAYS = 3;
    /**
     * Serves as the base for the sum of trait deltas; the result is clamped between the two fields
     * below.
     */
    public static final int REQUEST_BASE_DAILY_CHANCE = 18;
    public static final int REQUEST_DAILY_CHANCE_MIN = 8;
    public static final int REQUEST_DAILY_CHANCE_MAX = 28;

    /**
     * Target ranges for each mission type, picked by rollMissionTarget.
     */
    public static final int DELIVERY_ITEM_MIN = 16;
    public static final int DELIVERY_ITEM_MAX = 32;
    public static final int BOUNTY_KILL_MIN = 6;
    public static final int BOUNTY_KILL_MAX = 12;
    public static final int BUILD_BLOCK_MIN = 20;
    public static final int BUILD_BLOCK_MAX = 50;

    /**
     * Target ranges for each request type, picked by rollRequestTarget.
     */
    public static final int AID_ITEM_MIN = 24;
    public static final int AID_ITEM_MAX = 64;
    public static final int DEFENCE_KILL_MIN = 10;
    public static final int DEFENCE_KILL_MAX = 20;
    public static final int PUBLIC_WORKS_BLOCK_MIN = 30;
    public static final int PUBLIC_WORKS_BLOCK_MAX = 80;
    public static final int TRIBUTE_MONEY_MIN = 200;
    public static final int TRIBUTE_MONEY_MAX = 500;

    /**
     * A negative base; traits add their deltas, and the sum is returned without clamping.
     */
    public static final int GRIEVANCE_BASE_PENALTY = -8;

    public static final int SHIPMENT_INFLUENCE_COST = 10;
    public static final int SHIPMENT_MONEY_COST = 200;
    public static final int SHIPMENT_FAVOUR_COST = 0;
    public static final int SHIPMENT_COOLDOWN_DAYS = 3;
    public static final int SHIPMENT_DELAY_DAYS = 1;
    public static final int SHIPMENT_ITEM_MIN = 12;
    public static final int SHIPMENT_ITEM_MAX = 24;
    public static final int SHIPMENT_AGRARIAN_BONUS = 4;

    public static final int LEVY_INFLUENCE_COST = 12;
    public static final int LEVY_MONEY_COST = 250;
    public static final int LEVY_FAVOUR_COST = 5;
    public static final int LEVY_COOLDOWN_DAYS = 4;
    public static final int LEVY_WEAPON_COUNT = 1;
    public static final int LEVY_ARMOR_COUNT = 1;
    public static final int LEVY_MILITARISTIC_BONUS = 1;

    /**
     * Blocks instantiation.
     */
    private CityStateConfig() {
    }
}
