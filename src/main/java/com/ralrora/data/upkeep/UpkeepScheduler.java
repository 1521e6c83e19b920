/*
 * Persists a day-time watcher that raises a run flag when the level's day time crosses tick 18000
 * of the 24000-tick day. The caller ticks it and checks shouldRun, then calls reset after running
 * upkeep. Reset records the current day so another crossing on that day does not raise the flag
 * again. State lives in the level's saved data under a fixed name and is marked dirty on every
 * tick.
 */
package com.ralrora.data.upkeep;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class UpkeepScheduler extends SavedData {
    private static final String DATA_NAME = "diplomacy_upkeep_timer";
    private static final int DAY_TICKS = 24_000;
    private static final int MIDNIGHT_TICK = 18_000;

    private long lastSeenDayTime = Long.MIN_VALUE;
    private long lastRunDay = Long.MIN_VALUE;
    private boolean shouldRun = false;

    public static UpkeepScheduler get(ServerLevel level) {
        return level.m_8895_().m_164861_(UpkeepScheduler::load, UpkeepScheduler::new, DATA_NAME);
    }

    public void tick(ServerLevel level) {
        long dayTime = level.m_46468_();
        long previous = lastSeenDayTime;
        lastSeenDayTime = dayTime;

        // The first tick after creation only records the time, so a fresh scheduler cannot fire at
        // once.
        if (previous == Long.MIN_VALUE) {
            shouldRun = false;
            m_77762_();
            return;
        }

        int previousTime = Math.floorMod(previous, DAY_TICKS);
        int currentTime = Math.floorMod(dayTime, DAY_TICKS);
        long currentDay = Math.floorDiv(dayTime, DAY_TICKS);
        // The first clause catches a normal forward pass, e.g. 17990 to 18010; the second catches
        // a backward jump within the day, e.g. 23000 to 18500.
        boolean crossedMidnight = (previousTime < MIDNIGHT_TICK && currentTime >= MIDNIGHT_TICK)
            || (previousTime > currentTime && currentTime >= MIDNIGHT_TICK);

        // The flag is recomputed on every tick, so it stays true only on the tick of the crossing
        // unless reset records the day.
        shouldRun = crossedMidnight && lastRunDay != currentDay;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("last_seen_day_time", lastSeenDayTime);
        tag.m_128356_("last_run_day", lastRunDay);
        tag.m_128379_("should_run", shouldRun);
        return tag;
    }

    public static UpkeepScheduler load(CompoundTag tag) {
        UpkeepScheduler sched = new UpkeepScheduler();
        if (tag.m_128441_("last_seen_day_time")) {
            sched.lastSeenDayTime = tag.m_128454_("last_seen_day_time");
        } else if (tag.m_128441_("ticks")) {
            sched.lastSeenDayTime = tag.m_128451_("ticks");
        }
        if (tag.m_128441_("last_run_day")) {
            sched.lastRunDay = tag.m_128454_("last_run_day");
        }
        sched.shouldRun = tag.m_128471_("should_run");
        return sched;
    }

    public boolean shouldRun() {
        return shouldRun;
    }

    public void reset() {
        if (lastSeenDayTime != Long.MIN_VALUE) {
            lastRunDay = Math.floorDiv(lastSeenDayTime, DAY_TICKS);
        }
        shouldRun = false;
        m_77762_();
    }

    public int getTickCounter() {
        if (lastSeenDayTime == Long.MIN_VALUE) {
            return 0;
        }
        return Math.floorMod(lastSeenDayTime, DAY_TICKS);
    }

    /**
     * Example: at time 6000 the next run is 12000 ticks away; after running today at 20000 it is
     * 24000 - 20000 + 18000 = 22000.
     */
    public int getTicksUntilUpkeep() {
        int current = getTickCounter();
        long currentDay = lastSeenDayTime == Long.MIN_VALUE ? 0 : Math.floorDiv(lastSeenDayTime, DAY_TICKS);
        if (lastRunDay == currentDay && current >= MIDNIGHT_TICK) {
            return DAY_TICKS - current + MIDNIGHT_TICK;
        }
        if (current < MIDNIGHT_TICK) {
            return MIDNIGHT_TICK - current;
        }
        return DAY_TICKS - current + MIDNIGHT_TICK;
    }
}
