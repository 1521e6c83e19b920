/*
 * Holds one hotel's team id, keeper UUID text, name, dimension, chunk coordinates and tier, and
 * converts to and from a CompoundTag. load passes the raw tag values back through the constructor.
 * The defaults and limits applied there therefore also fill gaps in incomplete saves.
 */
package com.ralrora.hospitality;

import net.minecraft.nbt.CompoundTag;

/**
 * Immutable hotel record owned by a town; the constructor normalizes every field so loaded data
 * always has usable values.
 */
public class HotelRecord {
    private final String teamId;
    private final String keeperUuid;
    private final String name;
    private final String dimension;
    private final int chunkX;
    private final int chunkZ;
    private final int tier;

    public HotelRecord(String teamId, String keeperUuid, String name, String dimension, int chunkX, int chunkZ, int tier) {
        // The team id is lowercased so lookups match regardless of case.
        this.teamId = teamId == null ? "" : teamId.toLowerCase();
        this.keeperUuid = keeperUuid == null ? "" : keeperUuid;
        // A null or blank name falls back to "Hotel". The dimension falls back to the overworld
        // only when null or empty, so whitespace-only dimension text is kept.
        this.name = name == null || name.isBlank() ? "Hotel" : name;
        this.dimension = dimension == null || dimension.isEmpty() ? "minecraft:overworld" : dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        // Tier is raised to at least 1, so a missing tier, read as 0, loads as 1; there is no
        // upper bound here.
        this.tier = Math.max(1, tier);
    }

    public String getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public String getKeeperUuid() {
        return keeperUuid;
    }

    public String getDimension() {
        return dimension;
    }

    public int getChunkX() {
        return chunkX;
    }

    public int getChunkZ() {
        return chunkZ;
    }

    public int getTier() {
        return tier;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The team id is saved under "nation", and load reads it back from that same key.
        tag.m_128359_("nation", teamId);
        tag.m_128359_("keeper", keeperUuid);
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", chunkX);
        tag.m_128405_("z", chunkZ);
        tag.m_128405_("tier", tier);
        return tag;
    }

    public static HotelRecord load(CompoundTag tag) {
        // Missing string keys read as empty text and missing ints as 0, which the constructor then
        // turns into its defaults.
        return new HotelRecord(
            tag.m_128461_("nation"),
            tag.m_128461_("keeper"),
            tag.m_128461_("name"),
            tag.m_128461_("dimension"),
            tag.m_128451_("x"),
            tag.m_128451_("z"),
            tag.m_128451_("tier")
        );
    }
}
