/*
 * Registers a /town command tree and a short /tc chat alias with Brigadier whenever Forge fires
 * RegisterCommandsEvent, and implements the subcommands as static node builders and handlers. Most
 * handlers follow one path. They look up the caller's Team through TeamManager and check the
 * caller's Rank with isMayor or isStaff. They then pick a ChunkPos from optional x z arguments or
 * from the caller's position, and confirm that the ClaimManager plot there belongs to the same
 * team, comparing ids case-insensitively. Only then do they change state, call m_77762_ and
 * broadcast through SyncUtil. Refused requests return 0. Town membership, invites, mayor transfer
 * and war are delegated to TeamJoinHooks and TownWarService, while claiming reaches ClaimCommand
 * by reflection.
 */
package com.ralrora.commands.extra;

import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotPermissions;
import com.ralrora.claims.PlotType;
import com.ralrora.commands.ClaimCommand;
import com.ralrora.compat.MapFrontiersCompat;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.server.SyncUtil;
import com.ralrora.server.chat.ChatPreferences;
import com.ralrora.town.TownTaxManager;
import com.ralrora.townwar.TownWarService;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the FORGE bus under the mod id diplomacy, so onRegisterCommands runs each time
 * Forge fires RegisterCommandsEvent. The class holds only static members, and the private
 * constructor keeps it from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ExtraTownCommands {
    private ExtraTownCommands() {}

    /**
     * Registers two separate roots on the event's dispatcher: the full town tree and the tc alias.
     * Both roots send chat through the same toggleTownChat and sendTownChat handlers, so town chat
     * behaves the same whichever root is typed.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var d = event.getDispatcher();
        // /town
        d.register(buildTownTree("town"));
        d.register(buildTownChatAlias("tc"));
    }

    /**
     * The alias has only a toggle literal and a greedy message argument. The greedy argument takes
     * the rest of the input, spaces included. A message that is exactly the word toggle matches
     * the literal instead, so it cycles the chat mode rather than being sent.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> buildTownChatAlias(String root) {
        return Commands.m_82127_(root)
            .then(Commands.m_82127_("toggle").executes(ctx -> toggleTownChat(ctx.getSource())))
            .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                .executes(ctx -> sendTownChat(ctx.getSource(), StringArgumentType.getString(ctx, "message"))));
    }

    /**
     * Each builder call returns a fresh subtree, which is attached to the root through then. The
     * root name is a parameter, but only town is passed in. Subcommand literals must stay
     * distinct, because Brigadier merges two children that share a name into one node.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> buildTownTree(String root) {
        var r = Commands.m_82127_(root);
        r.then(createNode());
        r.then(inviteNode());
        r.then(joinNode());
        r.then(leaveNode());
        r.then(disbandNode());
        r.then(invitedOnlyNode());
        r.then(setRankNode());
    r.then(setTaxNode());
    r.then(taxInfoNode());
    r.then(transferMayorNode());
    r.then(infoNode());
    r.then(chatNode());
    r.then(setHomeNode());
    r.then(setCapitalNode());
    r.then(homeNode());
        r.then(claimNode());
        r.then(unclaimNode());
        r.then(setDescNode());
        r.then(renameNode());
        r.then(outpostNode());
        r.then(cityNode());
        r.then(plotNode());
        r.then(warNode());
        return r;
    }

    /**
     * Each of the three war subcommands hands the source's m_81372_ and m_81375_ values to a
     * TownWarService call, then passes the returned ActionResult to townWarReply. declare and end
     * also take the other town as a single word argument, so a name containing spaces cannot be
     * typed here. status takes no argument.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> warNode() {
        return Commands.m_82127_("war")
            .then(Commands.m_82127_("declare")
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .executes(ctx -> townWarReply(ctx.getSource(), TownWarService.declare(ctx.getSource().m_81372_(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "town"))))))
            .then(Commands.m_82127_("status")
                .executes(ctx -> townWarReply(ctx.getSource(), TownWarService.status(ctx.getSource().m_81372_(), ctx.getSource().m_81375_()))))
            .then(Commands.m_82127_("end")
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .executes(ctx -> townWarReply(ctx.getSource(), TownWarService.end(ctx.getSource().m_81372_(), ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "town"))))));
    }

    /**
     * Converts a TownWarService.ActionResult into the command result. A result that is not ok
     * sends its message through m_81352_ and yields 0. Otherwise the same message goes through
     * m_288197_ with false and yields 1. The reply text always comes from the service and never
     * from this class.
     */
    private static int townWarReply(CommandSourceStack src, TownWarService.ActionResult result) {
        if (!result.ok()) { src.m_81352_(Component.m_237113_(result.message())); return 0; }
        src.m_288197_(() -> Component.m_237113_(result.message()), false);
        return 1;
    }

    /**
     * Renames the caller's own town, which is found from the caller's UUID rather than from an
     * argument. The greedy name argument keeps spaces, so a name of several words is stored whole.
     */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> renameNode() {
        return Commands.m_82127_("rename")
            .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                .executes(ctx -> {
                    var p = ctx.getSource().m_81375_();
                    var t = TeamManager.get(p.m_284548_()).getTeamOf(p.m_20148_());
                    if (t == null) { p.m_5661_(Component.m_237113_("[Diplomacy] Not in a town."), false); return 0; }
                    // The rank is read straight from the members map. A UUID missing from the map
                    // gives null, which is refused the same way as a rank that is not staff.
                    var r = t.getMembers().get(p.m_20148_());
                    if (r == null || !r.isStaff()) { p.m_5661_(Component.m_237113_("[Diplomacy] Only staff may rename the town."), false); return 0; }
                    String name = StringArgumentType.getString(ctx, "name");
                    // The display name is set before m_77762_ and the two sync calls, so
                    // SyncUtil.broadcastTeamsAndNations and MapFrontiersCompat.syncClaims both
                    // send the new name. setdesc makes neither of these calls.
                    t.setDisplayName(name);
                    TeamManager.get(p.m_284548_()).m_77762_();
                    SyncUtil.broadcastTeamsAndNations(p.m_284548_());
                    MapFrontiersCompat.syncClaims(p.m_284548_());
                    p.m_5661_(Component.m_237113_("[Diplomacy] Town renamed to " + name + "."), false);
                    return 1;
                }));
    }

    /**
     * Applies the same team and staff checks as rename to the caller's own town. The description
     * is then stored and m_77762_ is called on the manager. No SyncUtil or MapFrontiersCompat call
     * follows.
     */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> setDescNode() {
        return Commands.m_82127_("setdesc")
            .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                .executes(ctx -> {
                    var p = ctx.getSource().m_81375_();
                    var t = TeamManager.get(p.m_284548_()).getTeamOf(p.m_20148_());
                    if (t == null) { p.m_5661_(Component.m_237113_("[Diplomacy] Not in a town."), false); return 0; }
                    var r = t.getMembers().get(p.m_20148_());
                    if (r == null || !r.isStaff()) { p.m_5661_(Component.m_237113_("[Diplomacy] Only staff may change description."), false); return 0; }
                    String desc = StringArgumentType.getString(ctx, "description");
                    t.setDescription(desc);
                    TeamManager.get(p.m_284548_()).m_77762_();
                    p.m_5661_(Component.m_237113_("[Diplomacy] Town description updated."), false);
                    return 1;
                }));
    }

    /**
     * Outpost and city share setRegion and removeRegion and differ only in their RegionKind. set
     * without a name passes the literal Outpost. set with a name passes the greedy text, which
     * setRegion trims and replaces with kind.label() if it is blank. remove takes no name because
     * it acts on whatever region sits at the caller's chunk.
     */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> outpostNode() {
        return Commands.m_82127_("outpost")
            .then(Commands.m_82127_("set")
                .executes(ctx -> setRegion(ctx, RegionKind.OUTPOST, "Outpost"))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> setRegion(ctx, RegionKind.OUTPOST, StringArgumentType.getString(ctx, "name")))))
            .then(Commands.m_82127_("remove")
                .executes(ctx -> removeRegion(ctx, RegionKind.OUTPOST)));
    }

    /**
     * Mirrors outpostNode for RegionKind.CITY, with City as the default name. city remove does not
     * delete an outpost standing in the same chunk, because removeRegion compares the kind of the
     * region it finds.
     */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> cityNode() {
        return Commands.m_82127_("city")
            .then(Commands.m_82127_("set")
                .executes(ctx -> setRegion(ctx, RegionKind.CITY, "City"))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> setRegion(ctx, RegionKind.CITY, StringArgumentType.getString(ctx, "name")))))
            .then(Commands.m_82127_("remove")
                .executes(ctx -> removeRegion(ctx, RegionKind.CITY)));
    }

    /**
     * Builds the plot subtree. Every action except hospitalitytax takes an optional trailing x z
     * pair of chunk coordinates. The short form passes null for both, and resolvePlotPos then
     * falls back to the caller's own chunk. The x and z integers have no bounds, so any chunk can
     * be named, but each handler still checks that the caller's town owns it.
     */
    private static com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, ?> plotNode() {
        var root = Commands.m_82127_("plot");
        root.then(Commands.m_82127_("type")
            .then(Commands.m_82129_("type", StringArgumentType.word())
                .executes(ctx -> setPlotType(ctx, StringArgumentType.getString(ctx, "type"), null, null))
                .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                        .executes(ctx -> setPlotType(ctx, StringArgumentType.getString(ctx, "type"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z")))))));
        // perm set takes a group word, an action word and a bool. The two words are not validated
        // here but in setPlotPerm, where the word all stands for every value. For example, perm
        // set all all false 2 3 sets false for every group and action pair on chunk (2, 3).
        var perm = Commands.m_82127_("perm");
        perm.then(Commands.m_82127_("set")
            .then(Commands.m_82129_("group", StringArgumentType.word())
                .then(Commands.m_82129_("action", StringArgumentType.word())
                    .then(Commands.m_82129_("value", com.mojang.brigadier.arguments.BoolArgumentType.bool())
                        .executes(ctx -> setPlotPerm(ctx, StringArgumentType.getString(ctx, "group"),
                            StringArgumentType.getString(ctx, "action"),
                            com.mojang.brigadier.arguments.BoolArgumentType.getBool(ctx, "value"), null, null))
                        .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                            .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                                .executes(ctx -> setPlotPerm(ctx, StringArgumentType.getString(ctx, "group"),
                                    StringArgumentType.getString(ctx, "action"),
                                    com.mojang.brigadier.arguments.BoolArgumentType.getBool(ctx, "value"),
                                    com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                                    com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z")))))))));
        // reset removes the plot's override through resetPlotPerms, and info only reads the
        // permissions. Both accept the same optional x z pair.
        perm.then(Commands.m_82127_("reset")
            .executes(ctx -> resetPlotPerms(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> resetPlotPerms(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        perm.then(Commands.m_82127_("info")
            .executes(ctx -> plotPermInfo(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> plotPermInfo(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        root.then(perm);
        // assign takes the player as a single word token. The handler resolves it to a UUID only
        // after the mayor check has passed, so a non-mayor is refused before any lookup happens.
        root.then(Commands.m_82127_("assign")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .executes(ctx -> assignPlotToResident(ctx, StringArgumentType.getString(ctx, "player"), null, null))
                .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                        .executes(ctx -> assignPlotToResident(ctx, StringArgumentType.getString(ctx, "player"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z")))))));
        // requestowner, buy and clearowner need no argument beyond the optional chunk pair. The
        // first two are for ordinary residents, and clearowner is for the mayor.
        root.then(Commands.m_82127_("requestowner")
            .executes(ctx -> requestPlotOwnership(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> requestPlotOwnership(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        root.then(Commands.m_82127_("buy")
            .executes(ctx -> buyPlotOwnership(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> buyPlotOwnership(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        root.then(Commands.m_82127_("clearowner")
            .executes(ctx -> clearPlotOwner(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> clearPlotOwner(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        // sell needs a buyer token and a price. integer(1) makes the parser reject 0 or a negative
        // price, so such a value never reaches withdrawBank or depositTeam.
        root.then(Commands.m_82127_("sell")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .then(Commands.m_82129_("price", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                    .executes(ctx -> sellPlotToForeignPlayer(ctx, StringArgumentType.getString(ctx, "player"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "price"), null, null))
                    .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                            .executes(ctx -> sellPlotToForeignPlayer(ctx,
                                StringArgumentType.getString(ctx, "player"),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "price"),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                                com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))))));
        // forsale has the same lower bound of 1. buyPlotOwnership also refuses any stored listing
        // whose price is zero or less.
        root.then(Commands.m_82127_("forsale")
            .then(Commands.m_82129_("price", com.mojang.brigadier.arguments.IntegerArgumentType.integer(1))
                .executes(ctx -> setPlotForSale(ctx, com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "price"), null, null))
                .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                        .executes(ctx -> setPlotForSale(ctx,
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "price"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                            com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z")))))));
        // cancelsale removes a listing. It fails when the chunk was never listed, rather than
        // doing nothing silently.
        root.then(Commands.m_82127_("cancelsale")
            .executes(ctx -> cancelPlotSale(ctx, null, null))
            .then(Commands.m_82129_("x", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                .then(Commands.m_82129_("z", com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                    .executes(ctx -> cancelPlotSale(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "x"),
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "z"))))));
        // The parser accepts only 0 to 100 for hospitalitytax set, so the stored town percent
        // stays in that range. info is wired as a method reference because it needs nothing beyond
        // the context.
        root.then(Commands.m_82127_("hospitalitytax")
            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("percent", com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 100))
                    .executes(ctx -> setHospitalityTaxPercent(ctx,
                        com.mojang.brigadier.arguments.IntegerArgumentType.getInteger(ctx, "percent")))))
            .then(Commands.m_82127_("info")
                .executes(ExtraTownCommands::hospitalityTaxInfo)));
        return root;
    }

    /**
     * Lets the mayor give a chunk the town owns to a member of the same town. The checks run in
     * order: the caller is in a town, the caller is mayor, the token resolves, the target's team
     * id matches the caller's ignoring case, and the plot belongs to that team. Any earlier
     * failure leaves everything untouched. No check is made for an existing assignee before
     * setPlotAssignedPlayer runs.
     */
    private static int assignPlotToResident(CommandContext<CommandSourceStack> ctx, String targetToken, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        Team staffTeam = TeamManager.get(staff.m_284548_()).getTeamOf(staff.m_20148_());
        if (staffTeam == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        // getRank can return null for a UUID without a rank, and null is treated as not mayor.
        Rank staffRank = staffTeam.getRank(staff.m_20148_());
        if (staffRank == null || !staffRank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only the mayor may assign plot owners."));
            return 0;
        }

        var targetUuid = com.ralrora.team.TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), targetToken);
        if (targetUuid == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Could not resolve player: " + targetToken));
            return 0;
        }

        Team targetTeam = TeamManager.get(staff.m_284548_()).getTeamOf(targetUuid);
        // A target with no team also fails this condition, so only residents of the caller's own
        // town can be given a plot.
        if (targetTeam == null || !targetTeam.getId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Assigned house plots must belong to a resident of your town."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(staff, x, z);
        ClaimManager cm = ClaimManager.get(staff.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        // plot is null for an unclaimed chunk. An unclaimed chunk and a chunk held by another town
        // get the same reply.
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }

        // Assigning also clears any sale listing. setPlotForSale, buyPlotOwnership and the foreign
        // sale all refuse assigned plots, so an assigned plot must not stay listed.
        cm.setPlotAssignedPlayer(pos, targetUuid);
        plot.clearForSale();
        // m_77762_ on the ClaimManager comes before broadcastClaims, the same order the sale and
        // ownership handlers use.
        cm.m_77762_();
        SyncUtil.broadcastClaims(staff.m_284548_());
        // Passes true to m_288197_, as the other state-changing plot handlers do, while the
        // read-only replies pass false.
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot assigned to " + targetToken + "."), true);
        return 1;
    }

    /**
     * Lets a non-mayor ask for an unassigned plot of their own town. The request is sent only as a
     * chat line to online mayors of that town. The line carries a ready-to-run assign command.
     */
    private static int requestPlotOwnership(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer requester = ctx.getSource().m_81375_();
        Team team = TeamManager.get(requester.m_284548_()).getTeamOf(requester.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank rank = team.getRank(requester.m_20148_());
        // A mayor is turned away and pointed to assign. A member whose rank is null passes this
        // check, because only a non-null mayor rank is refused.
        if (rank != null && rank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are the mayor and can assign ownership directly."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(requester, x, z);
        ClaimManager cm = ClaimManager.get(requester.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        if (plot.getAssignedPlayer() != null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot already has an assigned owner."));
            return 0;
        }

        String requesterName = requester.m_36316_().getName();
        // The text embeds the exact assign syntax. For chunk (4, -2) it ends with /town plot
        // assign, the requester's name, then 4 -2, which matches the player x z argument order of
        // the assign node.
        Component msg = Component.m_237113_("[Diplomacy] Ownership request from " + requesterName + " for chunk " + pos.f_45578_ + ", " + pos.f_45579_ + ". Use /town plot assign " + requesterName + " " + pos.f_45578_ + " " + pos.f_45579_);
        int sent = 0;
        // Walks the player list reached from the requester's f_8924_. It skips the requester and
        // any player whose team id differs from the requester's, and sends the line to each
        // remaining player whose rank is mayor. sent counts those deliveries.
        for (ServerPlayer online : requester.f_8924_.m_6846_().m_11314_()) {
            if (online.m_20148_().equals(requester.m_20148_())) {
                continue;
            }
            Team onlineTeam = TeamManager.get(online.m_284548_()).getTeamOf(online.m_20148_());
            if (onlineTeam == null || !onlineTeam.getId().equalsIgnoreCase(team.getId())) {
                continue;
            }
            Rank onlineRank = onlineTeam.getRank(online.m_20148_());
            if (onlineRank != null && onlineRank.isMayor()) {
                online.m_213846_(msg);
                sent++;
            }
        }
        // Returns 1 whether or not any mayor received the line. sent only decides which reply the
        // requester sees.
        if (sent <= 0) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Request recorded. No online mayor was found to receive it right now."), false);
            return 1;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Ownership request sent to your mayor."), false);
        return 1;
    }

    /**
     * Lets the mayor remove a plot's assignee. clearPlotAssignedPlayer reports whether an assignee
     * existed. False means nothing changed, so the handler refuses before touching the listing or
     * calling m_77762_.
     */
    private static int clearPlotOwner(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        Team staffTeam = TeamManager.get(staff.m_284548_()).getTeamOf(staff.m_20148_());
        if (staffTeam == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank staffRank = staffTeam.getRank(staff.m_20148_());
        if (staffRank == null || !staffRank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only the mayor may clear plot owners."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(staff, x, z);
        ClaimManager cm = ClaimManager.get(staff.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }

        if (!cm.clearPlotAssignedPlayer(pos)) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot has no assigned owner."));
            return 0;
        }
        // Any listing is dropped as well, leaving the plot both unassigned and unlisted. The mayor
        // has to run forsale again to sell it.
        plot.clearForSale();
        cm.m_77762_();
        SyncUtil.broadcastClaims(staff.m_284548_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot ownership cleared."), true);
        return 1;
    }

    /**
     * Lets the mayor list an unassigned plot of the town at a price of at least 1. isForSale is
     * not checked here, so running forsale on a listed plot calls setForSale again with the new
     * price.
     */
    private static int setPlotForSale(CommandContext<CommandSourceStack> ctx, int price, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        ServerLevel level = staff.m_284548_();
        Team staffTeam = TeamManager.get(level).getTeamOf(staff.m_20148_());
        if (staffTeam == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank staffRank = staffTeam.getRank(staff.m_20148_());
        if (staffRank == null || !staffRank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only the mayor may mark plots for sale."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(staff, x, z);
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        // Assigned plots cannot be listed. This matches assign, buy and sell, which all clear the
        // listing when they set an owner.
        if (plot.getAssignedPlayer() != null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot already has an assigned owner."));
            return 0;
        }

        plot.setForSale(price);
        cm.m_77762_();
        SyncUtil.broadcastClaims(level);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot listed for sale at " + price + "."), true);
        return 1;
    }

    /**
     * Lets the mayor withdraw a listing. A plot whose isForSale is false is refused, so the caller
     * learns that nothing was listed. Otherwise clearForSale runs, followed by m_77762_ and the
     * claim broadcast.
     */
    private static int cancelPlotSale(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        ServerLevel level = staff.m_284548_();
        Team staffTeam = TeamManager.get(level).getTeamOf(staff.m_20148_());
        if (staffTeam == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank staffRank = staffTeam.getRank(staff.m_20148_());
        if (staffRank == null || !staffRank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only the mayor may cancel plot sales."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(staff, x, z);
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        if (!plot.isForSale()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot is not listed for sale."));
            return 0;
        }

        plot.clearForSale();
        cm.m_77762_();
        SyncUtil.broadcastClaims(level);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot sale canceled."), true);
        return 1;
    }

    /**
     * Sells a town plot to a member of another town, charging the price to the buyer's bank. Every
     * check runs before any money moves: the caller is mayor, the buyer resolves and belongs to a
     * different town, the plot belongs to the caller's town and is unassigned, the type is SHOP,
     * INN or HOTEL, and no inn or hotel record exists at that chunk.
     */
    private static int sellPlotToForeignPlayer(CommandContext<CommandSourceStack> ctx, String targetToken, int price, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        ServerLevel level = staff.m_284548_();
        Team staffTeam = TeamManager.get(level).getTeamOf(staff.m_20148_());
        if (staffTeam == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank staffRank = staffTeam.getRank(staff.m_20148_());
        if (staffRank == null || !staffRank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only the mayor may sell plots."));
            return 0;
        }

        var buyerUuid = com.ralrora.team.TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), targetToken);
        if (buyerUuid == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Could not resolve player: " + targetToken));
            return 0;
        }
        Team buyerTeam = TeamManager.get(level).getTeamOf(buyerUuid);
        // Rejects both a buyer with no town and a buyer in the caller's own town. Residents of the
        // town use buy or assign instead.
        if (buyerTeam == null || buyerTeam.getId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Plot sale requires a player from another town."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(staff, x, z);
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(staffTeam.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        if (plot.getAssignedPlayer() != null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot already has an assigned owner."));
            return 0;
        }
        // The type is compared as enum constants. Every PlotType other than SHOP, INN and HOTEL is
        // refused for an outside sale.
        if (plot.getType() != com.ralrora.claims.PlotType.SHOP
            && plot.getType() != com.ralrora.claims.PlotType.INN
            && plot.getType() != com.ralrora.claims.PlotType.HOTEL) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only SHOP, INN, or HOTEL plots can be sold externally."));
            return 0;
        }
        // HospitalitySavedData is queried with the same ChunkPos. An inn or hotel record at that
        // chunk blocks the sale even when the plot type qualifies.
        var hospitality = com.ralrora.hospitality.HospitalitySavedData.get(level);
        if (hospitality.getInn(pos) != null || hospitality.getHotel(pos) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot is already being used by existing inn/hotel infrastructure."));
            return 0;
        }

        // withdrawBank is the only step after validation that can fail. When it returns false,
        // nothing has changed yet. With a price of 250, withdrawBank is asked for 250 from the
        // buyer's UUID, and only on success does depositTeam credit 250 to the selling town's id.
        if (!com.ralrora.economy.currency.CurrencyServices.get().withdrawBank(buyerUuid, price)) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Buyer has insufficient funds."));
            return 0;
        }

        TreasuryManager.get(level).depositTeam(staffTeam.getId(), price);
        // The buyer becomes the assigned player and the listing is cleared, as in
        // buyPlotOwnership.
        cm.setPlotAssignedPlayer(pos, buyerUuid);
        plot.clearForSale();
        cm.m_77762_();
        SyncUtil.broadcastClaims(level);
        // The news entry is published only after m_77762_ and the claim broadcast. It names the
        // plot type, the chunk coordinates, the buyer token exactly as typed, and the price.
        com.ralrora.lore.NewsService.publishAutoEvent(
            level,
            "Plot Sold: " + staffTeam.getDisplayName(),
            java.util.List.of(
                "A " + plot.getType().name() + " plot at chunk " + pos.f_45578_ + "," + pos.f_45579_ + " was sold.",
                "Buyer: " + targetToken,
                "Price: " + price
            )
        );
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Sold plot to " + targetToken + " for " + price + "."), true);
        return 1;
    }

    /**
     * Lets a resident who is not mayor buy a listed, unassigned plot of their own town. The price
     * is read from the plot rather than taken from the command, so the buyer pays exactly what was
     * listed.
     */
    private static int buyPlotOwnership(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer buyer = ctx.getSource().m_81375_();
        ServerLevel level = buyer.m_284548_();
        Team team = TeamManager.get(level).getTeamOf(buyer.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(buyer.m_20148_());
        // Mayors are refused here. A member whose rank is null may still buy.
        if (rank != null && rank.isMayor()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] The mayor should assign ownership directly instead of buying."));
            return 0;
        }

        ChunkPos pos = resolvePlotPos(buyer, x, z);
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null || !plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        if (plot.getAssignedPlayer() != null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot already has an assigned owner."));
            return 0;
        }
        // Requires both the listing flag and a positive stored price. A listing priced at 0 or
        // less is treated as not for sale.
        if (!plot.isForSale() || plot.getSalePrice() <= 0) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This plot is not currently for sale."));
            return 0;
        }

        int price = plot.getSalePrice();
        // If withdrawBank returns false, the plot stays listed and unassigned and no deposit is
        // made.
        if (!com.ralrora.economy.currency.CurrencyServices.get().withdrawBank(buyer.m_20148_(), price)) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You do not have enough bank balance to buy this plot."));
            return 0;
        }

        // After a successful withdrawal, the same amount is deposited to the town, the buyer is
        // assigned and the listing is cleared, in that order. m_77762_ and the claim broadcast
        // follow.
        TreasuryManager.get(level).depositTeam(team.getId(), price);
        cm.setPlotAssignedPlayer(pos, buyer.m_20148_());
        plot.clearForSale();
        cm.m_77762_();
        SyncUtil.broadcastClaims(level);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] You bought this plot for " + price + "."), true);
        return 1;
    }

    /**
     * Lets staff of the caller's own town set the percent stored per town id in
     * HospitalitySavedData. The town comes from the caller, not from an argument. A news entry
     * then announces the new rate along with the town's display name.
     */
    private static int setHospitalityTaxPercent(CommandContext<CommandSourceStack> ctx, int percent) throws CommandSyntaxException {
        ServerPlayer staff = ctx.getSource().m_81375_();
        Team team = TeamManager.get(staff.m_284548_()).getTeamOf(staff.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(staff.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may set hospitality tax."));
            return 0;
        }
        var hospitality = com.ralrora.hospitality.HospitalitySavedData.get(staff.m_284548_());
        hospitality.setTownHospitalityTaxPercent(team.getId(), percent);
        com.ralrora.lore.NewsService.publishAutoEvent(
            staff.m_284548_(),
            "Hospitality Tax Updated",
            java.util.List.of(
                team.getDisplayName() + " set hospitality tax to " + percent + "%.",
                "Applies to player-run inn/hotel rental income in town territory."
            )
        );
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Hospitality tax set to " + percent + "% for " + team.getDisplayName() + "."), true);
        return 1;
    }

    /**
     * Any member can read their own town's percent, since no rank check is made. The value comes
     * from getTownHospitalityTaxPercent using the caller's team id.
     */
    private static int hospitalityTaxInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        int percent = com.ralrora.hospitality.HospitalitySavedData.get(player.m_284548_())
            .getTownHospitalityTaxPercent(team.getId());
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Hospitality tax for " + team.getDisplayName() + ": " + percent + "%"), false);
        return 1;
    }

    /**
     * Records a region of the given kind under the caller's town at the caller's current chunk.
     * The dimension string and chunk x z stored here are the same pair that removeRegion looks up,
     * so a region can only be removed while standing in its chunk in that dimension.
     */
    private static int setRegion(CommandContext<CommandSourceStack> ctx, RegionKind kind, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may add regions."));
            return 0;
        }
        // A null or blank name falls back to kind.label(); any other name is trimmed, so " Harbor
        // " is stored as "Harbor".
        String regionName = (name == null || name.isBlank()) ? kind.label() : name.trim();
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        // ClaimManager is never consulted here, so the region is set whether or not the chunk is
        // claimed.
        team.setRegion(new TownRegion(team.getId(), kind, regionName, dim, pos.f_45578_, pos.f_45579_));
        TeamManager.get(player.m_284548_()).m_77762_();
        // The reply names kind.label() and the chunk coordinates, not the chosen region name.
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] " + kind.label() + " set at " + pos.f_45578_ + ", " + pos.f_45579_), true);
        return 1;
    }

    /**
     * Lets staff remove a region, but only when the region at the caller's chunk and dimension has
     * the requested kind. A region of another kind gives the "No ... found here" reply and stays
     * in place.
     */
    private static int removeRegion(CommandContext<CommandSourceStack> ctx, RegionKind kind) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may remove regions."));
            return 0;
        }
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        TownRegion region = team.getRegionAt(dim, pos);
        if (region == null || region.getKind() != kind) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] No " + kind.label() + " found here."));
            return 0;
        }
        team.removeRegionAt(dim, pos);
        TeamManager.get(player.m_284548_()).m_77762_();
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] " + kind.label() + " removed."), true);
        return 1;
    }

    /**
     * PlotType.fromToken returns null for an unknown word. The token is checked before the chunk,
     * so a bad type is reported even on unclaimed land. Two separate replies tell an unclaimed
     * chunk apart from one held by another town.
     */
    private static int setPlotType(CommandContext<CommandSourceStack> ctx, String token, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may change plot types."));
            return 0;
        }
        PlotType type = PlotType.fromToken(token);
        if (type == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown plot type: " + token));
            return 0;
        }
        ChunkPos pos = resolvePlotPos(player, x, z);
        ClaimManager cm = ClaimManager.get(player.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed."));
            return 0;
        }
        if (!plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        // cm.setPlotType changes the stored type. The reply is sent first and then broadcastClaims
        // runs.
        cm.setPlotType(pos, type);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot type set to " + type.name()), true);
        SyncUtil.broadcastClaims(player.m_284548_());
        return 1;
    }

    /**
     * Edits the plot's permission override for one group and action, or for all of them. The
     * override object comes from getOrCreateOverride, each selected group and action pair is set
     * to value, and the object is then passed back through setPlotPermissionsOverride.
     */
    private static int setPlotPerm(CommandContext<CommandSourceStack> ctx, String groupToken, String actionToken, boolean value, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may change plot permissions."));
            return 0;
        }
        ChunkPos pos = resolvePlotPos(player, x, z);
        ClaimManager cm = ClaimManager.get(player.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed."));
            return 0;
        }
        if (!plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        PlotPermissions perms = plot.getOrCreateOverride();
        // The word all is matched ignoring case before any token lookup, so it never reaches
        // fromToken. In that case group or action stays null and is replaced by the full arrays
        // below.
        boolean groupAll = "all".equalsIgnoreCase(groupToken);
        boolean actionAll = "all".equalsIgnoreCase(actionToken);
        var group = groupAll ? null : PlotGroup.fromToken(groupToken);
        var action = actionAll ? null : PlotAction.fromToken(actionToken);
        if (!groupAll && group == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown group: " + groupToken));
            return 0;
        }
        if (!actionAll && action == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown action: " + actionToken));
            return 0;
        }
        // Expands the selection into arrays. With group all and one action, the loop sets that
        // action for every PlotGroup value. With both set to all, a PlotGroup of G values and a
        // PlotAction of A values gives G times A setAllowed calls.
        PlotGroup[] groups = groupAll ? PlotGroup.values() : new PlotGroup[] { group };
        PlotAction[] actions = actionAll ? PlotAction.values() : new PlotAction[] { action };
        for (PlotGroup g : groups) {
            for (PlotAction a : actions) {
                perms.setAllowed(g, a, value);
            }
        }
        cm.setPlotPermissionsOverride(pos, perms);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot permissions updated."), true);
        SyncUtil.broadcastClaims(player.m_284548_());
        return 1;
    }

    /**
     * Lets staff drop the plot's override through clearPlotPermissionsOverride. It needs the same
     * team ownership checks as perm set, and then broadcasts claims after replying.
     */
    private static int resetPlotPerms(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may reset plot permissions."));
            return 0;
        }
        ChunkPos pos = resolvePlotPos(player, x, z);
        ClaimManager cm = ClaimManager.get(player.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed."));
            return 0;
        }
        if (!plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        cm.clearPlotPermissionsOverride(pos);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot permissions reset to defaults."), true);
        SyncUtil.broadcastClaims(player.m_284548_());
        return 1;
    }

    /**
     * Gives any member of the owning town, with no rank check, a read-only view of the plot. It
     * prints the type, the assigned owner, and one line per PlotGroup built from
     * getEffectivePermissions rather than from the override alone.
     */
    private static int plotPermInfo(CommandContext<CommandSourceStack> ctx, Integer x, Integer z) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Team team = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        ChunkPos pos = resolvePlotPos(player, x, z);
        ClaimManager cm = ClaimManager.get(player.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed."));
            return 0;
        }
        if (!plot.getTeamId().equalsIgnoreCase(team.getId())) {
            ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town does not own this chunk."));
            return 0;
        }
        PlotPermissions perms = plot.getEffectivePermissions();
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot type: " + plot.getType().name()), false);
        java.util.UUID assigned = plot.getAssignedPlayer();
        // The owner is shown as a raw UUID string, or as none, and not as a player name.
        ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Plot owner: " + (assigned == null ? "none" : assigned.toString())), false);
        // line is a fresh local on each pass, so the lambda can capture it as effectively final.
        for (PlotGroup group : PlotGroup.values()) {
            String line = formatPermLine(group, perms);
            ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /**
     * Joins the lower-cased action names with ", " in the Set's iteration order, and prints none
     * for an empty set. For example, a group with two actions yields "[Diplomacy] " plus the
     * lower-cased group name, a colon, then both names separated by a comma.
     */
    private static String formatPermLine(PlotGroup group, PlotPermissions perms) {
        java.util.Set<PlotAction> actionsSet = perms.getActions(group);
        String actions;
        if (actionsSet.isEmpty()) {
            actions = "none";
        } else {
            StringBuilder sb = new StringBuilder();
            for (PlotAction action : actionsSet) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(action.name().toLowerCase());
            }
            actions = sb.toString();
        }
        return "[Diplomacy] " + group.name().toLowerCase() + ": " + actions;
    }

    /**
     * x and z are chunk coordinates, not block coordinates, so x 3 and z -5 give ChunkPos(3, -5).
     * They are used only when both are present, and the command tree always supplies both or
     * neither. Otherwise the chunk holding the player's block position is used.
     */
    private static ChunkPos resolvePlotPos(ServerPlayer player, Integer x, Integer z) {
        if (x != null && z != null) {
            return new ChunkPos(x, z);
        }
        return new ChunkPos(player.m_20183_());
    }

    /**
     * Reports the display name and the size of the members map. Every map entry counts, whatever
     * its rank.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> infoNode() {
        return Commands.m_82127_("info").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Team t = TeamManager.get(ctx.getSource().m_81372_()).getTeamOf(p.m_20148_());
            if (t == null) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town.")); return 0; }
            int members = t.getMembers().size();
            ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Town: " + t.getDisplayName() + " | Members: " + members), false);
            return 1;
        });
    }

    /**
     * The same toggle and greedy message pair as the tc alias, so /town chat and /tc behave
     * identically.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> chatNode() {
        return Commands.m_82127_("chat")
            .then(Commands.m_82127_("toggle").executes(ctx -> toggleTownChat(ctx.getSource())))
            .then(Commands.m_82129_("message", StringArgumentType.greedyString()).executes(ctx -> {
                return sendTownChat(ctx.getSource(), StringArgumentType.getString(ctx, "message"));
            }));
    }

    /**
     * ChatPreferences.cycleMode advances the player's mode and returns the new one. The mode name
     * is lower-cased with Locale.ROOT so the reply does not depend on the server's default locale.
     */
    private static int toggleTownChat(CommandSourceStack src) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        ChatPreferences.ChatMode mode = ChatPreferences.cycleMode(player);
        src.m_288197_(() -> Component.m_237113_("[Diplomacy] Chat input mode: " + mode.name().toLowerCase(Locale.ROOT) + "."), false);
        return 1;
    }

    /**
     * Public so other code can send town chat through the same checks. The sender must be in a
     * town and the message must not be blank. The trimmed text goes to every matching online
     * member, the sender included.
     */
    public static int sendTownChat(CommandSourceStack src, String message) throws CommandSyntaxException {
        ServerPlayer player = src.m_81375_();
        ServerLevel level = player.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }
        if (message == null || message.isBlank()) {
            src.m_81352_(Component.m_237113_("[Diplomacy] Message cannot be empty."));
            return 0;
        }
        String trimmed = message.trim();
        // For a town displayed as Northwatch and the message "  hello  ", the line reads [Town]
        // [Northwatch], then the sender's name, a colon and hello.
        Component line = Component.m_237113_("[Town] [" + team.getDisplayName() + "] " + player.m_36316_().getName() + ": " + trimmed);
        broadcastToTown(level, team.getId(), line);
        return 1;
    }

    /**
     * Does nothing when the level, id or message is null or the id is blank. It walks the player
     * list reached from level.m_7654_(), skips players with no team, and sends to those whose team
     * id equals townId ignoring case.
     */
    private static void broadcastToTown(ServerLevel level, String townId, Component message) {
        if (level == null || townId == null || townId.isBlank() || message == null) {
            return;
        }
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
            Team onlineTeam = tm.getTeamOf(online.m_20148_());
            if (onlineTeam == null) {
                continue;
            }
            if (!townId.equalsIgnoreCase(onlineTeam.getId())) {
                continue;
            }
            online.m_5661_(message, false);
        }
    }

    /**
     * Staff only. It stores the caller's exact block position and dimension string through
     * setCapitalBlock, and the reply shows both the block coordinates and the chunk that holds
     * them. setcapital runs the same body.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> setHomeNode() {
        return Commands.m_82127_("sethome").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Team t = TeamManager.get(ctx.getSource().m_81372_()).getTeamOf(p.m_20148_());
            if (t == null) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town.")); return 0; }
            Rank r = t.getRank(p.m_20148_());
            if (r == null || !r.isStaff()) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may set the town capital.")); return 0; }
            net.minecraft.core.BlockPos blockPos = p.m_20183_();
            ChunkPos pos = new ChunkPos(blockPos);
            t.setCapitalBlock(blockPos, p.m_9236_().m_46472_().m_135782_().toString());
            TeamManager.get(ctx.getSource().m_81372_()).m_77762_();
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "[Diplomacy] Town capital set to block "
                    + blockPos.m_123341_() + ", " + blockPos.m_123342_() + ", " + blockPos.m_123343_()
                    + " (chunk " + pos.f_45578_ + ", " + pos.f_45579_ + ")"
            ), true);
            return 1;
        });
    }

    /**
     * Same checks, same setCapitalBlock call and same reply as sethome, so the two literals behave
     * identically.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> setCapitalNode() {
        return Commands.m_82127_("setcapital").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Team t = TeamManager.get(ctx.getSource().m_81372_()).getTeamOf(p.m_20148_());
            if (t == null) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town.")); return 0; }
            Rank r = t.getRank(p.m_20148_());
            if (r == null || !r.isStaff()) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Only staff may set the town capital.")); return 0; }
            net.minecraft.core.BlockPos blockPos = p.m_20183_();
            ChunkPos pos = new ChunkPos(blockPos);
            t.setCapitalBlock(blockPos, p.m_9236_().m_46472_().m_135782_().toString());
            TeamManager.get(ctx.getSource().m_81372_()).m_77762_();
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                "[Diplomacy] Town capital set to block "
                    + blockPos.m_123341_() + ", " + blockPos.m_123342_() + ", " + blockPos.m_123343_()
                    + " (chunk " + pos.f_45578_ + ", " + pos.f_45579_ + ")"
            ), true);
            return 1;
        });
    }

    /**
     * Teleports the caller to their town's home chunk and refuses when getHomeChunk returns null.
     * The middle argument of m_6021_ is read from the player, so only the other two coordinates
     * come from the home ChunkPos through m_151390_ and m_151393_.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> homeNode() {
        return Commands.m_82127_("home").executes(ctx -> {
            ServerPlayer p = ctx.getSource().m_81375_();
            Team t = TeamManager.get(ctx.getSource().m_81372_()).getTeamOf(p.m_20148_());
            if (t == null) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] You are not in a town.")); return 0; }
            ChunkPos home = t.getHomeChunk();
            if (home == null) { ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Your town has no home set.")); return 0; }
            p.m_6021_(home.m_151390_(), p.m_20186_(), home.m_151393_());
            ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Teleported to town home."), true);
            return 1;
        });
    }

    private static ArgumentBuilder<CommandSourceStack, ?> claimNode() {
        // Reuse ClaimCommand logic by calling its private method through reflection
        return Commands.m_82127_("claim").executes(ctx -> {
            // Any failure ends up in this catch and yields the generic message with 0. That
            // includes a renamed or removed claimChunk, a changed signature, or an exception
            // thrown inside it, which invoke wraps in InvocationTargetException. As a result,
            // errors raised by the claim logic are not passed on as thrown.
            try {
                // The lookup needs both the method name and its single CommandSourceStack
                // parameter to match ClaimCommand. A mismatch shows up only at run time, never at
                // compile time.
                var m = ClaimCommand.class.getDeclaredMethod("claimChunk", CommandSourceStack.class);
                m.setAccessible(true);
                return (Integer) m.invoke(null, ctx.getSource());
            } catch (Exception e) {
                ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Could not execute claim."));
                return 0;
            }
        });
    }

    /**
     * The same reflective call for unclaimChunk, with the same catch-all handling and generic
     * failure message.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> unclaimNode() {
        return Commands.m_82127_("unclaim").executes(ctx -> {
            try {
                var m = ClaimCommand.class.getDeclaredMethod("unclaimChunk", CommandSourceStack.class);
                m.setAccessible(true);
                return (Integer) m.invoke(null, ctx.getSource());
            } catch (Exception e) {
                ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Could not execute unclaim."));
                return 0;
            }
        });
    }

    /**
     * word() limits the town name to a single unquoted word. The boolean from
     * TeamJoinHooks.createAndJoin becomes 1 or 0.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> createNode() {
        return Commands.m_82127_("create")
            .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String name = StringArgumentType.getString(ctx, "name");
                    return com.ralrora.team.TeamJoinHooks.createAndJoin(p, name) ? 1 : 0;
                }));
    }

    /**
     * The player token is resolved here, and an unknown name stops the command. The town word is
     * passed unchanged to TeamJoinHooks.invite, and no rank check happens in this class.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> inviteNode() {
        return Commands.m_82127_("invite")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String token = StringArgumentType.getString(ctx, "player");
                        String townId = StringArgumentType.getString(ctx, "town");
                        var target = com.ralrora.team.TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                        if (target == null) {
                            p.m_5661_(Component.m_237113_("[Diplomacy] Could not resolve player: " + token), false);
                            return 0;
                        }
                        return com.ralrora.team.TeamJoinHooks.invite(p, townId, target) ? 1 : 0;
                    })));
    }

    /**
     * Delegates entirely to TeamJoinHooks.joinIfInvited with the typed town id, mapping true to 1.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> joinNode() {
        return Commands.m_82127_("join")
            .then(Commands.m_82129_("town", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String townId = StringArgumentType.getString(ctx, "town");
                    return com.ralrora.team.TeamJoinHooks.joinIfInvited(p, townId) ? 1 : 0;
                }));
    }

    /**
     * Delegates to TeamJoinHooks.leave for the caller, mapping its boolean to 1 or 0.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> leaveNode() {
        return Commands.m_82127_("leave")
            .executes(ctx -> {
                ServerPlayer p = ctx.getSource().m_81375_();
                return com.ralrora.team.TeamJoinHooks.leave(p) ? 1 : 0;
            });
    }

    /**
     * Passes the typed town id to TeamJoinHooks.disband. No rank check is made in this class.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> disbandNode() {
        return Commands.m_82127_("disband")
            .then(Commands.m_82129_("town", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String townId = StringArgumentType.getString(ctx, "town");
                    return com.ralrora.team.TeamJoinHooks.disband(p, townId) ? 1 : 0;
                }));
    }

    /**
     * Returns 1 whatever setInvitedOnly does, because its outcome is never read.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> invitedOnlyNode() {
        return Commands.m_82127_("invitedonly")
            .then(Commands.m_82129_("town", StringArgumentType.word())
                .then(Commands.m_82129_("value", BoolArgumentType.bool())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String townId = StringArgumentType.getString(ctx, "town");
                        boolean val = BoolArgumentType.getBool(ctx, "value");
                        com.ralrora.team.TeamJoinHooks.setInvitedOnly(p, townId, val);
                        return 1;
                    })));
    }

    /**
     * Checks the caller's rank in the named town, not in their own. The rank word is upper-cased
     * before Rank.valueOf, so "assistant" parses as ASSISTANT. A word matching no constant throws
     * IllegalArgumentException, which is caught and reported as an invalid rank.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> setRankNode() {
        return Commands.m_82127_("setrank")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .then(Commands.m_82129_("rank", StringArgumentType.word())
                    .then(Commands.m_82129_("town", StringArgumentType.word())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().m_81375_();
                            String token = StringArgumentType.getString(ctx, "player");
                            String rankStr = StringArgumentType.getString(ctx, "rank").toUpperCase();
                            String townId = StringArgumentType.getString(ctx, "town");
                            Rank rank;
                            try { rank = Rank.valueOf(rankStr); } catch (IllegalArgumentException ex) {
                                p.m_5661_(Component.m_237113_("[Diplomacy] Invalid rank. Use RESIDENT|ASSISTANT|MAYOR"), false);
                                return 0;
                            }
                            Team t = TeamManager.get(p.m_284548_()).getTeam(townId);
                            // A missing town leaves myRank null and is refused like a non-mayor,
                            // so t is guaranteed non-null by the time setRank runs.
                            Rank myRank = (t != null) ? t.getMembers().get(p.m_20148_()) : null;
                            if (myRank == null || !myRank.isMayor()) {
                                p.m_5661_(Component.m_237113_("[Diplomacy] Only the mayor may set ranks."), false);
                                return 0;
                            }
                            var target = com.ralrora.team.TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                            if (target == null) {
                                p.m_5661_(Component.m_237113_("[Diplomacy] Could not resolve player: " + token), false);
                                return 0;
                            }
                            // The target is not required to be a member already; setRank receives
                            // whatever UUID the token resolved to.
                            t.setRank(target, rank);
                            TeamManager.get(p.m_284548_()).m_77762_();
                            p.m_5661_(Component.m_237113_("[Diplomacy] Set " + token + " to " + rank + " in " + townId), false);
                            return 1;
                        }))));
    }

    /**
     * The parser limits amount to 0 through 1,000,000. The caller must be staff of the named town,
     * and TownTaxManager stores the tax under the town id exactly as typed.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> setTaxNode() {
        return Commands.m_82127_("settax")
            .then(Commands.m_82129_("town", StringArgumentType.word())
                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1000000))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String townId = StringArgumentType.getString(ctx, "town");
                        int amount = IntegerArgumentType.getInteger(ctx, "amount");
                        // permission: mayor or assistant
                        Team t = TeamManager.get(p.m_284548_()).getTeam(townId);
                        Rank r = (t != null) ? t.getMembers().get(p.m_20148_()) : null;
                        if (r == null || !r.isStaff()) {
                            p.m_5661_(Component.m_237113_("[Diplomacy] Only mayor or assistant may change tax."), false);
                            return 0;
                        }
                        TownTaxManager.get(p.m_284548_()).setTax(townId, amount);
                        p.m_5661_(Component.m_237113_("[Diplomacy] Town tax for " + townId + " set to " + amount), false);
                        return 1;
                    })));
    }

    /**
     * Makes no membership or rank check, so any player can read any town's tax by id. The reply
     * states the value as per resident per day.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> taxInfoNode() {
        return Commands.m_82127_("taxinfo")
            .then(Commands.m_82129_("town", StringArgumentType.word())
                .executes(ctx -> {
                    ServerPlayer p = ctx.getSource().m_81375_();
                    String townId = StringArgumentType.getString(ctx, "town");
                    int amt = TownTaxManager.get(p.m_284548_()).getTax(townId);
                    p.m_5661_(Component.m_237113_("[Diplomacy] Town tax for " + townId + " is " + amt + " per resident per day."), false);
                    return 1;
                }));
    }

    /**
     * Resolves the player token before delegating, so an unknown name fails without calling
     * TeamJoinHooks.transferMayor. The hook's boolean becomes 1 or 0.
     */
    private static ArgumentBuilder<CommandSourceStack, ?> transferMayorNode() {
        return Commands.m_82127_("transfermayor")
            .then(Commands.m_82129_("player", StringArgumentType.word())
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().m_81375_();
                        String token = StringArgumentType.getString(ctx, "player");
                        String townId = StringArgumentType.getString(ctx, "town");
                        var target = com.ralrora.team.TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                        if (target == null) {
                            p.m_5661_(Component.m_237113_("[Diplomacy] Could not resolve player: " + token), false);
                            return 0;
                        }
                        return com.ralrora.team.TeamJoinHooks.transferMayor(p, townId, target) ? 1 : 0;
                    })));
    }
}
