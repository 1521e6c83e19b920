/*
 * Holds one town's set of active culture policy ids and converts it to and from a CompoundTag. Ids
 * are lower-cased on every add, removal and lookup, and null or blank ids are ignored, so callers
 * may pass any casing.
 */
package com.ralrora.culture;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class TownCulturePolicyState {
    /**
     * Entries added through activate or load are lower-case and non-blank.
     */
    private final Set<String> activePolicies = new HashSet<>();

    /**
     * Returns the live set, not a copy, so changes made through it alter this state directly.
     */
    public Set<String> getActivePolicies() {
        return activePolicies;
    }

    public boolean isActive(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }
        return activePolicies.contains(id.toLowerCase());
    }

    public void activate(String id) {
        if (id == null || id.isBlank()) {
            return;
        }
        activePolicies.add(id.toLowerCase());
    }

    public void deactivate(String id) {
        if (id == null || id.isBlank()) {
            return;
        }
        activePolicies.remove(id.toLowerCase());
    }

    /**
     * Writes each id as its own compound with an "id" key inside the "active" list.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag active = new ListTag();
        for (String id : activePolicies) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", id);
            active.add(entry);
        }
        tag.m_128365_("active", active);
        return tag;
    }

    /**
     * A null tag, or one without a matching "active" entry, gives an empty state. Stored ids are
     * lower-cased and blank ones are dropped, so data saved in any casing still matches isActive.
     */
    public static TownCulturePolicyState load(CompoundTag tag) {
        TownCulturePolicyState state = new TownCulturePolicyState();
        if (tag == null) {
            return state;
        }
        if (tag.m_128425_("active", 9)) {
            ListTag list = tag.m_128437_("active", 10);
            for (int i = 0; i < list.size(); i++) {
                String id = list.m_128728_(i).m_128461_("id").toLowerCase();
                if (!id.isBlank()) {
                    state.activePolicies.add(id);
                }
            }
        }
        return state;
    }
}
