/*
 * Holds a named position, a dimension plus integer coordinates, owned by a town id, with an
 * adjustable price and visibility, and round-trips it through an NBT CompoundTag. The constructor
 * normalises its inputs: strings are never null, the price is never negative and the visibility is
 * never null. load feeds stored values back through that same constructor, so loaded instances
 * follow the same rules. Only price and visibility can change after construction.
 */
package com.ralrora.infrastructure;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class InfrastructureWarp {
    private final String id;
    private final String ownerTownId;
    private final String name;
    private final String dimension;
    private final int x;
    private final int y;
    private final int z;
    private int price;
    private InfrastructureVisibility visibility;
    private final UUID createdBy;

    /**
     * createdBy is the only value left as given, so it may be null.
     */
    public InfrastructureWarp(String id, String ownerTownId, String name, String dimension, int x, int y, int z,
            int price, InfrastructureVisibility visibility, UUID createdBy) {
        this.id = id == null ? "" : id;
        this.ownerTownId = ownerTownId == null ? "" : ownerTownId;
        this.name = name == null ? "" : name;
        // A null or blank dimension becomes "minecraft:overworld".
        this.dimension = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        // Negative prices are clamped, e.g. -5 is stored as 0; setPrice applies the same rule.
        this.price = Math.max(0, price);
        this.visibility = visibility == null ? InfrastructureVisibility.PUBLIC : visibility;
        this.createdBy = createdBy;
    }

    public String getId() {
        return id;
    }

    public String getOwnerTownId() {
        return ownerTownId;
    }

    public String getName() {
        return name;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = Math.max(0, price);
    }

    public InfrastructureVisibility getVisibility() {
        return visibility;
    }

    /**
     * A null argument is ignored, keeping visibility non-null, which save depends on when it calls
     * visibility.name().
     */
    public void setVisibility(InfrastructureVisibility visibility) {
        if (visibility != null) {
            this.visibility = visibility;
        }
    }

    public UUID getCreatedBy() {
        return createdBy;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("ownerTownId", ownerTownId);
        tag.m_128359_("name", name);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128405_("z", z);
        tag.m_128405_("price", price);
        // Visibility is stored by constant name, which load reads back with valueOf.
        tag.m_128359_("visibility", visibility.name());
        // createdBy is written only when present, so load checks for the key before parsing it.
        if (createdBy != null) {
            tag.m_128359_("createdBy", createdBy.toString());
        }
        return tag;
    }

    public static InfrastructureWarp load(CompoundTag tag) {
        InfrastructureVisibility vis;
        try {
            vis = InfrastructureVisibility.valueOf(tag.m_128461_("visibility"));
        } catch (IllegalArgumentException e) {
            // A stored name that valueOf rejects falls back to PUBLIC instead of failing the load.
            vis = InfrastructureVisibility.PUBLIC;
        }
        UUID createdBy = null;
        if (tag.m_128441_("createdBy")) {
            try {
                // A malformed creator id leaves createdBy null rather than aborting the load.
                createdBy = UUID.fromString(tag.m_128461_("createdBy"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return new InfrastructureWarp(tag.m_128461_("id"), tag.m_128461_("ownerTownId"), tag.m_128461_("name"),
                tag.m_128461_("dimension"), tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"),
                tag.m_128451_("price"), vis, createdBy);
    }
}
