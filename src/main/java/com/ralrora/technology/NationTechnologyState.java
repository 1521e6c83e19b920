/*
 * Tracks one nation's research: the unlocked tech ids, partial progress per tech, the tech
 * currently being researched and banked science. It also converts this state to and from an NBT
 * compound. Ids are lowercased on the way in, so lookups ignore case, and negative numbers are
 * clamped to zero on write, read and load. unlock() links the pieces by dropping that tech's
 * progress entry and clearing current research when it names that tech.
 */
package com.ralrora.technology;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class NationTechnologyState {

    private final Set<String> unlocked = new HashSet<>();
    private final Map<String, Integer> progressByTech = new HashMap<>();
    private String currentResearch = "";
    private int storedScience;

    /**
     * Returns the internal set itself, so changes made through it alter this state and skip the
     * lowercasing that unlock() does.
     */
    public Set<String> getUnlocked() {
        return unlocked;
    }

    public boolean isUnlocked(String techId) {
        if (techId == null) return false;
        return unlocked.contains(techId.toLowerCase());
    }

    public void unlock(String techId) {
        if (techId == null || techId.isBlank()) return;
        String id = techId.toLowerCase();
        unlocked.add(id);
        progressByTech.remove(id);
        // Clears the research target once that tech is finished, so nothing keeps researching an
        // unlocked tech.
        if (id.equalsIgnoreCase(currentResearch)) {
            currentResearch = "";
        }
    }

    public Map<String, Integer> getProgressByTech() {
        return progressByTech;
    }

    public int getProgress(String techId) {
        if (techId == null || techId.isBlank()) return 0;
        return Math.max(0, progressByTech.getOrDefault(techId.toLowerCase(), 0));
    }

    public void setProgress(String techId, int progress) {
        if (techId == null || techId.isBlank()) return;
        String id = techId.toLowerCase();
        int clamped = Math.max(0, progress);
        // A zero or negative value deletes the entry instead of storing 0, so the map only holds
        // techs with real progress. For example, setProgress("Mining", -5) removes "mining".
        if (clamped == 0) {
            progressByTech.remove(id);
            return;
        }
        progressByTech.put(id, clamped);
    }

    public String getCurrentResearch() {
        return currentResearch == null ? "" : currentResearch;
    }

    public void setCurrentResearch(String currentResearch) {
        this.currentResearch = currentResearch == null ? "" : currentResearch.toLowerCase();
    }

    public int getStoredScience() {
        return Math.max(0, storedScience);
    }

    public void setStoredScience(int storedScience) {
        this.storedScience = Math.max(0, storedScience);
    }

    /**
     * Writes unlocked ids as a list of compounds with an "id" key, and progress as compounds with
     * "id" and "value", which is the layout load() reads back.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        ListTag unlockedList = new ListTag();
        for (String id : unlocked) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", id);
            unlockedList.add(entry);
        }
        tag.m_128365_("unlocked", unlockedList);

        ListTag progressList = new ListTag();
        for (Map.Entry<String, Integer> entry : progressByTech.entrySet()) {
            CompoundTag p = new CompoundTag();
            p.m_128359_("id", entry.getKey());
            p.m_128405_("value", Math.max(0, entry.getValue()));
            progressList.add(p);
        }
        tag.m_128365_("progress", progressList);

        tag.m_128359_("current", getCurrentResearch());
        tag.m_128405_("storedScience", getStoredScience());
        return tag;
    }

    public static NationTechnologyState load(CompoundTag tag) {
        NationTechnologyState state = new NationTechnologyState();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("unlocked", 9)) {
            ListTag list = tag.m_128437_("unlocked", 10);
            for (int i = 0; i < list.size(); i++) {
                // Blank ids are dropped here, and further down progress of zero or less is
                // skipped, matching what setProgress would keep.
                String id = list.m_128728_(i).m_128461_("id").toLowerCase();
                if (!id.isBlank()) {
                    state.unlocked.add(id);
                }
            }
        }

        if (tag.m_128425_("progress", 9)) {
            ListTag list = tag.m_128437_("progress", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag p = list.m_128728_(i);
                String id = p.m_128461_("id").toLowerCase();
                int value = Math.max(0, p.m_128451_("value"));
                if (!id.isBlank() && value > 0) {
                    state.progressByTech.put(id, value);
                }
            }
        }

        // Missing keys leave the defaults in place: empty current research and zero stored
        // science.
        if (tag.m_128441_("current")) {
            state.currentResearch = tag.m_128461_("current").toLowerCase();
        }
        if (tag.m_128441_("storedScience")) {
            state.storedScience = Math.max(0, tag.m_128451_("storedScience"));
        }
        return state;
    }
}
