package com.ralrora.data;

import com.ralrora.data.view.RegionKind;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable region entry (a chunk of a given kind) belonging to a town/team.
 */
public final class TownRegion {
    private final String townId;
    private final RegionKind kind;
    private final String name;
    private final String dimension;
    private final int chunkX;
    private final int chunkZ;

    /**
     * Constructs a region snapshot. Null strings become empty, a null kind becomes MAIN.
     *
     * @param townId owning town id
     * @param kind region kind
     * @param name optional display name
     * @param dimension dimension id
     * @param chunkX chunk x coordinate
     * @param chunkZ chunk z coordinate
     */
    public TownRegion(String townId, RegionKind kind, String name, String dimension, int chunkX, int chunkZ) {
        // Nulls become empty strings so equality checks on dimension and getTownId().isBlank()
        // never see null.
        this.townId = townId == null ? "" : townId;
        // MAIN is the fallback kind, also used by fromNBT for unknown names.
        this.kind = kind == null ? RegionKind.MAIN : kind;
        this.name = name == null ? "" : name;
        this.dimension = dimension == null ? "" : dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /**
     * Binding back to the owning team/town.
     *
     * @return town id
     */
    public String getTownId() { return townId; }
    public RegionKind getKind() { return kind; }
    public String getName() { return name; }
    public String getDimension() { return dimension; }
    public int getChunkX() { return chunkX; }
    public int getChunkZ() { return chunkZ; }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("townId", townId);
        tag.m_128359_("kind", kind.name());
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", chunkX);
        tag.m_128405_("z", chunkZ);
        return tag;
    }

    public static TownRegion fromNBT(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        // Missing string keys read as empty, which Team then treats as unowned and rebinds to
        // itself.
        String townId = tag.m_128461_("townId");
        RegionKind kind;
        try {
            kind = RegionKind.valueOf(tag.m_128461_("kind"));
        } catch (IllegalArgumentException ex) {
            // Unknown kind names keep the region as MAIN rather than dropping it.
            kind = RegionKind.MAIN;
        }
        String name = tag.m_128461_("name");
        String dimension = tag.m_128461_("dimension");
        // Missing coordinates read as 0, placing the region at chunk (0, 0).
        int x = tag.m_128451_("x");
        int z = tag.m_128451_("z");
        return new TownRegion(townId, kind, name, dimension, x, z);
    }
}
