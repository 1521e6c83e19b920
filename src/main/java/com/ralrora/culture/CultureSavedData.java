package com.ralrora.culture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Holds culture progress for towns and nations in two separate maps, each keyed by lower-cased id,
 * and persists both in one saved-data object per level obtained under DATA_NAME. The getOrCreate
 * methods return the stored, mutable state and create it on first use, while getTown and getNation
 * only read and may return null. Saving writes "towns" and "nations" lists of id and state pairs,
 * and load rebuilds both maps from them.
 */
public final class CultureSavedData extends SavedData {

    private static final String DATA_NAME = "diplomacy_culture";

    /**
     * A town and a nation may share an id without clashing, since they live in separate maps.
     */
    private final Map<String, CultureState> townStates = new HashMap<>();
    private final Map<String, CultureState> nationStates = new HashMap<>();

    public static CultureSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                CultureSavedData::load, CultureSavedData::new, DATA_NAME);
    }

    public CultureState getOrCreateTown(String townId) {
        // A null or blank id yields a detached state that is never stored, so culture added to it
        // is lost.
        if (townId == null || townId.isBlank()) return new CultureState();
        return townStates.computeIfAbsent(townId.toLowerCase(), ignored -> new CultureState());
    }

    public CultureState getTown(String townId) {
        // Unlike getOrCreateTown, a missing entry gives null and nothing is inserted.
        if (townId == null || townId.isBlank()) return null;
        return townStates.get(townId.toLowerCase());
    }

    public CultureState getOrCreateNation(String nationId) {
        if (nationId == null || nationId.isBlank()) return new CultureState();
        return nationStates.computeIfAbsent(nationId.toLowerCase(), ignored -> new CultureState());
    }

    public CultureState getNation(String nationId) {
        if (nationId == null || nationId.isBlank()) return null;
        return nationStates.get(nationId.toLowerCase());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag towns = new ListTag();
        // HashMap iteration order is unspecified, so list order can differ between saves; keys are
        // written already lower-cased.
        for (Map.Entry<String, CultureState> entry : townStates.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", entry.getKey());
            e.m_128365_("state", entry.getValue().save());
            towns.add(e);
        }
        tag.m_128365_("towns", towns);

        ListTag nations = new ListTag();
        for (Map.Entry<String, CultureState> entry : nationStates.entrySet()) {
            CompoundTag e = new CompoundTag();
            e.m_128359_("id", entry.getKey());
            e.m_128365_("state", entry.getValue().save());
            nations.add(e);
        }
        tag.m_128365_("nations", nations);
        return tag;
    }

    public static CultureSavedData load(CompoundTag tag) {
        CultureSavedData data = new CultureSavedData();
        if (tag.m_128425_("towns", 9)) {
            ListTag towns = tag.m_128437_("towns", 10);
            for (int i = 0; i < towns.size(); i++) {
                CompoundTag e = towns.m_128728_(i);
                // Lower-cased again so keys match the accessors; if two entries collapse to one
                // id, the later entry in the list wins.
                String id = e.m_128461_("id").toLowerCase();
                if (id.isBlank() || !e.m_128425_("state", 10)) continue;
                data.townStates.put(id, CultureState.load(e.m_128469_("state")));
            }
        }
        // Nations load independently of towns, so a missing towns list does not stop nations
        // loading.
        if (tag.m_128425_("nations", 9)) {
            ListTag nations = tag.m_128437_("nations", 10);
            for (int i = 0; i < nations.size(); i++) {
                CompoundTag e = nations.m_128728_(i);
                String id = e.m_128461_("id").toLowerCase();
                if (id.isBlank() || !e.m_128425_("state", 10)) continue;
                data.nationStates.put(id, CultureState.load(e.m_128469_("state")));
            }
        }
        return data;
    }
}
