/*
 * Tracks a rebel group inside a nation: a set of member ids, an optional leader and a momentum
 * score held between 0 and 100. The member set is returned live, so callers add and remove members
 * on it directly. save writes the leader, the clamped momentum and a list of member ids, and load
 * rebuilds the faction, skipping any id that does not parse.
 */
package com.ralrora.governance;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class RebelFaction {
    private final String nationId;
    private final Set<UUID> members = new HashSet<>();
    private UUID leader;
    private int momentum;

    public RebelFaction(String nationId) {
        this.nationId = nationId == null ? "" : nationId.toLowerCase();
    }

    public String getNationId() {
        return nationId;
    }

    public Set<UUID> getMembers() {
        // This is the internal set itself, not a copy, so changes made through it are saved with
        // the faction.
        return members;
    }

    public UUID getLeader() {
        return leader;
    }

    public void setLeader(UUID leader) {
        // No check ties the leader to the member set; a leader need not be a member.
        this.leader = leader;
    }

    public int getMomentum() {
        return Math.max(0, Math.min(100, momentum));
    }

    public void setMomentum(int momentum) {
        // Values are clamped into 0 to 100, so -20 becomes 0 and 150 becomes 100.
        this.momentum = Math.max(0, Math.min(100, momentum));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("nationId", nationId);
        if (leader != null) {
            tag.m_128359_("leader", leader.toString());
        }
        tag.m_128405_("momentum", getMomentum());
        ListTag membersTag = new ListTag();
        for (UUID member : members) {
            CompoundTag mt = new CompoundTag();
            mt.m_128359_("uuid", member.toString());
            membersTag.add(mt);
        }
        tag.m_128365_("members", membersTag);
        return tag;
    }

    public static RebelFaction load(CompoundTag tag) {
        RebelFaction faction = new RebelFaction(tag.m_128461_("nationId"));
        if (tag.m_128441_("leader")) {
            try {
                // An unparseable leader id leaves the faction leaderless instead of failing the
                // load.
                faction.leader = UUID.fromString(tag.m_128461_("leader"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // Passing through setMomentum reclamps the stored value into 0 to 100.
        faction.setMomentum(tag.m_128451_("momentum"));
        if (tag.m_128425_("members", 9)) {
            ListTag membersTag = tag.m_128437_("members", 10);
            for (int i = 0; i < membersTag.size(); i++) {
                // Each member id is parsed on its own, so one bad entry drops only that member.
                try {
                    faction.members.add(
                            UUID.fromString(membersTag.m_128728_(i).m_128461_("uuid"))
                    );
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return faction;
    }
}
