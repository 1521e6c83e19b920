/*
 * Registers the chat commands that let towns run inns and let nations run hotels, along with the
 * rooms inside them, and handles each of those commands. onRegister builds two Brigadier trees,
 * one under "town" and one under "nation". Each executes lambda calls a private static handler.
 * Every handler first resolves the calling player. It then reads ClaimManager, TeamManager and
 * HospitalitySavedData for the caller's level, keyed by the chunk the caller stands in. It checks
 * ownership or staff rank, then reads or writes inn, hotel and unit records. The pos1 and pos2
 * handlers store selection points in HospitalityService, and unit registration reads those points
 * back, so they must run before "room add". Each handler returns 1 when it succeeds, or 0 after
 * sending an error message.
 */
package com.ralrora.commands;

import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.HotelRecord;
import com.ralrora.hospitality.InnRecord;
import com.ralrora.hospitality.RentalUnitRecord;
import com.ralrora.hospitality.RentalUnitType;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the FORGE bus with this mod id means onRegister is called for every
 * RegisterCommandsEvent, so the command trees are rebuilt whenever the server asks for commands to
 * be registered.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HospitalityCommands {

    /**
     * Every member is static, and the private constructor keeps callers from creating instances.
     */
    private HospitalityCommands() {
    }

    /**
     * Builds the two trees in one pass. Under both inn and hotel, the "room" and "shop" branches
     * have the same shape. The shop branches reach the same handlers with RentalUnitType.SHOP, and
     * the add handlers turn that type away. An optional trailing integer on rent selects the day
     * count, and the handler otherwise receives 1. Price and days are parsed with a minimum of 1,
     * so handlers never see zero or negative values for them.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // The same dispatcher receives both the town tree and the nation tree.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The inn name is one word or a quoted phrase, so the optional level is a separate token:
        // 'set "My Inn" 3' names the inn "My Inn" at level 3.
        dispatcher.register(Commands.m_82127_("town")
                .then(Commands.m_82127_("inn")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.string())
                                        .executes(ctx -> setInn(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name"),
                                                1
                                        ))
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                                .executes(ctx -> setInn(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "name"),
                                                        IntegerArgumentType.getInteger(ctx, "level")
                                                ))
                                        )
                                )
                        )
                        .then(Commands.m_82127_("remove").executes(ctx -> removeInn(ctx.getSource())))
                        .then(Commands.m_82127_("info").executes(ctx -> infoInn(ctx.getSource())))
                        .then(Commands.m_82127_("list").executes(ctx -> listInns(ctx.getSource())))
                        .then(Commands.m_82127_("pos1").executes(ctx -> setPos1(ctx.getSource())))
                        .then(Commands.m_82127_("pos2").executes(ctx -> setPos2(ctx.getSource())))
                        .then(Commands.m_82127_("room")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> addInnUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "price"),
                                                                RentalUnitType.ROOM
                                                        ))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> removeInnUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listInnUnits(ctx.getSource(), RentalUnitType.ROOM))
                                )
                                .then(Commands.m_82127_("rent")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> rentInnUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        1
                                                ))
                                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> rentInnUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "days")
                                                        ))
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("shop")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> addInnUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "price"),
                                                                RentalUnitType.SHOP
                                                        ))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> removeInnUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listInnUnits(ctx.getSource(), RentalUnitType.SHOP))
                                )
                                .then(Commands.m_82127_("rent")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> rentInnUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        1
                                                ))
                                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> rentInnUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "days")
                                                        ))
                                                )
                                        )
                                )
                        )
                )
        );

        // Mirrors the town tree with hotel handlers, with one difference in "set": the name is a
        // greedy string that takes the rest of the line, so no level token can follow it. setHotel
        // stores a fixed level instead. "pos1" and "pos2" are bound to the same handlers as in the
        // inn tree, so a player has one selection that serves inns and hotels alike.
        dispatcher.register(Commands.m_82127_("nation")
                .then(Commands.m_82127_("hotel")
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                        .executes(ctx -> setHotel(
                                                ctx.getSource(),
                                                StringArgumentType.getString(ctx, "name")
                                        ))
                                )
                        )
                        .then(Commands.m_82127_("remove").executes(ctx -> removeHotel(ctx.getSource())))
                        .then(Commands.m_82127_("info").executes(ctx -> infoHotel(ctx.getSource())))
                        .then(Commands.m_82127_("list").executes(ctx -> listHotels(ctx.getSource())))
                        .then(Commands.m_82127_("pos1").executes(ctx -> setPos1(ctx.getSource())))
                        .then(Commands.m_82127_("pos2").executes(ctx -> setPos2(ctx.getSource())))
                        .then(Commands.m_82127_("room")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> addHotelUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "price"),
                                                                RentalUnitType.ROOM
                                                        ))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> removeHotelUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listHotelUnits(ctx.getSource(), RentalUnitType.ROOM))
                                )
                                .then(Commands.m_82127_("rent")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> rentHotelUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        1
                                                ))
                                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> rentHotelUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "days")
                                                        ))
                                                )
                                        )
                                )
                        )
                        .then(Commands.m_82127_("shop")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("price", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> addHotelUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "price"),
                                                                RentalUnitType.SHOP
                                                        ))
                                                )
                                        )
                                )
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> removeHotelUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id")
                                                ))
                                        )
                                )
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> listHotelUnits(ctx.getSource(), RentalUnitType.SHOP))
                                )
                                .then(Commands.m_82127_("rent")
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .executes(ctx -> rentHotelUnit(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        1
                                                ))
                                                .then(Commands.m_82129_("days", IntegerArgumentType.integer(1))
                                                        .executes(ctx -> rentHotelUnit(
                                                                ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "id"),
                                                                IntegerArgumentType.getInteger(ctx, "days")
                                                        ))
                                                )
                                        )
                                )
                        )
                )
        );
    }

    /**
     * Returns the player behind the command source, or null after telling the source that only
     * players may use the command. Every handler checks for null and returns 0, so nothing below
     * this call runs for a non-player source.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        // The catch covers any Exception from the lookup, so any failure to get a player is
        // reported the same way.
        try {
            return source.m_81375_();
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("This command must be run by a player."));
            return null;
        }
    }

    /**
     * Checks staff rank against a given team id, such as a claim's owner, rather than the caller's
     * own team. It returns false for a null level, player or team id, a blank id, an unknown team,
     * or a player with no rank in that team. Callers can therefore pass the owner id of an
     * unclaimed chunk, which may be null, without a separate check.
     */
    private static boolean isStaffOfTeam(ServerLevel level, UUID playerId, String teamId) {
        if (level == null || playerId == null || teamId == null || teamId.isBlank()) {
            return false;
        }

        // The team is looked up by id, not by the player, so the result describes the player's
        // standing in that specific team.
        Team team = TeamManager.get(level).getTeam(teamId);
        if (team == null) {
            return false;
        }

        // A null rank means the player holds no rank in this team, which counts as not staff.
        Rank rank = team.getRank(playerId);
        return rank != null && rank.isStaff();
    }

    /**
     * Stores the caller's current position as the first selection point in HospitalityService. No
     * check is made here against claims, inns or chunk bounds. The point is read later by
     * createUnitFromSelection when a room is added.
     */
    private static int setPos1(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        // The position is taken from the player entity, not from the command source.
        HospitalityService.setSelectionPos1(player, player.m_20183_());
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Selection pos1 set."), false);
        return 1;
    }

    /**
     * Second selection point, kept the same way as in setPos1. A unit can be built only once both
     * points exist, or else buildUnitFromSelection returns null.
     */
    private static int setPos2(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        HospitalityService.setSelectionPos2(player, player.m_20183_());
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Selection pos2 set."), false);
        return 1;
    }

    /**
     * Places or replaces the inn record for the caller's chunk. The checks run in order: claimed
     * chunk, INN plot type, then permission. The first one that fails stops the command with its
     * own message. For example, a staff member of town A standing on an INN plot claimed by town B
     * is refused, unless B's plot is assigned to them.
     */
    private static int setInn(CommandSourceStack source, String name, int level) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        // Named levelRef because the int parameter already uses the name level.
        ServerLevel levelRef = source.m_81372_();
        // Every lookup below uses this chunk, so the command always acts on the chunk the caller
        // stands in.
        ChunkPos pos = new ChunkPos(player.m_20183_());
        ClaimManager claimManager = ClaimManager.get(levelRef);
        String ownerTeamId = claimManager.getOwnerTeamId(pos);
        // A blank owner id is treated the same as no claim.
        if (ownerTeamId == null || ownerTeamId.isBlank()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Inns must be placed on a claimed chunk."));
            return 0;
        }

        // Checked after the claim, so an unclaimed chunk reports the claim error and not the plot
        // type error.
        if (claimManager.getPlotType(pos) != PlotType.INN) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Inns must be set on INN plots."));
            return 0;
        }

        // Two separate ways to pass: the plot is assigned to the caller, or the caller is staff of
        // the team that owns the claim. Either one is enough.
        boolean assignedOwner = claimManager.isPlotAssignedTo(pos, player.m_20148_());
        boolean townStaff = isStaffOfTeam(levelRef, player.m_20148_(), ownerTeamId);
        if (!assignedOwner && !townStaff) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only the assigned plot owner or owning town staff can set this inn."));
            return 0;
        }

        // The parser already enforces level >= 1 and supplies 1 when the token is missing.
        // clampInnLevel then maps the value into the range HospitalityService allows, and the
        // clamped value, not the typed one, is stored and echoed.
        int clamped = HospitalityService.clampInnLevel(level);
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        // The team id comes from the claim owner, not the caller's team. The caller's UUID string
        // is the second field. rentInnUnit later passes inn.getKeeperUuid() to rentUnit.
        InnRecord record = new InnRecord(
                ownerTeamId,
                player.m_20148_().toString(),
                name,
                dim,
                pos.f_45578_,
                pos.f_45579_,
                clamped
        );
        // Stored under the chunk position, so getInn(pos) in the other handlers finds it from any
        // point in this chunk.
        HospitalitySavedData.get(levelRef).setInn(pos, record);
        // Echoes the clamped level, so a typed level outside the allowed range shows the stored
        // value, not the typed one.
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Inn set: " + record.getName() + " (L" + clamped + ") at " + pos.f_45578_ + ", " + pos.f_45579_), true);
        return 1;
    }

    /**
     * Removes the inn in the caller's chunk. The permission check runs before the existence check,
     * so a caller without rights gets the permission message even where no inn exists. No plot
     * type check is made here.
     */
    private static int removeInn(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        ClaimManager claimManager = ClaimManager.get(level);
        // This can be null on an unclaimed chunk. isStaffOfTeam then returns false, but
        // assignedOwner is computed on its own and may still be true, which is why null is checked
        // again below.
        String ownerTeamId = claimManager.getOwnerTeamId(pos);
        boolean assignedOwner = claimManager.isPlotAssignedTo(pos, player.m_20148_());
        boolean townStaff = isStaffOfTeam(level, player.m_20148_(), ownerTeamId);
        if (!assignedOwner && !townStaff) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only the assigned plot owner or owning town staff can remove this inn."));
            return 0;
        }
        HospitalitySavedData data = HospitalitySavedData.get(level);
        InnRecord existing = data.getInn(pos);
        // The stored team id must equal the chunk's current owner, ignoring case. If the claim has
        // passed from team A to team B, an inn recorded under A is reported as not found and stays
        // in storage.
        if (existing == null || ownerTeamId == null || !existing.getTeamId().equalsIgnoreCase(ownerTeamId)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No inn found for this plot."));
            return 0;
        }
        // Only the inn record is removed here. Units registered under "inn" and the team id are
        // not touched by this handler.
        data.removeInn(pos);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Inn removed."), true);
        return 1;
    }

    /**
     * Unlike setInn and removeInn, this goes by the caller's own team, not by the claim owner. The
     * inn in the chunk is shown only when its stored team id matches the caller's team, ignoring
     * case.
     */
    private static int infoInn(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        // Null when the caller belongs to no team, and that ends the command before the chunk is
        // read.
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        ChunkPos pos = new ChunkPos(player.m_20183_());
        InnRecord inn = HospitalitySavedData.get(level).getInn(pos);
        // A missing inn and an inn owned by another team give the same message, so callers cannot
        // tell the two cases apart.
        if (inn == null || !inn.getTeamId().equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No Inn owned by your town in this chunk."));
            return 0;
        }

        // The daily amount is computed by HospitalityService from the record at the moment the
        // command runs. Nothing is stored here.
        int payout = HospitalityService.innGoldPerDay(inn);
        source.m_288197_(() -> Component.m_237113_(
                "[Diplomacy] Inn: " + inn.getName() + " | Level " + inn.getLevel() + " | Daily +" + payout + "g to town treasury"
        ), false);
        return 1;
    }

    /**
     * Lists every inn of the caller's team wherever it lies. Any team member may run it, and no
     * rank check is made.
     */
    private static int listInns(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        List<InnRecord> inns = new ArrayList<>();
        // Scans every stored inn and keeps those whose team id equals the caller's team id,
        // ignoring case. The cost grows with the total number of inns, not just this team's.
        for (InnRecord inn : HospitalitySavedData.get(level).inns()) {
            if (inn.getTeamId().equalsIgnoreCase(team.getId())) {
                inns.add(inn);
            }
        }

        // The header reports the filtered count, so a town with no inns sees "0" and no lines
        // below it.
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Inns for town " + team.getDisplayName() + ": " + inns.size()), false);
        for (InnRecord inn : inns) {
            // The payout is computed once for each inn, and the lambda captures that value along
            // with the loop variable for its own line.
            int payout = HospitalityService.innGoldPerDay(inn);
            source.m_288197_(() -> Component.m_237113_("- " + inn.getName() + " @ " + inn.getChunkX() + "," + inn.getChunkZ() + " | L" + inn.getLevel() + " | +" + payout + "g/day"), false);
        }

        return 1;
    }

    /**
     * Registers a rental unit for the caller's team's inns. It requires staff rank in the caller's
     * own team, because the assigned plot owner route of setInn does not apply here. The caller
     * must stand in an inn chunk recorded under that team. Then come the type check, the per-team
     * limit and a complete selection. The ownership checks run before the SHOP check, so a caller
     * outside their inn sees the chunk error first.
     */
    private static int addInnUnit(CommandSourceStack source, String unitId, int price, RentalUnitType type) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only town staff can register inn units."));
            return 0;
        }

        ChunkPos pos = new ChunkPos(player.m_20183_());
        // The inn must already exist, so "town inn set" has to come before any "room add" in this
        // chunk.
        InnRecord inn = HospitalitySavedData.get(level).getInn(pos);
        if (inn == null || !inn.getTeamId().equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Stand in your inn chunk to register units."));
            return 0;
        }

        // Shop units reach this handler through the shop branch of the tree and stop here with a
        // message. Only ROOM goes any further.
        if (type == RentalUnitType.SHOP) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Shop units are now managed via dedicated shop blocks, not Inns."));
            return 0;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        // The limit is read for the host kind "inn" and the unit type.
        int max = HospitalityService.maxUnitsForHost("inn", type);
        // Counted by host kind and team id, not by this inn's chunk, so all of a town's inns share
        // one pool. With a max of 4 and 4 rooms already registered across two inns, a fifth room
        // is refused in either one.
        int current = HospitalityService.countUnitsForHost(data, "inn", team.getId(), type);
        if (current >= max) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Inn " + type.name().toLowerCase() + " limit reached (" + max + ")."));
            return 0;
        }

        // Returns null when the selection is incomplete. For ROOM there is no fallback, so pos1
        // and pos2 must have been set first.
        RentalUnitRecord unit = buildUnitFromSelection(player, "inn", team.getId(), unitId, type, price);
        if (unit == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Set pos1 and pos2 first. For shops, one block fallback is automatic."));
            return 0;
        }

        // The success text lowercases the typed id and reads the price back from the built record.
        data.setUnit(unit);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Added inn " + type.name().toLowerCase() + " unit " + unitId.toLowerCase() + " at " + unit.getPricePerDay() + "g/day"), true);
        return 1;
    }

    /**
     * Removes a unit by host kind, the caller's team id and unit id. Staff rank is required, but
     * the caller does not have to stand in an inn chunk. The "not found" reply echoes the id as
     * typed, while the success reply lowercases it.
     */
    private static int removeInnUnit(CommandSourceStack source, String unitId) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only town staff can remove inn units."));
            return 0;
        }

        // A false result from removeUnit means no unit matched those three keys.
        boolean removed = HospitalitySavedData.get(level).removeUnit("inn", team.getId(), unitId);
        if (!removed) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Unit not found: " + unitId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Inn unit removed: " + unitId.toLowerCase()), true);
        return 1;
    }

    /**
     * Lists the caller's team inn units of one type. Any team member may run it. The header counts
     * every unit the team has under "inn" before the type filter in the loop, so with 3 rooms and
     * 2 shops, "room list" prints a count of 5 followed by 3 lines.
     */
    private static int listInnUnits(CommandSourceStack source, RentalUnitType type) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        List<RentalUnitRecord> units = HospitalitySavedData.get(level).unitsForHost("inn", team.getId());
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Inn " + type.name().toLowerCase() + " units: " + units.size()), false);
        // Integer division truncates, so a time value of 50000 gives day 2, and 23999 gives day 0.
        long day = level.m_46468_() / 24000L;
        for (RentalUnitRecord unit : units) {
            // Units of the other type are skipped here, after the header has been sent.
            if (unit.getUnitType() != type) {
                continue;
            }
            // A null renter prints "vacant". Otherwise the renter's string form is printed.
            String renter = unit.getRenter() == null ? "vacant" : unit.getRenter().toString();
            // The "until day" suffix is added only while isActiveAtDay(day) is true. A unit whose
            // renter is still set but whose term has run out shows the renter with no end day.
            String until = unit.isActiveAtDay(day) ? (" until day " + unit.getRentedUntilDay()) : "";
            source.m_288197_(() -> Component.m_237113_("- " + unit.getId() + " | " + unit.getPricePerDay() + "g/day | " + renter + until), false);
        }
        return 1;
    }

    /**
     * Rents a unit of the inn in the caller's chunk. Players without a team may rent. The checks
     * run in order: inn present, unit registered under the inn's team, caller not a member of that
     * team, then payment and availability inside rentUnit.
     */
    private static int rentInnUnit(CommandSourceStack source, String unitId, int days) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        // May be null for a player with no team. This is read before the inn check and used only
        // for the own-team test below.
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        ChunkPos pos = new ChunkPos(player.m_20183_());
        InnRecord inn = HospitalitySavedData.get(level).getInn(pos);
        if (inn == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Stand in an inn chunk to rent units."));
            return 0;
        }

        // Units are keyed by host kind and the inn's team id, not by chunk. A unit registered
        // while standing in one of a town's inns can therefore be rented from any other inn chunk
        // of the same town.
        RentalUnitRecord unit = HospitalitySavedData.get(level).getUnit("inn", inn.getTeamId(), unitId);
        if (unit == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Unit not found: " + unitId));
            return 0;
        }

        // Checked after the unit lookup, so a town member who asks for an unknown id gets "Unit
        // not found" and not the own-inn message.
        if (team != null && team.getId().equalsIgnoreCase(inn.getTeamId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town members cannot rent their own inn units."));
            return 0;
        }

        // rentUnit gets the inn's keeper UUID and the day count, which is 1 when none was typed. A
        // false result has a single message covering both reasons.
        if (!HospitalityService.rentUnit(level, player, unit, inn.getKeeperUuid(), days)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Rent failed (already rented or insufficient funds)."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Rented " + unit.getUnitType().name().toLowerCase() + " " + unit.getId() + " for " + days + " day(s)."), true);
        return 1;
    }

    /**
     * Same placement rules as setInn, but on a HOTEL plot. The team that owns the claim is stored
     * as the hotel's team id.
     */
    private static int setHotel(CommandSourceStack source, String name) {
        // Same player resolution as the inn handlers, and the method returns 0 for a non-player
        // source.
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel levelRef = source.m_81372_();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        ClaimManager claimManager = ClaimManager.get(levelRef);
        String ownerTeamId = claimManager.getOwnerTeamId(pos);
        if (ownerTeamId == null || ownerTeamId.isBlank()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Hotels must be placed on a claimed chunk."));
            return 0;
        }

        if (claimManager.getPlotType(pos) != PlotType.HOTEL) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Hotels must be set on HOTEL plots."));
            return 0;
        }

        boolean assignedOwner = claimManager.isPlotAssignedTo(pos, player.m_20148_());
        // Staff rank is checked against the claim owner's team. Membership in the caller's own
        // team plays no part unless that team owns the claim.
        boolean townStaff = isStaffOfTeam(levelRef, player.m_20148_(), ownerTeamId);
        if (!assignedOwner && !townStaff) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only the assigned plot owner or owning town staff can set this hotel."));
            return 0;
        }

        // Built the same way as in setInn, from the player's level.
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        // The last argument is the literal 1, because the nation command has no level token to
        // pass on. setInn passes the clamped level in the same position.
        HotelRecord record = new HotelRecord(
                ownerTeamId,
                player.m_20148_().toString(),
                name,
                dim,
                pos.f_45578_,
                pos.f_45579_,
                1
        );
        // Keyed by chunk like inns, but through setHotel, so an inn and a hotel record for the
        // same chunk are stored separately.
        HospitalitySavedData.get(levelRef).setHotel(pos, record);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotel set: " + record.getName() + " at " + pos.f_45578_ + ", " + pos.f_45579_), true);
        return 1;
    }

    /**
     * Removes the hotel in the current chunk. The same owner-or-staff check applies, and the
     * stored team id must match the current claim owner.
     */
    private static int removeHotel(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        ClaimManager claimManager = ClaimManager.get(level);
        // May be null on an unclaimed chunk. isStaffOfTeam then returns false, and the null check
        // below still refuses the removal.
        String ownerTeamId = claimManager.getOwnerTeamId(pos);
        boolean assignedOwner = claimManager.isPlotAssignedTo(pos, player.m_20148_());
        boolean townStaff = isStaffOfTeam(level, player.m_20148_(), ownerTeamId);
        // Permission is checked before looking for the hotel, so callers without rights never find
        // out whether a hotel exists here.
        if (!assignedOwner && !townStaff) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only the assigned plot owner or owning town staff can remove this hotel."));
            return 0;
        }
        HospitalitySavedData data = HospitalitySavedData.get(level);
        HotelRecord existing = data.getHotel(pos);
        if (existing == null || ownerTeamId == null || !existing.getTeamId().equalsIgnoreCase(ownerTeamId)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No hotel found for this plot."));
            return 0;
        }
        // Only the hotel record is removed. Units stored under "hotel" and the team id are left as
        // they are.
        data.removeHotel(pos);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotel removed."), true);
        return 1;
    }

    /**
     * Shows the hotel in the current chunk only if its team id equals the caller's team id.
     */
    private static int infoHotel(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        // The caller's own team is what matters here. A player with no team is stopped before the
        // chunk is read.
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        ChunkPos pos = new ChunkPos(player.m_20183_());
        HotelRecord hotel = HospitalitySavedData.get(level).getHotel(pos);
        if (hotel == null || !hotel.getTeamId().equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No Hotel owned by your town in this chunk."));
            return 0;
        }

        // Computed fresh from the record. Unlike the inn info line, the reply shows no level.
        int payout = HospitalityService.hotelGoldPerDay(hotel);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotel: " + hotel.getName() + " | Daily +" + payout + "g to town treasury"), false);
        return 1;
    }

    /**
     * Lists every stored hotel whose team id matches the caller's team, ignoring case.
     */
    private static int listHotels(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        // The listing goes by the caller's team membership alone, so no staff rank is needed.
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        List<HotelRecord> hotels = new ArrayList<>();
        // Scans every stored hotel, and the cost grows with the total number of hotels.
        for (HotelRecord hotel : HospitalitySavedData.get(level).hotels()) {
            if (hotel.getTeamId().equalsIgnoreCase(team.getId())) {
                hotels.add(hotel);
            }
        }

        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotels for town " + team.getDisplayName() + ": " + hotels.size()), false);
        for (HotelRecord hotel : hotels) {
            // Each line captures its own hotel and payout value, because both are local to this
            // iteration.
            int payout = HospitalityService.hotelGoldPerDay(hotel);
            source.m_288197_(() -> Component.m_237113_("- " + hotel.getName() + " @ " + hotel.getChunkX() + "," + hotel.getChunkZ() + " | +" + payout + "g/day"), false);
        }
        return 1;
    }

    /**
     * Mirrors addInnUnit under the host kind "hotel". It requires staff rank in the caller's own
     * team and a hotel in this chunk recorded under that team. Then come the type check, the
     * per-team limit and a complete selection. The hotel must be set first, and pos1 and pos2 must
     * be set before a room can be built.
     */
    private static int addHotelUnit(CommandSourceStack source, String unitId, int price, RentalUnitType type) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only town staff can register hotel units."));
            return 0;
        }

        ChunkPos pos = new ChunkPos(player.m_20183_());
        // A missing hotel and a hotel owned by another team give the same message.
        HotelRecord hotel = HospitalitySavedData.get(level).getHotel(pos);
        if (hotel == null || !hotel.getTeamId().equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Stand in your hotel chunk to register units."));
            return 0;
        }

        // Comes after the ownership checks, so a shop request from outside the team's hotel chunk
        // reports the chunk error first.
        if (type == RentalUnitType.SHOP) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Shop units are now managed via dedicated shop blocks, not Hotels."));
            return 0;
        }

        HospitalitySavedData data = HospitalitySavedData.get(level);
        int max = HospitalityService.maxUnitsForHost("hotel", type);
        // Counted for the whole team under "hotel", not per hotel. Reaching the max blocks new
        // rooms in every hotel the team has.
        int current = HospitalityService.countUnitsForHost(data, "hotel", team.getId(), type);
        if (current >= max) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Hotel " + type.name().toLowerCase() + " limit reached (" + max + ")."));
            return 0;
        }

        // Null when either selection point is missing, and no ROOM fallback exists.
        RentalUnitRecord unit = buildUnitFromSelection(player, "hotel", team.getId(), unitId, type, price);
        if (unit == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Set pos1 and pos2 first. For shops, one block fallback is automatic."));
            return 0;
        }

        // The unit is stored only after every check has passed, so a refused command leaves
        // nothing behind.
        data.setUnit(unit);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Added hotel " + type.name().toLowerCase() + " unit " + unitId.toLowerCase() + " at " + unit.getPricePerDay() + "g/day"), true);
        return 1;
    }

    /**
     * Same rules as removeInnUnit under "hotel": staff only, no need to stand in the hotel chunk,
     * and the failure reply echoes the id as typed.
     */
    private static int removeHotelUnit(CommandSourceStack source, String unitId) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only town staff can remove hotel units."));
            return 0;
        }

        // False means no unit matched host kind, team id and unit id.
        boolean removed = HospitalitySavedData.get(level).removeUnit("hotel", team.getId(), unitId);
        if (!removed) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Unit not found: " + unitId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotel unit removed: " + unitId.toLowerCase()), true);
        return 1;
    }

    /**
     * Any team member may list. The header counts every "hotel" unit of the team before the type
     * filter, so it can be larger than the number of lines that follow.
     */
    private static int listHotelUnits(CommandSourceStack source, RentalUnitType type) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] You are not in a town."));
            return 0;
        }

        List<RentalUnitRecord> units = HospitalitySavedData.get(level).unitsForHost("hotel", team.getId());
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Hotel " + type.name().toLowerCase() + " units: " + units.size()), false);
        // The same truncating division as listInnUnits, so 50000 gives day 2.
        long day = level.m_46468_() / 24000L;
        for (RentalUnitRecord unit : units) {
            if (unit.getUnitType() != type) {
                continue;
            }
            // Null renter prints "vacant".
            String renter = unit.getRenter() == null ? "vacant" : unit.getRenter().toString();
            // The end day is shown only while the rental is active on the computed day.
            String until = unit.isActiveAtDay(day) ? (" until day " + unit.getRentedUntilDay()) : "";
            source.m_288197_(() -> Component.m_237113_("- " + unit.getId() + " | " + unit.getPricePerDay() + "g/day | " + renter + until), false);
        }
        return 1;
    }

    /**
     * Rents a unit of the hotel in the caller's chunk. The caller's team is not looked up here,
     * so, unlike rentInnUnit, members of the hotel's own team are not turned away before rentUnit.
     */
    private static int rentHotelUnit(CommandSourceStack source, String unitId, int days) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) {
            return 0;
        }

        ServerLevel level = source.m_81372_();
        ChunkPos pos = new ChunkPos(player.m_20183_());
        HotelRecord hotel = HospitalitySavedData.get(level).getHotel(pos);
        if (hotel == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Stand in a hotel chunk to rent units."));
            return 0;
        }

        // The unit is looked up under the hotel's team id, so it must have been registered by
        // that team.
        RentalUnitRecord unit = HospitalitySavedData.get(level).getUnit("hotel", hotel.getTeamId(), unitId);
        if (unit == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Unit not found: " + unitId));
            return 0;
        }

        // The hotel's keeper UUID and the day count go to rentUnit. A false result gives the same
        // combined message as for inns.
        if (!HospitalityService.rentUnit(level, player, unit, hotel.getKeeperUuid(), days)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Rent failed (already rented or insufficient funds)."));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Rented " + unit.getUnitType().name().toLowerCase() + " " + unit.getId() + " for " + days + " day(s)."), true);
        return 1;
    }

    /**
     * Builds a unit record for the given host kind and owner id. It first tries the player's
     * stored selection through HospitalityService, and returns null when that fails and the type
     * is not SHOP. The callers in this file pass only ROOM here, because they turn SHOP away
     * before calling.
     */
    private static RentalUnitRecord buildUnitFromSelection(
            ServerPlayer player,
            String hostType,
            String hostOwnerId,
            String unitId,
            RentalUnitType type,
            int price
    ) {
        // A non-null result from the selection path is returned as it is, without any checks in
        // this method.
        RentalUnitRecord unit = HospitalityService.createUnitFromSelection(player, hostType, hostOwnerId, unitId, type, price);
        if (unit != null) {
            return unit;
        }
        // Shops without a selection fall back to the single block the player stands on.
        if (type == RentalUnitType.SHOP) {
            BlockPos p = player.m_20183_();
            String dim = player.m_9236_().m_46472_().m_135782_().toString();
            // Passes the same block position twice as the two coordinate triples, followed by the
            // price, a null renter field and 0L.
            return new RentalUnitRecord(unitId, hostType, hostOwnerId, dim, type, p.m_123341_(), p.m_123342_(), p.m_123343_(), p.m_123341_(), p.m_123342_(), p.m_123343_(), price, null, 0L);
        }
        return null;
    }
}
