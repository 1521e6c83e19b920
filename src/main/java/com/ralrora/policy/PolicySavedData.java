/*
 * Keeps every nation's NationPolicyState, keyed by lower-cased nation id, together with
 * lastProcessedDay, as one saved-data object of the server level. get fetches or creates it under
 * DATA_NAME. The save override writes each nation's key next to the output of its state's own
 * save(), and load rebuilds the map from the same keys.
 */
package com.ralrora.policy;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class PolicySavedData extends SavedData {
    private static final String DATA_NAME = "diplomacy_policies";

    private final Map<String, NationPolicyState> byNation = new HashMap<>();
    private long lastProcessedDay = 0L;

    public static PolicySavedData get(final ServerLevel level) {
        // Passes load to rebuild the object from a stored tag, and the constructor to make a fresh
        // one.
        return level.m_8895_().m_164861_(PolicySavedData::load, PolicySavedData::new, DATA_NAME);
    }

    public NationPolicyState getOrCreate(final String nationId) {
        if (nationId == null || nationId.isBlank()) {
            // A null or blank id gets a new detached state that is never put in the map, so
            // changes to it are not kept.
            return new NationPolicyState();
        }
        // Lower-casing makes "Avalon" and "avalon" the same nation; the state is created and
        // stored on the first request.
        return this.byNation.computeIfAbsent(nationId.toLowerCase(), ignored -> new NationPolicyState());
    }

    public NationPolicyState get(final String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        // Unlike getOrCreate, this returns null for blank or unknown ids and never adds an entry.
        return this.byNation.get(nationId.toLowerCase());
    }

    public long getLastProcessedDay() {
        return this.lastProcessedDay;
    }

    public void setLastProcessedDay(final long day) {
        this.lastProcessedDay = day;
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        ListTag nations = new ListTag();
        for (Map.Entry<String, NationPolicyState> entry : this.byNation.entrySet()) {
            CompoundTag nt = new CompoundTag();
            nt.m_128359_("nation", entry.getKey());
            nt.m_128365_("state", entry.getValue().save());
            nations.add(nt);
        }
        tag.m_128365_("nations", nations);
        tag.m_128356_("lastProcessedDay", this.lastProcessedDay);
        return tag;
    }

    public static PolicySavedData load(final CompoundTag tag) {
        PolicySavedData data = new PolicySavedData();
        if (tag.m_128425_("nations", 9)) {
            ListTag list = tag.m_128437_("nations", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag nt = list.m_128728_(i);
                String nation = nt.m_128461_("nation").toLowerCase();
                // An entry with a blank nation key, or one failing the state check, is skipped,
                // and the other nations still load.
                if (nation.isBlank() || !nt.m_128425_("state", 10)) {
                    continue;
                }
                data.byNation.put(nation, NationPolicyState.load(nt.m_128469_("state")));
            }
        }
        // Read without a presence check, unlike the per-nation entries above.
        data.lastProcessedDay = tag.m_128454_("lastProcessedDay");
        return data;
    }
}
