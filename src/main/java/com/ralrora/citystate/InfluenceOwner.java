/*
 * Identifies who holds influence with a city-state: a player by UUID string, or a nation by
 * lowercased id. key() gives a type-qualified string, and save and load round-trip the type and id
 * through a compound tag.
 */
package com.ralrora.citystate;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class InfluenceOwner {
    private final InfluenceOwnerType type;
    private final String id;

    public InfluenceOwner(InfluenceOwnerType type, String id) {
        this.type = type;
        this.id = id;
    }

    public static InfluenceOwner player(UUID playerId) {
        return new InfluenceOwner(InfluenceOwnerType.PLAYER, playerId.toString());
    }

    public static InfluenceOwner nation(String nationId) {
        return new InfluenceOwner(InfluenceOwnerType.NATION, nationId.toLowerCase());
    }

    public InfluenceOwnerType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for nations and for an id that does not parse as a UUID.
     */
    public UUID getPlayerId() {
        if (type != InfluenceOwnerType.PLAYER) return null;
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * The type prefix keeps a player and a nation with the same id apart, as in PLAYER|x versus
     * NATION|x.
     */
    public String key() {
        return type.name() + "|" + id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.name());
        tag.m_128359_("id", id);
        return tag;
    }

    /**
     * A type name that valueOf rejects falls back to PLAYER. The id is used as stored, without
     * lowercasing.
     */
    public static InfluenceOwner load(CompoundTag tag) {
        InfluenceOwnerType type;
        try {
            type = InfluenceOwnerType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException ex) {
            type = InfluenceOwnerType.PLAYER;
        }
        String id = tag.m_128461_("id");
        return new InfluenceOwner(type, id);
    }
}
