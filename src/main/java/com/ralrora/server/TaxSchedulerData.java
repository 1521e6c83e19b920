/*
 * Persists a single day counter for the tax scheduler in the overworld's saved data under a fixed
 * name. The counter is written under the "lastDay" key and read back from that key on load.
 */
package com.ralrora.server;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * SavedData holding the last processed day for the tax scheduler.
 */
public class TaxSchedulerData extends SavedData {
    private static final String NAME = "diplomacy_tax_scheduler";

    /**
     * Starts at -1 before any run, so day 0 still counts as unprocessed on a fresh world.
     */
    private long lastProcessedDay = -1;

    public long getLastProcessedDay() {
        return lastProcessedDay;
    }

    public void setLastProcessedDay(long d) {
        this.lastProcessedDay = d;
        m_77762_();
    }

    public static TaxSchedulerData load(CompoundTag tag) {
        TaxSchedulerData d = new TaxSchedulerData();
        d.lastProcessedDay = tag.m_128454_("lastDay");
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("lastDay", lastProcessedDay);
        return tag;
    }

    public static TaxSchedulerData get(ServerLevel level) {
        // Passes load for stored data and the constructor for a fresh instance, both keyed by
        // NAME, so every caller in a level shares one instance.
        return level.m_8895_().m_164861_(TaxSchedulerData::load, TaxSchedulerData::new, NAME);
    }
}
