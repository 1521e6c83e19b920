/*
 * Holds one nation's policy data: the active policy ids, the day each policy's cooldown ends, each
 * town's ideology vote, the chosen ideology, two day markers, stored influence and unrest. It also
 * turns all of this into a CompoundTag and back. Every id and ideology that passes through the
 * setters or load is lower-cased, and null or blank ids are ignored, so lookups in the set and
 * maps do not depend on case. Numeric setters clamp their input and the getters clamp again on the
 * way out, so callers see non-negative days and influence, and unrest between 0 and 100. save and
 * load use the same keys, and load drops blank or non-positive entries.
 */
package com.ralrora.policy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class NationPolicyState {
    /**
     * Lower-cased ids of the policies that are active now; getActivePolicies hands out this same
     * set.
     */
    private final Set<String> activePolicies = new HashSet<>();
    /**
     * Day on which each policy's cooldown ends; an entry exists only for a positive day, because
     * setCooldownUntilDay removes it for zero or less.
     */
    private final Map<String, Long> cooldownUntilDay = new HashMap<>();
    /**
     * Lower-cased town id mapped to the lower-cased ideology it votes for; a blank vote removes
     * the town rather than storing an empty value.
     */
    private final Map<String, String> ideologyVoteByTown = new HashMap<>();
    private String selectedIdeology = "";
    private long ideologyVoteEndDay = 0L;
    private long ideologyLastChangedDay = 0L;
    private int storedInfluence = 0;
    private int unrest = 0;

    /**
     * Returns the live set rather than a copy, so changes made through it change this state.
     */
    public Set<String> getActivePolicies() {
        return activePolicies;
    }

    public boolean isActive(final String policyId) {
        if (policyId == null || policyId.isBlank()) {
            return false;
        }
        // Lower-cases the query the same way activate stores ids, so "Tax_Reform" finds an entry
        // saved as "tax_reform".
        return this.activePolicies.contains(policyId.toLowerCase());
    }

    public void activate(final String policyId) {
        if (policyId == null || policyId.isBlank()) {
            return;
        }
        this.activePolicies.add(policyId.toLowerCase());
    }

    public void deactivate(final String policyId) {
        if (policyId == null || policyId.isBlank()) {
            return;
        }
        this.activePolicies.remove(policyId.toLowerCase());
    }

    public long getCooldownUntilDay(final String policyId) {
        if (policyId == null || policyId.isBlank()) {
            return 0L;
        }
        // Returns 0 when no cooldown is recorded; the max also turns any negative stored value
        // into 0.
        return Math.max(0L, this.cooldownUntilDay.getOrDefault(policyId.toLowerCase(), 0L));
    }

    public void setCooldownUntilDay(final String policyId, final long day) {
        if (policyId == null || policyId.isBlank()) {
            return;
        }
        String id = policyId.toLowerCase();
        // Zero or a negative day clears the cooldown, after which getCooldownUntilDay reports 0.
        if (day <= 0L) {
            this.cooldownUntilDay.remove(id);
            return;
        }
        this.cooldownUntilDay.put(id, day);
    }

    /**
     * Returns the live map rather than a copy.
     */
    public Map<String, String> getIdeologyVoteByTown() {
        return this.ideologyVoteByTown;
    }

    public String getSelectedIdeology() {
        return this.selectedIdeology == null ? "" : this.selectedIdeology;
    }

    public void setSelectedIdeology(final String ideology) {
        // Null becomes the empty string; otherwise the value is trimmed and lower-cased, so "
        // Liberal " is stored as "liberal".
        this.selectedIdeology = ideology == null ? "" : ideology.trim().toLowerCase();
    }

    public void setTownIdeologyVote(final String townId, final String ideology) {
        if (townId == null || townId.isBlank()) {
            return;
        }
        String town = townId.toLowerCase();
        String vote = ideology == null ? "" : ideology.trim().toLowerCase();
        // A null or whitespace-only ideology counts as withdrawing the town's vote and removes its
        // entry.
        if (vote.isBlank()) {
            this.ideologyVoteByTown.remove(town);
        } else {
            this.ideologyVoteByTown.put(town, vote);
        }
    }

    public long getIdeologyVoteEndDay() {
        return Math.max(0L, this.ideologyVoteEndDay);
    }

    public void setIdeologyVoteEndDay(final long day) {
        // Negative days are stored as 0.
        this.ideologyVoteEndDay = Math.max(0L, day);
    }

    public long getIdeologyLastChangedDay() {
        return Math.max(0L, this.ideologyLastChangedDay);
    }

    public void setIdeologyLastChangedDay(final long day) {
        this.ideologyLastChangedDay = Math.max(0L, day);
    }

    public int getStoredInfluence() {
        return Math.max(0, this.storedInfluence);
    }

    public void setStoredInfluence(final int value) {
        // Values are floored at 0, so -10 is stored as 0.
        this.storedInfluence = Math.max(0, value);
    }

    public int getUnrest() {
        return Math.max(0, Math.min(100, this.unrest));
    }

    public void setUnrest(final int unrest) {
        // Clamped to 0..100: 150 is stored as 100 and -5 as 0.
        this.unrest = Math.max(0, Math.min(100, unrest));
    }

    /**
     * Builds the list "active" of compounds holding an id, the list "cooldown" of id and day
     * pairs, and the list "ideologyVotes" of town and ideology pairs. It then writes the scalar
     * fields through their clamping getters; load reads these same keys.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag active = new ListTag();
        for (String id : this.activePolicies) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", id);
            active.add(entry);
        }
        tag.m_128365_("active", active);

        ListTag cooldown = new ListTag();
        for (Map.Entry<String, Long> entry : this.cooldownUntilDay.entrySet()) {
            CompoundTag cd = new CompoundTag();
            cd.m_128359_("id", entry.getKey());
            cd.m_128356_("day", Math.max(0L, entry.getValue()));
            cooldown.add(cd);
        }
        tag.m_128365_("cooldown", cooldown);

        ListTag votes = new ListTag();
        for (Map.Entry<String, String> entry : this.ideologyVoteByTown.entrySet()) {
            // Pairs with a null or blank part are left out; load would drop them anyway.
            if (entry.getKey() == null || entry.getKey().isBlank() || entry.getValue() == null || entry.getValue().isBlank()) {
                continue;
            }
            CompoundTag vt = new CompoundTag();
            vt.m_128359_("town", entry.getKey());
            vt.m_128359_("ideology", entry.getValue());
            votes.add(vt);
        }
        tag.m_128365_("ideologyVotes", votes);
        tag.m_128359_("selectedIdeology", getSelectedIdeology());
        tag.m_128356_("ideologyVoteEndDay", getIdeologyVoteEndDay());
        tag.m_128356_("ideologyLastChangedDay", getIdeologyLastChangedDay());
        tag.m_128405_("influence", getStoredInfluence());
        tag.m_128405_("unrest", getUnrest());
        return tag;
    }

    /**
     * Starts from a fresh state, so the defaults stand in for any absent key: a tag without
     * "unrest" leaves unrest at 0.
     */
    public static NationPolicyState load(final CompoundTag tag) {
        NationPolicyState state = new NationPolicyState();
        if (tag.m_128425_("active", 9)) {
            ListTag list = tag.m_128437_("active", 10);
            for (int i = 0; i < list.size(); i++) {
                // Ids are lower-cased and blank ones skipped.
                String id = list.m_128728_(i).m_128461_("id").toLowerCase();
                if (!id.isBlank()) {
                    state.activePolicies.add(id);
                }
            }
        }
        if (tag.m_128425_("cooldown", 9)) {
            ListTag list = tag.m_128437_("cooldown", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag cd = list.m_128728_(i);
                String id = cd.m_128461_("id").toLowerCase();
                long day = Math.max(0L, cd.m_128454_("day"));
                // A cooldown whose day is 0 or less is dropped, which keeps the rule that the map
                // holds only positive days.
                if (!id.isBlank() && day > 0L) {
                    state.cooldownUntilDay.put(id, day);
                }
            }
        }
        if (tag.m_128425_("ideologyVotes", 9)) {
            ListTag list = tag.m_128437_("ideologyVotes", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag vt = list.m_128728_(i);
                String town = vt.m_128461_("town").toLowerCase();
                String ideology = vt.m_128461_("ideology").toLowerCase();
                if (!town.isBlank() && !ideology.isBlank()) {
                    state.ideologyVoteByTown.put(town, ideology);
                }
            }
        }
        if (tag.m_128441_("selectedIdeology")) {
            // Assigned directly: lower-cased, but not trimmed the way setSelectedIdeology trims.
            state.selectedIdeology = tag.m_128461_("selectedIdeology").toLowerCase();
        }
        if (tag.m_128441_("ideologyVoteEndDay")) {
            state.ideologyVoteEndDay = Math.max(0L, tag.m_128454_("ideologyVoteEndDay"));
        }
        if (tag.m_128441_("ideologyLastChangedDay")) {
            state.ideologyLastChangedDay = Math.max(0L, tag.m_128454_("ideologyLastChangedDay"));
        }
        if (tag.m_128441_("influence")) {
            state.storedInfluence = Math.max(0, tag.m_128451_("influence"));
        }
        if (tag.m_128441_("unrest")) {
            // Clamped to 0..100, as setUnrest does.
            state.unrest = Math.max(0, Math.min(100, tag.m_128451_("unrest")));
        }
        return state;
    }
}
