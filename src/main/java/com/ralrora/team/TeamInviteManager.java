/*
 * Keeps per-world town invitation data: which player UUIDs each town has invited, and which towns
 * admit only invited players. Instances come from get, which hands the level's data storage both
 * load, for stored data, and the constructor, for the empty case, under NAME. m_7176_ writes the
 * "inv" and "invitedOnly" list shapes that load reads back. Methods that change the maps then call
 * m_77762_. Town ids are kept exactly as passed, so every caller must use the same spelling;
 * TeamJoinHooks passes lower-cased ids or a team's own id.
 */
package com.ralrora.team;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class TeamInviteManager extends SavedData {

    private static final String NAME = "diplomacy_invites";

    /** townId -> set of invited UUID strings */
    private final Map<String, Set<String>> invites = new HashMap<>();
    /** townIds that are invite-only */
    private final Set<String> invitedOnly = new HashSet<>();

    /**
     * Callers should use this rather than the constructor, so that everyone works on the instance
     * held by the level's data storage.
     */
    public static TeamInviteManager get(ServerLevel level) {
        DimensionDataStorage storage = level.m_8895_();
        return storage.m_164861_(TeamInviteManager::load, TeamInviteManager::new, NAME);
    }

    public static TeamInviteManager load(CompoundTag tag) {
        TeamInviteManager m = new TeamInviteManager();

        // tag type ids: 10 = compound, 8 = string
        ListTag inv = tag.m_128437_("inv", 10);
        for (int i = 0; i < inv.size(); i++) {
            CompoundTag e = inv.m_128728_(i);
            String id = e.m_128461_("id");
            Set<String> set = new HashSet<>();
            ListTag list = e.m_128437_("list", 8);
            // Players are held as UUID strings, as m_7176_ wrote them. A missing "list" key gives
            // an empty list and so an empty set for that town.
            for (int j = 0; j < list.size(); j++) set.add(list.m_128778_(j));
            m.invites.put(id, set);
        }

        ListTag io = tag.m_128437_("invitedOnly", 8);
        for (int i = 0; i < io.size(); i++) m.invitedOnly.add(io.m_128778_(i));

        return m;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag inv = new ListTag();
        for (Map.Entry<String, Set<String>> e : invites.entrySet()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", e.getKey());
            ListTag list = new ListTag();
            for (String u : e.getValue()) list.add(StringTag.m_129297_(u));
            c.m_128365_("list", list);
            inv.add(c);
        }
        tag.m_128365_("inv", inv);

        ListTag io = new ListTag();
        for (String t : invitedOnly) io.add(StringTag.m_129297_(t));
        tag.m_128365_("invitedOnly", io);

        return tag;
    }

    public void invite(String townId, UUID player) {
        // A repeat invite leaves the set unchanged, but m_77762_ is still called.
        invites.computeIfAbsent(townId, k -> new HashSet<>()).add(player.toString());
        m_77762_();
    }

    public boolean hasInvite(String townId, UUID player) {
        Set<String> set = invites.get(townId);
        return set != null && set.contains(player.toString());
    }

    public void consumeInvite(String townId, UUID player) {
        Set<String> set = invites.get(townId);
        if (set != null) {
            set.remove(player.toString());
            // Dropping an emptied set keeps towns with no pending invites out of the saved "inv"
            // list. A player who was never invited still triggers m_77762_ when the town has a
            // set.
            if (set.isEmpty()) invites.remove(townId);
            m_77762_();
        }
    }

    public void setInvitedOnly(String townId, boolean value) {
        if (value) invitedOnly.add(townId); else invitedOnly.remove(townId);
        m_77762_();
    }

    public boolean isInvitedOnly(String townId) { return invitedOnly.contains(townId); }

    /**
     * m_77762_ is called only when one of the two collections actually held the town.
     */
    public void removeTown(String townId) {
        boolean changed = false;
        if (invites.remove(townId) != null) changed = true;
        if (invitedOnly.remove(townId)) changed = true;
        if (changed) m_77762_();
    }
}
