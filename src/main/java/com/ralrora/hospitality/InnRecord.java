/*
 * Holds one inn's team id, keeper UUID text, name, dimension, chunk coordinates and level, and
 * converts to and from a CompoundTag. Loading goes through the constructor, so the defaults that
 * guard new records also fill gaps in saved data.
 */
package com.ralrora.hospitality;

import net.minecraft.nbt.CompoundTag;

public class InnRecord {
    private final String teamId;
    private final String keeperUuid;
    private final String name;
    private final String dimension;
    private final int chunkX;
    private final int chunkZ;
    private final int level;

    public InnRecord(String teamId, String keeperUuid, String name, String dimension, int chunkX, int chunkZ, int level) {
        // The team id is lowercased so ids differing only in case compare equal, and null becomes
        // empty text.
        this.teamId = teamId == null ? "" : teamId.toLowerCase();
        this.keeperUuid = keeperUuid == null ? "" : keeperUuid;
        // Null or blank names become "Inn"; a null or empty dimension becomes the overworld.
        this.name = name == null || name.isBlank() ? "Inn" : name;
        this.dimension = dimension == null || dimension.isEmpty() ? "minecraft:overworld" : dimension;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        // Any level below 1, including a missing level read as 0, becomes 1.
        this.level = Math.max(1, level);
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

    public int getLevel() {
        return level;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Saved under "team", while hotels use the "nation" key for the same field.
        tag.m_128359_("team", teamId);
        tag.m_128359_("keeper", keeperUuid);
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", chunkX);
        tag.m_128405_("z", chunkZ);
        tag.m_128405_("level", level);
        return tag;
    }

    public static InnRecord load(CompoundTag tag) {
        return new InnRecord(
            tag.m_128461_("team"),
            tag.m_128461_("keeper"),
            tag.m_128461_("name"),
            tag.m_128461_("dimension"),
            tag.m_128451_("x"),
            tag.m_128451_("z"),
            tag.m_128451_("level")
        );
    }
}
