/*
 * Holds one owner's influence and favour, plus the last interaction day and a daily tally of
 * influence bought with money. Influence and favour are kept between 0 and 100 by clamp on every
 * write and on load. Decay and money gain both depend on the day values the caller passes in. save
 * and load use the same field names, so a record survives a round trip.
 */
package com.ralrora.citystate;

import net.minecraft.nbt.CompoundTag;

public class InfluenceRecord {
    private final InfluenceOwner owner;
    private int influence;
    private int favour;
    private long lastInteractionDay;
    /**
     * Day the moneyInfluenceToday tally belongs to; any other day means the tally counts as zero.
     */
    private long moneyInfluenceDay;
    private int moneyInfluenceToday;

    public InfluenceRecord(InfluenceOwner owner) {
        this.owner = owner;
    }

    public InfluenceOwner getOwner() {
        return owner;
    }

    public String getKey() {
        return owner.key();
    }

    public int getInfluence() {
        return influence;
    }

    public int getFavour() {
        return favour;
    }

    public void setInfluence(int value) {
        this.influence = clamp(value);
    }

    public void setFavour(int value) {
        this.favour = clamp(value);
    }

    public long getLastInteractionDay() {
        return lastInteractionDay;
    }

    /**
     * Only moves forward, so an older day passed late leaves the later one in place.
     */
    public void recordInteraction(long day) {
        if (day > lastInteractionDay) {
            lastInteractionDay = day;
        }
    }

    public void addInfluence(int amount) {
        this.influence = clamp(this.influence + amount);
    }

    public void addFavour(int amount) {
        this.favour = clamp(this.favour + amount);
    }

    /**
     * Takes influence away only when the given day is past the last interaction and the amount is
     * positive. For example, influence 10, last day 4, day 5 and amount 3 gives 7, while influence
     * 2 would stop at 0.
     */
    public void decayIfIdle(long day, int amount) {
        if (lastInteractionDay >= day) {
            return;
        }
        if (amount <= 0) {
            return;
        }
        this.influence = clamp(this.influence - amount);
    }

    /**
     * Reads without resetting the tally: on another day the whole cap is free, otherwise it is cap
     * minus today's total, never below zero.
     */
    public int getMoneyInfluenceRemaining(long day, int cap) {
        if (day != moneyInfluenceDay) {
            return cap;
        }
        return Math.max(0, cap - moneyInfluenceToday);
    }

    /**
     * With cap 20, 15 already used today and gain 10, only 5 is applied and the tally reaches 20.
     * The tally counts the applied amount even when clamp keeps influence from rising by all of
     * it.
     */
    public int applyMoneyInfluence(long day, int gain, int cap) {
        if (day != moneyInfluenceDay) {
            moneyInfluenceDay = day;
            moneyInfluenceToday = 0;
        }
        int remaining = cap - moneyInfluenceToday;
        if (remaining <= 0) {
            return 0;
        }
        int applied = Math.min(gain, remaining);
        moneyInfluenceToday += applied;
        addInfluence(applied);
        return applied;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("owner", owner.save());
        tag.m_128405_("influence", influence);
        tag.m_128405_("favour", favour);
        tag.m_128356_("lastInteractionDay", lastInteractionDay);
        tag.m_128356_("moneyInfluenceDay", moneyInfluenceDay);
        tag.m_128405_("moneyInfluenceToday", moneyInfluenceToday);
        return tag;
    }

    public static InfluenceRecord load(CompoundTag tag) {
        InfluenceOwner owner = InfluenceOwner.load(tag.m_128469_("owner"));
        InfluenceRecord record = new InfluenceRecord(owner);
        record.influence = clamp(tag.m_128451_("influence"));
        record.favour = clamp(tag.m_128451_("favour"));
        record.lastInteractionDay = tag.m_128454_("lastInteractionDay");
        record.moneyInfluenceDay = tag.m_128454_("moneyInfluenceDay");
        record.moneyInfluenceToday = tag.m_128451_("moneyInfluenceToday");
        return record;
    }

    private static int clamp(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 100) {
            return 100;
        }
        return value;
    }
}
