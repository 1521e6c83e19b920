/*
 * Keeps the per-world hospitality state as saved data: inns and hotels keyed by chunk, shop
 * listings grouped per chunk and ordered by slot, rental units under a lowercased composite key,
 * per-town tax percents and the last processed day. Callers obtain the stored instance through
 * get. Each mutator marks the data dirty after a real change, so it is written out through the
 * save override. Loading rebuilds every map from flat lists, deriving chunk keys from each
 * record's own coordinates. The collection views handed out are live, and edits made through them
 * skip the dirty marker.
 */
package com.ralrora.hospitality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class HospitalitySavedData extends SavedData {
    /**
     * Name under which the data is stored in the level's data storage; changing it would make
     * existing saves load as empty.
     */
    private static final String DATA_NAME = "diplomacy_hospitality";

    /**
     * Keys are ChunkPos packed longs combining chunk x and z, so each chunk holds one inn and
     * setting another in the same chunk replaces it.
     */
    private final Map<Long, InnRecord> innsByChunk = new HashMap<>();
    private final Map<Long, HotelRecord> hotelsByChunk = new HashMap<>();
    /**
     * Each change stores a fresh list rather than editing the old one in place.
     */
    private final Map<Long, List<ShopListingRecord>> shopListingsByChunk = new HashMap<>();
    /**
     * Keyed by unitKey, so host type, owner and unit id all compare case-insensitively.
     */
    private final Map<String, RentalUnitRecord> rentalUnits = new HashMap<>();
    /**
     * Town ids are stored lowercased, and values are clamped to 0..100.
     */
    private final Map<String, Integer> townHospitalityTaxPercent = new HashMap<>();
    /**
     * Stays 0 for newly created data and for saves without the key.
     */
    private long lastProcessedDay;

    /**
     * Returns the stored instance for this level. The first time, it loads the data from disk or
     * creates an empty instance through the constructor.
     */
    public static HospitalitySavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            HospitalitySavedData::load,
            HospitalitySavedData::new,
            DATA_NAME
        );
    }

    public InnRecord getInn(ChunkPos chunk) {
        if (chunk == null) {
            return null;
        }
        // A null chunk returns null instead of throwing.
        return innsByChunk.get(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_));
    }

    public HotelRecord getHotel(ChunkPos chunk) {
        if (chunk == null) {
            return null;
        }
        return hotelsByChunk.get(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_));
    }

    public void setInn(ChunkPos chunk, InnRecord record) {
        if (chunk == null || record == null) {
            return;
        }
        innsByChunk.put(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_), record);
        m_77762_();
    }

    public void setHotel(ChunkPos chunk, HotelRecord record) {
        if (chunk == null || record == null) {
            return;
        }
        hotelsByChunk.put(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_), record);
        m_77762_();
    }

    public boolean removeInn(ChunkPos chunk) {
        if (chunk == null) {
            return false;
        }
        InnRecord removed = innsByChunk.remove(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_));
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public boolean removeHotel(ChunkPos chunk) {
        if (chunk == null) {
            return false;
        }
        HotelRecord removed = hotelsByChunk.remove(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_));
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public Collection<InnRecord> inns() {
        return innsByChunk.values();
    }

    public Collection<HotelRecord> hotels() {
        return hotelsByChunk.values();
    }

    /**
     * Returns an immutable copy, so callers cannot edit or reorder the stored list; a chunk with
     * no listings yields an empty list.
     */
    public List<ShopListingRecord> getShopListings(ChunkPos chunk) {
        if (chunk == null) {
            return List.of();
        }
        return List.copyOf(shopListingsByChunk.getOrDefault(ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_), List.of()));
    }

    public ShopListingRecord getShopListing(ChunkPos chunk, int slot) {
        if (chunk == null) {
            return null;
        }
        long chunkKey = ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_);
        for (ShopListingRecord listing : shopListingsByChunk.getOrDefault(chunkKey, List.of())) {
            // Negative slots are treated as slot 0, so getShopListing(chunk, -3) finds the listing
            // whose slot is 0.
            if (listing != null && listing.getSlot() == Math.max(0, slot)) {
                return listing;
            }
        }
        return null;
    }

    public void setShopListing(ChunkPos chunk, int slot, ShopListingRecord listing) {
        if (chunk == null || listing == null) {
            return;
        }
        long chunkKey = ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_);
        // Works on a mutable copy and stores that back, so the map never ends up holding the
        // shared List.of() value.
        List<ShopListingRecord> list = new ArrayList<>(shopListingsByChunk.getOrDefault(chunkKey, List.of()));
        int normalized = Math.max(0, slot);
        // Any listing in the normalized slot is dropped before the new one is added, and the new
        // listing's own slot decides its sorted position. Example: with slots 0, 2 and 5 present,
        // setting slot 2 gives 0, 2 (new), 5.
        list.removeIf(existing -> existing != null && existing.getSlot() == normalized);
        list.add(listing);
        list.sort(Comparator.comparingInt(ShopListingRecord::getSlot));
        shopListingsByChunk.put(chunkKey, list);
        m_77762_();
    }

    public boolean removeShopListing(ChunkPos chunk, int slot) {
        if (chunk == null) {
            return false;
        }
        long chunkKey = ChunkPos.m_45589_(chunk.f_45578_, chunk.f_45579_);
        List<ShopListingRecord> list = new ArrayList<>(shopListingsByChunk.getOrDefault(chunkKey, List.of()));
        int before = list.size();
        list.removeIf(existing -> existing != null && existing.getSlot() == Math.max(0, slot));
        // Removing the last listing drops the chunk key entirely instead of leaving an empty list
        // in the map.
        if (list.isEmpty()) {
            shopListingsByChunk.remove(chunkKey);
        } else {
            shopListingsByChunk.put(chunkKey, list);
        }
        // Marks the data dirty and returns true only when a listing was actually removed.
        if (before != list.size()) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Builds the rental unit key from lowercased parts joined by "|", with null parts as empty
     * text; for example ("Inn", "Town1", "A") becomes "inn|town1|a".
     */
    public String unitKey(String hostType, String hostOwnerId, String unitId) {
        return (hostType == null ? "" : hostType.toLowerCase())
            + "|"
            + (hostOwnerId == null ? "" : hostOwnerId.toLowerCase())
            + "|"
            + (unitId == null ? "" : unitId.toLowerCase());
    }

    public RentalUnitRecord getUnit(String hostType, String hostOwnerId, String unitId) {
        return rentalUnits.get(unitKey(hostType, hostOwnerId, unitId));
    }

    public void setUnit(RentalUnitRecord unit) {
        // A null unit, or one with a blank id, is ignored.
        if (unit == null || unit.getId().isBlank()) {
            return;
        }
        rentalUnits.put(unitKey(unit.getHostType(), unit.getHostOwnerId(), unit.getId()), unit);
        m_77762_();
    }

    public boolean removeUnit(String hostType, String hostOwnerId, String unitId) {
        RentalUnitRecord removed = rentalUnits.remove(unitKey(hostType, hostOwnerId, unitId));
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public Collection<RentalUnitRecord> units() {
        return rentalUnits.values();
    }

    /**
     * Scans every unit. A unit matches only when its stored host type and owner equal the
     * lowercased arguments exactly.
     */
    public List<RentalUnitRecord> unitsForHost(String hostType, String hostOwnerId) {
        List<RentalUnitRecord> out = new ArrayList<>();
        String type = hostType == null ? "" : hostType.toLowerCase();
        String owner = hostOwnerId == null ? "" : hostOwnerId.toLowerCase();
        for (RentalUnitRecord unit : rentalUnits.values()) {
            if (unit.getHostType().equals(type) && unit.getHostOwnerId().equals(owner)) {
                out.add(unit);
            }
        }
        return out;
    }

    public long getLastProcessedDay() {
        return lastProcessedDay;
    }

    /**
     * Null, blank and unknown towns all read as 0 percent.
     */
    public int getTownHospitalityTaxPercent(String townId) {
        if (townId == null || townId.isBlank()) {
            return 0;
        }
        return townHospitalityTaxPercent.getOrDefault(townId.toLowerCase(), 0);
    }

    public void setTownHospitalityTaxPercent(String townId, int percent) {
        if (townId == null || townId.isBlank()) {
            return;
        }
        // Clamps into 0..100, so 150 is stored as 100 and -5 as 0.
        int clamped = Math.max(0, Math.min(100, percent));
        townHospitalityTaxPercent.put(townId.toLowerCase(), clamped);
        m_77762_();
    }

    public void setLastProcessedDay(long lastProcessedDay) {
        this.lastProcessedDay = lastProcessedDay;
        m_77762_();
    }

    /**
     * Writes each map as a flat list of record tags. Chunk keys and unit keys are not written;
     * they are rebuilt on load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag innList = new ListTag();
        for (InnRecord inn : innsByChunk.values()) {
            innList.add(inn.save());
        }
        tag.m_128365_("inns", innList);

        ListTag hotelList = new ListTag();
        for (HotelRecord hotel : hotelsByChunk.values()) {
            hotelList.add(hotel.save());
        }
        tag.m_128365_("hotels", hotelList);

        ListTag listingList = new ListTag();
        // Listings from all chunks go into one list, and load regroups them by each listing's
        // chunk key.
        for (List<ShopListingRecord> list : shopListingsByChunk.values()) {
            for (ShopListingRecord listing : list) {
                listingList.add(listing.save());
            }
        }
        tag.m_128365_("shopListings", listingList);

        ListTag unitList = new ListTag();
        for (RentalUnitRecord unit : rentalUnits.values()) {
            unitList.add(unit.save());
        }
        tag.m_128365_("units", unitList);

        CompoundTag taxTag = new CompoundTag();
        for (Map.Entry<String, Integer> entry : townHospitalityTaxPercent.entrySet()) {
            // Clamps again on write, so only 0..100 reaches the file.
            taxTag.m_128405_(entry.getKey(), Math.max(0, Math.min(100, entry.getValue())));
        }
        tag.m_128365_("townHospitalityTaxPercent", taxTag);

        tag.m_128356_("lastProcessedDay", lastProcessedDay);
        return tag;
    }

    /**
     * Reads each section only when it is present with the expected tag type, so a missing or
     * mistyped section leaves that map empty instead of failing.
     */
    public static HospitalitySavedData load(CompoundTag tag) {
        HospitalitySavedData data = new HospitalitySavedData();

        if (tag.m_128425_("inns", 9)) {
            ListTag list = tag.m_128437_("inns", 10);
            for (int i = 0; i < list.size(); i++) {
                InnRecord inn = InnRecord.load(list.m_128728_(i));
                // A later inn with the same chunk coordinates overwrites an earlier one.
                data.innsByChunk.put(ChunkPos.m_45589_(inn.getChunkX(), inn.getChunkZ()), inn);
            }
        }

        if (tag.m_128425_("hotels", 9)) {
            ListTag list = tag.m_128437_("hotels", 10);
            for (int i = 0; i < list.size(); i++) {
                HotelRecord hotel = HotelRecord.load(list.m_128728_(i));
                data.hotelsByChunk.put(ChunkPos.m_45589_(hotel.getChunkX(), hotel.getChunkZ()), hotel);
            }
        }

        if (tag.m_128425_("shopListings", 9)) {
            ListTag list = tag.m_128437_("shopListings", 10);
            for (int i = 0; i < list.size(); i++) {
                ShopListingRecord listing = ShopListingRecord.load(list.m_128728_(i));
                List<ShopListingRecord> byChunk = data.shopListingsByChunk.computeIfAbsent(listing.getChunkKey(), ignored -> new ArrayList<>());
                // Duplicate slots within a chunk resolve to the last listing read for that slot.
                byChunk.removeIf(existing -> existing != null && existing.getSlot() == listing.getSlot());
                byChunk.add(listing);
            }
            // Sorts once, after all listings are grouped, giving each chunk the same slot order
            // that setShopListing keeps.
            for (List<ShopListingRecord> byChunk : data.shopListingsByChunk.values()) {
                byChunk.sort(Comparator.comparingInt(ShopListingRecord::getSlot));
            }
        }

        if (tag.m_128425_("units", 9)) {
            ListTag list = tag.m_128437_("units", 10);
            for (int i = 0; i < list.size(); i++) {
                RentalUnitRecord unit = RentalUnitRecord.load(list.m_128728_(i));
                // Rebuilds the composite key through unitKey, so loaded keys match later lookups.
                data.rentalUnits.put(data.unitKey(unit.getHostType(), unit.getHostOwnerId(), unit.getId()), unit);
            }
        }

        if (tag.m_128425_("townHospitalityTaxPercent", 10)) {
            CompoundTag taxTag = tag.m_128469_("townHospitalityTaxPercent");
            for (String key : taxTag.m_128431_()) {
                // Lowercases keys and clamps values again, so an out-of-range 250 in the file
                // loads as 100.
                data.townHospitalityTaxPercent.put(key.toLowerCase(), Math.max(0, Math.min(100, taxTag.m_128451_(key))));
            }
        }

        // A missing key reads as 0.
        data.lastProcessedDay = tag.m_128454_("lastProcessedDay");
        return data;
    }
}
