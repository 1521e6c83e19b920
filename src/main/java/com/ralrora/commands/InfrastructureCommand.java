/*
 * Registers the /infra Brigadier command tree and turns each subcommand into one call on
 * InfrastructureService, for player-owned routes, map markers and paid warps, plus a read-only
 * list of city-states. Each handler first resolves the executing player; most also look up that
 * player's team through TeamManager. It then parses word tokens into enums with their fromToken
 * methods and hands the values to the service. Handlers that change data call
 * SyncUtil.broadcastInfrastructure after the service reports success, so clients hear only about
 * changes that took effect. Each handler returns 1 on success and 0 on a rejected or failed call.
 */
package com.ralrora.commands;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.view.InfrastructureRouteView;
import com.ralrora.infrastructure.InfrastructureEndpointType;
import com.ralrora.infrastructure.InfrastructureMarker;
import com.ralrora.infrastructure.InfrastructureMarkerType;
import com.ralrora.infrastructure.InfrastructureRouteType;
import com.ralrora.infrastructure.InfrastructureSavedData;
import com.ralrora.infrastructure.InfrastructureService;
import com.ralrora.infrastructure.InfrastructureUtil;
import com.ralrora.infrastructure.InfrastructureVisibility;
import com.ralrora.infrastructure.InfrastructureWarp;
import com.ralrora.server.AdvancementUtil;
import com.ralrora.server.SyncUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static holder for the command registration and its handlers; it keeps no state between calls,
 * and all data lives in the saved-data and team managers it reads.
 */
public final class InfrastructureCommand {
    /**
     * Blocks instantiation, since every member is static.
     */
    private InfrastructureCommand() {
    }

