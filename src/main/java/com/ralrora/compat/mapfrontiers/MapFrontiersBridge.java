/*
 * Mirrors team claims and city-states onto a frontier map API that is reached only through
 * reflection, so the game keeps running when that API is absent or different. Each sync first
 * deletes the global frontiers this class recognises by their second-name tag, then rebuilds them.
 * Claims are split into a main cluster and outpost clusters. Each cluster is grown by a configured
 * chunk radius, traced into boundary loops and smoothed into block vertices; it is published as
 * one outline frontier per loop plus one chunk-list frontier. City-states become circles around
 * their bell. Every create or delete is also broadcast as a packet, and at least one player must
 * be online because frontiers need a player owner.
 */
package com.ralrora.compat.mapfrontiers;

import com.ralrora.DiplomacyConfig;
import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.claims.ClaimClusterUtil;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;
import com.ralrora.util.ColorUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Optional integration with MapFrontiers (API: games.alejandrocoria.mapfrontiers.common.FrontiersManager).
 *
 * Design goals:
 *  - Compile-time independence (no compileOnly dependency): everything is invoked via reflection at runtime.
 *  - Best-effort: if MapFrontiers isn't installed or its API changes, we silently skip.
 *
 * Strategy:
 *  - Maintain one outer frontier per claim cluster (town or outpost), named like the team or outpost,
 *    plus one inner frontier per cluster which contains the per-chunk claims.
 *  - delete stale frontiers we own (matching our naming conventions) and re-create.
 */
public final class MapFrontiersBridge {
    /**
     * The tags go into each frontier's second name and are the only marker deletion uses to find
     * frontiers this class owns. Matching trims the tag and ignores case. Changing a value leaves
     * frontiers created under the old value untouched by later syncs.
     */
    private static final String FRONTIER_TAG_OUTER = "Diplomacy Town";
    private static final String FRONTIER_TAG_INNER = "Diplomacy Claims";
    private static final String FRONTIER_TAG_OUTPOST = "Diplomacy Outpost";
    private static final String FRONTIER_TAG_OUTPOST_CLAIMS = "Diplomacy Outpost Claims";
    /**
     * The city-state tag is checked by a separate predicate, so a claim sync and a city-state sync
     * never delete each other's frontiers.
     */
    private static final String FRONTIER_TAG_CITYSTATE = "Diplomacy CS";

    private MapFrontiersBridge() {}

    /**
     * Each flag is set only after a sync of its kind finishes without throwing. Once it is set,
     * the IfNeeded entry points return early; the forced entry points ignore it.
     */
    private static boolean initialSyncDone = false;
    private static boolean initialCityStateSyncDone = false;

    /**
     * Forced variant: rebuilds claim frontiers even if an earlier sync already succeeded.
     */
    public static void syncClaims(ServerLevel level) {
        syncClaimsInternal(level, true);
    }

    /**
     * Rebuilds claim frontiers only while no claim sync has completed yet.
     */
    public static void syncClaimsIfNeeded(ServerLevel level) {
        syncClaimsInternal(level, false);
    }

    public static void syncCityStates(ServerLevel level) {
        syncCityStatesInternal(level, true);
    }

    public static void syncCityStatesIfNeeded(ServerLevel level) {
        syncCityStatesInternal(level, false);
    }

    /**
     * Runs delete, create, then save in that order, and marks the sync done last. Any early return
     * or swallowed exception leaves the flag unset, so a later IfNeeded call tries again. A throw
     * partway through can leave old frontiers deleted and new ones only partly created until the
     * next successful run.
     */
    private static void syncClaimsInternal(ServerLevel level, boolean force) {
        if (level == null) return;
        if (!force && initialSyncDone) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        // Only sync if someone is online.
        if (server.m_6846_().m_11314_().isEmpty()) return;

        try {
            Object manager = getFrontiersManager();
            if (manager == null) return;

            // Claim frontiers are always deleted and created under the fixed key f_46428_,
            // whatever level is passed; the claims themselves are read from the passed level.
            ResourceKey<Level> dimension = Level.f_46428_;
            // Deletion must come before creation, otherwise every sync would add another copy of
            // each frontier.
            deleteExistingFrontiers(manager, server, dimension);
            createFrontiers(manager, server, level, dimension);
            // Saving is best-effort: if saveData is missing, the call is skipped and the flag is
            // still set.
            invokeOptional(manager, "saveData");
            initialSyncDone = true;
        } catch (Throwable ignored) {
            // Never break claim logic because of optional integrations.
        }
    }

