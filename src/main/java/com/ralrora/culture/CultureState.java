package com.ralrora.culture;

import net.minecraft.nbt.CompoundTag;

/**
 * Holds a town's or nation's culture level, unspent culture and lifetime culture earned, kept
 * non-negative by clamping in the getters, spendForLevel and load, and saved as three int tags.
 */
public final class CultureState {

    private int level;
    private int storedCulture;
    private int totalCultureEarned;

    public int getLevel() {
        return Math.max(0, level);
    }

    public int getStoredCulture() {
        return Math.max(0, storedCulture);
    }

    public int getTotalCultureEarned() {
        return Math.max(0, totalCultureEarned);
    }

    public void addCulture(int amount) {
        // Zero or negative amounts are ignored, so culture is never removed here.
        if (amount <= 0) return;
        storedCulture += amount;
        totalCultureEarned += amount;
    }

    public void spendForLevel(int amount) {
        // Spending more than is stored floors at zero instead of failing, and the level still
        // rises by one; processUpkeepCycle checks the cost first.
        storedCulture = Math.max(0, storedCulture - Math.max(0, amount));
        level = Math.max(0, level + 1);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("level", getLevel());
        tag.m_128405_("stored", getStoredCulture());
        tag.m_128405_("total", getTotalCultureEarned());
        return tag;
    }

    public static CultureState load(CompoundTag tag) {
        CultureState state = new CultureState();
        if (tag == null) return state;
        state.level = Math.max(0, tag.m_128451_("level"));
        state.storedCulture = Math.max(0, tag.m_128451_("stored"));
        state.totalCultureEarned = Math.max(0, tag.m_128451_("total"));
        return state;
    }
}
