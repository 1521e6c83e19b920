/*
 * Holds one open council meeting for a nation: who opened it, a block position in a named
 * dimension, the game time it opened, and the id of the motion now before it. The constructor
 * normalizes its input: the nation id is lowercased, a null or blank dimension becomes the
 * overworld, a negative time becomes zero and a null motion id becomes empty. save writes every
 * field into a CompoundTag, and load reads them back through the same constructor, so stored data
 * gets the same normalization. Only the active motion id can change after construction.
 */
package com.ralrora.governance;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class CouncilSession {
    private final String nationId;
    private final UUID openedBy;
    private final String dimension;
    private final int x;
    private final int y;
    private final int z;
    private final long openedGameTime;
    private String activeMotionId;

    public CouncilSession(String nationId,
                          UUID openedBy,
                          String dimension,
                          int x,
                          int y,
                          int z,
                          long openedGameTime,
                          String activeMotionId) {
        // Lowercasing uses the default locale, unlike the Locale.ROOT used by the enums' token
        // parsing; null becomes an empty id.
        this.nationId = nationId == null ? "" : nationId.toLowerCase();
        this.openedBy = openedBy;
        this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        // A negative time is clamped to zero, so -5 is stored as 0.
        this.openedGameTime = Math.max(0L, openedGameTime);
        this.activeMotionId = activeMotionId == null ? "" : activeMotionId;
    }

    public String getNationId() {
        return nationId;
    }

    public UUID getOpenedBy() {
        return openedBy;
    }

    public String getDimension() {
        return dimension;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public long getOpenedGameTime() {
        return openedGameTime;
    }

    public String getActiveMotionId() {
        // The null check repeats the one in the constructor and setter, so callers always get a
        // non-null string.
        return activeMotionId == null ? "" : activeMotionId;
    }

    public void setActiveMotionId(String activeMotionId) {
        this.activeMotionId = activeMotionId == null ? "" : activeMotionId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("nationId", nationId);
        // The key is left out when no opener is known, and load then leaves openedBy null.
        if (openedBy != null) {
            tag.m_128359_("openedBy", openedBy.toString());
        }
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128405_("z", z);
        tag.m_128356_("openedGameTime", openedGameTime);
        tag.m_128359_("activeMotionId", getActiveMotionId());
        return tag;
    }

    public static CouncilSession load(CompoundTag tag) {
        String nationId = tag.m_128461_("nationId");
        UUID openedBy = null;
        // Unparseable opener text is swallowed, so the session still loads with a null opener
        // instead of failing.
        if (tag.m_128441_("openedBy")) {
            try {
                openedBy = UUID.fromString(tag.m_128461_("openedBy"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        String dimension = tag.m_128461_("dimension");
        int x = tag.m_128451_("x");
        int y = tag.m_128451_("y");
        int z = tag.m_128451_("z");
        long openedGameTime = tag.m_128454_("openedGameTime");
        String activeMotionId = tag.m_128461_("activeMotionId");
        // Going through the constructor reapplies lowercasing, the dimension fallback and the time
        // clamp to the loaded values.
        return new CouncilSession(
                nationId,
                openedBy,
                dimension,
                x,
                y,
                z,
                openedGameTime,
                activeMotionId
        );
    }
}
