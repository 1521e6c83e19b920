/*
 * Registers the operator-only /townadmin command tree and runs its subcommands. These let an admin
 * create towns for a player or for the server, force joins and mayor transfers, set tax,
 * invite-only and admin flags, and claim, unclaim or retype chunks for any town. Each executor
 * reads its arguments and checks that the town, player or chunk it needs is there. It then changes
 * state through TeamManager, TeamInviteManager, ClaimManager or TownTaxManager, taken from a
 * level, and sends the matching SyncUtil broadcast. Every executor returns 1 on success and 0 on
 * failure.
 */
package com.ralrora.commands.admin;

import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.server.SyncUtil;
import com.ralrora.team.TeamInviteManager;
import com.ralrora.team.TeamJoinHooks;
import com.ralrora.town.TownTaxManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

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
 * The class listens on Forge's main event bus, where RegisterCommandsEvent is posted. The handler
 * is static, so no instance is needed for the subscription.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TownAdminCommands {

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private TownAdminCommands() {}

    /**
     * Builds the whole tree in one register call each time commands are registered. The requires
     * check at the root applies to every subcommand beneath it, so no branch repeats a permission
     * test. Executors read arguments back by their node names (town, player, name, x, z, amount,
     * value, type, id), so renaming a node means changing every getString or getInteger call that
     * reads it.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();

        d.register(
                Commands.m_82127_("townadmin")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // With only a name given, the command's own player is
                                            // the target. Other executors catch
                                            // CommandSyntaxException from this same call when no
                                            // player is behind the source; here such an exception
                                            // leaves the lambda for Brigadier to handle.
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            String name = StringArgumentType.getString(ctx, "name");
                                            // The boolean from createAndJoin maps straight to the
                                            // result count: 1 when the town was made, 0 otherwise.
                                            return TeamJoinHooks.createAndJoin(p, name) ? 1 : 0;
                                        })
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String name = StringArgumentType.getString(ctx, "name");
                                                    String token = StringArgumentType.getString(ctx, "player");
                                                    // resolveUuid turns the typed token into a UUID with
                                                    // the server's help. A null result is the
                                                    // unknown-player case, which is reported apart from
                                                    // the offline case below.
                                                    java.util.UUID target = TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                                                    if (target == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown player: " + token));
                                                        return 0;
                                                    }
                                                    // A known UUID is not enough, because createAndJoin
                                                    // needs a live ServerPlayer. The lookup by UUID
                                                    // therefore has to find the player online, and a
                                                    // null means they are not.
                                                    ServerPlayer sp = ctx.getSource().m_81377_().m_6846_().m_11259_(target);
                                                    if (sp == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Player not online: " + token));
                                                        return 0;
                                                    }
                                                    return TeamJoinHooks.createAndJoin(sp, name) ? 1 : 0;
                                                })))
                        )
                        .then(Commands.m_82127_("createadmin")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ctx -> {
                                            // Same flow as create, but through adminCreateTown,
                                            // which also marks the new town as an admin town once
                                            // the normal creation succeeds.
                                            ServerPlayer p = ctx.getSource().m_81375_();
                                            String name = StringArgumentType.getString(ctx, "name");
                                            return adminCreateTown(ctx.getSource(), p, name) ? 1 : 0;
                                        })
                                        .then(Commands.m_82129_("player", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String name = StringArgumentType.getString(ctx, "name");
                                                    String token = StringArgumentType.getString(ctx, "player");
                                                    // The resolve step, online check and error texts are
                                                    // repeated word for word in the create, createadmin,
                                                    // forcejoin and transfermayor branches. A change to
                                                    // one branch's player lookup has to be copied to the
                                                    // others to keep them alike.
                                                    java.util.UUID target = TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                                                    if (target == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown player: " + token));
                                                        return 0;
                                                    }
                                                    ServerPlayer sp = ctx.getSource().m_81377_().m_6846_().m_11259_(target);
                                                    if (sp == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Player not online: " + token));
                                                        return 0;
                                                    }
                                                    return adminCreateTown(ctx.getSource(), sp, name) ? 1 : 0;
                                                })))
                        )
                        .then(Commands.m_82127_("createserver")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> adminCreateServerTown(ctx.getSource(), StringArgumentType.getString(ctx, "id"), null))
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(ctx -> adminCreateServerTown(
                                                        ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "name")))))
                        )
                        .then(Commands.m_82127_("forcejoin")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("town", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String token = StringArgumentType.getString(ctx, "player");
                                                    // The town id is taken as typed. The next steps use
                                                    // it in two forms, lowercased for the invite record
                                                    // and unchanged for the join.
                                                    String townId = StringArgumentType.getString(ctx, "town");
                                                    java.util.UUID target = TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                                                    if (target == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown player: " + token));
                                                        return 0;
                                                    }
                                                    ServerPlayer sp = ctx.getSource().m_81377_().m_6846_().m_11259_(target);
                                                    if (sp == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Player not online: " + token));
                                                        return 0;
                                                    }
                                                    // Joining goes through a real invite and then
                                                    // joinIfInvited, rather than adding the member
                                                    // directly, so the usual join hooks run. The invite
                                                    // is stored directly, since the admin need not be
                                                    // staff of the town. If the join fails, the invite
                                                    // created here is left in place.
                                                    TeamInviteManager.get(sp.m_284548_()).invite(townId.toLowerCase(), target);
                                                    // joinIfInvited gets townId as typed, while the
                                                    // invite above was stored under its lowercase form.
                                                    // For example, typing North records the invite for
                                                    // north and passes North here.
                                                    boolean joined = TeamJoinHooks.joinIfInvited(sp, townId);
                                                    if (!joined) {
                                                        // The error names the typed player token, not the
                                                        // resolved UUID.
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Invite created, but join failed for " + token));
                                                        return 0;
                                                    }
                                                    // The success text is built lazily through a
                                                    // supplier and echoes the raw token and town id.
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] " + token + " joined " + townId), true);
                                                    return 1;
                                                })))
                        )
                        .then(Commands.m_82127_("transfermayor")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("town", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // Both arguments are single words; the player token
                                                    // is resolved the same way as in the other branches.
                                                    String token = StringArgumentType.getString(ctx, "player");
                                                    String townId = StringArgumentType.getString(ctx, "town");
                                                    java.util.UUID target = TeamJoinHooks.resolveUuid(ctx.getSource().m_81377_(), token);
                                                    if (target == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Unknown player: " + token));
                                                        return 0;
                                                    }
                                                    ServerPlayer sp = ctx.getSource().m_81377_().m_6846_().m_11259_(target);
                                                    if (sp == null) {
                                                        ctx.getSource().m_81352_(Component.m_237113_("[Diplomacy] Player not online: " + token));
                                                        return 0;
                                                    }
                                                    // The transfer is done on the current mayor's behalf,
                                                    // so the mayor must be online; otherwise the target
                                                    // acts and the hook refuses it.
                                                    Team town = TeamManager.get(sp.m_284548_()).getTeam(townId);
                                                    // Worked cases: if the town exists and its owner is
                                                    // online, that owner is the actor. If the town is
                                                    // missing, has no owner, or its owner is offline,
                                                    // mayor stays null and the target itself is passed
                                                    // as actor.
                                                    ServerPlayer mayor = town == null || town.getOwner() == null ? null : ctx.getSource().m_81377_().m_6846_().m_11259_(town.getOwner());
                                                    // A missing town is not rejected here. transferMayor
                                                    // is still called, and its boolean alone decides the
                                                    // 1 or 0 result.
                                                    return TeamJoinHooks.transferMayor(mayor == null ? sp : mayor, townId, target) ? 1 : 0;
                                                })))
                        )
                        .then(Commands.m_82127_("settax")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1_000_000))
                                                .executes(ctx -> {
                                                    // Tax is stored in the TownTaxManager of the command
                                                    // source's own level.
                                                    ServerLevel level = ctx.getSource().m_81372_();
                                                    String townId = StringArgumentType.getString(ctx, "town");
                                                    // The argument type limits amount to 0 through
                                                    // 1,000,000, so Brigadier rejects values outside
                                                    // that range before this code runs. Negative taxes
                                                    // never reach setTax.
                                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                                    // setTax receives the id exactly as typed. Unlike
                                                    // the invitedonly branch, it is not lowercased here,
                                                    // and no TeamManager lookup is made.
                                                    TownTaxManager.get(level).setTax(townId, amount);
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Tax set for " + townId + ": " + amount), true);
                                                    return 1;
                                                })))
                        )
                        .then(Commands.m_82127_("invitedonly")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String townId = StringArgumentType.getString(ctx, "town");
                                                    // Only true, on and yes, in any case, turn the flag
                                                    // on. Every other word turns it off, including 1 and
                                                    // typos such as ture. This differs from parseBool,
                                                    // which also accepts 1.
                                                    String valStr = StringArgumentType.getString(ctx, "value").toLowerCase();
                                                    boolean val = "true".equals(valStr) || "on".equals(valStr) || "yes".equals(valStr);
                                                    // Set directly, since the admin need not be staff of
                                                    // the town.
                                                    TeamInviteManager.get(ctx.getSource().m_81372_()).setInvitedOnly(townId.toLowerCase(), val);
                                                    // The town directory broadcast comes after the
                                                    // change and uses the same level as the manager, so
                                                    // the update carries the new invite-only value.
                                                    SyncUtil.broadcastTownDirectory(ctx.getSource().m_81372_());
                                                    ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Invited-only for " + townId + " = " + val), true);
                                                    return 1;
                                                })))
                        )
                        .then(Commands.m_82127_("setadmin")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", StringArgumentType.word())
                                                .executes(ctx -> adminSetAdmin(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "town"),
                                                        StringArgumentType.getString(ctx, "value")))))
                        )
                        .then(Commands.m_82127_("claim")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .executes(ctx -> adminClaim(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "town"), null, null, null))
                                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> adminClaim(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "town"),
                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                IntegerArgumentType.getInteger(ctx, "z"),
                                                                null)))))
                        )
                        .then(Commands.m_82127_("claimspawn")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .executes(ctx -> adminClaim(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "town"), null, null, com.ralrora.claims.PlotType.SPAWN))
                                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> adminClaim(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "town"),
                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                IntegerArgumentType.getInteger(ctx, "z"),
                                                                com.ralrora.claims.PlotType.SPAWN)))))
                        )
                        .then(Commands.m_82127_("unclaim")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .executes(ctx -> adminUnclaim(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "town"), null, null))
                                        .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                                .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                        .executes(ctx -> adminUnclaim(ctx.getSource(),
                                                                StringArgumentType.getString(ctx, "town"),
                                                                IntegerArgumentType.getInteger(ctx, "x"),
                                                                IntegerArgumentType.getInteger(ctx, "z"))))))
                        )
                        .then(Commands.m_82127_("plot")
                                .then(Commands.m_82129_("town", StringArgumentType.word())
                                        .then(Commands.m_82129_("type", StringArgumentType.word())
                                                .executes(ctx -> adminSetPlotType(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "town"),
                                                        StringArgumentType.getString(ctx, "type"),
                                                        null,
                                                        null))
                                                .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                                                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                                                                .executes(ctx -> adminSetPlotType(ctx.getSource(),
                                                                        StringArgumentType.getString(ctx, "town"),
                                                                        StringArgumentType.getString(ctx, "type"),
                                                                        IntegerArgumentType.getInteger(ctx, "x"),
                                                                        IntegerArgumentType.getInteger(ctx, "z")))))
                                        )
                                )
                        )
        );
    }

    /**
     * Looks the town up, reads the flag with parseBool, writes it on the Team, calls the manager,
     * and then broadcasts teams and nations. An unknown town returns 0 before any state is
     * touched. Examples: "on" or "1" gives true, while "off" or "0" gives false.
     */
    private static int adminSetAdmin(CommandSourceStack source, String townId, String value) {
        ServerLevel level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeam(townId);
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
            return 0;
        }
        boolean admin = parseBool(value);
        team.setAdmin(admin);
        // The manager call comes after the Team object is changed and before the broadcast, the
        // same order used in adminCreateTown and the reverse of nothing being saved when the town
        // is unknown.
        tm.m_77762_();
        SyncUtil.broadcastTeamsAndNations(level);
        // The message shows team.getId(), the town's stored id, rather than the id the admin
        // typed.
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Admin town flag for " + team.getId() + " = " + admin), true);
        return 1;
    }

    /**
     * Returns a boolean because both createadmin branches map it to 1 or 0. The normal
     * createAndJoin runs first, with all of its own checks. Only on success is the town read back
     * under the same name and flagged as admin. For example, createadmin Harbor makes Harbor
     * through the hooks, then looks up "Harbor" to set the flag.
     */
    private static boolean adminCreateTown(CommandSourceStack source, ServerPlayer target, String name) {
        if (!TeamJoinHooks.createAndJoin(target, name)) {
            // A failed creation returns false at once, without an extra message from this method.
            return false;
        }
        ServerLevel level = target.m_284548_();
        TeamManager tm = TeamManager.get(level);
        // The lookup key is the name passed to createAndJoin. If it finds nothing, false is
        // returned and the admin flag is not set. This method does not undo the creation done
        // above.
        Team team = tm.getTeam(name);
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found after create."));
            return false;
        }
        // The flag is set on the object the manager returned, and the manager call and broadcast
        // follow.
        team.setAdmin(true);
        tm.m_77762_();
        SyncUtil.broadcastTeamsAndNations(level);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Admin town created: " + team.getId()), true);
        return true;
    }

    /**
     * Builds a town with no player behind it: a synthetic owner, the admin flag, and invite-only
     * mode, added straight to TeamManager. The id comes from a single-word argument, and the
     * optional display name from a greedy argument that takes the rest of the line.
     */
    private static int adminCreateServerTown(CommandSourceStack source, String id, String displayName) {
        ServerLevel level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);

        // The Brigadier branches never pass a null id. The null guard and trim still turn any
        // missing or all-space id into the blank-id error below instead of an exception.
        String teamId = id == null ? "" : id.trim();
        if (teamId.isBlank()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town id cannot be blank."));
            return 0;
        }
        // An existing town with this id stops creation before any Team object is built, so no
        // stored town is replaced.
        if (tm.getTeam(teamId) != null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town already exists: " + teamId));
            return 0;
        }
        // Example: createserver market gives the name market, while createserver market Grand
        // Market Hall gives the name "Grand Market Hall".
        String name = (displayName == null || displayName.isBlank()) ? teamId : displayName;

        Team team = new Team(teamId, name);
        // Stable synthetic mayor id derived from the town id.
        UUID serverMayor = UUID.nameUUIDFromBytes(
                ("diplomacy:server_mayor:" + teamId.toLowerCase()).getBytes(StandardCharsets.UTF_8)
        );
        // The id is lowercased before hashing, so Market and market give the same mayor UUID.
        // Because the UUID comes from these bytes by name, recreating a town with the same id
        // gives it the same owner again.
        team.setOwner(serverMayor);
        team.setAdmin(true);
        // No player joins or is invited here. The team's owner is only the synthetic UUID set
        // above.
        tm.addTeam(team);
        // The invite-only key is lowercased, as in the invitedonly branch, so both branches write
        // the same key for the same town.
        TeamInviteManager.get(level).setInvitedOnly(teamId.toLowerCase(), true);
        // A single broadcast goes out after the team is added and invite-only is set.
        SyncUtil.broadcastTeamsAndNations(level);

        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Server town created: " + team.getId() + " (SERVER mayor assigned)"), true);
        return 1;
    }

    /**
     * Shared by claim (type null) and claimspawn (type SPAWN). It resolves the town, then the
     * chunk, rejects chunks owned by another town, claims through ClaimManager, optionally sets
     * the plot type, and broadcasts claims. Each failure returns 0 with a message, before any
     * later step runs.
     */
    private static int adminClaim(CommandSourceStack source, String townId, Integer x, Integer z, com.ralrora.claims.PlotType type) {
        ServerLevel level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeam(townId);
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
            return 0;
        }
        ChunkPos pos;
        try {
            // x and z are chunk coordinates, not block coordinates. The command branches supply
            // both or neither, so the fallback covers the no-argument form.
            if (x != null && z != null) {
                pos = new ChunkPos(x, z);
            } else {
                // The block position is turned into a chunk by flooring division by 16: block x
                // 35, z -1 gives chunk 2, -1. From a non-player source, the player lookup throws
                // CommandSyntaxException and the catch reports it.
                pos = new ChunkPos(source.m_81375_().m_20183_());
            }
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Player required for current position."));
            return 0;
        }

        ClaimManager cm = ClaimManager.get(level);
        String owner = cm.getOwnerTeamId(pos);
        // Owners are compared ignoring case. A chunk already held by this same town passes and
        // goes on to claimChunk, while a chunk held by another town is refused before claimChunk
        // is tried.
        if (owner != null && !owner.equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] This chunk is already claimed."));
            return 0;
        }
        // When claimChunk returns false, the same already-claimed message is shown, whatever
        // reason it had for refusing.
        if (!cm.claimChunk(level, team, pos)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] This chunk is already claimed."));
            return 0;
        }
        // The plot type is applied only after the claim succeeded, so a failed claimspawn leaves
        // the chunk's type unchanged.
        if (type != null) {
            cm.setPlotType(pos, type);
        }
        // One claims broadcast covers both the new claim and any plot type change.
        SyncUtil.broadcastClaims(level);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Claimed chunk " + pos.f_45578_ + ", " + pos.f_45579_ + " for " + team.getId()), true);
        return 1;
    }

    /**
     * Uses the same town lookup and chunk resolution as adminClaim. Only a chunk owned by this
     * town, compared ignoring case, can be released; an unowned chunk or another town's chunk
     * returns 0.
     */
    private static int adminUnclaim(CommandSourceStack source, String townId, Integer x, Integer z) {
        ServerLevel level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeam(townId);
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
            return 0;
        }
        ChunkPos pos;
        try {
            if (x != null && z != null) {
                pos = new ChunkPos(x, z);
            } else {
                pos = new ChunkPos(source.m_81375_().m_20183_());
            }
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Player required for current position."));
            return 0;
        }
        ClaimManager cm = ClaimManager.get(level);
        String owner = cm.getOwnerTeamId(pos);
        if (owner == null || !owner.equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed by " + team.getId() + "."));
            return 0;
        }
        // Once the ownership check passes, the command reports success and broadcasts claims
        // without testing the outcome of unclaimChunk.
        cm.unclaimChunk(level, team, pos);
        SyncUtil.broadcastClaims(level);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Unclaimed chunk " + pos.f_45578_ + ", " + pos.f_45579_ + " for " + team.getId()), true);
        return 1;
    }

    /**
     * Checks run in this order: town, then type token, then position, then ownership. Because the
     * type is checked before the position, an unknown type is reported even from a non-player
     * source.
     */
    private static int adminSetPlotType(CommandSourceStack source, String townId, String typeToken, Integer x, Integer z) {
        ServerLevel level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeam(townId);
        if (team == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
            return 0;
        }
        // A null from fromToken means the token was not recognised. The message then echoes the
        // raw token so the admin sees what was typed.
        com.ralrora.claims.PlotType type = com.ralrora.claims.PlotType.fromToken(typeToken);
        if (type == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Unknown plot type: " + typeToken));
            return 0;
        }
        ChunkPos pos;
        try {
            if (x != null && z != null) {
                pos = new ChunkPos(x, z);
            } else {
                pos = new ChunkPos(source.m_81375_().m_20183_());
            }
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Player required for current position."));
            return 0;
        }
        ClaimManager cm = ClaimManager.get(level);
        String owner = cm.getOwnerTeamId(pos);
        // Same ownership rule as unclaim: the type can only be set on a chunk this town holds.
        if (owner == null || !owner.equalsIgnoreCase(team.getId())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] This chunk is not claimed by " + team.getId() + "."));
            return 0;
        }
        cm.setPlotType(pos, type);
        SyncUtil.broadcastClaims(level);
        // The message shows the enum name in lower case, so SPAWN appears as spawn, not as the
        // typed token.
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Plot type set to " + type.name().toLowerCase() + "."), true);
        return 1;
    }

    /**
     * Used only by setadmin. Null gives false; otherwise the value is trimmed and lowercased, and
     * true, yes, on and 1 give true. Examples: " On " becomes "on", giving true, while "no" and
     * "2" give false.
     */
    private static boolean parseBool(String value) {
        if (value == null) return false;
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
    }
}
