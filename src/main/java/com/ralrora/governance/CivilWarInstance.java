/*
 * Holds the state of one civil war inside a nation: nation id, start time, reason, government and
 * rebel member sets, casualty and leader-loss counts, and an active flag. It also converts that
 * state to and from an NBT compound. The member sets are returned as the live fields, so callers
 * can change them in place without setters. Numeric values are clamped to zero or more when set,
 * read and saved. save and load use the same keys, and load rebuilds the instance through the
 * constructor and setters so the same normalisation applies.
 */
package com.ralrora.governance;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class CivilWarInstance {
    private final String nationId;
    private final long startDate;
    private final String triggerReason;
    private final Set<UUID> governmentMembers = new HashSet<>();
    private final Set<UUID> rebelMembers = new HashSet<>();
    /**
     * Distinct leaders already counted as lost; because this is a set, a second entry for the same
     * UUID adds nothing.
     */
    private final Set<UUID> governmentLeadersLost = new HashSet<>();
    private int casualties;
    private int governmentLeaderTotal;
    /**
     * An explicit loss counter kept beside the set; readers always see the larger of the two.
     */
    private int governmentLeaderLosses;
    /**
     * A new instance starts active, and load keeps that default when the saved flag is absent.
     */
    private boolean active = true;

    public CivilWarInstance(String nationId, long startDate, String triggerReason) {
        // Stored lower-cased and never null, so "North" and "north" give the same id; null becomes
        // an empty string.
        this.nationId = nationId == null ? "" : nationId.toLowerCase();
        this.startDate = Math.max(0L, startDate);
        this.triggerReason = triggerReason == null ? "" : triggerReason;
    }

    public String getNationId() {
        return nationId;
    }

    public long getStartDate() {
        return startDate;
    }

    public String getTriggerReason() {
        return triggerReason;
    }

    public Set<UUID> getGovernmentMembers() {
        return governmentMembers;
    }

    public Set<UUID> getRebelMembers() {
        return rebelMembers;
    }

    public int getCasualties() {
        return Math.max(0, casualties);
    }

    public void setCasualties(int casualties) {
        this.casualties = Math.max(0, casualties);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getGovernmentLeaderTotal() {
        return Math.max(0, governmentLeaderTotal);
    }

    public void setGovernmentLeaderTotal(int governmentLeaderTotal) {
        this.governmentLeaderTotal = Math.max(0, governmentLeaderTotal);
    }

    public int getGovernmentLeaderLosses() {
        // Reports the larger of the counter and the number of distinct lost leaders; for example,
        // a counter of 1 with 3 UUIDs in the set gives 3. The outer max only guards the zero
        // floor.
        return Math.max(0, Math.max(governmentLeaderLosses, governmentLeadersLost.size()));
    }

    public void setGovernmentLeaderLosses(int governmentLeaderLosses) {
        this.governmentLeaderLosses = Math.max(0, governmentLeaderLosses);
    }

    public Set<UUID> getGovernmentLeadersLost() {
        return governmentLeadersLost;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("nationId", nationId);
        tag.m_128356_("startDate", startDate);
        tag.m_128359_("triggerReason", triggerReason);
        tag.m_128405_("casualties", getCasualties());
        tag.m_128405_("governmentLeaderTotal", getGovernmentLeaderTotal());
        // Saved through the getters, so the stored numbers are the clamped ones and the loss count
        // already includes the set size.
        tag.m_128405_("governmentLeaderLosses", getGovernmentLeaderLosses());
        tag.m_128379_("active", active);
        tag.m_128365_("government", saveMembers(governmentMembers));
        tag.m_128365_("rebels", saveMembers(rebelMembers));
        // Each member set is written as a list of compounds, each holding one "uuid" string, which
        // is the shape loadMembers reads back.
        tag.m_128365_("governmentLeadersLost", saveMembers(governmentLeadersLost));
        return tag;
    }

    private static ListTag saveMembers(Set<UUID> members) {
        ListTag list = new ListTag();
        for (UUID member : members) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("uuid", member.toString());
            list.add(mt);
        }
        return list;
    }

    public static CivilWarInstance load(CompoundTag tag) {
        CivilWarInstance instance = new CivilWarInstance(
                tag.m_128461_("nationId"),
                tag.m_128454_("startDate"),
                tag.m_128461_("triggerReason")
        );
        instance.setCasualties(tag.m_128451_("casualties"));
        instance.setGovernmentLeaderTotal(tag.m_128451_("governmentLeaderTotal"));
        instance.setGovernmentLeaderLosses(tag.m_128451_("governmentLeaderLosses"));
        // Missing "active" key defaults to an active war
        instance.setActive(!tag.m_128441_("active") || tag.m_128471_("active"));
        loadMembers(tag, "government", instance.governmentMembers);
        loadMembers(tag, "rebels", instance.rebelMembers);
        loadMembers(tag, "governmentLeadersLost", instance.governmentLeadersLost);
        // Raises the counter to at least the loaded set size, so the counter alone matches the
        // getter; for example, a saved count of 2 with 4 listed leaders becomes 4.
        instance.setGovernmentLeaderLosses(Math.max(instance.getGovernmentLeaderLosses(), instance.governmentLeadersLost.size()));
        return instance;
    }

    /**
     * Adds every parsable uuid to the given set. A missing or non-list key leaves the set
     * untouched, and repeats collapse because the target is a set.
     */
    private static void loadMembers(CompoundTag tag, String key, Set<UUID> out) {
        // 9 = list tag, 10 = compound tag
        if (!tag.m_128425_(key, 9)) return;
        ListTag list = tag.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                out.add(UUID.fromString(list.m_128728_(i).m_128461_("uuid")));
            } catch (IllegalArgumentException ignored) {
                // Skip malformed UUIDs
            }
        }
    }
}
