/*
 * Immutable offer of a war type from one nation, with creation and expiry times in milliseconds,
 * round-tripped through NBT.
 */
package com.ralrora.data.war;

import net.minecraft.nbt.CompoundTag;

public final class WarOffer {
    private final WarType type;
    private final String fromNationId;
    private final long createdAt;
    private final long expiresAt;

    public WarOffer(WarType type, String fromNationId, long createdAt, long expiresAt) {
        // Nulls are normalised here: a null type becomes SKIRMISH and a null nation id becomes an
        // empty string, so toNBT never writes null.
        this.type = type == null ? WarType.SKIRMISH : type;
        this.fromNationId = fromNationId == null ? "" : fromNationId;
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
    }

    public WarType getType() {
        return type;
    }

    public String getFromNationId() {
        return fromNationId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isExpired() {
        // True only strictly after expiresAt, so an offer is still live at that exact millisecond.
        return System.currentTimeMillis() > expiresAt;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.id());
        tag.m_128359_("from", fromNationId);
        tag.m_128356_("createdAt", createdAt);
        tag.m_128356_("expiresAt", expiresAt);
        return tag;
    }

    public static WarOffer fromNBT(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        // The type is resolved through WarType.fromId from its stored id string.
        WarType type = WarType.fromId(tag.m_128461_("type"));
        String from = tag.m_128461_("from");
        long createdAt = tag.m_128454_("createdAt");
        long expiresAt = tag.m_128454_("expiresAt");
        return new WarOffer(type, from, createdAt, expiresAt);
    }
}
