/*
 * Keeps one level's infrastructure state: routes, markers and warps keyed by id, per-chunk counts
 * of road, airport and seaport blocks, and a last processed day. get asks the level's storage for
 * the entry named DATA_NAME, passing load to read a stored entry and the no-argument constructor
 * to start an empty one. Each mutator calls m_77762_ only after it actually changes state. m_7176_
 * turns each map into a list of tags, and load rebuilds the maps from those lists.
 */
package com.ralrora.infrastructure;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class InfrastructureSavedData extends SavedData {
    private static final String DATA_NAME = "diplomacy_infrastructure";

    private final Map<String, InfrastructureRoute> routes;
    private final Map<String, InfrastructureMarker> markers;
    private final Map<String, InfrastructureWarp> warps;
    /**
     * Block counts per chunk, keyed by a long built from the chunk's x and z. An entry is removed
     * once all its counts reach 0, so the map holds only chunks with at least one counted block.
     */
    private final Map<Long, ChunkCounts> chunkCounts;
    /**
     * A stored day value: 0 for new data, changed only by setLastProcessedDay, and persisted with
     * the rest.
     */
    private long lastProcessedDay;

    public InfrastructureSavedData() {
        this.routes = new HashMap<>();
        this.markers = new HashMap<>();
        this.warps = new HashMap<>();
        this.chunkCounts = new HashMap<>();
        this.lastProcessedDay = 0L;
    }

    public static InfrastructureSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                InfrastructureSavedData::load,
                InfrastructureSavedData::new,
                DATA_NAME
        );
    }

    /**
     * These getters return the maps' live value views, so later adds and removes show up in them.
     * Adding or removing while iterating a view can throw ConcurrentModificationException.
     */
    public Collection<InfrastructureRoute> getRoutes() {
        return routes.values();
    }

    public Collection<InfrastructureMarker> getMarkers() {
        return markers.values();
    }

    public InfrastructureRoute getRoute(String id) {
        return routes.get(id);
    }

    public Collection<InfrastructureWarp> getWarps() {
        return warps.values();
    }

    public InfrastructureWarp getWarp(String id) {
        return warps.get(id);
    }

    /**
     * Ignores a null route and one with a null or blank id. A route whose id is already present
     * replaces the old one.
     */
    public void addRoute(InfrastructureRoute route) {
        if (route == null || route.getId() == null || route.getId().isBlank()) {
            return;
        }
        routes.put(route.getId(), route);
        m_77762_();
    }

    /**
     * Returns true, and calls m_77762_, only when a route with that id existed.
     */
    public boolean removeRoute(String id) {
        if (id == null) {
            return false;
        }
        InfrastructureRoute removed = routes.remove(id);
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    /**
     * Markers and warps follow the same add and remove rules as routes.
     */
    public void addMarker(InfrastructureMarker marker) {
        if (marker == null || marker.getId() == null || marker.getId().isBlank()) {
            return;
        }
        markers.put(marker.getId(), marker);
        m_77762_();
    }

    public boolean removeMarker(String id) {
        if (id == null) {
            return false;
        }
        InfrastructureMarker removed = markers.remove(id);
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public void addWarp(InfrastructureWarp warp) {
        if (warp == null || warp.getId() == null || warp.getId().isBlank()) {
            return;
        }
        warps.put(warp.getId(), warp);
        m_77762_();
    }

    public boolean removeWarp(String id) {
        if (id == null) {
            return false;
        }
        InfrastructureWarp removed = warps.remove(id);
        if (removed != null) {
            m_77762_();
            return true;
        }
        return false;
    }

    public long getLastProcessedDay() {
        return lastProcessedDay;
    }

    public void setLastProcessedDay(long day) {
        this.lastProcessedDay = day;
        m_77762_();
    }

    /**
     * Returns null, not an empty ChunkCounts, for a chunk with no counted blocks, because empty
     * chunks are never kept in the map.
     */
    public ChunkCounts getCounts(ChunkPos pos) {
        return chunkCounts.get(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_));
    }

    /**
     * Adds delta (negative to remove) to one block type's count in the chunk, creating the entry
     * if needed and dropping it once every count is 0. Counts never go below 0. For example, road
     * 2 with delta -3 becomes 0, and if airport and seaport are also 0 the chunk's entry is
     * removed.
     */
    public void updateCounts(ChunkPos pos, InfrastructureBlockType type, int delta) {
        if (pos == null || type == null || delta == 0) {
            return;
        }
        long key = ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_);
        ChunkCounts counts = chunkCounts.computeIfAbsent(key, k -> new ChunkCounts());
        counts.applyDelta(type, delta);
        if (counts.isEmpty()) {
            chunkCounts.remove(key);
        }
        m_77762_();
    }

    /**
     * Sums one block type over the (2 * radius + 1)^2 chunks in a square centred on center: radius
     * 1 checks 9 chunks, and radius 0 checks only the centre. A negative radius returns 0. The
     * cost grows with the square of the radius.
     */
    public int countBlocksInRadius(ChunkPos center, int radius, InfrastructureBlockType type) {
        if (center == null || radius < 0 || type == null) {
            return 0;
        }
        int total = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                long key = ChunkPos.m_45589_(center.f_45578_ + dx, center.f_45579_ + dz);
                ChunkCounts counts = chunkCounts.get(key);
                if (counts != null) {
                    total += counts.get(type);
                }
            }
        }
        return total;
    }

    /**
     * A chunk with no entry counts as 0.
     */
    public int countBlocksInChunk(ChunkPos pos, InfrastructureBlockType type) {
        if (pos == null || type == null) {
            return 0;
        }
        ChunkCounts counts = chunkCounts.get(ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_));
        return counts == null ? 0 : counts.get(type);
    }

    /**
     * Writes routes, markers and warps as lists of their own tags. Each chunk is written as a tag
     * holding its x and z, recovered from the long key, and its three counts. The last processed
     * day is written last.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag routeList = new ListTag();
        for (InfrastructureRoute route : routes.values()) {
            routeList.add(route.save());
        }
        tag.m_128365_("routes", routeList);

        ListTag markerList = new ListTag();
        for (InfrastructureMarker marker : markers.values()) {
            markerList.add(marker.save());
        }
        tag.m_128365_("markers", markerList);

        ListTag warpList = new ListTag();
        for (InfrastructureWarp warp : warps.values()) {
            warpList.add(warp.save());
        }
        tag.m_128365_("warps", warpList);

        ListTag chunkList = new ListTag();
        for (Map.Entry<Long, ChunkCounts> entry : chunkCounts.entrySet()) {
            long key = entry.getKey();
            ChunkCounts counts = entry.getValue();
            // Empty counts are skipped, so the stored list follows the same rule as the map: only
            // chunks with blocks.
            if (counts == null || counts.isEmpty()) {
                continue;
            }
            CompoundTag ct = new CompoundTag();
            ct.m_128405_("x", ChunkPos.m_45592_(key));
            ct.m_128405_("z", ChunkPos.m_45602_(key));
            ct.m_128405_("road", counts.road);
            ct.m_128405_("airport", counts.airport);
            ct.m_128405_("seaport", counts.seaport);
            chunkList.add(ct);
        }
        tag.m_128365_("chunks", chunkList);

        tag.m_128356_("lastProcessedDay", lastProcessedDay);
        return tag;
    }

    /**
     * Rebuilds the maps from the lists that m_7176_ writes. Each section is read only when the
     * m_128425_ check on its key passes, so a missing section leaves that map empty.
     */
    public static InfrastructureSavedData load(CompoundTag tag) {
        InfrastructureSavedData data = new InfrastructureSavedData();
        if (tag.m_128425_("routes", 9)) {
            ListTag list = tag.m_128437_("routes", 10);
            for (int i = 0; i < list.size(); i++) {
                InfrastructureRoute route = InfrastructureRoute.load(list.m_128728_(i));
                // Entries are keyed by their loaded id, without the blank-id check addRoute
                // applies. If two entries share an id, the later one wins.
                data.routes.put(route.getId(), route);
            }
        }
        if (tag.m_128425_("markers", 9)) {
            ListTag list = tag.m_128437_("markers", 10);
            for (int i = 0; i < list.size(); i++) {
                InfrastructureMarker marker = InfrastructureMarker.load(list.m_128728_(i));
                data.markers.put(marker.getId(), marker);
            }
        }
        if (tag.m_128425_("warps", 9)) {
            ListTag list = tag.m_128437_("warps", 10);
            for (int i = 0; i < list.size(); i++) {
                InfrastructureWarp warp = InfrastructureWarp.load(list.m_128728_(i));
                data.warps.put(warp.getId(), warp);
            }
        }
        if (tag.m_128425_("chunks", 9)) {
            ListTag list = tag.m_128437_("chunks", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag ct = list.m_128728_(i);
                int x = ct.m_128451_("x");
                int z = ct.m_128451_("z");
                ChunkCounts counts = new ChunkCounts();
                counts.road = ct.m_128451_("road");
                counts.airport = ct.m_128451_("airport");
                counts.seaport = ct.m_128451_("seaport");
                // All-zero chunk entries are dropped on load, keeping the rule that updateCounts
                // maintains.
                if (!counts.isEmpty()) {
                    data.chunkCounts.put(ChunkPos.m_45589_(x, z), counts);
                }
            }
        }
        data.lastProcessedDay = tag.m_128454_("lastProcessedDay");
        return data;
    }

    /**
     * Tally of the three block types for one chunk. Only the enclosing class reads or changes it.
     * applyDelta never lets a count go below 0, and isEmpty counts a chunk as empty when no count
     * is above 0.
     */
    public static final class ChunkCounts {
        private int road;
        private int airport;
        private int seaport;

        private void applyDelta(InfrastructureBlockType type, int delta) {
            switch (type) {
                case ROAD -> road = Math.max(0, road + delta);
                case AIRPORT -> airport = Math.max(0, airport + delta);
                case SEAPORT -> seaport = Math.max(0, seaport + delta);
            }
        }

        private int get(InfrastructureBlockType type) {
            return switch (type) {
                case ROAD -> road;
                case AIRPORT -> airport;
                case SEAPORT -> seaport;
            };
        }

        private boolean isEmpty() {
            return road <= 0 && airport <= 0 && seaport <= 0;
        }
    }
}
