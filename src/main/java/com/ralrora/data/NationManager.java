/*
 * Keeps every nation of a world in one saved-data record, a map keyed by nation id, obtained
 * through get. addNation and removeNation call the inherited SavedData method after each change,
 * and only a successful removal calls it. The whole map is written as one "nations" list, and load
 * rebuilds it through Nation.fromNBT.
 */
package com.ralrora.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NationManager extends SavedData {
    private final Map<String, Nation> nations = new HashMap<>();
    private static final String DATA_NAME = "diplomacy_nation_data";

    /**
     * Returns the instance stored under DATA_NAME in the level's data storage, supplying load for
     * existing data and the no-argument constructor otherwise.
     */
    public static NationManager get(ServerLevel level) {
        return level.m_8895_().m_164861_(NationManager::load, NationManager::new, DATA_NAME);
    }

    public Nation getNation(String id) {
        if (id == null) return null;
        return nations.get(id.toLowerCase());
    }

    public Collection<Nation> getAllNations() {
        return nations.values();
    }

    public void addNation(Nation nation) {
        nations.put(nation.getId(), nation);
        m_77762_();
    }

    public boolean removeNation(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        Nation removed = nations.remove(id.toLowerCase());
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Linear scan over all nations. Returns the id of the first nation whose member list holds the
     * lowercased team id, or null if none does.
     */
    public String getTeamNation(String teamId) {
        String t = teamId.toLowerCase();
        for (Nation n : nations.values()) {
            if (n.getMemberTeams().contains(t))
                return n.getId();
        }
        return null;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Nation n : nations.values()) {
            list.add(n.toNBT());
        }
        tag.m_128365_("nations", list);
        return tag;
    }

    /**
     * A nation whose id repeats an earlier one replaces it, since both share one map key.
     */
    public static NationManager load(CompoundTag tag) {
        NationManager manager = new NationManager();
        if (tag.m_128441_("nations")) {
            ListTag nationList = tag.m_128437_("nations", 10);
            for (int i = 0; i < nationList.size(); i++) {
                Nation n = Nation.fromNBT(nationList.m_128728_(i));
                manager.nations.put(n.getId(), n);
            }
        }
        return manager;
    }
}