    /**
     * Same flow as the claim sync, but it uses the level's own dimension key and only touches
     * frontiers carrying the city-state tag.
     */
    private static void syncCityStatesInternal(ServerLevel level, boolean force) {
        if (level == null) return;
        if (!force && initialCityStateSyncDone) return;

        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        if (server.m_6846_().m_11314_().isEmpty()) return;

        try {
            Object manager = getFrontiersManager();
            if (manager == null) return;

            ResourceKey<Level> dimension = level.m_46472_();
            deleteExistingCityStateFrontiers(manager, server, dimension);
            createCityStateFrontiers(manager, server, level, dimension);
            invokeOptional(manager, "saveData");
            initialCityStateSyncDone = true;
        } catch (Throwable ignored) {
            // Never break claim logic because of optional integrations.
        }
    }

    /**
     * Fetches every global frontier in the dimension and deletes the ones carrying a claim tag. If
     * the result is not a List, nothing is deleted.
     */
    private static void deleteExistingFrontiers(Object manager, MinecraftServer server, ResourceKey<Level> dimension) throws Exception {
        // FrontiersManager#getAllGlobalFrontiers(ResourceKey<Level>)
        Method getAllGlobalFrontiers = manager.getClass().getMethod("getAllGlobalFrontiers", ResourceKey.class);
        Object frontiersObj = getAllGlobalFrontiers.invoke(manager, dimension);
        if (!(frontiersObj instanceof List<?> frontiers)) return;

        // We'll iterate over a snapshot to avoid concurrent modifications.
        List<?> copy = new ArrayList<>(frontiers);
        // The loop runs over the copied list because deleteGlobalFrontier may shrink the list the
        // manager returned.
        for (Object frontier : copy) {
            if (frontier == null) continue;
            // Only the four claim tags qualify; city-state and foreign frontiers are skipped.
            if (!isDiplomacyFrontier(frontier)) continue;

            // getId and getPersonal are required here: if either is missing, the exception ends
            // the whole sync, and frontiers already deleted stay deleted.
            UUID id = (UUID) invokeRequired(frontier, "getId");
            Boolean personal = (Boolean) invokeRequired(frontier, "getPersonal");
            if (personal != null && personal) continue; // don't delete other players' personal frontiers

            // deleteGlobalFrontier(ResourceKey<Level>, UUID)
            invokeRequired(manager, "deleteGlobalFrontier", new Class[]{ResourceKey.class, UUID.class}, dimension, id);
            // Keep clients in sync.
            sendDeletePacket(server, dimension, id);
        }
    }

    /**
     * Same deletion pass as for claims, keyed on the city-state tag and running in the level's own
     * dimension.
     */
    private static void deleteExistingCityStateFrontiers(Object manager, MinecraftServer server, ResourceKey<Level> dimension) throws Exception {
        Method getAllGlobalFrontiers = manager.getClass().getMethod("getAllGlobalFrontiers", ResourceKey.class);
        Object frontiersObj = getAllGlobalFrontiers.invoke(manager, dimension);
        if (!(frontiersObj instanceof List<?> frontiers)) return;

        List<?> copy = new ArrayList<>(frontiers);
        for (Object frontier : copy) {
            if (frontier == null) continue;
            if (!isCityStateFrontier(frontier)) continue;

            UUID id = (UUID) invokeRequired(frontier, "getId");
            Boolean personal = (Boolean) invokeRequired(frontier, "getPersonal");
            if (personal != null && personal) continue;

            invokeRequired(manager, "deleteGlobalFrontier", new Class[]{ResourceKey.class, UUID.class}, dimension, id);
            sendDeletePacket(server, dimension, id);
        }
    }

