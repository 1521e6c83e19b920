/*
 * Immutable record of a civil war: its start time, a factions text, a casualty count, a result and
 * an ideology change. It is stored to and read from an NBT compound under matching keys. load
 * builds the record through the constructor, so a loaded record gets the same normalisation as a
 * new one.
 */
package com.ralrora.governance;

import net.minecraft.nbt.CompoundTag;

public class CivilWarRecord {
    private final long startDate;
    private final String factions;
    private final int casualties;
    private final String result;
    private final String ideologyChange;

    /**
     * Null strings become empty strings, and a negative start time or casualty count becomes 0;
     * for example, casualties of -5 are kept as 0. As a result, the getters never return null or a
     * negative number.
     */
    public CivilWarRecord(long startDate, String factions, int casualties, String result, String ideologyChange) {
        this.startDate = Math.max(0L, startDate);
        this.factions = factions == null ? "" : factions;
        this.casualties = Math.max(0, casualties);
        this.result = result == null ? "" : result;
        this.ideologyChange = ideologyChange == null ? "" : ideologyChange;
    }

    public long getStartDate() { return startDate; }
    public String getFactions() { return factions; }
    public int getCasualties() { return casualties; }
    public String getResult() { return result; }
    public String getIdeologyChange() { return ideologyChange; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("startDate", startDate);
        tag.m_128359_("factions", factions);
        tag.m_128405_("casualties", casualties);
        tag.m_128359_("result", result);
        tag.m_128359_("ideologyChange", ideologyChange);
        return tag;
    }

    public static CivilWarRecord load(CompoundTag tag) {
        return new CivilWarRecord(
                tag.m_128454_("startDate"),
                tag.m_128461_("factions"),
                tag.m_128451_("casualties"),
                tag.m_128461_("result"),
                tag.m_128461_("ideologyChange")
        );
    }
}
