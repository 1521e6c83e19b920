/*
 * Describes one registered road, sea or air link between two endpoints, owned by a town. It
 * records the link's length in chunks, the dimension and chunk coordinates of both ends, an active
 * flag, the last paid day and a visibility. The constructor defaults a null type, owner, dimension
 * or visibility and clamps a negative distance to 0. load sends stored data through that same
 * constructor. After construction only active, lastPaidDay and visibility change, and save writes
 * each field back under its own key.
 */
package com.ralrora.infrastructure;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class InfrastructureRoute {
    private final String id;
    private final InfrastructureRouteType type;
    /**
     * The two endpoints are stored as given, with no null default. save calls save() on both, so a
     * route must have both endpoints before it is written.
     */
    private final InfrastructureEndpoint from;
    private final InfrastructureEndpoint to;
    private final String ownerTownId;
    private final UUID registeredBy;
    private final int distanceChunks;
    /**
     * The dimension and the four chunk coordinates form the anchor data. An empty dimension means
     * none was recorded, which is what hasAnchorData reports.
     */
    private final String dimension;
    private final int fromChunkX;
    private final int fromChunkZ;
    private final int toChunkX;
    private final int toChunkZ;
    private boolean active;
    /**
     * Kept as given by setLastPaidDay and persisted as a long. Nothing in this class compares it
     * to a current day.
     */
    private long lastPaidDay;
    private InfrastructureVisibility visibility;

    public InfrastructureRoute(String id,
                               InfrastructureRouteType type,
                               InfrastructureEndpoint from,
                               InfrastructureEndpoint to,
                               String ownerTownId,
                               UUID registeredBy,
                               int distanceChunks,
                               String dimension,
                               int fromChunkX,
                               int fromChunkZ,
                               int toChunkX,
                               int toChunkZ,
                               boolean active,
                               long lastPaidDay,
                               InfrastructureVisibility visibility) {
        this.id = id;
        // A null type becomes ROAD, the same fallback load uses for an unknown stored type name.
        this.type = type == null ? InfrastructureRouteType.ROAD : type;
        this.from = from;
        this.to = to;
        this.ownerTownId = ownerTownId == null ? "" : ownerTownId;
        this.registeredBy = registeredBy;
        // A negative distance is clamped to 0, so the stored length is never negative.
        this.distanceChunks = Math.max(0, distanceChunks);
        // Unlike InfrastructureMarker, the dimension defaults to empty rather than to a real
        // dimension, and empty marks a route without anchor data.
        this.dimension = dimension == null ? "" : dimension;
        this.fromChunkX = fromChunkX;
        this.fromChunkZ = fromChunkZ;
        this.toChunkX = toChunkX;
        this.toChunkZ = toChunkZ;
        this.active = active;
        this.lastPaidDay = lastPaidDay;
        this.visibility = visibility == null ? InfrastructureVisibility.PUBLIC : visibility;
    }

    public String getId() {
        return id;
    }

    public InfrastructureRouteType getType() {
        return type;
    }

    public InfrastructureEndpoint getFrom() {
        return from;
    }

    public InfrastructureEndpoint getTo() {
        return to;
    }

    public String getOwnerTownId() {
        return ownerTownId;
    }

    public UUID getRegisteredBy() {
        return registeredBy;
    }

    public int getDistanceChunks() {
        return distanceChunks;
    }

    public String getDimension() {
        return dimension;
    }

    public int getFromChunkX() {
        return fromChunkX;
    }

    public int getFromChunkZ() {
        return fromChunkZ;
    }

    public int getToChunkX() {
        return toChunkX;
    }

    public int getToChunkZ() {
        return toChunkZ;
    }

    /**
     * Returns true only when a non-blank dimension was recorded. A route loaded from a tag without
     * the dimension key gets an empty dimension, so it returns false, and its chunk coordinates
     * all read as 0.
     */
    public boolean hasAnchorData() {
        return dimension != null && !dimension.isBlank();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getLastPaidDay() {
        return lastPaidDay;
    }

    public void setLastPaidDay(long lastPaidDay) {
        this.lastPaidDay = lastPaidDay;
    }

    public InfrastructureVisibility getVisibility() {
        return visibility;
    }

    public void setVisibility(InfrastructureVisibility visibility) {
        if (visibility != null) {
            this.visibility = visibility;
        }
    }

    /**
     * Writes each field under its own key. The endpoints are nested as their own tags, and the
     * enums are stored by constant name.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("type", type.name());
        tag.m_128365_("from", from.save());
        tag.m_128365_("to", to.save());
        tag.m_128359_("ownerTownId", ownerTownId);
        // registeredBy is optional: the key is written only when it is known, and load checks for
        // the key before parsing it.
        if (registeredBy != null) {
            tag.m_128359_("registeredBy", registeredBy.toString());
        }
        tag.m_128405_("distanceChunks", distanceChunks);
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("fromChunkX", fromChunkX);
        tag.m_128405_("fromChunkZ", fromChunkZ);
        tag.m_128405_("toChunkX", toChunkX);
        tag.m_128405_("toChunkZ", toChunkZ);
        tag.m_128379_("active", active);
        tag.m_128356_("lastPaidDay", lastPaidDay);
        tag.m_128359_("visibility", visibility.name());
        return tag;
    }

    /**
     * Reads back a tag from save. Each anchor field is read only if its key exists, so a tag
     * without them still loads, with an empty dimension and chunk coordinates of 0.
     */
    public static InfrastructureRoute load(CompoundTag tag) {
        String id = tag.m_128461_("id");
        InfrastructureRouteType type;
        try {
            type = InfrastructureRouteType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException e) {
            type = InfrastructureRouteType.ROAD;
        }
        InfrastructureEndpoint from = InfrastructureEndpoint.load(tag.m_128469_("from"));
        InfrastructureEndpoint to = InfrastructureEndpoint.load(tag.m_128469_("to"));
        String ownerTownId = tag.m_128461_("ownerTownId");
        UUID registeredBy = null;
        if (tag.m_128441_("registeredBy")) {
            try {
                registeredBy = UUID.fromString(tag.m_128461_("registeredBy"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        int distance = tag.m_128451_("distanceChunks");
        String dimension = tag.m_128441_("dimension") ? tag.m_128461_("dimension") : "";
        int fromChunkX = tag.m_128441_("fromChunkX") ? tag.m_128451_("fromChunkX") : 0;
        int fromChunkZ = tag.m_128441_("fromChunkZ") ? tag.m_128451_("fromChunkZ") : 0;
        int toChunkX = tag.m_128441_("toChunkX") ? tag.m_128451_("toChunkX") : 0;
        int toChunkZ = tag.m_128441_("toChunkZ") ? tag.m_128451_("toChunkZ") : 0;
        boolean active = tag.m_128471_("active");
        long lastPaidDay = tag.m_128454_("lastPaidDay");
        InfrastructureVisibility visibility;
        try {
            visibility = InfrastructureVisibility.valueOf(tag.m_128461_("visibility"));
        } catch (IllegalArgumentException e) {
            visibility = InfrastructureVisibility.PUBLIC;
        }
        // Going through the constructor re-applies its defaults and clamps. For example, a stored
        // distance of -5 loads as 0.
        return new InfrastructureRoute(id, type, from, to, ownerTownId, registeredBy, distance,
                dimension, fromChunkX, fromChunkZ, toChunkX, toChunkZ, active, lastPaidDay, visibility);
    }
}
