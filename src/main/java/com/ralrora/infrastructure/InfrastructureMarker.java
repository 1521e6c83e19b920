/*
 * Holds one placed infrastructure point (a gate, mooring or road marker) with its owner town,
 * dimension, block coordinates, placer and visibility, and converts it to and from a CompoundTag.
 * The constructor replaces a null type, name, owner, dimension or visibility with a default. load
 * sends every value back through that constructor, so a loaded marker gets the same defaults as a
 * new one. Only visibility can change after construction.
 */
package com.ralrora.infrastructure;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class InfrastructureMarker {
    private final String id;
    private final InfrastructureMarkerType type;
    private final String name;
    private final String ownerTownId;
    private final String dimension;
    private final int x;
    private final int y;
    private final int z;
    /**
     * The only mutable field. setVisibility ignores null, so the field is never null, which save
     * needs when it calls name() on it.
     */
    private InfrastructureVisibility visibility;
    /**
     * May be null when no placer is known. save then omits the placedBy key, and load leaves the
     * field null.
     */
    private final UUID placedBy;

    public InfrastructureMarker(String id, InfrastructureMarkerType type, String name, String ownerTownId,
                                String dimension, int x, int y, int z, InfrastructureVisibility visibility,
                                UUID placedBy) {
        this.id = id;
        // A null type becomes GATE, the same fallback load uses for a stored type name it cannot
        // match.
        this.type = type == null ? InfrastructureMarkerType.GATE : type;
        this.name = name == null ? "" : name;
        this.ownerTownId = ownerTownId == null ? "" : ownerTownId;
        // A null or empty dimension falls back to the overworld, so a marker always has a
        // dimension to persist.
        this.dimension = dimension == null || dimension.isEmpty() ? "minecraft:overworld" : dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.visibility = visibility == null ? InfrastructureVisibility.PUBLIC : visibility;
        this.placedBy = placedBy;
    }

    public String getId() {
        return id;
    }

    public InfrastructureMarkerType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOwnerTownId() {
        return ownerTownId;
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

    public InfrastructureVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(InfrastructureVisibility visibility) {
        if (visibility != null) {
            this.visibility = visibility;
        }
    }

    public UUID getPlacedBy() {
        return placedBy;
    }

    /**
     * Writes each field under a key named after it and stores both enums by constant name, so load
     * can map them back with valueOf.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("type", type.name());
        tag.m_128359_("name", name);
        tag.m_128359_("ownerTownId", ownerTownId);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128405_("z", z);
        tag.m_128359_("visibility", visibility.name());
        // The placer is optional, so its key is written only when one is known, and load checks
        // for the key before parsing it.
        if (placedBy != null) {
            tag.m_128359_("placedBy", placedBy.toString());
        }
        return tag;
    }

    /**
     * Rebuilds a marker from a tag written by save. Values pass through the constructor, so its
     * null and empty-dimension defaults apply here too.
     */
    public static InfrastructureMarker load(CompoundTag tag) {
        String id = tag.m_128461_("id");
        InfrastructureMarkerType type;
        try {
            type = InfrastructureMarkerType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException e) {
            type = InfrastructureMarkerType.GATE;
        }
        String name = tag.m_128461_("name");
        String ownerTownId = tag.m_128461_("ownerTownId");
        String dimension = tag.m_128461_("dimension");
        int x = tag.m_128451_("x");
        int y = tag.m_128451_("y");
        int z = tag.m_128451_("z");
        InfrastructureVisibility visibility;
        try {
            visibility = InfrastructureVisibility.valueOf(tag.m_128461_("visibility"));
        } catch (IllegalArgumentException e) {
            visibility = InfrastructureVisibility.PUBLIC;
        }
        UUID placedBy = null;
        if (tag.m_128441_("placedBy")) {
            try {
                placedBy = UUID.fromString(tag.m_128461_("placedBy"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new InfrastructureMarker(id, type, name, ownerTownId, dimension, x, y, z, visibility, placedBy);
    }
}
