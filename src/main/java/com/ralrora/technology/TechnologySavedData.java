/*
 * Keeps technology state per nation and per town for a server level, plus the last processed day,
 * and converts all of it to and from NBT. get fetches or creates the instance through the level's
 * storage under DATA_NAME, using load and the no-argument constructor. Both maps key by lowercased
 * id. m_7176_ writes the nations, towns and lastProcessedDay entries that load reads back.
 */
package com.ralrora.technology;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TechnologySavedData extends SavedData {
    private static final String DATA_NAME = "diplomacy_technology";

    private final Map<String, NationTechnologyState> byNation = new HashMap<>();
    private final Map<String, NationTechnologyState> byTown = new HashMap<>();
    private long lastProcessedDay;

    public static TechnologySavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TechnologySavedData::load, TechnologySavedData::new, DATA_NAME);
    }

    /**
     * A null or blank id yields a fresh state that is not stored, so changes to it are not kept. A
     * real id creates and keeps an entry without calling m_77762_.
     */
    public NationTechnologyState getOrCreate(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return new NationTechnologyState();
        }
        return byNation.computeIfAbsent(nationId.toLowerCase(), ignored -> new NationTechnologyState());
    }

    /**
     * Unlike getOrCreate, this never creates an entry: it returns null for unknown, null or blank
     * ids.
     */
    public NationTechnologyState get(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        return byNation.get(nationId.toLowerCase());
    }

    /**
     * Town states use the same NationTechnologyState type but live in a separate map, so a town
     * and a nation with the same id do not collide.
     */
    public NationTechnologyState getOrCreateTown(String townId) {
        if (townId == null || townId.isBlank()) {
            return new NationTechnologyState();
        }
        return byTown.computeIfAbsent(townId.toLowerCase(), ignored -> new NationTechnologyState());
    }

    public NationTechnologyState getTown(String townId) {
        if (townId == null || townId.isBlank()) {
            return null;
        }
        return byTown.get(townId.toLowerCase());
    }

    /**
     * Touches only the nation map; it returns true and calls m_77762_ only when an entry was
     * actually removed.
     */
    public boolean remove(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return false;
        }
        NationTechnologyState removed = byNation.remove(nationId.toLowerCase());
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public long getLastProcessedDay() {
        return lastProcessedDay;
    }

    /**
     * Calls m_77762_ on every set, even when the day is unchanged.
     */
    public void setLastProcessedDay(long day) {
        this.lastProcessedDay = day;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        net.minecraft.nbt.ListTag nations = new net.minecraft.nbt.ListTag();
        for (Map.Entry<String, NationTechnologyState> entry : byNation.entrySet()) {
            CompoundTag nt = new CompoundTag();
            nt.m_128359_("nation", entry.getKey());
            nt.m_128365_("state", entry.getValue().save());
            nations.add(nt);
        }
        tag.m_128365_("nations", nations);

        net.minecraft.nbt.ListTag towns = new net.minecraft.nbt.ListTag();
        for (Map.Entry<String, NationTechnologyState> entry : byTown.entrySet()) {
            CompoundTag tt = new CompoundTag();
            tt.m_128359_("town", entry.getKey());
            tt.m_128365_("state", entry.getValue().save());
            towns.add(tt);
        }
        tag.m_128365_("towns", towns);
        tag.m_128356_("lastProcessedDay", lastProcessedDay);
        return tag;
    }

    // NBT type ids: 9 = list, 10 = compound
    public static TechnologySavedData load(CompoundTag tag) {
        TechnologySavedData data = new TechnologySavedData();

        if (tag.m_128425_("nations", 9)) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("nations", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag nt = list.m_128728_(i);
                // Entries with a blank name or no compound state are skipped. Names are
                // lowercased, so saved keys that differ only in case collapse into one, and the
                // later one in the list wins.
                String nation = nt.m_128461_("nation").toLowerCase();
                if (nation.isBlank() || !nt.m_128425_("state", 10)) {
                    continue;
                }
                data.byNation.put(nation, NationTechnologyState.load(nt.m_128469_("state")));
            }
        }

        if (tag.m_128425_("towns", 9)) {
            net.minecraft.nbt.ListTag list = tag.m_128437_("towns", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tt = list.m_128728_(i);
                String town = tt.m_128461_("town").toLowerCase();
                if (town.isBlank() || !tt.m_128425_("state", 10)) {
                    continue;
                }
                data.byTown.put(town, NationTechnologyState.load(tt.m_128469_("state")));
            }
        }

        data.lastProcessedDay = tag.m_128454_("lastProcessedDay");
        return data;
    }
}
