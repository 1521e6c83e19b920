/*
 * Identifies one capturable chunk by town, region kind and name, dimension and chunk coordinates,
 * and round-trips through NBT.
 */
package com.ralrora.data.war;

import com.ralrora.data.view.RegionKind;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public record WarCaptureKey(
        String townId,
        RegionKind kind,
        String regionName,
        String dimension,
        int chunkX,
        int chunkZ
) {
    /**
     * Combines chunkX and chunkZ into a single long through ChunkPos.m_45589_.
     */
    public long chunkKey() {
        return ChunkPos.m_45589_(chunkX, chunkZ);
    }

    /**
     * Null strings are stored as empty and a null kind as MAIN's name, so the kind read back is
     * never null.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("townId", townId == null ? "" : townId);
        tag.m_128359_("kind", kind == null ? RegionKind.MAIN.name() : kind.name());
        tag.m_128359_("regionName", regionName == null ? "" : regionName);
        tag.m_128359_("dimension", dimension == null ? "" : dimension);
        tag.m_128405_("x", chunkX);
        tag.m_128405_("z", chunkZ);
        return tag;
    }

    public static WarCaptureKey fromNBT(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        String townId = tag.m_128461_("townId");
        RegionKind kind;
        // An unknown kind name makes valueOf throw IllegalArgumentException, and the kind then
        // falls back to MAIN.
        try {
            kind = RegionKind.valueOf(tag.m_128461_("kind"));
        } catch (IllegalArgumentException ignored) {
            kind = RegionKind.MAIN;
        }
        String regionName = tag.m_128461_("regionName");
        String dimension = tag.m_128461_("dimension");
        int x = tag.m_128451_("x");
        int z = tag.m_128451_("z");
        return new WarCaptureKey(townId, kind, regionName, dimension, x, z);
    }
}