    /**
     * Resolves the reflective methods once, then for each team with claims splits the claims into
     * clusters and hands each cluster to createClusterFrontiers with its label, colours and tags.
     */
    private static void createFrontiers(Object manager, MinecraftServer server, ServerLevel level, ResourceKey<Level> dimension) throws Exception {
        ClaimManager cm = ClaimManager.get(level);
        TeamManager tm = TeamManager.get(level);

        // A missing FrontierData class or method throws here, after the delete pass has already
        // run; the caller swallows the exception.
        Class<?> frontierClass = Class.forName("games.alejandrocoria.mapfrontiers.common.FrontierData");
        Method createNewGlobalFrontier = manager.getClass().getMethod(
                "createNewGlobalFrontier",
                ResourceKey.class,
                ServerPlayer.class,
                List.class,  // vertices
                List.class   // chunkPositions
        );
        Method updateGlobalFrontier = manager.getClass().getMethod("updateGlobalFrontier", frontierClass);

        for (Team t : tm.getAllTeams()) {
            Set<ChunkPos> claims = cm.getClaims(t.getId());
            if (claims == null || claims.isEmpty()) continue;

            // The only way this is null is when nobody is online, because pickOwner falls back to
            // any online player.
            ServerPlayer owner = pickOwner(server, t);
            if (owner == null) continue;

            // A blank display name falls back to the team id.
            String townName = cleanLabel(t.getDisplayName(), t.getId());
            List<ClaimCluster> clusters = buildClaimClusters(level, t, claims);
            // Forces full alpha and keeps only the RGB bits of the team's stable colour; for
            // example 0x12345678 becomes 0xFF345678. Outpost outlines use a colour derived from
            // this one by borderColorFromFill.
            int baseColor = 0xFF000000 | (ColorUtil.stableColorForId(t.getId()) & 0x00FFFFFF);
            int outpostColor = ColorUtil.borderColorFromFill(baseColor);
            for (ClaimCluster cluster : clusters) {
                boolean main = cluster.isMain();
                String label = cluster.label();
                // The main cluster carries a null label and always shows the town name. A named
                // outpost shows "Outpost: " plus its name, so a region named Mine gives "Outpost:
                // Mine". A blank label falls back to the town name.
                if (label == null || label.isBlank()) {
                    label = townName;
                } else if (!main) {
                    label = "Outpost: " + label;
                } else {
                    label = townName;
                }
                int outerColor = main ? baseColor : outpostColor;
                // The chunk-layer colour is derived once more from the outline colour, so outposts
                // end up two derivations away from the base colour.
                int innerColor = ColorUtil.borderColorFromFill(outerColor);
                String outerTag = main ? FRONTIER_TAG_OUTER : FRONTIER_TAG_OUTPOST;
                String innerTag = main ? FRONTIER_TAG_INNER : FRONTIER_TAG_OUTPOST_CLAIMS;
                createClusterFrontiers(
                        manager,
                        server,
                        dimension,
                        owner,
                        frontierClass,
                        createNewGlobalFrontier,
                        updateGlobalFrontier,
                        cluster.claims(),
                        label,
                        outerColor,
                        innerColor,
                        outerTag,
                        innerTag
                );
            }
        }
    }

    /**
     * Publishes a cluster as outline frontiers plus one chunk-list frontier. The outline uses the
     * claims grown by the configured radius and traced into loops; every loop, including holes,
     * becomes its own vertex frontier. The chunk-list frontier uses the raw, unexpanded claims.
     * Empty or null claims produce nothing.
     */
    private static void createClusterFrontiers(
            Object manager,
            MinecraftServer server,
            ResourceKey<Level> dimension,
            ServerPlayer owner,
            Class<?> frontierClass,
            Method createNewGlobalFrontier,
            Method updateGlobalFrontier,
            Set<ChunkPos> claims,
            String name,
            int outerColor,
            int innerColor,
            String outerTag,
            String innerTag
    ) throws Exception {
        if (claims == null || claims.isEmpty()) return;

        Set<ChunkPos> expanded = expandClaims(claims, DiplomacyConfig.MAPFRONTIERS_RADIUS_CHUNKS);
        List<List<GridPoint>> loops = buildLoops(expanded);
        // Only the loop enclosing the most area shows the name. For example, a ring with an outer
        // loop of area 100 and a hole of area 4 labels only the outer loop.
        int mainLoop = indexOfLargestLoop(loops);
        for (int i = 0; i < loops.size(); i++) {
            List<GridPoint> loop = loops.get(i);
            List<BlockPos> vertices = smoothLoop(loop, DiplomacyConfig.MAPFRONTIERS_SMOOTHING_STEPS, DiplomacyConfig.MAPFRONTIERS_MAX_VERTICES);
            // A loop whose smoothed, rounded vertices collapse below three points gets no
            // frontier.
            if (vertices.size() < 3) continue;

            // The vertex list is passed with a null chunk list here; the chunk frontier further
            // down passes the reverse.
            Object outer = createNewGlobalFrontier.invoke(
                    manager,
                    dimension,
                    owner,
                    vertices,
                    null
            );
            if (outer == null) continue;

            boolean showName = i == mainLoop;
            invokeOptional(outer, "setName1", new Class[]{String.class}, showName ? name : "");
            invokeOptional(outer, "setName2", new Class[]{String.class}, outerTag);
            invokeOptional(outer, "setColor", new Class[]{int.class}, outerColor);
            invokeOptional(outer, "setVisible", new Class[]{boolean.class}, true);
            invokeOptional(outer, "setFullscreenVisible", new Class[]{boolean.class}, true);
            invokeOptional(outer, "setMinimapVisible", new Class[]{boolean.class}, true);
            invokeOptional(outer, "setFullscreenNameVisible", new Class[]{boolean.class}, showName);
            invokeOptional(outer, "setMinimapNameVisible", new Class[]{boolean.class}, showName);

            // The update runs after every setter, so the stored frontier and the broadcast packet
            // both carry the final name, colour and visibility. A missing update method throws and
            // ends the sync.
            updateGlobalFrontier.invoke(manager, outer);
            sendCreatePacket(server, frontierClass, outer);
        }

        // Marks exactly the claimed chunks. Its first name is empty and its labels are hidden, so
        // only its second-name tag identifies it for deletion.
        Object inner = createNewGlobalFrontier.invoke(
                manager,
                dimension,
                owner,
                null,
                new ArrayList<>(claims)
        );
        if (inner == null) return;
        invokeOptional(inner, "setName1", new Class[]{String.class}, "");
        invokeOptional(inner, "setName2", new Class[]{String.class}, innerTag);
        invokeOptional(inner, "setColor", new Class[]{int.class}, innerColor);
        invokeOptional(inner, "setVisible", new Class[]{boolean.class}, true);
        invokeOptional(inner, "setFullscreenVisible", new Class[]{boolean.class}, true);
        invokeOptional(inner, "setMinimapVisible", new Class[]{boolean.class}, true);
        invokeOptional(inner, "setFullscreenNameVisible", new Class[]{boolean.class}, false);
        invokeOptional(inner, "setMinimapNameVisible", new Class[]{boolean.class}, false);

        updateGlobalFrontier.invoke(manager, inner);
        sendCreatePacket(server, frontierClass, inner);
    }

