/*
 * Stores integer balances for nations and teams, in two maps keyed by id, in a level's saved data
 * under "diplomacy_economy". get returns the stored instance, building it through load or the
 * no-argument constructor when none exists yet. Mutators change a map and then call m_77762_.
 * m_7176_ and load turn the maps into "nations" and "teams" lists of id/bal compounds and back.
 */
package com.ralrora.data.economy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class EconomyData extends SavedData {
    private static final String DATA_NAME = "diplomacy_economy";

    private final Map<String, Integer> nationBalances = new HashMap<>();
    private final Map<String, Integer> teamBalances = new HashMap<>();

    public static EconomyData get(ServerLevel level) {
        return level.m_8895_()
                .m_164861_(EconomyData::load, EconomyData::new, DATA_NAME);
    }

    public int getNationBalance(String nationId) {
        // An id that was never stored reads as 0, so a new nation starts empty without needing an
        // entry.
        return nationBalances.getOrDefault(nationId, 0);
    }

    public void addNationBalance(String nationId, int amount) {
        nationBalances.put(nationId, getNationBalance(nationId) + amount);
        m_77762_();
    }

    /**
     * When the balance is short it returns false and calls nothing else. With 50 stored, removing
     * 80 fails and leaves 50; removing 50 leaves 0 and returns true.
     */
    public boolean removeNationBalance(String nationId, int amount) {
        int current = getNationBalance(nationId);
        if (current < amount) return false;
        nationBalances.put(nationId, current - amount);
        m_77762_();
        return true;
    }

    public int getTeamBalance(String teamId) {
        return teamBalances.getOrDefault(teamId, 0);
    }

    public void addTeamBalance(String teamId, int amount) {
        // getTeamTeamBalance does the same lookup as getTeamBalance, so a missing team counts as 0
        // before the amount is added.
        teamBalances.put(teamId, getTeamTeamBalance(teamId) + amount);
        m_77762_();
    }

    public boolean removeTeamBalance(String teamId, int amount) {
        int current = getTeamBalance(teamId);
        if (current < amount) return false;
        teamBalances.put(teamId, current - amount);
        m_77762_();
        return true;
    }

    private int getTeamTeamBalance(String id) {
        return teamBalances.getOrDefault(id, 0);
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag nations = new ListTag();
        for (Map.Entry<String, Integer> entry : nationBalances.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            t.m_128405_("bal", entry.getValue());
            nations.add(t);
        }
        tag.m_128365_("nations", nations);

        ListTag teams = new ListTag();
        for (Map.Entry<String, Integer> entry : teamBalances.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            t.m_128405_("bal", entry.getValue());
            teams.add(t);
        }
        tag.m_128365_("teams", teams);

        return tag;
    }

    public static EconomyData load(CompoundTag tag) {
        EconomyData data = new EconomyData();
        // 10 is the NBT compound type, so only compound entries come back. A missing "nations" key
        // yields an empty list and leaves the map empty.
        ListTag nations = tag.m_128437_("nations", 10);
        for (Tag t : nations) {
            CompoundTag ct = (CompoundTag) t;
            String id = ct.m_128461_("id");
            int bal = ct.m_128451_("bal");
            data.nationBalances.put(id, bal);
        }

        ListTag teams = tag.m_128437_("teams", 10);
        for (Tag t : teams) {
            CompoundTag ct = (CompoundTag) t;
            String id = ct.m_128461_("id");
            int bal = ct.m_128451_("bal");
            data.teamBalances.put(id, bal);
        }

        return data;
    }

    /**
     * Kept apart from the two maps. Only getBalance, setBalance, toNBT and fromNBT use it; m_7176_
     * and load ignore it.
     */
    private int balance = 0;

    public EconomyData() {}

    /** Read-only accessor for treasury balance */
    public int getBalance() {
        return balance;
    }

    /** Sets treasury balance */
    public void setBalance(int amount) {
        this.balance = amount;
    }

    /** Save to NBT */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        // Writes only this field under "bal", the same key each map entry uses in m_7176_.
        tag.m_128405_("bal", balance);
        return tag;
    }

    /** Load from NBT */
    public static EconomyData fromNBT(CompoundTag tag) {
        EconomyData data = new EconomyData();
        data.balance = tag.m_128451_("bal");
        return data;
    }
}