    /**
     * Builds the whole tree in one register call, so the infra node and its branches (route,
     * marker, citystate, warp) exist only when this runs against the dispatcher. Optional trailing
     * arguments are added by attaching executes at several depths of the same chain.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each optional argument gets its own executes, so the command runs with any prefix of the
        // argument chain. Handlers with optional arguments must cope with later ones being absent.
        dispatcher.register(Commands.m_82127_("infra")
                .then(Commands.m_82127_("route")
                        .then(Commands.m_82127_("register")
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .then(Commands.m_82129_("targetType", StringArgumentType.word())
                                                .then(Commands.m_82129_("targetId", StringArgumentType.string())
                                                        .executes(InfrastructureCommand::registerRoute)
                                                        .then(Commands.m_82129_("arg1", StringArgumentType.string())
                                                                .executes(InfrastructureCommand::registerRoute)
                                                                .then(Commands.m_82129_("arg2", StringArgumentType.string())
                                                                        .executes(InfrastructureCommand::registerRoute)))))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("routeId", StringArgumentType.string())
                                        .executes(InfrastructureCommand::removeRoute)))
                        .then(Commands.m_82127_("visibility")
                                .then(Commands.m_82129_("routeId", StringArgumentType.string())
                                        .then(Commands.m_82129_("visibility", StringArgumentType.word())
                                                .executes(InfrastructureCommand::setRouteVisibility))))
                        .then(Commands.m_82127_("list")
                                .executes(InfrastructureCommand::listRoutes)))
                .then(Commands.m_82127_("marker")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .then(Commands.m_82129_("name", StringArgumentType.string())
                                                .executes(InfrastructureCommand::setMarker)
                                                .then(Commands.m_82129_("visibility", StringArgumentType.word())
                                                        .executes(InfrastructureCommand::setMarker)))))
                        .then(Commands.m_82127_("visibility")
                                .then(Commands.m_82129_("name", StringArgumentType.string())
                                        .then(Commands.m_82129_("visibility", StringArgumentType.word())
                                                .executes(InfrastructureCommand::setMarkerVisibility))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.string())
                                        .executes(InfrastructureCommand::removeMarker)))
                        .then(Commands.m_82127_("list")
                                .executes(InfrastructureCommand::listMarkers)))
                .then(Commands.m_82127_("citystate")
                        .then(Commands.m_82127_("list")
                                .executes(InfrastructureCommand::listCityStates)))
                .then(Commands.m_82127_("warp")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(InfrastructureCommand::setWarpDefault)
                                        .then(Commands.m_82129_("price", IntegerArgumentType.integer(0, 1_000_000))
                                                .executes(InfrastructureCommand::setWarpWithPrice)
                                                .then(Commands.m_82129_("visibility", StringArgumentType.word())
                                                        .executes(InfrastructureCommand::setWarpWithPriceAndVisibility)))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("name", StringArgumentType.string())
                                        .executes(InfrastructureCommand::removeWarp)))
                        .then(Commands.m_82127_("list")
                                .executes(InfrastructureCommand::listWarps))
                        .then(Commands.m_82127_("tp")
                                .then(Commands.m_82129_("target", StringArgumentType.string())
                                        .executes(InfrastructureCommand::teleportWarp)))));
    }

    /**
     * Registers a route from the player's town to a target, with up to two optional free-form
     * arguments that this method sorts into a visibility and a source region before calling the
     * service.
     */
    private static int registerRoute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        // A player outside any team cannot register, because the route is created on behalf of the
        // returned team.
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to register routes."));
            return 0;
        }
        String typeToken = StringArgumentType.getString(ctx, "type");
        String targetTypeToken = StringArgumentType.getString(ctx, "targetType");
        String targetId = StringArgumentType.getString(ctx, "targetId");
        // Both tokens are parsed before either is checked, so an unknown route type is reported
        // ahead of an unknown target type when both are bad.
        InfrastructureRouteType type = InfrastructureRouteType.fromToken(typeToken);
        InfrastructureEndpointType endpointType = InfrastructureEndpointType.fromToken(targetTypeToken);
        if (type == null) {
            src.m_81352_(Component.m_237113_("Unknown route type: " + typeToken));
            return 0;
        }
        if (endpointType == null) {
            src.m_81352_(Component.m_237113_("Unknown target type: " + targetTypeToken));
            return 0;
        }
        // PUBLIC and a null region are the values used when neither optional argument was typed.
        InfrastructureVisibility visibility = InfrastructureVisibility.PUBLIC;
        String fromRegion = null;
        // getOptionalString returns null for arguments not present in this invocation, which is
        // how the method tells the three executes depths apart.
        String arg1 = getOptionalString(ctx, "arg1");
        String arg2 = getOptionalString(ctx, "arg2");
        // arg1 is tried as a visibility first. If it parses, it is the visibility and arg2 is not
        // read. Otherwise arg1 becomes the source region, and a present arg2 must parse as a
        // visibility or the command fails. For example, "register <type> <target> <id> <region>
        // <vis>" sets both fields, while "register <type> <target> <id> <vis>" sets only the
        // visibility.
        if (arg1 != null) {
            InfrastructureVisibility vis1 = InfrastructureVisibility.fromToken(arg1);
            if (vis1 != null) {
                visibility = vis1;
            } else {
                fromRegion = arg1;
                if (arg2 != null) {
                    InfrastructureVisibility vis2 = InfrastructureVisibility.fromToken(arg2);
                    if (vis2 == null) {
                        src.m_81352_(Component.m_237113_("Unknown visibility setting."));
                        return 0;
                    }
                    visibility = vis2;
                }
            }
        }
        // The service does the real validation; a failed RouteResult carries the message shown to
        // the player, and on success it carries the created route, whose id is echoed back.
        InfrastructureService.RouteResult result = InfrastructureService.registerRoute(level, team, type, endpointType, targetId,
                visibility, fromRegion, player.m_20148_());
        if (!result.ok()) {
            src.m_81352_(Component.m_237113_(result.message()));
            return 0;
        }
        // The label is copied into its own local because visibility is reassigned above and so
        // cannot be captured by the lambda below.
        String visLabel = visibility.label();
        src.m_288197_(() -> Component.m_237113_("Route registered (" + type.label() + ", " + visLabel + "). Id: " + result.route().getId()), false);
        // Clients are told about the new route only after the service accepted it.
        SyncUtil.broadcastInfrastructure(level);
        // The advancement is granted on every successful registration, not only the first. What
        // repeat awards do is up to AdvancementUtil.
        AdvancementUtil.award(player, "first_road", "route_built");
        return 1;
    }

    /**
     * Removes a route by id. The caller needs no team here: team may be null and is passed
     * through, together with the admin flag, for the service to decide whether removal is allowed.
     */
    private static int removeRoute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String routeId = StringArgumentType.getString(ctx, "routeId");
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        // The admin flag comes from m_6761_(2) on the source; every permission decision is left to
        // the service.
        boolean admin = src.m_6761_(2);
        boolean ok = InfrastructureService.removeRoute(player.m_284548_(), routeId, team, admin);
        if (!ok) {
            src.m_81352_(Component.m_237113_("Could not remove route: " + routeId));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Route removed: " + routeId), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Prints the route views the service builds for this player, one line per route, in the order
     * the service returns them.
     */
    private static int listRoutes(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        // buildRouteViews receives the player, so which routes are listed is decided by the
        // service, not filtered here.
        List<InfrastructureRouteView> routes = InfrastructureService.buildRouteViews(player.m_284548_(), player);
        if (routes.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No routes registered."), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("Routes:"), false);
        for (InfrastructureRouteView route : routes) {
            String status = route.active() ? "Active" : "Inactive";
            // A line reads like "- road A -> B (Active, 12 chunks, +30g/day)", with the fields
            // taken straight from the view. Each line is its own local so the lambda captures that
            // iteration's value.
            String line = "- " + route.type() + " " + route.fromName() + " -> " + route.toName()
                    + " (" + status + ", " + route.distanceChunks() + " chunks, +" + route.ownerGold() + "g/day)";
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * Changes one route's visibility. The token is validated before the team lookup, so a bad
     * token fails even for players without a team.
     */
    private static int setRouteVisibility(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String routeId = StringArgumentType.getString(ctx, "routeId");
        // The visibility argument is required on this path, so getString is called directly rather
        // than through getOptionalString.
        InfrastructureVisibility visibility = InfrastructureVisibility.fromToken(StringArgumentType.getString(ctx, "visibility"));
        if (visibility == null) {
            src.m_81352_(Component.m_237113_("Unknown visibility setting."));
            return 0;
        }
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        boolean admin = src.m_6761_(2);
        boolean ok = InfrastructureService.setRouteVisibility(player.m_284548_(), routeId, team, visibility, admin);
        if (!ok) {
            src.m_81352_(Component.m_237113_("Could not update route visibility."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Route visibility updated: " + visibility.label()), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Places a named marker of the given type at the player's current block position and
     * dimension, owned by the player's team.
     */
    private static int setMarker(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to set markers."));
            return 0;
        }
        String typeToken = StringArgumentType.getString(ctx, "type");
        InfrastructureMarkerType type = InfrastructureMarkerType.fromToken(typeToken);
        if (type == null) {
            src.m_81352_(Component.m_237113_("Unknown marker type: " + typeToken));
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // Visibility defaults to PUBLIC and is replaced only when the optional argument was typed.
        // A typed but unknown token fails rather than falling back to the default.
        InfrastructureVisibility visibility = InfrastructureVisibility.PUBLIC;
        String visibilityToken = getOptionalString(ctx, "visibility");
        if (visibilityToken != null) {
            visibility = InfrastructureVisibility.fromToken(visibilityToken);
            if (visibility == null) {
                src.m_81352_(Component.m_237113_("Unknown visibility setting."));
                return 0;
            }
        }
        // Block x, y and z come from the player's position, and the dimension is passed as the
        // string form of the level's key, so the marker records where the command was run.
        InfrastructureMarker marker = InfrastructureService.addMarker(player.m_284548_(), team, type, name, visibility,
                player.m_20183_().m_123341_(), player.m_20183_().m_123342_(), player.m_20183_().m_123343_(),
                player.m_9236_().m_46472_().m_135782_().toString(), player.m_20148_());
        // The service reports a rejected marker as null, and the only cause this handler names is
        // a duplicate name within the town.
        if (marker == null) {
            src.m_81352_(Component.m_237113_("Marker name already exists for your town."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_(type.label() + " marker set: " + marker.getName()), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Removes one of the team's markers by name. Unlike route removal, a team is required here
     * even when the admin flag is set, because the team is checked before the service is reached.
     */
    private static int removeMarker(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to remove markers."));
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // The admin flag is passed so the service can decide whether it may act beyond the
        // caller's own markers.
        boolean admin = src.m_6761_(2);
        boolean ok = InfrastructureService.removeMarker(player.m_284548_(), team, name, admin);
        if (!ok) {
            src.m_81352_(Component.m_237113_("Marker not found: " + name));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Marker removed: " + name), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Updates a marker's visibility. The team may be null here and is passed straight to the
     * service along with the admin flag.
     */
    private static int setMarkerVisibility(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        // The token is parsed before anything else, so an unknown visibility is reported before
        // any lookup is done.
        InfrastructureVisibility visibility = InfrastructureVisibility.fromToken(StringArgumentType.getString(ctx, "visibility"));
        if (visibility == null) {
            src.m_81352_(Component.m_237113_("Unknown visibility setting."));
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        boolean admin = src.m_6761_(2);
        boolean ok = InfrastructureService.setMarkerVisibility(player.m_284548_(), team, name, visibility, admin);
        if (!ok) {
            src.m_81352_(Component.m_237113_("Could not update marker visibility."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Marker visibility updated: " + visibility.label()), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Lists only markers owned by the caller's team, reading the saved data directly instead of
     * going through the service. Because of that, markers of every visibility are shown to their
     * owners.
     */
    private static int listMarkers(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to list markers."));
            return 0;
        }
        // The data is read per level through InfrastructureSavedData.get, the same call the
        // service is handed a level for.
        InfrastructureSavedData data = InfrastructureSavedData.get(player.m_284548_());
        boolean any = false;
        // The header is sent before the loop, so an empty result prints "Markers:" followed by "No
        // markers set.".
        src.m_288197_(() -> Component.m_237113_("Markers:"), false);
        for (InfrastructureMarker marker : data.getMarkers()) {
            // Ownership is matched ignoring case, so a marker stored with the town id in different
            // letter case still counts as the team's.
            if (!team.getId().equalsIgnoreCase(marker.getOwnerTownId())) {
                continue;
            }
            any = true;
            String line = "- " + marker.getType().label() + " " + marker.getName()
                    + " (" + marker.getVisibility().label() + ")";
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        if (!any) {
            src.m_288197_(() -> Component.m_237113_("No markers set."), false);
        }
        return 1;
    }

    /**
     * Prints every known city-state with the key InfrastructureUtil derives for it. That key is
     * shown so players can use it in commands that take a city-state id.
     */
    private static int listCityStates(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityStateSavedData data = CityStateSavedData.get(player.m_284548_());
        // With no city-states, only the notice is printed and the command still counts as a
        // success.
        if (data.getAll().isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No City-States found."), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("City-States:"), false);
        for (CityState state : data.getAll()) {
            // The key is computed per state rather than stored, so it follows whatever
            // cityStateKey derives from the state's current fields.
            String key = InfrastructureUtil.cityStateKey(state);
            String line = "- " + state.getName() + " (" + key + ")";
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * A warp set with only a name costs 50 gold and is PUBLIC. Both flags are false, so the reply
     * labels the price as the default.
     */
    private static int setWarpDefault(CommandContext<CommandSourceStack> ctx) {
        return setWarp(ctx, 50, InfrastructureVisibility.PUBLIC, false, false);
    }

    /**
     * The price argument is limited to 0 through 1,000,000 by its Brigadier type, so no range
     * check is needed here.
     */
    private static int setWarpWithPrice(CommandContext<CommandSourceStack> ctx) {
        int price = IntegerArgumentType.getInteger(ctx, "price");
        return setWarp(ctx, price, InfrastructureVisibility.PUBLIC, true, false);
    }

    /**
     * An unknown visibility token fails before setWarp runs, so no warp is created or changed.
     */
    private static int setWarpWithPriceAndVisibility(CommandContext<CommandSourceStack> ctx) {
        int price = IntegerArgumentType.getInteger(ctx, "price");
        InfrastructureVisibility visibility = InfrastructureVisibility.fromToken(StringArgumentType.getString(ctx, "visibility"));
        if (visibility == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown visibility setting."));
            return 0;
        }
        return setWarp(ctx, price, visibility, true, true);
    }

    /**
     * Shared body of the three warp-set paths. It creates or replaces the team's warp named name
     * at the player's block position. The two explicit flags only change the wording of the reply.
     */
    private static int setWarp(CommandContext<CommandSourceStack> ctx, int price, InfrastructureVisibility visibility,
                               boolean explicitPrice, boolean explicitVisibility) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to set warps."));
            return 0;
        }
        String name = StringArgumentType.getString(ctx, "name");
        // upsertWarp overwrites an existing warp of the same name in the team instead of refusing
        // it, unlike addMarker, which rejects duplicates.
        InfrastructureWarp warp = InfrastructureService.upsertWarp(player.m_284548_(), team, name, player.m_20183_(),
                player.m_9236_().m_46472_().m_135782_().toString(), price, visibility, player.m_20148_());
        // A null return is shown as an invalid name, since the name is the only user text this
        // call passes. The name argument is a single word, so it cannot contain spaces.
        if (warp == null) {
            src.m_81352_(Component.m_237113_("Invalid warp name."));
            return 0;
        }
        StringBuilder msg = new StringBuilder();
        msg.append("Warp set: ").append(team.getId()).append(":").append(warp.getName());
        // The values in the reply are read back from the stored warp, not from the arguments, so
        // the player sees what the service actually saved. Only the "default price" wording
        // depends on the flags, and it appears only on the name-only path.
        if (!explicitPrice && !explicitVisibility) {
            msg.append(" | default price=").append(warp.getPrice()).append("g | ").append(warp.getVisibility().label());
        } else {
            msg.append(" | price=").append(warp.getPrice()).append("g | ").append(warp.getVisibility().label());
        }
        src.m_288197_(() -> Component.m_237113_(msg.toString()), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Removes a warp by the token the player typed. The token is quoted-string capable and goes to
     * the service unchanged, so its format (plain name or town:name) is the service's concern.
     */
    private static int removeWarp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String token = StringArgumentType.getString(ctx, "name");
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        boolean admin = src.m_6761_(2);
        // The team may be null here. Ownership and admin override are decided by the service, and
        // any failure is reported as not found.
        boolean ok = InfrastructureService.removeWarp(player.m_284548_(), team, token, admin);
        if (!ok) {
            src.m_81352_(Component.m_237113_("Warp not found."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Warp removed: " + token), false);
        SyncUtil.broadcastInfrastructure(player.m_284548_());
        return 1;
    }

    /**
     * Lists the warps the service says this player can see, each shown with its owner id, name,
     * town name, price and visibility.
     */
    private static int listWarps(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        // Visibility filtering happens in listVisibleWarps, so hidden warps never reach this loop.
        List<InfrastructureWarp> warps = InfrastructureService.listVisibleWarps(player.m_284548_(), player);
        if (warps.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("No visible warps."), false);
            return 1;
        }
        src.m_288197_(() -> Component.m_237113_("Visible warps:"), false);
        TeamManager tm = TeamManager.get(player.m_284548_());
        for (InfrastructureWarp warp : warps) {
            // If the owning team no longer exists, the raw owner id stands in for its display
            // name, so warps of deleted teams still list.
            Team owner = tm.getTeam(warp.getOwnerTownId());
            String town = owner == null ? warp.getOwnerTownId() : owner.getDisplayName();
            String line = "- " + warp.getOwnerTownId() + ":" + warp.getName() + " (" + town + ", " + warp.getPrice() + "g, " + warp.getVisibility().label() + ")";
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * Teleports the player to a warp through the service, which returns a text message. This
     * method sorts that message into success or failure.
     */
    private static int teleportWarp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String token = StringArgumentType.getString(ctx, "target");
        // The target may name a warp in another town; parsing it, charging and moving the player
        // all happen inside teleportToWarp.
        String result = InfrastructureService.teleportToWarp(player, token);
        // A null or blank message is treated as a failure before any keyword check runs.
        if (result == null || result.isBlank()) {
            src.m_81352_(Component.m_237113_("Warp travel failed."));
            return 0;
        }
        // The service reports failures as plain text, so detect them by keyword.
        if (result.toLowerCase().contains("failed") || result.toLowerCase().contains("invalid")
                || result.toLowerCase().contains("not found") || result.toLowerCase().contains("need ")
                || result.toLowerCase().contains("unavailable")) {
            src.m_81352_(Component.m_237113_(result));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_(result), false);
        // Economy data is resent only after a successful trip, since a teleport can change the
        // player's balance.
        SyncUtil.sendEconomyTo(player);
        return 1;
    }

    /**
     * Brigadier's getString throws IllegalArgumentException for an argument that was not part of
     * the parsed command. Catching it lets handlers shared by several executes depths read an
     * optional argument as null.
     */
    private static String getOptionalString(CommandContext<CommandSourceStack> ctx, String name) {
        try {
            return StringArgumentType.getString(ctx, name);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
