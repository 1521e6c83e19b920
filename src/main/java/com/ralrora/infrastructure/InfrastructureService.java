/*
 * Manages trade routes, map markers and paid warps between towns and city-states, keeping all of
 * them in the per-level InfrastructureSavedData. processDaily pays each active route at most once
 * per day: gold to the owning town, an optional share to a destination town, a nation bonus, and
 * influence with a target city-state. registerRoute checks the endpoints, picks an anchor chunk on
 * each side, tests infrastructure, road links and duplicates, and only then stores a route. The
 * marker and warp methods add, find, re-scope and remove entries, and isVisibleTo decides what
 * each viewer may list or use under PUBLIC, TOWN, NATION and ALLIES visibility.
 */
package com.ralrora.infrastructure;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.citystate.InfluenceOwner;
import com.ralrora.citystate.InfluenceRecord;
import com.ralrora.claims.PlotType;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.InfrastructureMarkerView;
import com.ralrora.data.view.InfrastructureRouteView;
import com.ralrora.data.view.RegionKind;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Every member is static and the constructor is private, so no instance is ever created; all state
 * is read from and written to the level's saved data on each call.
 */
public final class InfrastructureService {
    private InfrastructureService() {}

    /**
     * Neighbour offsets for the road search: +x, -x, +z and -z only, with no diagonals, so two
     * road chunks count as linked only when they share an edge.
     */
    private static final int[][] CARDINAL_DIRS = new int[][]{
        new int[]{1, 0},
        new int[]{-1, 0},
        new int[]{0, 1},
        new int[]{0, -1}
    };
    /**
     * Pays every active route for the given day and advances the stored day marker. Config amounts
     * are clamped to zero or more, so a negative config value never withdraws from any treasury.
     */
    public static void processDaily(ServerLevel level, long day) {
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        // Calling again for the same day, or for an earlier one, does nothing, so a repeated or
        // late trigger cannot pay twice.
        if (day <= data.getLastProcessedDay()) return;

        TeamManager tm = TeamManager.get(level);
        NationManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);
        CityStateSavedData cityStates = CityStateSavedData.get(level);

        boolean dirty = false;
        for (InfrastructureRoute route : data.getRoutes()) {
            if (!route.isActive()) continue;
            // A per-route guard as well: a route already paid for this day or a later one is
            // skipped. New routes start with -1, so they are paid on the first day processed after
            // they are registered.
            if (route.getLastPaidDay() >= day) continue;

            // The base payout depends only on route type and the distance stored at registration,
            // so later moves of a town's home or regions do not change it.
            int gold = InfrastructureRewards.totalGoldFor(route.getType(), route.getDistanceChunks());
            int destShare = Math.max(0, InfrastructureConfig.ROUTE_DESTINATION_SHARE_GOLD.get());
            int nationBonus = Math.max(0, InfrastructureConfig.NATION_ROUTE_BONUS_GOLD.get());
            String ownerTownId = route.getOwnerTownId();
            Team ownerTown = tm.getTeam(ownerTownId);
            // If the owning town no longer exists it gets nothing, but the route is still marked
            // as paid below. Example: a base of 20 gold plus a CITY_STATE_ROUTE_GOLD of 5 deposits
            // 25 into the owner's treasury for a city-state route.
            if (ownerTown != null) {
                int total = gold;
                if (route.getTo().getType() == InfrastructureEndpointType.CITY_STATE) {
                    total += Math.max(0, InfrastructureConfig.CITY_STATE_ROUTE_GOLD.get());
                }
                treasury.depositTeam(ownerTown.getId(), total);
            }
            if (route.getTo().getType() == InfrastructureEndpointType.TOWN) {
                String destTownId = route.getTo().getId();
                // The destination share is paid on top of the owner's gold, not taken out of it,
                // and only when the destination id is not blank and differs from the owner's id,
                // ignoring case.
                if (destShare > 0 && destTownId != null && !destTownId.isBlank() && ownerTownId != null
                    && !ownerTownId.equalsIgnoreCase(destTownId)) {
                    treasury.depositTeam(destTownId, destShare);
                }
                // The nation bonus goes to the nation treasury, not to either town. Both towns
                // must still exist and carry the same nation id, compared ignoring case.
                if (nationBonus > 0 && ownerTown != null) {
                    Team destTown = tm.getTeam(destTownId);
                    String nationId = ownerTown.getNationId();
                    if (destTown != null && nationId != null && nationId.equalsIgnoreCase(destTown.getNationId())) {
                        treasury.depositNation(nationId, nationBonus);
                    }
                }
            }

            if (route.getTo().getType() == InfrastructureEndpointType.CITY_STATE) {
                CityState state = InfrastructureUtil.findCityStateByKey(level, route.getTo().getId());
                if (state != null) {
                    // Influence is credited to the owner's nation when it has one; otherwise it
                    // goes to the player who registered the route. With neither, no influence is
                    // given.
                    InfluenceOwner owner = resolveInfluenceOwner(ownerTown, route.getRegisteredBy());
                    if (owner != null) {
                        InfluenceRecord record = state.getOrCreateRecord(owner);
                        int influence = Math.max(0, InfrastructureConfig.CITY_STATE_ROUTE_INFLUENCE.get());
                        record.addInfluence(influence);
                        // The interaction is stamped with the processing day, next to the added
                        // influence, on the same record.
                        record.recordInteraction(day);
                        // m_77762_ is called on the city-state data only when one of its records
                        // changed, the same call made on the infrastructure data at the end.
                        cityStates.m_77762_();
                    }
                }
            }

            // Set even when the owner town or city-state was missing, so a route with a vanished
            // endpoint is not retried for the same day.
            route.setLastPaidDay(day);
            dirty = true;
        }

