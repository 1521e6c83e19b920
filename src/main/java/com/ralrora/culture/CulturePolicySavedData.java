/*
 * Keeps each town's policy state in one saved-data object per level, keyed by lower-cased town id,
 * and writes it as a "towns" list whose entries pair a town id with that town's saved state. get
 * hands load, the constructor and DATA_NAME to the level's storage; getOrCreate returns live state
 * objects, and their later changes are what gets saved.
 */
package com.ralrora.culture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Saved state: per-town policy choices.
 */
public final class CulturePolicySavedData extends SavedData {

    private static final String DATA_NAME = "diplomacy_town_culture_policies";

    private final Map<String, TownCulturePolicyState> byTown = new HashMap<>();

    public static CulturePolicySavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                CulturePolicySavedData::load, CulturePolicySavedData::new, DATA_NAME);
    }

    /**
     * A null or blank id gets a new state that is never stored, so changes to it are lost; any
     * casing of a stored id returns the same object.
     */
    public TownCulturePolicyState getOrCreate(String townId) {
        if (townId == null || townId.isBlank()) {
            return new TownCulturePolicyState();
        }
        return byTown.computeIfAbsent(townId.toLowerCase(), ignored -> new TownCulturePolicyState());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag towns = new ListTag();
        for (Map.Entry<String, TownCulturePolicyState> entry : byTown.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("town", entry.getKey());
            e.m_128365_("state", entry.getValue().save());
            towns.add(e);
        }
        tag.m_128365_("towns", towns);
        return tag;
    }

    public static CulturePolicySavedData load(CompoundTag tag) {
        CulturePolicySavedData data = new CulturePolicySavedData();
        if (tag.m_128425_("towns", 9)) {
            ListTag list = tag.m_128437_("towns", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.m_128728_(i);
                // Lower-cased again so saved ids match getOrCreate's keys; a blank id or missing
                // state compound skips the entry, and ids colliding after lower-casing keep the
                // later one.
                String town = e.m_128461_("town").toLowerCase();
                if (town.isBlank() || !e.m_128425_("state", 10)) continue;
                data.byTown.put(town, TownCulturePolicyState.load(e.m_128469_("state")));
            }
        }
        return data;
    }
}
