/*
 * Holds one rentable area, a room or a shop, belonging to a host: its inclusive block bounds in
 * one dimension, a daily price and the current renter. The constructor normalises every input,
 * whether the record is built directly or through load, so ids are lower-cased, the dimension is
 * non-empty, the type is non-null, min bounds never exceed max bounds and the price is at least 1.
 * After construction only the renter and the end day change, through setRental and clearRental.
 * save and load carry every field through a CompoundTag.
 */
package com.ralrora.hospitality;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class RentalUnitRecord {

    private final String id;
    private final String hostType;
    private final String hostOwnerId;
    private final String dimension;
    private final RentalUnitType unitType;

    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    private final int pricePerDay;

    private UUID renter;
    /**
     * Last day of the rental, inclusive, compared with a day number in isActiveAtDay.
     */
    private long rentedUntilDay;

    public RentalUnitRecord(String id,
                            String hostType,
                            String hostOwnerId,
                            String dimension,
                            RentalUnitType unitType,
                            int minX,
                            int minY,
                            int minZ,
                            int maxX,
                            int maxY,
                            int maxZ,
                            int pricePerDay,
                            UUID renter,
                            long rentedUntilDay) {
        // Ids are lower-cased and null becomes an empty string; the dimension keeps its case and
        // defaults to minecraft:overworld when null or empty.
        this.id = id == null ? "" : id.toLowerCase();
        this.hostType = hostType == null ? "" : hostType.toLowerCase();
        this.hostOwnerId = hostOwnerId == null ? "" : hostOwnerId.toLowerCase();
        this.dimension = dimension == null || dimension.isEmpty() ? "minecraft:overworld" : dimension;
        this.unitType = unitType == null ? RentalUnitType.ROOM : unitType;

        // Corners may arrive in either order: minX 5 with maxX 2 is stored as minX 2 and maxX 5,
        // so contains can use a plain range test on each axis.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);

        // A price of zero or less becomes 1 per day.
        this.pricePerDay = Math.max(1, pricePerDay);

        this.renter = renter;
        this.rentedUntilDay = rentedUntilDay;
    }

    public String getId() {
        return id;
    }

    public String getHostType() {
        return hostType;
    }

    public String getHostOwnerId() {
        return hostOwnerId;
    }

    public String getDimension() {
        return dimension;
    }

    public RentalUnitType getUnitType() {
        return unitType;
    }

    public int getPricePerDay() {
        return pricePerDay;
    }

    public UUID getRenter() {
        return renter;
    }

    public long getRentedUntilDay() {
        return rentedUntilDay;
    }

    /**
     * Sets renter and end day together; a negative end day is stored as 0.
     */
    public void setRental(UUID renter, long untilDay) {
        this.renter = renter;
        this.rentedUntilDay = Math.max(0L, untilDay);
    }

    /**
     * Leaves the unit vacant, so isActiveAtDay returns false for every day afterwards.
     */
    public void clearRental() {
        this.renter = null;
        this.rentedUntilDay = 0L;
    }

    /**
     * Needs both a renter and an end day not before the given day: with rentedUntilDay 10, day 10
     * is active and day 11 is not.
     */
    public boolean isActiveAtDay(long day) {
        return renter != null && rentedUntilDay >= day;
    }

    /**
     * Inside only when the dimension string matches exactly and the position lies within the
     * bounds on all three axes, edges included; a null position or dimension is outside.
     */
    public boolean contains(String dim, BlockPos pos) {
        if (pos == null) {
            return false;
        }
        if (dim == null || !dimension.equals(dim)) {
            return false;
        }
        int x = pos.m_123341_();
        int y = pos.m_123342_();
        int z = pos.m_123343_();
        return x >= minX && x <= maxX
                && y >= minY && y <= maxY
                && z >= minZ && z <= maxZ;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("hostType", hostType);
        tag.m_128359_("hostOwnerId", hostOwnerId);
        tag.m_128359_("dimension", dimension);
        tag.m_128359_("unitType", unitType.name());

        tag.m_128405_("minX", minX);
        tag.m_128405_("minY", minY);
        tag.m_128405_("minZ", minZ);
        tag.m_128405_("maxX", maxX);
        tag.m_128405_("maxY", maxY);
        tag.m_128405_("maxZ", maxZ);

        tag.m_128405_("pricePerDay", pricePerDay);
        // The renter key is written only for a rented unit, and load treats a missing key as
        // vacant.
        if (renter != null) {
            tag.m_128362_("renter", renter);
        }
        tag.m_128356_("rentedUntilDay", rentedUntilDay);
        return tag;
    }

    public static RentalUnitRecord load(CompoundTag tag) {
        RentalUnitType unitType;
        try {
            // Any stored type name that valueOf rejects falls back to ROOM instead of aborting the
            // load.
            unitType = RentalUnitType.valueOf(tag.m_128461_("unitType"));
        } catch (Exception ex) {
            unitType = RentalUnitType.ROOM;
        }

        UUID renter = tag.m_128403_("renter") ? tag.m_128342_("renter") : null;

        // Loaded values pass back through the constructor, so they are normalised again here.
        return new RentalUnitRecord(
                tag.m_128461_("id"),
                tag.m_128461_("hostType"),
                tag.m_128461_("hostOwnerId"),
                tag.m_128461_("dimension"),
                unitType,
                tag.m_128451_("minX"),
                tag.m_128451_("minY"),
                tag.m_128451_("minZ"),
                tag.m_128451_("maxX"),
                tag.m_128451_("maxY"),
                tag.m_128451_("maxZ"),
                tag.m_128451_("pricePerDay"),
                renter,
                tag.m_128454_("rentedUntilDay")
        );
    }
}