        // The processed day advances even when no route paid; m_77762_ runs only when at least one
        // route's paid day changed.
        data.setLastProcessedDay(day);
        if (dirty) data.m_77762_();
    }

    /**
     * Validates the request and stores a new active route, returning a RouteResult with either the
     * route or a message for the player. For town targets the id goes through cleanTownId first;
     * fromRegion names the owner anchor to use and is ignored for roads, which always use home
     * chunks.
     */
    public static RouteResult registerRoute(ServerLevel level, Team ownerTown, InfrastructureRouteType type,
                                            InfrastructureEndpointType endpointType, String targetId,
                                            InfrastructureVisibility visibility, String fromRegion,
                                            UUID registeredBy) {
        // Only these four arguments are checked up front; visibility and registeredBy are stored
        // as given.
        if (level == null || ownerTown == null || type == null || endpointType == null) {
            return RouteResult.fail("Missing route data.");
        }

        InfrastructureSavedData data = InfrastructureSavedData.get(level);

        InfrastructureEndpoint toEndpoint;
        InfrastructureUtil.Anchor targetAnchor = null;
        Team targetTown = null;
        if (endpointType == InfrastructureEndpointType.TOWN) {
            TeamManager tm = TeamManager.get(level);
            targetTown = tm.getTeam(InfrastructureUtil.cleanTownId(targetId));
            if (targetTown == null) {
                return RouteResult.fail("Unknown town id: " + targetId);
            }
            // A town cannot register a route to itself; ids are compared ignoring case.
            if (targetTown.getId().equalsIgnoreCase(ownerTown.getId())) {
                return RouteResult.fail("Target town must be different.");
            }
            toEndpoint = new InfrastructureEndpoint(InfrastructureEndpointType.TOWN, targetTown.getId());
        } else {
            // A target containing "|" is looked up as a stored city-state key, anything else by
            // name. Either way the endpoint stores the key from cityStateKey, and processDaily and
            // labelCityState later resolve it only through findCityStateByKey.
            CityState state = targetId.contains("|")
                ? InfrastructureUtil.findCityStateByKey(level, targetId)
                : InfrastructureUtil.findCityStateByName(level, targetId);
            if (state == null) {
                return RouteResult.fail("Unknown City-State id: " + targetId);
            }
            // The anchor may be null here; the road branch and pickTownToCityState each check it
            // and fail with their own message.
            targetAnchor = InfrastructureUtil.findCityStateAnchor(state);
            toEndpoint = new InfrastructureEndpoint(InfrastructureEndpointType.CITY_STATE, InfrastructureUtil.cityStateKey(state));
        }

        @Nullable AnchorPair anchors = null;
        if (endpointType == InfrastructureEndpointType.TOWN && targetTown == null) {
            return RouteResult.fail("Target town not found.");
        }
        // Roads use home chunks and return early, so the region choice and the infrastructure
        // checks below never run for ROAD; the connected-road check is made inside the branch. The
        // ROAD check in the shared path cannot be reached.
        if (type == InfrastructureRouteType.ROAD) {
            // Road routes always run between the home chunks of both endpoints.
            InfrastructureUtil.Anchor ownerAnchor = homeAnchor(ownerTown);
            // Both road endpoints must have a home; a town target uses its home chunk, while a
            // city-state target uses the anchor found above.
            if (ownerAnchor == null) {
                return RouteResult.fail("Set your town home with /town sethome to register road routes.");
            }
            InfrastructureUtil.Anchor roadTargetAnchor;
            if (endpointType == InfrastructureEndpointType.TOWN) {
                roadTargetAnchor = homeAnchor(targetTown);
                if (roadTargetAnchor == null) {
                    return RouteResult.fail("Target town needs a home set to register a road route.");
                }
            } else {
                roadTargetAnchor = targetAnchor;
                if (roadTargetAnchor == null) {
                    return RouteResult.fail("Target city-state anchor not found.");
                }
            }
            // sameDimension compares ignoring case and fails when either dimension is null, so a
            // missing dimension is reported as a dimension mismatch.
            if (!sameDimension(ownerAnchor, roadTargetAnchor)) {
                return RouteResult.fail("Endpoints must be in the same dimension.");
            }
            // The search may return false both when no road joins the anchors and when it gives up
            // after visiting too many chunks; either case gives the same message.
            if (InfrastructureConfig.ROAD_ROUTE_REQUIRE_CONNECTED.get()
                && !hasRoadConnection(data, ownerAnchor, roadTargetAnchor)) {
                return RouteResult.fail("A continuous road is required between the two anchors.");
            }
            // A duplicate is any route with the same type, the same owner town and the same target
            // type and id, ignoring case. Anchors are not compared, so a town gets one route of
            // each type per target, whatever region it starts from.
            for (InfrastructureRoute existing : data.getRoutes()) {
                if (existing.getType() != type) continue;
                if (!existing.getOwnerTownId().equalsIgnoreCase(ownerTown.getId())) continue;
                if (existing.getTo().getType() != toEndpoint.getType()) continue;
                if (existing.getTo().getId().equalsIgnoreCase(toEndpoint.getId())) {
                    return RouteResult.fail("A matching route already exists.");
                }
            }
            // The distance is fixed here and stored with the route; processDaily and the route
            // views derive all gold from this stored value.
            int distance = InfrastructureUtil.chunkDistance(ownerAnchor, roadTargetAnchor);
            InfrastructureEndpoint fromEndpoint = new InfrastructureEndpoint(InfrastructureEndpointType.TOWN, ownerTown.getId());
            // Created active with a last paid day of -1 and with the chosen anchor chunks stored,
            // so the view shows where the route was measured even if the anchors move later.
            InfrastructureRoute route = new InfrastructureRoute(UUID.randomUUID().toString(), type,
                fromEndpoint, toEndpoint, ownerTown.getId(), registeredBy, distance,
                ownerAnchor.dimension(), ownerAnchor.chunk().f_45578_, ownerAnchor.chunk().f_45579_,
                roadTargetAnchor.chunk().f_45578_, roadTargetAnchor.chunk().f_45579_,
                true, -1L, visibility);
            data.addRoute(route);
            return RouteResult.ok(route);
        } else if (endpointType == InfrastructureEndpointType.TOWN) {
            // Air, sea and any other type choose anchors among the towns' capital, outpost, city
            // and home chunks.
            anchors = pickTownPair(level, data, ownerTown, targetTown, type, fromRegion);
        } else {
            anchors = pickTownToCityState(level, data, ownerTown, type, fromRegion, targetAnchor);
        }

        // A null pair or side means no usable anchor: no candidates at all, an unknown fromRegion,
        // or a city-state without an anchor. When a region was named, the message blames that
        // name.
        InfrastructureUtil.Anchor ownerAnchor = anchors == null ? null : anchors.owner();
        if (anchors == null || ownerAnchor == null || anchors.target() == null) {
            if (fromRegion != null && !fromRegion.isBlank()) {
                return RouteResult.fail("Unknown town region: " + fromRegion);
            }
            return RouteResult.fail("Your town needs a capital, home, or outpost/city anchor to register routes.");
        }
        // Dimension is checked before infrastructure, so a pair taken from the first candidates of
        // each side without any dimension match fails here and not on the infrastructure checks.
        if (ownerAnchor.dimension() == null || anchors.target().dimension() == null) {
            return RouteResult.fail("Route anchors are missing a dimension.");
        }
        if (!ownerAnchor.dimension().equalsIgnoreCase(anchors.target().dimension())) {
            return RouteResult.fail("Endpoints must be in the same dimension.");
        }
        // These flags come from the pickers and tell whether any same-dimension candidate on that
        // side qualified, which may be true even when the returned pair itself was not chosen for
        // it.
        if (!anchors.ownerMeets()) {
            return RouteResult.fail("Your town needs matching infrastructure for a " + type.label() + " route.");
        }
        if (!anchors.targetMeets()) {
            return RouteResult.fail("Target needs matching infrastructure for a " + type.label() + " route.");
        }
        if (type == InfrastructureRouteType.ROAD && InfrastructureConfig.ROAD_ROUTE_REQUIRE_CONNECTED.get()) {
            if (!hasRoadConnection(data, ownerAnchor, anchors.target())) {
                return RouteResult.fail("A continuous road is required between the two anchors.");
            }
        }

        // The same duplicate rule as in the road branch, applied after all anchor checks have
        // passed.
        for (InfrastructureRoute existing : data.getRoutes()) {
            if (existing.getType() != type) continue;
            if (!existing.getOwnerTownId().equalsIgnoreCase(ownerTown.getId())) continue;
            if (existing.getTo().getType() != toEndpoint.getType()) continue;
            if (existing.getTo().getId().equalsIgnoreCase(toEndpoint.getId())) {
                return RouteResult.fail("A matching route already exists.");
            }
        }

        InfrastructureUtil.Anchor targetAnchor2 = anchors.target();
        // For air and sea the distance is between the chosen anchors, normally the nearest
        // qualifying pair that pickTownPair or pickTownToCityState found.
        int distance = InfrastructureUtil.chunkDistance(ownerAnchor, targetAnchor2);
        InfrastructureEndpoint fromEndpoint = new InfrastructureEndpoint(InfrastructureEndpointType.TOWN, ownerTown.getId());
        InfrastructureRoute route = new InfrastructureRoute(UUID.randomUUID().toString(), type,
            fromEndpoint, toEndpoint, ownerTown.getId(), registeredBy, distance,
            ownerAnchor.dimension(), ownerAnchor.chunk().f_45578_, ownerAnchor.chunk().f_45579_,
            targetAnchor2.chunk().f_45578_, targetAnchor2.chunk().f_45579_,
            true, -1L, visibility);
        data.addRoute(route);
        return RouteResult.ok(route);
    }

    /**
     * Returns false for a blank id, an unknown route, or a requester from another town when not an
     * admin; otherwise it returns whatever removeRoute on the saved data reports.
     */
    public static boolean removeRoute(ServerLevel level, String routeId, Team requester, boolean admin) {
        if (level == null || routeId == null || routeId.isBlank()) return false;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureRoute route = data.getRoute(routeId);
        if (route == null) return false;
        if (!admin && requester != null) {
            if (!route.getOwnerTownId().equalsIgnoreCase(requester.getId())) return false;
        }
        return data.removeRoute(routeId);
    }

    /**
     * Changes the route in place and calls m_77762_ so the change is stored; the same owner rule
     * as removeRoute applies.
     */
    public static boolean setRouteVisibility(ServerLevel level, String routeId, Team requester,
            InfrastructureVisibility visibility, boolean admin) {
        if (level == null || routeId == null || routeId.isBlank() || visibility == null) return false;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureRoute route = data.getRoute(routeId);
        if (route == null) return false;
        if (!admin && requester != null) {
            if (!route.getOwnerTownId().equalsIgnoreCase(requester.getId())) return false;
        }
        route.setVisibility(visibility);
        data.m_77762_();
        return true;
    }

    /**
     * Marker names are unique per town, compared trimmed and ignoring case; a clash returns null.
     * The name is stored trimmed, while the dimension and coordinates are stored as given, without
     * defaults.
     */
    @Nullable
    public static InfrastructureMarker addMarker(ServerLevel level, Team ownerTown, InfrastructureMarkerType type,
            String name, InfrastructureVisibility visibility, int x, int y, int z, String dimension, UUID placedBy) {
        if (level == null || ownerTown == null || type == null || name == null || name.isBlank()) return null;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        if (hasMarkerName(data, ownerTown.getId(), name)) return null;
        InfrastructureMarker marker = new InfrastructureMarker(UUID.randomUUID().toString(), type, name.trim(),
            ownerTown.getId(), dimension, x, y, z, visibility, placedBy);
        data.addMarker(marker);
        return marker;
    }

    /**
     * Returns the existing ROAD marker at this exact block and dimension if there is one, whatever
     * town owns it, and otherwise creates a public one for ownerTown. A blank dimension defaults
     * to minecraft:overworld.
     */
    @Nullable
    public static InfrastructureMarker upsertRoadMarkerForBlock(ServerLevel level, Team ownerTown, BlockPos pos,
            String dimension, UUID placedBy) {
        if (level == null || ownerTown == null || pos == null) return null;
        String dim = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (marker.getType() != InfrastructureMarkerType.ROAD) continue;
            if (!dim.equals(marker.getDimension())) continue;
            if (marker.getX() == pos.m_123341_() && marker.getY() == pos.m_123342_() && marker.getZ() == pos.m_123343_()) {
                return marker;
            }
        }
        // Example: a block at x 10, y 64, z -5 gives "road-node-10-64--5"; if that town already
        // uses the name, the loop tries "road-node-10-64--5-1", then "-2", and so on.
        String baseName = "road-node-" + pos.m_123341_() + "-" + pos.m_123342_() + "-" + pos.m_123343_();
        String name = baseName;
        int index = 1;
        // Append a numeric suffix until the name is unique within the town.
        while (hasMarkerName(data, ownerTown.getId(), name)) {
            name = baseName + "-" + index;
            index++;
        }
        InfrastructureMarker marker = new InfrastructureMarker(UUID.randomUUID().toString(), InfrastructureMarkerType.ROAD,
            name, ownerTown.getId(), dim, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
            InfrastructureVisibility.PUBLIC, placedBy);
        data.addMarker(marker);
        return marker;
    }

    /**
     * Removes every ROAD marker at this block and dimension, of any owner, and returns true if at
     * least one was removed.
     */
    public static boolean removeRoadMarkerForBlock(ServerLevel level, BlockPos pos, String dimension) {
        if (level == null || pos == null) return false;
        String dim = dimension == null || dimension.isBlank() ? "minecraft:overworld" : dimension;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        // Ids are gathered first and removed in a second loop, so the marker collection is not
        // changed while it is being iterated.
        List<String> toRemove = new ArrayList<>();
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (marker.getType() != InfrastructureMarkerType.ROAD) continue;
            if (!dim.equals(marker.getDimension())) continue;
            if (marker.getX() == pos.m_123341_() && marker.getY() == pos.m_123342_() && marker.getZ() == pos.m_123343_()) {
                toRemove.add(marker.getId());
            }
        }
        boolean removed = false;
        for (String id : toRemove) {
            removed |= data.removeMarker(id);
        }
        return removed;
    }

    /**
     * The lookup is scoped to the requester's own town even for admins; only setMarkerVisibility
     * searches across towns for admins.
     */
    public static boolean removeMarker(ServerLevel level, Team requester, String nameOrId, boolean admin) {
        if (level == null || requester == null || nameOrId == null || nameOrId.isBlank()) return false;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureMarker marker = findMarker(data, requester.getId(), nameOrId);
        if (marker == null) return false;
        if (!admin && !marker.getOwnerTownId().equalsIgnoreCase(requester.getId())) return false;
        return data.removeMarker(marker.getId());
    }

    /**
     * Non-admins need a town; admins look up markers across all towns through findMarkerAny, which
     * rejects a name shared by several towns.
     */
    public static boolean setMarkerVisibility(ServerLevel level, Team requester, String nameOrId,
            InfrastructureVisibility visibility, boolean admin) {
        if (level == null || nameOrId == null || nameOrId.isBlank() || visibility == null) return false;
        if (!admin && requester == null) return false;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureMarker marker = admin ? findMarkerAny(data, nameOrId) : findMarker(data, requester.getId(), nameOrId);
        if (marker == null) return false;
        if (!admin && requester != null) {
            if (!marker.getOwnerTownId().equalsIgnoreCase(requester.getId())) return false;
        }
        marker.setVisibility(visibility);
        data.m_77762_();
        return true;
    }

    /**
     * The needle is trimmed and lowercased, and a marker matches by id or by trimmed name,
     * ignoring case. The first match in stored order wins, so an id that equals another marker's
     * name resolves to whichever comes first.
     */
    @Nullable
    public static InfrastructureMarker findMarker(InfrastructureSavedData data, String ownerTownId, String nameOrId) {
        if (data == null || ownerTownId == null || nameOrId == null) return null;
        String needle = nameOrId.trim().toLowerCase();
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (!ownerTownId.equalsIgnoreCase(marker.getOwnerTownId())) continue;
            if (marker.getId().equalsIgnoreCase(needle)) return marker;
            if (marker.getName().trim().toLowerCase().equals(needle)) return marker;
        }
        return null;
    }

    // Matches by id first; a name match only counts when it is unambiguous across all towns.
    @Nullable
    private static InfrastructureMarker findMarkerAny(InfrastructureSavedData data, String nameOrId) {
        // When two markers share the name, null is returned and the caller must use an id.
        if (data == null || nameOrId == null) return null;
        String needle = nameOrId.trim().toLowerCase();
        InfrastructureMarker byName = null;
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (marker.getId().equalsIgnoreCase(needle)) return marker;
            if (marker.getName().trim().toLowerCase().equals(needle)) {
                if (byName != null) return null;
                byName = marker;
            }
        }
        return byName;
    }

    /**
     * The same trimmed, case-insensitive comparison as findMarker, so names differing only in case
     * or surrounding spaces count as taken.
     */
    private static boolean hasMarkerName(InfrastructureSavedData data, String ownerTownId, String name) {
        if (data == null || ownerTownId == null || name == null) return false;
        String needle = name.trim().toLowerCase();
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (!ownerTownId.equalsIgnoreCase(marker.getOwnerTownId())) continue;
            if (marker.getName().trim().toLowerCase().equals(needle)) return true;
        }
        return false;
    }

    /**
     * Builds one view per route the player may see, with payouts projected by the same formulas
     * processDaily uses. A null player, or one without a town, sees only PUBLIC routes and those
     * with no visibility set.
     */
    public static List<InfrastructureRouteView> buildRouteViews(ServerLevel level, ServerPlayer player) {
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        TeamManager tm = TeamManager.get(level);

        Team viewerTown = player == null ? null : tm.getTeamOf(player.m_20148_());
        String viewerNation = viewerTown == null ? null : viewerTown.getNationId();

        List<InfrastructureRouteView> list = new ArrayList<>();
        for (InfrastructureRoute route : data.getRoutes()) {
            Team ownerTown = tm.getTeam(route.getOwnerTownId());
            String ownerNation = ownerTown == null ? null : ownerTown.getNationId();
            if (!isVisibleTo(level, viewerTown, viewerNation, ownerTown, ownerNation, route.getVisibility())) continue;
            String fromName = labelTown(ownerTown);
            String toName = route.getTo().getType() == InfrastructureEndpointType.TOWN
                ? labelTown(tm.getTeam(route.getTo().getId()))
                : labelCityState(level, route.getTo().getId());
            // ownerGold adds the city-state bonus to the base gold. destShare is shown for every
            // town target, while processDaily also skips it when the destination equals the owner,
            // which registerRoute never allows.
            int baseGold = InfrastructureRewards.totalGoldFor(route.getType(), route.getDistanceChunks());
            int destShare = route.getTo().getType() == InfrastructureEndpointType.TOWN
                ? Math.max(0, InfrastructureConfig.ROUTE_DESTINATION_SHARE_GOLD.get())
                : 0;
            int nationBonus = 0;
            if (route.getTo().getType() == InfrastructureEndpointType.TOWN && ownerTown != null) {
                Team destTown = tm.getTeam(route.getTo().getId());
                if (destTown != null && ownerTown.getNationId() != null
                    && ownerTown.getNationId().equalsIgnoreCase(destTown.getNationId())) {
                    nationBonus = Math.max(0, InfrastructureConfig.NATION_ROUTE_BONUS_GOLD.get());
                }
            }
            int cityStateInfluence = route.getTo().getType() == InfrastructureEndpointType.CITY_STATE
                ? Math.max(0, InfrastructureConfig.CITY_STATE_ROUTE_INFLUENCE.get())
                : 0;
            int ownerGold = baseGold + (route.getTo().getType() == InfrastructureEndpointType.CITY_STATE
                ? Math.max(0, InfrastructureConfig.CITY_STATE_ROUTE_GOLD.get())
                : 0);

            // Current anchors are looked up for every route but are used only when the route has
            // no stored anchor data.
            InfrastructureUtil.Anchor fromAnchor = InfrastructureUtil.findTownAnchor(ownerTown);
            InfrastructureUtil.Anchor toAnchor = route.getTo().getType() == InfrastructureEndpointType.TOWN
                ? InfrastructureUtil.findTownAnchor(tm.getTeam(route.getTo().getId()))
                : InfrastructureUtil.findCityStateAnchor(
                InfrastructureUtil.findCityStateByKey(level, route.getTo().getId()));
            // Stored anchor data wins; otherwise fall back to the current town/city-state anchors.
            String dimension = route.hasAnchorData() ? route.getDimension()
                : (fromAnchor == null ? "minecraft:overworld" : fromAnchor.dimension());
            // With no stored data and no owner anchor the start is chunk 0,0; a missing target
            // anchor copies the start, so the view shows a zero-length route instead of failing.
            int fromX = route.hasAnchorData() ? route.getFromChunkX() : (fromAnchor == null ? 0 : fromAnchor.chunk().f_45578_);
            int fromZ = route.hasAnchorData() ? route.getFromChunkZ() : (fromAnchor == null ? 0 : fromAnchor.chunk().f_45579_);
            int toX = route.hasAnchorData() ? route.getToChunkX() : (toAnchor == null ? fromX : toAnchor.chunk().f_45578_);
            int toZ = route.hasAnchorData() ? route.getToChunkZ() : (toAnchor == null ? fromZ : toAnchor.chunk().f_45579_);

            list.add(new InfrastructureRouteView(
                route.getId(),
                route.getType().label(),
                fromName,
                toName,
                route.getTo().getType() == InfrastructureEndpointType.CITY_STATE,
                route.isActive(),
                dimension,
                fromX,
                fromZ,
                toX,
                toZ,
                route.getDistanceChunks(),
                ownerGold,
                destShare,
                nationBonus,
                cityStateInfluence
            ));
        }

        // Sorted only by type label, ignoring case; List.sort is stable, so routes of the same
        // type keep their stored order.
        list.sort((a, b) -> a.type().compareToIgnoreCase(b.type()));
        return list;
    }

    /**
     * Filters markers by the same visibility rules as routes and keeps stored order, with no
     * sorting.
     */
    public static List<InfrastructureMarkerView> buildMarkerViews(ServerLevel level, ServerPlayer player) {
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        TeamManager tm = TeamManager.get(level);
        Team viewerTown = player == null ? null : tm.getTeamOf(player.m_20148_());
        String viewerNation = viewerTown == null ? null : viewerTown.getNationId();
        List<InfrastructureMarkerView> out = new ArrayList<>();
        for (InfrastructureMarker marker : data.getMarkers()) {
            Team ownerTown = tm.getTeam(marker.getOwnerTownId());
            String ownerNation = ownerTown == null ? null : ownerTown.getNationId();
            if (!isVisibleTo(level, viewerTown, viewerNation, ownerTown, ownerNation, marker.getVisibility())) continue;
            out.add(new InfrastructureMarkerView(marker.getId(), marker.getName(), marker.getType().label(),
                marker.getDimension(), marker.getX(), marker.getY(), marker.getZ()));
        }
        return out;
    }

    /**
     * Returns ROAD markers inside an inclusive cube around center, with a radius of at least 1
     * block. Example: center 100, 64, 100 with radius 8 accepts x and z from 92 to 108 and y from
     * 56 to 72.
     */
    public static List<InfrastructureMarker> getRoadMarkersNear(ServerLevel level, String dimension,
            BlockPos center, int radiusBlocks) {
        if (level == null || center == null) return List.of();
        // With no dimension given the id is taken from the level passed in, unlike the road-marker
        // methods above, which fall back to minecraft:overworld.
        String dim = dimension == null || dimension.isBlank()
            ? level.m_46472_().m_135782_().toString()
            : dimension;
        int radius = Math.max(1, radiusBlocks);
        int minX = center.m_123341_() - radius;
        int maxX = center.m_123341_() + radius;
        int minY = center.m_123342_() - radius;
        int maxY = center.m_123342_() + radius;
        int minZ = center.m_123343_() - radius;
        int maxZ = center.m_123343_() + radius;
        List<InfrastructureMarker> out = new ArrayList<>();
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        for (InfrastructureMarker marker : data.getMarkers()) {
            if (marker.getType() != InfrastructureMarkerType.ROAD) continue;
            if (!dim.equals(marker.getDimension())) continue;
            if (marker.getX() < minX || marker.getX() > maxX) continue;
            if (marker.getY() < minY || marker.getY() > maxY) continue;
            if (marker.getZ() < minZ || marker.getZ() > maxZ) continue;
            out.add(marker);
        }
        return out;
    }

    /**
     * Creates or replaces a warp keyed by owner town and normalized name, returning null for
     * missing input or a name that normalizes to nothing. Price, dimension and visibility are
     * stored unchecked; teleportToWarp clamps the price and validates the dimension.
     */
    public static InfrastructureWarp upsertWarp(ServerLevel level, Team ownerTown, String name, BlockPos pos,
            String dimension, int price, InfrastructureVisibility visibility, UUID createdBy) {
        if (level == null || ownerTown == null || name == null || name.isBlank() || pos == null) return null;
        String cleaned = normalizeWarpName(name);
        if (cleaned.isBlank()) return null;

        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureWarp existing = findWarpByTownAndName(data, ownerTown.getId(), cleaned);
        // A replacement keeps the existing id and, when createdBy is null, the original creator;
        // position, price and visibility are all overwritten.
        if (existing != null) {
            InfrastructureWarp updated = new InfrastructureWarp(
                existing.getId(),
                ownerTown.getId(),
                cleaned,
                dimension,
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                price,
                visibility,
                createdBy == null ? existing.getCreatedBy() : createdBy
            );
            data.addWarp(updated);
            return updated;
        }

        InfrastructureWarp warp = new InfrastructureWarp(
            UUID.randomUUID().toString(),
            ownerTown.getId(),
            cleaned,
            dimension,
            pos.m_123341_(),
            pos.m_123342_(),
            pos.m_123343_(),
            price,
            visibility,
            createdBy
        );
        data.addWarp(warp);
        return warp;
    }

    /**
     * Admins search every town with findWarpAny; others search only their own town with
     * findWarpByToken, which returns null when ownerTown is null.
     */
    public static boolean removeWarp(ServerLevel level, Team ownerTown, String nameOrToken, boolean admin) {
        if (level == null || nameOrToken == null || nameOrToken.isBlank()) return false;
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        InfrastructureWarp warp = admin ? findWarpAny(data, nameOrToken) : findWarpByToken(data, ownerTown, nameOrToken);
        if (warp == null) return false;
        if (!admin && ownerTown != null && !warp.getOwnerTownId().equalsIgnoreCase(ownerTown.getId())) return false;
        return data.removeWarp(warp.getId());
    }

    /**
     * A viewer without a town sees only PUBLIC warps and those with no visibility set. The result
     * is sorted by owner town id, then by warp name, both ignoring case.
     */
    public static List<InfrastructureWarp> listVisibleWarps(ServerLevel level, ServerPlayer viewer) {
        if (level == null || viewer == null) return List.of();
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        TeamManager tm = TeamManager.get(level);
        Team viewerTown = tm.getTeamOf(viewer.m_20148_());
        String viewerNation = viewerTown == null ? null : viewerTown.getNationId();
        List<InfrastructureWarp> out = new ArrayList<>();
        for (InfrastructureWarp warp : data.getWarps()) {
            Team ownerTown = tm.getTeam(warp.getOwnerTownId());
            String ownerNation = ownerTown == null ? null : ownerTown.getNationId();
            if (!isVisibleTo(level, viewerTown, viewerNation, ownerTown, ownerNation, warp.getVisibility())) continue;
            out.add(warp);
        }
        out.sort((a, b) -> {
            int townCmp = a.getOwnerTownId().compareToIgnoreCase(b.getOwnerTownId());
            if (townCmp != 0) return townCmp;
            return a.getName().compareToIgnoreCase(b.getName());
        });
        return out;
    }

    /**
     * Resolves a visible warp, charges non-members and moves the player, returning a message for
     * both success and failure. Every check that can fail runs before any money moves, so a
     * missing owner town or an unavailable dimension never takes payment.
     */
    public static String teleportToWarp(ServerPlayer player, String nameOrToken) {
        if (player == null || nameOrToken == null || nameOrToken.isBlank()) {
            return "Invalid warp target.";
        }
        ServerLevel level = player.m_284548_();
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        TeamManager tm = TeamManager.get(level);
        Team viewerTown = tm.getTeamOf(player.m_20148_());
        String viewerNation = viewerTown == null ? null : viewerTown.getNationId();

        // Only warps the player may see are considered, and a name shared by several visible warps
        // resolves to null, giving the same "not found" message.
        InfrastructureWarp warp = resolveVisibleWarp(level, data, tm, viewerTown, viewerNation, nameOrToken);
        if (warp == null) {
            return "Warp not found or not visible.";
        }

        Team ownerTown = tm.getTeam(warp.getOwnerTownId());
        if (ownerTown == null) {
            return "Warp owner town no longer exists.";
        }

        // A negative stored price is treated as free.
        int price = Math.max(0, warp.getPrice());
        boolean ownTownWarp = viewerTown != null && viewerTown.getId().equalsIgnoreCase(ownerTown.getId());
        // The warp's dimension string is parsed only here; a null result ends the call before any
        // charge.
        ResourceLocation dimId = ResourceLocation.m_135820_(warp.getDimension());
        if (dimId == null) {
            return "Warp has invalid dimension.";
        }
        ResourceKey<Level> dimKey = ResourceKey.m_135785_(Registries.f_256858_, dimId);
        ServerLevel targetLevel = level.m_7654_().m_129880_(dimKey);
        if (targetLevel == null) {
            return "Warp destination dimension is unavailable.";
        }

        // Members of the owning town warp for free; everyone else pays the town's treasury.
        if (!ownTownWarp && price > 0) {
            // Example: for a price of 50 the player's bank must cover 50; on success the same 50
            // is deposited into the owning town's treasury, and on failure neither the balance nor
            // the position changes.
            boolean paid = CurrencyServices.get().withdrawBank(player.m_20148_(), price);
            if (!paid) {
                return "You need " + price + " bank balance to use this warp.";
            }
            TreasuryManager treasury = TreasuryManager.get(level);
            treasury.depositTeam(ownerTown.getId(), price);
        }
        // The position is offset by 0.5 on x and z to land in the middle of the block and by 0.1
        // on y to sit just above its floor.
        player.m_8999_(targetLevel, warp.getX() + 0.5, warp.getY() + 0.1, warp.getZ() + 0.5,
            player.m_146908_(), player.m_146909_());

        // Own-town members get a message without a price; everyone else sees the amount, which
        // reads 0 when the warp is free.
        if (ownTownWarp) {
            return "Teleported to " + ownerTown.getDisplayName() + ":" + warp.getName() + ".";
        }
        return "Teleported to " + ownerTown.getDisplayName() + ":" + warp.getName() + " for " + price + "g.";
    }

    /**
     * AIR needs an AIRPORT plot anywhere in the town or enough airport blocks near the anchor, and
     * SEA likewise with SEAPORT. ROAD needs road blocks near the anchor, and every other type
     * passes.
     */
    private static boolean meetsEndpointRequirements(ServerLevel level, InfrastructureSavedData data,
            Team town, InfrastructureUtil.Anchor anchor, InfrastructureRouteType type, boolean isOwner) {
        if (type == InfrastructureRouteType.AIR) {
            return InfrastructureUtil.hasPlotType(level, town.getId(), PlotType.AIRPORT)
                || hasBlocksAnchor(data, anchor, InfrastructureBlockType.AIRPORT);
        }
        if (type == InfrastructureRouteType.SEA) {
            return InfrastructureUtil.hasPlotType(level, town.getId(), PlotType.SEAPORT)
                || hasBlocksAnchor(data, anchor, InfrastructureBlockType.SEAPORT);
        }
        if (type == InfrastructureRouteType.ROAD) {
            return hasBlocksAnchor(data, anchor, InfrastructureBlockType.ROAD);
        }
        return true;
    }

    /**
     * ROAD is tested first for any target type. For a city-state target only ROAD has a
     * requirement, so air and sea routes to a city-state always meet it, while a town target that
     * no longer exists fails.
     */
    private static boolean meetsTargetRequirements(ServerLevel level, InfrastructureSavedData data,
            InfrastructureUtil.Anchor anchor, InfrastructureRouteType type,
            InfrastructureEndpointType endpointType, String endpointId) {
        if (type == InfrastructureRouteType.ROAD) {
            return hasBlocksAnchor(data, anchor, InfrastructureBlockType.ROAD);
        }
        if (endpointType == InfrastructureEndpointType.TOWN) {
            TeamManager tm = TeamManager.get(level);
            Team target = tm.getTeam(endpointId);
            if (target == null) return false;
            if (type == InfrastructureRouteType.AIR) {
                return InfrastructureUtil.hasPlotType(level, target.getId(), PlotType.AIRPORT)
                    || hasBlocksAnchor(data, anchor, InfrastructureBlockType.AIRPORT);
            }
            if (type == InfrastructureRouteType.SEA) {
                return InfrastructureUtil.hasPlotType(level, target.getId(), PlotType.SEAPORT)
                    || hasBlocksAnchor(data, anchor, InfrastructureBlockType.SEAPORT);
            }
        }
        return true;
    }

    // Prefers the closest same-dimension pair where both sides qualify, then the closest same-dimension pair,
    // then the first candidates of each town.
    @Nullable
    private static AnchorPair pickTownPair(ServerLevel level, InfrastructureSavedData data, Team ownerTown,
            Team targetTown, InfrastructureRouteType type, @Nullable String fromRegion) {
        List<AnchorCandidate> ownerCandidates = collectTownAnchors(ownerTown);
        if (ownerCandidates.isEmpty()) return null;
        // A named region narrows the owner side to that one candidate; an unknown name returns
        // null, which registerRoute reports as an unknown town region.
        if (fromRegion != null && !fromRegion.isBlank()) {
            AnchorCandidate match = matchCandidate(ownerCandidates, fromRegion);
            if (match == null) return null;
            ownerCandidates = List.of(match);
        }

        List<AnchorCandidate> targetCandidates = collectTownAnchors(targetTown);
        if (targetCandidates.isEmpty()) return null;

        AnchorCandidate fallbackOwner = ownerCandidates.get(0);
        AnchorCandidate fallbackTarget = targetCandidates.get(0);
        boolean ownerOk = false;
        boolean targetOk = false;
        boolean anyDimMatch = false;
        AnchorCandidate bestOwner = null;
        AnchorCandidate bestTarget = null;
        int bestDistance = Integer.MAX_VALUE;

        // ownerOk and targetOk record whether each side qualified in any same-dimension pair, even
        // separately. Example: owner anchors A, which qualifies, and B, which does not, with
        // target anchors C and D, neither qualifying, give ownerOk true and targetOk false, and
        // the request fails with the message about the target.
        for (AnchorCandidate owner : ownerCandidates) {
            boolean ownerMeets = meetsEndpointRequirements(level, data, ownerTown, owner.anchor(), type, true);
            for (AnchorCandidate target : targetCandidates) {
                if (!sameDimension(owner.anchor(), target.anchor())) continue;
                anyDimMatch = true;
                boolean targetMeets = meetsTargetRequirements(level, data, target.anchor(), type,
                    InfrastructureEndpointType.TOWN, targetTown.getId());
                if (ownerMeets) ownerOk = true;
                if (targetMeets) targetOk = true;
                if (ownerMeets && targetMeets) {
                    int distance = InfrastructureUtil.chunkDistance(owner.anchor(), target.anchor());
                    // A strict less-than keeps the first pair found when distances tie, so the
                    // order of collectTownAnchors decides ties.
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        bestOwner = owner;
                        bestTarget = target;
                    }
                }
            }
        }

        if (bestOwner != null && bestTarget != null) {
            return new AnchorPair(bestOwner.anchor(), bestTarget.anchor(), true, true);
        }

        if (anyDimMatch) {
            AnchorCandidate nearestOwner = null;
            AnchorCandidate nearestTarget = null;
            int nearestDistance = Integer.MAX_VALUE;
            for (AnchorCandidate owner : ownerCandidates) {
                for (AnchorCandidate target : targetCandidates) {
                    if (!sameDimension(owner.anchor(), target.anchor())) continue;
                    int distance = InfrastructureUtil.chunkDistance(owner.anchor(), target.anchor());
                    if (distance < nearestDistance) {
                        nearestDistance = distance;
                        nearestOwner = owner;
                        nearestTarget = target;
                    }
                }
            }
            if (nearestOwner != null && nearestTarget != null) {
                return new AnchorPair(nearestOwner.anchor(), nearestTarget.anchor(), ownerOk, targetOk);
            }
        }

        // Reached only when no pair shares a dimension; the flags are then false and registerRoute
        // fails on the dimension check before looking at them.
        return new AnchorPair(fallbackOwner.anchor(), fallbackTarget.anchor(), ownerOk, targetOk);
    }

    /**
     * The target requirement is tested once against the fixed city-state anchor. The owner side is
     * the nearest qualifying same-dimension candidate, otherwise the first candidate, which may
     * lie in another dimension and then fails the dimension check.
     */
    @Nullable
    private static AnchorPair pickTownToCityState(ServerLevel level, InfrastructureSavedData data, Team ownerTown,
            InfrastructureRouteType type, @Nullable String fromRegion, @Nullable InfrastructureUtil.Anchor targetAnchor) {
        if (targetAnchor == null) return null;
        List<AnchorCandidate> ownerCandidates = collectTownAnchors(ownerTown);
        if (ownerCandidates.isEmpty()) return null;
        if (fromRegion != null && !fromRegion.isBlank()) {
            AnchorCandidate match = matchCandidate(ownerCandidates, fromRegion);
            if (match == null) return null;
            ownerCandidates = List.of(match);
        }

        boolean targetMeets = meetsTargetRequirements(level, data, targetAnchor, type,
            InfrastructureEndpointType.CITY_STATE, "");
        boolean ownerOk = false;
        AnchorCandidate bestOwner = null;
        int bestDistance = Integer.MAX_VALUE;
        for (AnchorCandidate owner : ownerCandidates) {
            if (!sameDimension(owner.anchor(), targetAnchor)) continue;
            boolean ownerMeets = meetsEndpointRequirements(level, data, ownerTown, owner.anchor(), type, true);
            if (ownerMeets) {
                ownerOk = true;
                int distance = InfrastructureUtil.chunkDistance(owner.anchor(), targetAnchor);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestOwner = owner;
                }
            }
        }
        AnchorCandidate fallbackOwner = bestOwner != null ? bestOwner : ownerCandidates.get(0);
        return new AnchorPair(fallbackOwner.anchor(), targetAnchor, ownerOk, targetMeets);
    }

    /**
     * name is what matchCandidate compares against; a null kind marks the town's home anchor.
     */
    private record AnchorCandidate(String name, @Nullable RegionKind kind, InfrastructureUtil.Anchor anchor) {}

    /**
     * The two chosen anchors, plus whether each side's infrastructure requirement was met anywhere
     * in the same dimension.
     */
    private record AnchorPair(InfrastructureUtil.Anchor owner, InfrastructureUtil.Anchor target,
                              boolean ownerMeets, boolean targetMeets) {}

    /**
     * Airport, seaport and road checks all use the ROAD_ANCHOR radius and minimum settings. Both
     * are clamped to zero or more, so a minimum of 0 passes for any anchor that has a chunk.
     */
    private static boolean hasBlocksAnchor(InfrastructureSavedData data, InfrastructureUtil.Anchor anchor,
            InfrastructureBlockType type) {
        if (data == null || anchor == null || anchor.chunk() == null) return false;
        int radius = Math.max(0, InfrastructureConfig.ROAD_ANCHOR_RADIUS_CHUNKS.get());
        int min = Math.max(0, InfrastructureConfig.ROAD_ANCHOR_MIN_BLOCKS.get());
        int count = data.countBlocksInRadius(anchor.chunk(), radius, type);
        return count >= min;
    }

    /**
     * A nation takes precedence over the registering player; with a blank nation id and no player,
     * it returns null and processDaily adds no influence.
     */
    @Nullable
    private static InfluenceOwner resolveInfluenceOwner(Team ownerTown, @Nullable UUID registeredBy) {
        if (ownerTown != null && ownerTown.getNationId() != null && !ownerTown.getNationId().isBlank()) {
            return InfluenceOwner.nation(ownerTown.getNationId());
        }
        if (registeredBy != null) {
            return InfluenceOwner.player(registeredBy);
        }
        return null;
    }

    /**
     * ok carries the route with an empty message, and fail carries a message with a null route, so
     * callers test ok before reading route.
     */
    public record RouteResult(boolean ok, String message, @Nullable InfrastructureRoute route) {
        public static RouteResult ok(InfrastructureRoute route) {
            return new RouteResult(true, "", route);
        }

        public static RouteResult fail(String message) {
            return new RouteResult(false, message, null);
        }
    }

    /**
     * A home chunk without a dimension is taken as minecraft:overworld; a team without a home
     * chunk gives null.
     */
    @Nullable
    private static InfrastructureUtil.Anchor homeAnchor(@Nullable Team team) {
        if (team == null) return null;
        net.minecraft.world.level.ChunkPos home = team.getHomeChunk();
        if (home == null) return null;
        String dim = team.getHomeDimension();
        if (dim == null || dim.isBlank()) dim = "minecraft:overworld";
        return new InfrastructureUtil.Anchor(dim, home);
    }

    /**
     * Only capital, outpost and city regions become candidates, in the team's region order, and
     * the home chunk is added last. Duplicates are removed by a dimension-plus-chunk key, so two
     * regions on one chunk give one candidate and the first is kept; a region with a blank name is
     * labelled by its kind.
     */
    private static List<AnchorCandidate> collectTownAnchors(@Nullable Team team) {
        List<AnchorCandidate> out = new ArrayList<>();
        if (team == null) return out;
        Set<String> seen = new HashSet<>();
        for (TownRegion region : team.getRegions()) {
            if (region == null) continue;
            RegionKind kind = region.getKind();
            if (kind != RegionKind.CAPITAL && kind != RegionKind.OUTPOST && kind != RegionKind.CITY) {
                continue;
            }
            String dim = region.getDimension();
            if (dim == null || dim.isBlank()) dim = "minecraft:overworld";
            net.minecraft.world.level.ChunkPos pos = new net.minecraft.world.level.ChunkPos(
                region.getChunkX(), region.getChunkZ());
            String key = (dim == null ? "" : dim) + ":" + pos.f_45578_ + "," + pos.f_45579_;
            if (!seen.add(key)) continue;
            String label = region.getName();
            if (label == null || label.isBlank()) label = kind.label();
            out.add(new AnchorCandidate(label, kind, new InfrastructureUtil.Anchor(dim, pos)));
        }
        // The home anchor has no region kind; matchCandidate relies on that for "home".
        net.minecraft.world.level.ChunkPos home = team.getHomeChunk();
        if (home != null) {
            String dim = team.getHomeDimension();
            String key = (dim == null ? "" : dim) + ":" + home.f_45578_ + "," + home.f_45579_;
            // When the home's key matches one already seen, no Home candidate is added, and
            // matchCandidate's "home" lookup by null kind then finds nothing.
            if (seen.add(key)) {
                if (dim == null || dim.isBlank()) dim = "minecraft:overworld";
                out.add(new AnchorCandidate("Home", null, new InfrastructureUtil.Anchor(dim, home)));
            }
        }
        return out;
    }

    /**
     * Tries an exact name first, trimmed and ignoring case with the ROOT locale, then "capital" or
     * "cap" for the first CAPITAL region, then "home" for the home anchor. Example: a region named
     * "North" is found by "north "; "cap" picks the capital even when it is named differently.
     */
    @Nullable
    private static AnchorCandidate matchCandidate(List<AnchorCandidate> candidates, @Nullable String token) {
        if (token == null || candidates == null) return null;
        String needle = token.trim().toLowerCase(java.util.Locale.ROOT);
        if (needle.isBlank()) return null;
        for (AnchorCandidate candidate : candidates) {
            String name = candidate.name();
            if (name != null && name.trim().toLowerCase(java.util.Locale.ROOT).equals(needle)) {
                return candidate;
            }
        }
        if (needle.equals("capital") || needle.equals("cap")) {
            for (AnchorCandidate candidate : candidates) {
                if (candidate.kind() == RegionKind.CAPITAL) return candidate;
            }
        }
        if (needle.equals("home")) {
            for (AnchorCandidate candidate : candidates) {
                if (candidate.kind() == null) return candidate;
            }
        }
        return null;
    }

    /**
     * Dimensions are compared ignoring case, and a null anchor or dimension never matches.
     */
    private static boolean sameDimension(@Nullable InfrastructureUtil.Anchor a,
            @Nullable InfrastructureUtil.Anchor b) {
        if (a == null || b == null || a.dimension() == null || b.dimension() == null) return false;
        return a.dimension().equalsIgnoreCase(b.dimension());
    }

    // Breadth-first search over road chunks within the bounding box of both anchors (plus a buffer).
    private static boolean hasRoadConnection(InfrastructureSavedData data, InfrastructureUtil.Anchor from,
            InfrastructureUtil.Anchor to) {
        if (data == null || from == null || to == null) return false;
        if (!sameDimension(from, to)) return false;
        // Anchors in the same chunk count as connected at once, without looking at any road
        // blocks.
        if (from.chunk().equals(to.chunk())) return true;

        // Each config value is clamped: a chunk needs at least 1 road block to count, and the
        // visit cap is never below 1000 chunks.
        int minBlocks = Math.max(1, InfrastructureConfig.ROAD_ROUTE_MIN_BLOCKS_PER_CHUNK.get());
        int anchorRadius = Math.max(0, InfrastructureConfig.ROAD_ANCHOR_RADIUS_CHUNKS.get());
        int buffer = Math.max(0, InfrastructureConfig.ROAD_ROUTE_SEARCH_BUFFER_CHUNKS.get());
        int maxVisited = Math.max(1000, InfrastructureConfig.ROAD_ROUTE_MAX_VISITED_CHUNKS.get());

        // Each set holds the qualifying road chunks in the square of chunks around its anchor;
        // with no roads near either anchor the search ends at once.
        Set<Long> start = collectRoadChunks(data, from.chunk(), anchorRadius, minBlocks);
        Set<Long> target = collectRoadChunks(data, to.chunk(), anchorRadius, minBlocks);
        if (start.isEmpty() || target.isEmpty()) return false;
        // Overlapping road areas around the two anchors count as connected without any search.
        for (long key : start) {
            if (target.contains(key)) return true;
        }

        // Example: anchors at chunks 0,0 and 10,-4 with a buffer of 3 limit the search to x from
        // -3 to 13 and z from -7 to 3. Start chunks outside this box are still queued, but no step
        // may leave it.
        int minX = Math.min(from.chunk().f_45578_, to.chunk().f_45578_) - buffer;
        int maxX = Math.max(from.chunk().f_45578_, to.chunk().f_45578_) + buffer;
        int minZ = Math.min(from.chunk().f_45579_, to.chunk().f_45579_) - buffer;
        int maxZ = Math.max(from.chunk().f_45579_, to.chunk().f_45579_) + buffer;

        ArrayDeque<net.minecraft.world.level.ChunkPos> queue = new ArrayDeque<>();
        Set<Long> visited = new HashSet<>();
        for (long key : start) {
            // Chunk keys are packed longs; the two static helpers unpack them into chunk
            // coordinates for the queue.
            int x = net.minecraft.world.level.ChunkPos.m_45592_(key);
            int z = net.minecraft.world.level.ChunkPos.m_45602_(key);
            queue.add(new net.minecraft.world.level.ChunkPos(x, z));
            visited.add(key);
        }

        while (!queue.isEmpty()) {
            // The cap is checked before each step, so once more chunks than allowed have been
            // visited the road counts as not connected.
            if (visited.size() > maxVisited) return false;
            net.minecraft.world.level.ChunkPos pos = queue.poll();
            int x = pos.f_45578_;
            int z = pos.f_45579_;
            for (int[] d : CARDINAL_DIRS) {
                int nx = x + d[0];
                int nz = z + d[1];
                if (nx < minX || nx > maxX || nz < minZ || nz > maxZ) continue;
                long key = net.minecraft.world.level.ChunkPos.m_45589_(nx, nz);
                if (visited.contains(key)) continue;
                net.minecraft.world.level.ChunkPos next = new net.minecraft.world.level.ChunkPos(nx, nz);
                int count = data.countBlocksInChunk(next, InfrastructureBlockType.ROAD);
                if (count < minBlocks) continue;
                // The target set is checked before marking the chunk visited, so the search ends
                // on the first road chunk that reaches the target area.
                if (target.contains(key)) return true;
                visited.add(key);
                queue.add(next);
            }
        }
        return false;
    }

    /**
     * Scans the (2r+1) by (2r+1) square of chunks around center; radius 1 checks 9 chunks, and
     * radius 0 checks only the center.
     */
    private static Set<Long> collectRoadChunks(InfrastructureSavedData data, net.minecraft.world.level.ChunkPos center,
            int radius, int minBlocks) {
        Set<Long> out = new HashSet<>();
        if (data == null || center == null || radius < 0) return out;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                net.minecraft.world.level.ChunkPos pos = new net.minecraft.world.level.ChunkPos(
                    center.f_45578_ + dx, center.f_45579_ + dz);
                int count = data.countBlocksInChunk(pos, InfrastructureBlockType.ROAD);
                if (count >= minBlocks) {
                    out.add(net.minecraft.world.level.ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_));
                }
            }
        }
        return out;
    }

    /**
     * Lowercases with the ROOT locale, then drops everything except a-z, 0-9, underscore and
     * hyphen. Example: "  North-Gate 2! " becomes "north-gate2"; null becomes an empty string.
     */
    private static String normalizeWarpName(String name) {
        return name == null ? "" : name.trim().toLowerCase(java.util.Locale.ROOT)
            .replaceAll("[^a-z0-9_\\-]", "");
    }

    /**
     * The name is normalized again here, so callers may pass either raw or already cleaned names.
     */
    @Nullable
    private static InfrastructureWarp findWarpByTownAndName(InfrastructureSavedData data,
            String townId, String name) {
        if (data == null || townId == null || name == null) return null;
        String clean = normalizeWarpName(name);
        for (InfrastructureWarp warp : data.getWarps()) {
            if (!townId.equalsIgnoreCase(warp.getOwnerTownId())) continue;
            if (warp.getName().equalsIgnoreCase(clean)) return warp;
        }
        return null;
    }

    // Accepts "name", "town:name" or a warp id, restricted to warps of the given town.
    @Nullable
    private static InfrastructureWarp findWarpByToken(InfrastructureSavedData data,
            Team ownerTown, String token) {
        if (data == null || ownerTown == null || token == null) return null;
        String cleaned = normalizeWarpName(token);
        String raw = token.trim();
        String townToken = null;
        String nameToken = null;
        int sep = raw.indexOf(':');
        // The token is split on its first colon only when it is neither the first nor the last
        // character. Example: "oak:market" gives town "oak" and name "market", while ":market" or
        // "oak:" are used whole.
        if (sep > 0 && sep < raw.length() - 1) {
            townToken = raw.substring(0, sep).trim();
            nameToken = normalizeWarpName(raw.substring(sep + 1));
        }
        for (InfrastructureWarp warp : data.getWarps()) {
            if (!warp.getOwnerTownId().equalsIgnoreCase(ownerTown.getId())) continue;
            // A town prefix must equal the caller's own town id, so a token naming another town
            // matches nothing.
            if (townToken != null && !warp.getOwnerTownId().equalsIgnoreCase(townToken)) continue;
            if (nameToken != null && warp.getName().equalsIgnoreCase(nameToken)) return warp;
            // The whole token is also tried as a cleaned name; a colon is dropped by normalizing,
            // so "oak:market" is also tried as "oakmarket".
            if (warp.getName().equalsIgnoreCase(cleaned)) return warp;
            if (warp.getId().equalsIgnoreCase(raw)) return warp;
        }
        return null;
    }

    /**
     * Matches by id first; a town:name token must match both parts exactly; a plain name must be
     * unique across all towns, and a second match returns null.
     */
    @Nullable
    private static InfrastructureWarp findWarpAny(InfrastructureSavedData data, String token) {
        if (data == null || token == null || token.isBlank()) return null;
        String raw = token.trim();
        String cleaned = normalizeWarpName(raw);
        String townToken = null;
        String nameToken = null;
        int sep = raw.indexOf(':');
        if (sep > 0 && sep < raw.length() - 1) {
            townToken = raw.substring(0, sep).trim();
            nameToken = normalizeWarpName(raw.substring(sep + 1));
        }
        InfrastructureWarp byName = null;
        for (InfrastructureWarp warp : data.getWarps()) {
            if (warp.getId().equalsIgnoreCase(raw)) return warp;
            if (townToken != null && nameToken != null) {
                if (warp.getOwnerTownId().equalsIgnoreCase(townToken) && warp.getName().equalsIgnoreCase(nameToken)) {
                    return warp;
                }
                continue;
            }
            if (warp.getName().equalsIgnoreCase(cleaned)) {
                if (byName != null) return null;
                byName = warp;
            }
        }
        return byName;
    }

    /**
     * Uses the same matching rules as findWarpAny, but warps hidden from the viewer are skipped
     * before any test, so a name counts as ambiguous only among visible warps. The token must be
     * non-null; teleportToWarp checks that first.
     */
    @Nullable
    private static InfrastructureWarp resolveVisibleWarp(ServerLevel level, InfrastructureSavedData data,
            TeamManager tm, @Nullable Team viewerTown, @Nullable String viewerNation, String token) {
        String raw = token.trim();
        String cleaned = normalizeWarpName(raw);
        String townToken = null;
        String nameToken = null;
        int sep = raw.indexOf(':');
        if (sep > 0 && sep < raw.length() - 1) {
            townToken = raw.substring(0, sep).trim();
            nameToken = normalizeWarpName(raw.substring(sep + 1));
        }
        InfrastructureWarp byName = null;
        for (InfrastructureWarp warp : data.getWarps()) {
            Team ownerTown = tm.getTeam(warp.getOwnerTownId());
            String ownerNation = ownerTown == null ? null : ownerTown.getNationId();
            if (!isVisibleTo(level, viewerTown, viewerNation, ownerTown, ownerNation, warp.getVisibility())) continue;
            if (warp.getId().equalsIgnoreCase(raw)) return warp;
            if (townToken != null && nameToken != null) {
                if (warp.getOwnerTownId().equalsIgnoreCase(townToken) && warp.getName().equalsIgnoreCase(nameToken)) {
                    return warp;
                }
                continue;
            }
            if (warp.getName().equalsIgnoreCase(cleaned)) {
                if (byName != null) return null;
                byName = warp;
            }
        }
        return byName;
    }

    /**
     * A null visibility counts as PUBLIC. For anything else both the viewer's and the owner's town
     * must exist, and values other than the four known ones are hidden.
     */
    private static boolean isVisibleTo(ServerLevel level, @Nullable Team viewerTown, @Nullable String viewerNation,
            @Nullable Team ownerTown, @Nullable String ownerNation, InfrastructureVisibility visibility) {
        if (visibility == null || visibility == InfrastructureVisibility.PUBLIC) return true;
        if (viewerTown == null || ownerTown == null) return false;
        if (visibility == InfrastructureVisibility.TOWN) {
            return ownerTown.getId().equalsIgnoreCase(viewerTown.getId());
        }
        if (visibility == InfrastructureVisibility.NATION) {
            return viewerNation != null && ownerNation != null && viewerNation.equalsIgnoreCase(ownerNation);
        }
        if (visibility == InfrastructureVisibility.ALLIES) {
            // Towns of the same nation see each other's ALLIES entries without any nation lookup.
            if (viewerNation != null && ownerNation != null && viewerNation.equalsIgnoreCase(ownerNation)) {
                return true;
            }
            NationManager nm = NationManager.get(level);
            Nation owner = ownerNation == null ? null : nm.getNation(ownerNation);
            Nation viewer = viewerNation == null ? null : nm.getNation(viewerNation);
            // Either side listing the other as an ally is enough. These use contains on the allies
            // collection, so that match follows the collection's own equality, not the ignore-case
            // comparisons used above.
            boolean ownerAlliesViewer = owner != null && owner.getAllies().contains(viewerNation);
            boolean viewerAlliesOwner = viewer != null && viewer.getAllies().contains(ownerNation);
            return ownerAlliesViewer || viewerAlliesOwner;
        }
        return false;
    }

    /**
     * A missing town shows as "--", and a town without a display name shows its id.
     */
    private static String labelTown(@Nullable Team team) {
        if (team == null) return "--";
        String name = team.getDisplayName();
        return name == null || name.isBlank() ? team.getId() : name;
    }

    /**
     * City-state targets are stored by key, so the lookup is by key, and a city-state that no
     * longer exists shows as "--".
     */
    private static String labelCityState(ServerLevel level, String key) {
        CityState state = InfrastructureUtil.findCityStateByKey(level, key);
        if (state == null) return "--";
        return state.getName();
    }
}
