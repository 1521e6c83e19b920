/*
 * Holds fixed constants for upkeep timing, announcements and per-claim costs.
 */
package com.ralrora.data.upkeep;

public class UpkeepConfig {
    // timing
    public static final int UPKEEP_INTERVAL_TICKS = 24000; // once daily

    // notifications
    public static final boolean ANNOUNCE_UPKEEP = true;

    // money sinks
    public static final int TEAM_UPKEEP_BASE = 0;
    public static final int TEAM_UPKEEP_PER_MAIN_CLAIM = 5;
    /**
     * An outpost chunk costs 8 per cycle against 5 for a main-cluster chunk.
     */
    public static final int TEAM_UPKEEP_PER_OUTPOST_CLAIM = 8;

    public static final int NATION_UPKEEP_BASE = 0;
    public static final int NATION_UPKEEP_PER_CLAIM = 2;
}
