/*
 * Gathers fixed tuning numbers for claims, borders, outposts, build and interact permissions,
 * claim costs, map frontier drawing, war, town wars, upkeep and culture as compile-time constants.
 * Every field is a static final primitive, so the Java compiler copies each value into the code
 * that reads it, and changing one means recompiling every reader. The final class and private
 * constructor leave the constants as the only way to use it.
 */
package com.ralrora;

public final class DiplomacyConfig {
    // Claims
    public static final int MAX_CLAIMS_PER_TEAM = 64;
    public static final int MAX_CLAIMS_PER_NATION = 0;
    public static final int CLAIMS_BASE_PER_TOWN = 8;
    public static final int CLAIMS_PER_MEMBER = 2;
    public static final int CLAIMS_BONUS_WHEN_IN_NATION = 10;
    public static final int CLAIMS_BASE_PER_NATION = 32;
    public static final int CLAIMS_PER_NATION_MEMBER = 1;
    public static final int CLAIMS_PER_NATION_TOWN = 6;
    
    // Borders
    public static final int MIN_NATION_CLAIM_DISTANCE = 2;
    
    // Outposts
    public static final int OUTPOST_MIN_DISTANCE = 0;
    public static final int OUTPOST_MAX_DISTANCE = 50;
    public static final boolean ENABLE_OUTPOSTS = true;

    // Permissions and claim costs
    public static final boolean WILDERNESS_BLOCK_BREAK = false;
    public static final boolean WILDERNESS_BLOCK_PLACE = false;
    public static final boolean WILDERNESS_INTERACTIONS = false;
    public static final boolean TEAM_CAN_BUILD = true;
    public static final boolean NATION_ALLIES_CAN_BUILD = false;
    public static final boolean ENEMIES_CAN_BUILD = false;
    public static final boolean STRANGERS_CAN_BUILD = false;
    public static final boolean TEAM_CAN_INTERACT = true;
    public static final boolean NATION_ALLIES_CAN_INTERACT = false;
    public static final boolean ENEMIES_CAN_INTERACT = false;
    public static final boolean STRANGERS_CAN_INTERACT = false;
    public static final int CLAIM_BASE_COST = 50;
    public static final int CLAIM_PER_EXISTING_COST = 5;
    public static final boolean REFUND_ON_UNCLAIM = true;
    public static final int REFUND_ON_UNCLAIM_PERCENT = 50;
    public static final boolean ADMIN_BYPASS_CLAIM_COST = true;
    
    // Map frontiers
    public static final int MAPFRONTIERS_RADIUS_CHUNKS = 1;
    public static final int MAPFRONTIERS_SMOOTHING_STEPS = 2;
    public static final int MAPFRONTIERS_MAX_VERTICES = 512;
    
    // Claim messages
    public static final boolean CLAIM_ENTRY_EXIT_MESSAGES = true;
    
    // war
    public static final int WAR_PREP_SECONDS = 600;
    public static final int WAR_CAPTURE_SECONDS = 240;
    /**
     * The server tick compares this against whole seconds of wall-clock time since a war's start.
     * 1800 seconds is 30 minutes, after which a war that has not already hit the exhaustion limit
     * is ended by score.
     */
    public static final int WAR_DURATION_SECONDS = 1800;
    public static final int WAR_OFFER_EXPIRE_SECONDS = 120;
    public static final int WAR_OFFER_COOLDOWN_SECONDS = 60;
    public static final int WAR_DECLARE_COST = 10;
    public static final int WAR_MIN_CLAIMS = 3;
    public static final int WAR_MIN_MEMBERS = 1;
    public static final int WAR_POINTS_PER_TARGET = 3;
    public static final int WAR_SKIRMISH_BASE_POINTS = 3;
    public static final int WAR_TRIBUTE_POINTS = 10;
    public static final int WAR_PUPPET_DAYS = 7;
    
    // Town Wars
    public static final int TOWN_WAR_MAX_CLAIMS = 40;
    /**
     * Counted in game ticks, not seconds: at the standard 20 ticks per second, 24000 ticks is 1200
     * seconds, one full day-night cycle.
     */
    public static final long TOWN_WAR_DECLARE_COOLDOWN_TICKS = 24000;
    /**
     * At 20 ticks per second, 18000 ticks is 900 seconds, or 15 minutes.
     */
    public static final long TOWN_WAR_DURATION_TICKS = 18000;
    
    // War capture times
    public static final int WAR_CAPTURE_EXTRA_SECONDS_MILITARY_BASE = 120;
    
    public static final int LAB_SCIENCE_PER_DAY = 6;
    
    // upkeep
    public static final int LAB_UPKEEP_PER_CYCLE = 10;
    public static final int FACTORY_UPKEEP_PER_CYCLE = 6;
    public static final int FACTORY_GOLD_PER_UPKEEP = 16;
    
    // Culture upkeep
    public static final int CULTURE_BASE_PER_TOWN_UPKEEP = 2;
    public static final int CULTURE_PER_MEMBER_UPKEEP = 1;
    public static final int CULTURE_PER_PUBLIC_PLOT_UPKEEP = 1;
    public static final int CULTURE_PER_INN_PLOT_UPKEEP = 2;
    public static final int CULTURE_PER_TOWN_HALL_PLOT_UPKEEP = 2;
    public static final int CULTURE_LEVEL_BASE_COST = 100;
    public static final int CULTURE_LEVEL_COST_STEP = 60;

    /**
     * Blocks instantiation, since the class only carries constants.
     */
    private DiplomacyConfig() {
    }
}