    /**
     * Builds one circular frontier per city-state stored for this dimension. All of them are owned
     * by the first online player, and nothing is created when nobody is online.
     */
    private static void createCityStateFrontiers(Object manager, MinecraftServer server, ServerLevel level, ResourceKey<Level> dimension) throws Exception {
        CityStateSavedData data = CityStateSavedData.get(level);
        Class<?> frontierClass = Class.forName("games.alejandrocoria.mapfrontiers.common.FrontierData");
        Method createNewGlobalFrontier = manager.getClass().getMethod(
                "createNewGlobalFrontier",
                ResourceKey.class,
                ServerPlayer.class,
                List.class,
                List.class
        );
        Method updateGlobalFrontier = manager.getClass().getMethod("updateGlobalFrontier", frontierClass);

        ServerPlayer owner = pickAnyPlayer(server);
        if (owner == null) return;

        for (CityState city : data.getAll()) {
            if (city == null) continue;
            // City-states store their dimension as a string, so it is compared with the string
            // form of the key's location; any mismatch skips the city.
            if (!city.getDimension().equals(dimension.m_135782_().toString())) continue;
            BlockPos bell = city.getBellPos();
            // The radius is treated as blocks around the bell and raised to at least 4, so a
            // smaller stored radius still yields a drawable circle.
            int radius = Math.max(4, city.getRadius());
            List<BlockPos> vertices = buildCircleVertices(bell, radius);
            if (vertices.size() < 3) continue;

            Object frontier = createNewGlobalFrontier.invoke(
                    manager,
                    dimension,
                    owner,
                    vertices,
                    null
            );
            if (frontier == null) continue;

            String name = cleanLabel(city.getName(), "City-State");
            // The colour is hashed from the display name, not an id: two city-states with the same
            // name share a colour, and renaming one changes it.
            int color = 0xFF000000 | (ColorUtil.stableColorForId(name) & 0x00FFFFFF);
            invokeOptional(frontier, "setName1", new Class[]{String.class}, name);
            invokeOptional(frontier, "setName2", new Class[]{String.class}, FRONTIER_TAG_CITYSTATE);
            invokeOptional(frontier, "setColor", new Class[]{int.class}, color);
            invokeOptional(frontier, "setVisible", new Class[]{boolean.class}, true);
            invokeOptional(frontier, "setFullscreenVisible", new Class[]{boolean.class}, true);
            invokeOptional(frontier, "setMinimapVisible", new Class[]{boolean.class}, true);
            invokeOptional(frontier, "setFullscreenNameVisible", new Class[]{boolean.class}, true);
            invokeOptional(frontier, "setMinimapNameVisible", new Class[]{boolean.class}, true);

            updateGlobalFrontier.invoke(manager, frontier);
            sendCreatePacket(server, frontierClass, frontier);
        }
    }

