/*
 * Keeps, per town id, a map from player UUID string to rank name, saved as a list of towns that
 * each hold a list of uuid/rank entries. load rebuilds the maps from that tag layout and m_7176_
 * writes the same layout back, so the key names must match in both. The getters turn stored
 * strings back into ranks or UUID strings, while setRank and remove change the maps and then call
 * m_77762_.
 */
package com.ralrora.town;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stores player roles within towns (Mayor, Assistant, Resident).
 */
public class TownRolesData extends SavedData {
    private static final String NAME = "diplomacy_town_roles";

    // townId -> (playerUUID -> rank)
    private final Map<String, Map<String, String>> data = new HashMap<>();

    public static TownRolesData get(ServerLevel level) {
        return level.m_8895_().m_164861_(TownRolesData::load, TownRolesData::new, NAME);
    }

    public static TownRolesData load(CompoundTag tag) {
        TownRolesData d = new TownRolesData();
        // The 10 asks for compound entries, matching the CompoundTags that m_7176_ writes.
        ListTag towns = tag.m_128437_("towns", 10);
        for (int i = 0; i < towns.size(); i++) {
            CompoundTag t = towns.m_128728_(i);
            String townId = t.m_128461_("id");
            Map<String, String> map = new HashMap<>();
            ListTag roles = t.m_128437_("roles", 10);
            for (int j = 0; j < roles.size(); j++) {
                CompoundTag r = roles.m_128728_(j);
                map.put(r.m_128461_("uuid"), r.m_128461_("rank"));
            }
            d.data.put(townId, map);
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag towns = new ListTag();
        for (Map.Entry<String, Map<String, String>> e : data.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", e.getKey());
            ListTag roles = new ListTag();
            for (Map.Entry<String, String> r : e.getValue().entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128359_("uuid", r.getKey());
                c.m_128359_("rank", r.getValue());
                roles.add(c);
            }
            t.m_128365_("roles", roles);
            towns.add(t);
        }
        tag.m_128365_("towns", towns);
        return tag;
    }

    /**
     * Returns null when the town, the player or a valid rank name is missing.
     */
    public TownRank getRank(String townId, UUID player) {
        Map<String, String> m = data.get(townId);
        if (m == null) return null;
        String r = m.get(player.toString());
        if (r == null) return null;
        // A stored name that matches no TownRank constant counts as no rank instead of throwing.
        try {
            return TownRank.valueOf(r);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public void setRank(String townId, UUID player, TownRank rank) {
        data.computeIfAbsent(townId, k -> new HashMap<>()).put(player.toString(), rank.name());
        m_77762_();
    }

    public void remove(String townId, UUID player) {
        Map<String, String> m = data.get(townId);
        if (m != null) {
            m.remove(player.toString());
            // Towns left with no roles are dropped, so empty town entries are never saved.
            if (m.isEmpty()) data.remove(townId);
            m_77762_();
        }
    }

    /**
     * Returns the UUID string of the first MAYOR met in HashMap order, so if several players hold
     * MAYOR, which one comes back is not fixed.
     */
    public String getMayor(String townId) {
        Map<String, String> m = data.get(townId);
        if (m == null) return null;
        for (Map.Entry<String, String> e : m.entrySet()) {
            if ("MAYOR".equals(e.getValue())) return e.getKey();
        }
        return null;
    }
}