    /**
     * Any failure reading getName2, or a null value, counts as not ours, so unfamiliar frontier
     * objects are left alone.
     */
    private static boolean isDiplomacyFrontier(Object frontier) {
        try {
            Object name2 = invokeRequired(frontier, "getName2");
            if (name2 == null) return false;
            String tag = String.valueOf(name2).trim();
            return FRONTIER_TAG_OUTER.equalsIgnoreCase(tag)
                    || FRONTIER_TAG_INNER.equalsIgnoreCase(tag)
                    || FRONTIER_TAG_OUTPOST.equalsIgnoreCase(tag)
                    || FRONTIER_TAG_OUTPOST_CLAIMS.equalsIgnoreCase(tag);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean isCityStateFrontier(Object frontier) {
        try {
            Object name2 = invokeRequired(frontier, "getName2");
            if (name2 == null) return false;
            String tag = String.valueOf(name2).trim();
            return FRONTIER_TAG_CITYSTATE.equalsIgnoreCase(tag);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Picks the frontier owner in this priority: the online team owner, then the first online
     * member in the key order of the members map, then the first online player. It returns null
     * only when no one is online.
     */
    private static ServerPlayer pickOwner(MinecraftServer server, Team team) {
        if (server == null || team == null) return null;
        // Prefer team owner online.
        UUID owner = team.getOwner();
        if (owner != null) {
            ServerPlayer p = server.m_6846_().m_11259_(owner);
            if (p != null) return p;
        }
        // Then any team member online.
        for (UUID member : team.getMembers().keySet()) {
            ServerPlayer p = server.m_6846_().m_11259_(member);
            if (p != null) return p;
        }
        // Fallback: any player online.
        List<ServerPlayer> online = server.m_6846_().m_11314_();
        return online.isEmpty() ? null : online.get(0);
    }

    /**
     * Returns the first online player, or null if the list is empty.
     */
    private static ServerPlayer pickAnyPlayer(MinecraftServer server) {
        if (server == null) return null;
        List<ServerPlayer> online = server.m_6846_().m_11314_();
        return online.isEmpty() ? null : online.get(0);
    }

    /**
     * Builds the created-frontier packet through its constructor that takes a FrontierData. A
     * missing class or constructor throws and ends the sync.
     */
    private static void sendCreatePacket(MinecraftServer server, Class<?> frontierClass, Object frontier) throws Exception {
        Class<?> packetClass = Class.forName("games.alejandrocoria.mapfrontiers.common.network.PacketFrontierCreated");
        Object packet = packetClass.getConstructor(frontierClass).newInstance(frontier);
        sendToAll(server, packet);
    }

    /**
     * Builds the deleted-frontier packet from the dimension and id, plus the fixed values false
     * and -1 for its last two constructor parameters.
     */
    private static void sendDeletePacket(MinecraftServer server, ResourceKey<Level> dimension, UUID id) throws Exception {
        Class<?> packetClass = Class.forName("games.alejandrocoria.mapfrontiers.common.network.PacketFrontierDeleted");
        Object packet = packetClass.getConstructor(ResourceKey.class, UUID.class, boolean.class, int.class)
                .newInstance(dimension, id, false, -1);
        sendToAll(server, packet);
    }

    /**
     * Looks up the static sendToAll method on each call and invokes it with a null target because
     * it is static.
     */
    private static void sendToAll(MinecraftServer server, Object packet) throws Exception {
        Class<?> handlerClass = Class.forName("games.alejandrocoria.mapfrontiers.common.network.PacketHandler");
        Method sendToAll = handlerClass.getMethod("sendToAll", Object.class, MinecraftServer.class);
        sendToAll.invoke(null, packet, server);
    }

    /**
     * Reads the public static instance field. A missing class throws ClassNotFoundException, and
     * an uninitialised field returns null; callers treat both as the API being absent.
     */
    private static Object getFrontiersManager() throws Exception {
        Class<?> managerClass = Class.forName("games.alejandrocoria.mapfrontiers.common.FrontiersManager");
        Field instanceField = managerClass.getField("instance");
        return instanceField.get(null);
    }

    private static Object invokeRequired(Object target, String method) throws Exception {
        return invokeRequired(target, method, new Class[0]);
    }

    /**
     * getMethod finds only public methods, inherited ones included. A missing method or a failure
     * inside the call propagates to the caller.
     */
    private static Object invokeRequired(Object target, String method, Class<?>[] types, Object... args) throws Exception {
        return target.getClass().getMethod(method, types).invoke(target, args);
    }

    private static void invokeOptional(Object target, String method) {
        invokeOptional(target, method, new Class[0]);
    }

    /**
     * Swallows every Throwable, including failures inside the called setter, so that property
     * simply keeps whatever value it already had.
     */
    private static void invokeOptional(Object target, String method, Class<?>[] types, Object... args) {
        try {
            target.getClass().getMethod(method, types).invoke(target, args);
        } catch (Throwable ignored) {
            // Optional API: ignore.
        }
    }

    /**
     * Trims the name and falls back when it is blank. For example, "  Rome " gives "Rome", while "
     * " with fallback "City-State" gives "City-State". A null fallback gives "".
     */
    private static String cleanLabel(String displayName, String fallback) {
        String name = displayName == null ? "" : displayName.trim();
        if (name.isBlank()) {
            return fallback == null ? "" : fallback.trim();
        }
        return name;
    }

    /**
     * Chooses the main cluster in this order: the one containing the home chunk, then the one
     * containing the capital region's chunk if it lies in this dimension, then the largest.
     * Outpost regions in this dimension then contribute their clusters, labelled with the region
     * name. Any remaining cluster is labelled "Outpost". The used set keeps a cluster from
     * appearing twice; for example, of two outpost regions in one cluster, only the first listed
     * is emitted.
     */
    private static List<ClaimCluster> buildClaimClusters(ServerLevel level, Team team, Set<ChunkPos> claims) {
        List<ClaimCluster> out = new ArrayList<>();
        if (claims == null || claims.isEmpty() || team == null) return out;
        List<Set<ChunkPos>> clusters = ClaimClusterUtil.buildClusters(claims);
        if (clusters.isEmpty()) return out;
        // Region dimensions are stored as strings, so they are compared with this string form of
        // the level key.
        String dim = level.m_46472_().m_135782_().toString();
        Set<ChunkPos> used = new HashSet<>();

        ChunkPos home = team.getHomeChunk();
        Set<ChunkPos> main = null;
        if (home != null && claims.contains(home)) {
            main = findClusterContaining(clusters, home);
        }
        if (main == null) {
            TownRegion capital = team.getCapitalRegion();
            if (capital != null && dim.equals(capital.getDimension())) {
                ChunkPos capPos = new ChunkPos(capital.getChunkX(), capital.getChunkZ());
                if (claims.contains(capPos)) {
                    main = findClusterContaining(clusters, capPos);
                }
            }
        }
        if (main == null) {
            main = largestCluster(clusters);
        }
        if (main != null) {
            out.add(new ClaimCluster(main, null, true));
            used.addAll(main);
        }

        for (TownRegion region : team.getRegions()) {
            if (region == null) continue;
            if (region.getKind() != RegionKind.OUTPOST) continue;
            if (!dim.equals(region.getDimension())) continue;
            ChunkPos anchor = new ChunkPos(region.getChunkX(), region.getChunkZ());
            // The anchor chunk must itself be claimed; an outpost whose anchor lies outside the
            // claims is skipped.
            if (!claims.contains(anchor) || used.contains(anchor)) continue;
            Set<ChunkPos> cluster = findClusterContaining(clusters, anchor);
            if (cluster == null) continue;
            out.add(new ClaimCluster(cluster, region.getName(), false));
            used.addAll(cluster);
        }

        for (Set<ChunkPos> cluster : clusters) {
            if (cluster == null || cluster.isEmpty()) continue;
            // A cluster is skipped if even one of its chunks already belongs to an emitted
            // cluster.
            boolean anyUsed = false;
            for (ChunkPos pos : cluster) {
                if (used.contains(pos)) {
                    anyUsed = true;
                    break;
                }
            }
            if (anyUsed) continue;
            out.add(new ClaimCluster(cluster, "Outpost", false));
            used.addAll(cluster);
        }
        return out;
    }

    private static Set<ChunkPos> findClusterContaining(List<Set<ChunkPos>> clusters, ChunkPos pos) {
        if (clusters == null || pos == null) return null;
        for (Set<ChunkPos> cluster : clusters) {
            if (cluster != null && cluster.contains(pos)) return cluster;
        }
        return null;
    }

    /**
     * Returns the first cluster with the most chunks, since a later cluster must be strictly
     * larger to win. An empty list gives null.
     */
    private static Set<ChunkPos> largestCluster(List<Set<ChunkPos>> clusters) {
        Set<ChunkPos> best = null;
        int bestSize = -1;
        for (Set<ChunkPos> cluster : clusters) {
            if (cluster == null) continue;
            int size = cluster.size();
            if (size > bestSize) {
                bestSize = size;
                best = cluster;
            }
        }
        return best;
    }

    /**
     * Adds every chunk within r steps on both axes, a (2r+1) by (2r+1) square around each claim.
     * For example, radius 1 turns a single claim at (0,0) into the 3x3 block from (-1,-1) to
     * (1,1). A radius of 0 or less returns a copy of the claims.
     */
    private static Set<ChunkPos> expandClaims(Set<ChunkPos> claims, int radius) {
        if (claims == null || claims.isEmpty()) return Set.of();
        if (radius <= 0) return new HashSet<>(claims);
        Set<ChunkPos> expanded = new HashSet<>();
        int r = Math.max(0, radius);
        for (ChunkPos pos : claims) {
            if (pos == null) continue;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    expanded.add(new ChunkPos(pos.f_45578_ + dx, pos.f_45579_ + dz));
                }
            }
        }
        return expanded;
    }

    /**
     * Each chunk adds its four square edges between corner points in chunk units. addNewEdge
     * cancels an edge whose reverse already exists, so only edges on the outside of the shape
     * remain. For example, with chunks (0,0) and (1,0), the edge (1,0)->(1,1) of the first cancels
     * (1,1)->(1,0) of the second, leaving six edges around a 2x1 rectangle.
     */
    private static List<List<GridPoint>> buildLoops(Set<ChunkPos> chunks) {
        List<List<GridPoint>> loops = new ArrayList<>();
        if (chunks == null || chunks.isEmpty()) return loops;
        Map<GridPoint, Set<GridPoint>> edges = new HashMap<>();
        for (ChunkPos chunk : chunks) {
            if (chunk == null) continue;
            GridPoint a = new GridPoint(chunk.f_45578_, chunk.f_45579_);
            GridPoint b = new GridPoint(chunk.f_45578_ + 1, chunk.f_45579_);
            GridPoint c = new GridPoint(chunk.f_45578_ + 1, chunk.f_45579_ + 1);
            GridPoint d = new GridPoint(chunk.f_45578_, chunk.f_45579_ + 1);
            addNewEdge(edges, a, b);
            addNewEdge(edges, b, c);
            addNewEdge(edges, c, d);
            addNewEdge(edges, d, a);
        }

        // Each walk starts at the remaining corner with the lowest x, then lowest z, and follows
        // outgoing edges, removing each one, until it returns to the start. Removed edges
        // guarantee that the outer loop ends once the map is empty.
        while (!edges.isEmpty()) {
            GridPoint starting = edges.keySet().stream()
                    .min((e1, e2) -> e1.x == e2.x ? Integer.compare(e1.z, e2.z) : Integer.compare(e1.x, e2.x))
                    .orElse(null);
            if (starting == null) break;
            List<GridPoint> loop = new ArrayList<>();
            GridPoint edge = starting;
            int direction = 1;
            do {
                loop.add(edge);
                Set<GridPoint> nexts = edges.get(edge);
                // A corner with no outgoing edge ends the walk early, and the partial loop is kept
                // if it is long enough.
                if (nexts == null || nexts.isEmpty()) break;
                // Where diagonal chunks touch, a corner has two outgoing edges. The scan over the
                // candidate set picks one for this walk and leaves the other for a later walk.
                Iterator<GridPoint> it = nexts.iterator();
                GridPoint next = it.next();
                while (it.hasNext() && Integer.signum(direction) == Integer.signum((next.x - edge.x) + (edge.z - next.z))) {
                    next = it.next();
                }
                removeEdge(edges, edge, next);
                direction = (next.x - edge.x) + (next.z - next.z);
                edge = next;
            } while (!edge.equals(starting));

            // Walks with fewer than three corners cannot form a polygon and are dropped.
            if (loop.size() >= 3) {
                removeCollinear(loop);
                loops.add(loop);
            }
        }
        return loops;
    }

    /**
     * If the reverse edge is present, both cancel and the reverse's corner entry is removed once
     * it is empty. Otherwise the edge is stored, and LinkedHashSet keeps the candidates in
     * insertion order.
     */
    private static void addNewEdge(Map<GridPoint, Set<GridPoint>> edges, GridPoint from, GridPoint to) {
        Set<GridPoint> reverse = edges.get(to);
        if (reverse != null && reverse.remove(from)) {
            if (reverse.isEmpty()) edges.remove(to);
            return;
        }
        edges.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
    }

    /**
     * An exhausted corner is removed from the map so that edges.isEmpty() can eventually stop the
     * tracing.
     */
    private static void removeEdge(Map<GridPoint, Set<GridPoint>> edges, GridPoint from, GridPoint to) {
        Set<GridPoint> nexts = edges.get(from);
        if (nexts == null) return;
        nexts.remove(to);
        if (nexts.isEmpty()) edges.remove(from);
    }

    /**
     * Loops of four points or fewer are returned unchanged, so a single-chunk square keeps all
     * four corners.
     */
    private static void removeCollinear(List<GridPoint> points) {
        if (points.size() <= 4) return;
        GridPoint prev = points.get(0);
        for (int i = points.size() - 1; i > 0; i--) {
            GridPoint next = points.get(i - 1);
            if (prev.x == next.x || prev.z == next.z) {
                points.remove(i);
            }
            if (i < points.size()) prev = points.get(i);
        }
    }

    /**
     * Returns the index of the first loop with the greatest area, or -1 when there are no loops;
     * then no outline is named.
     */
    private static int indexOfLargestLoop(List<List<GridPoint>> loops) {
        int best = -1;
        double bestArea = -1;
        for (int i = 0; i < loops.size(); i++) {
            double area = polygonArea(loops.get(i));
            if (area > bestArea) {
                bestArea = area;
                best = i;
            }
        }
        return best;
    }

    /**
     * Shoelace formula: cross products are summed in long to avoid int overflow, and the absolute
     * value makes winding direction irrelevant. For example, the unit square
     * (0,0),(1,0),(1,1),(0,1) sums to 2, which gives an area of 1.0.
     */
    private static double polygonArea(List<GridPoint> points) {
        if (points == null || points.size() < 3) return 0.0;
        long sum = 0L;
        for (int i = 0; i < points.size(); i++) {
            GridPoint p1 = points.get(i);
            GridPoint p2 = points.get((i + 1) % points.size());
            sum += (long) p1.x * p2.z - (long) p2.x * p1.z;
        }
        return Math.abs(sum) * 0.5;
    }

    /**
     * Scales chunk corners by 16 into block coordinates. Each step replaces every edge with its
     * quarter and three-quarter points, doubling the count; for example, the edge (0,0)->(16,0)
     * gives (4,0) and (12,0). The doubling stops before it would exceed maxVertices: a square with
     * three or more steps and a cap of 32 goes 4, 8, 16, 32.
     */
    private static List<BlockPos> smoothLoop(List<GridPoint> loop, int smoothingSteps, int maxVertices) {
        if (loop == null || loop.size() < 3) return List.of();
        List<Vec2> pts = new ArrayList<>();
        for (GridPoint p : loop) {
            pts.add(new Vec2(p.x * 16.0, p.z * 16.0));
        }
        // Iterative "corner cutting" (Chaikin-style). Keeps loop closed.
        int steps = Math.max(0, smoothingSteps);
        for (int i = 0; i < steps; i++) {
            if (pts.size() * 2 > maxVertices) break; // cap the vertex count
            List<Vec2> next = new ArrayList<>(pts.size() * 2);
            for (int idx = 0; idx < pts.size(); idx++) {
                Vec2 p0 = pts.get(idx);
                Vec2 p1 = pts.get((idx + 1) % pts.size());
                next.add(p0.lerp(p1, 0.25));
                next.add(p0.lerp(p1, 0.75));
            }
            pts = next;
        }
        List<BlockPos> out = new ArrayList<>();
        BlockPos last = null;
        for (Vec2 p : pts) {
            // Every vertex gets height 70. Rounding can make neighbouring points coincide, so
            // consecutive duplicates are dropped.
            BlockPos pos = new BlockPos((int) Math.round(p.x), 70, (int) Math.round(p.z));
            if (pos.equals(last)) continue;
            out.add(pos);
            last = pos;
        }
        // The first vertex is not repeated at the end.
        return out;
    }

    /**
     * A null label marks a cluster whose name comes from the team; GridPoint is a chunk-corner
     * position in chunk units.
     */
    private record ClaimCluster(Set<ChunkPos> claims, String label, boolean isMain) {}
    private record GridPoint(int x, int z) {}
    private record Vec2(double x, double z) {
        /**
         * With t = 0 this returns this point, with t = 1 the other point, and values in between
         * fall on the segment.
         */
        Vec2 lerp(Vec2 other, double t) {
            return new Vec2(x + (other.x - x) * t, z + (other.z - z) * t);
        }
    }

    /**
     * The vertex count is radius / 2 clamped to 16..64: radius 4 gives 16, radius 50 gives 25 and
     * radius 200 gives 64. Rounded cos and sin offsets are added to the bell's m_123341_ and
     * m_123343_ values at height 70, and consecutive duplicates are dropped. A null centre or a
     * non-positive radius gives an empty list.
     */
    private static List<BlockPos> buildCircleVertices(BlockPos center, int radius) {
        if (center == null || radius <= 0) return List.of();
        int steps = Math.max(16, Math.min(64, radius / 2));
        List<BlockPos> out = new ArrayList<>(steps);
        BlockPos last = null;
        int y = 70;
        for (int i = 0; i < steps; i++) {
            double angle = (Math.PI * 2.0 * i) / steps;
            int x = center.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
            int z = center.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
            BlockPos pos = new BlockPos(x, y, z);
            if (pos.equals(last)) continue;
            out.add(pos);
            last = pos;
        }
        return out;
    }

}
