/*
 * Builds the team command tree and its handlers. Each handler resolves the calling player, loads
 * the TeamManager for the source's level, and returns 1 on success or 0 after sending an error.
 * Create founds a team with the caller as owner, info reports the caller's team name and member
 * count, and claim and unclaim add or remove, for the caller's team, the chunk the player stands
 * in, restricted to mayors.
 */
package com.ralrora.commands;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * /team subcommands: create, info, claim, unclaim.
 */
public class TeamCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The team id is a single word, while the name takes the rest of the input, spaces
        // included.
        dispatcher.register(
            Commands.m_82127_("team")
                .then(Commands.m_82127_("create")
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                            .executes(ctx -> create(ctx.getSource(),
                                StringArgumentType.getString(ctx, "id"),
                                StringArgumentType.getString(ctx, "name")))
                        )
                    )
                )
                .then(Commands.m_82127_("info")
                    .executes(ctx -> info(ctx.getSource()))
                )
                .then(Commands.m_82127_("claim")
                    .executes(ctx -> claim(ctx.getSource()))
                )
                .then(Commands.m_82127_("unclaim")
                    .executes(ctx -> unclaim(ctx.getSource()))
                )
        );
    }

    /**
     * Any exception from m_230896_ is treated as a non-player source: the error is sent and null
     * returned, and each handler then returns 0.
     */
    private static ServerPlayer getPlayer(CommandSourceStack src) {
        try {
            return src.m_230896_();
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("This command must be run by a player."));
            return null;
        }
    }

    private static int create(CommandSourceStack src, String id, String name) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);

        // Membership is checked before the id, so a player already in a team gets that message
        // even when the id is also taken.
        if (tm.getTeamOf(player.m_20148_()) != null) {
            src.m_81352_(Component.m_237113_("You are already in a team."));
            return 0;
        }
        if (tm.getTeam(id) != null) {
            src.m_81352_(Component.m_237113_("A team with that ID already exists."));
            return 0;
        }
        Team team;
        // The three-argument constructor is tried first. If it throws NoSuchMethodError or
        // IllegalArgumentException, the team is rebuilt with two arguments and the owner set
        // afterwards, so the caller ends up as owner either way.
        try {
            team = new Team(id, name, player.m_20148_());
        } catch (NoSuchMethodError | IllegalArgumentException e) {
            // Fall back to the two-argument constructor and set the owner separately
            team = new Team(id, name);
            team.setOwner(player.m_20148_());
        }
        // The team is added only after both duplicate checks pass.
        tm.addTeam(team);
        src.m_288197_(() -> Component.m_237113_("Team created: " + name + " [" + id + "]"), true);
        return 1;
    }

    private static int info(CommandSourceStack src) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a team."));
            return 0;
        }
        // getMembers is keyed by player UUID (claim reads a rank from it by UUID), so its size is
        // the number of members.
        int memberCount = team.getMembers().size();
        src.m_288197_(() -> Component.m_237113_("Team: " + team.getDisplayName() + " | Members: " + memberCount), false);
        return 1;
    }

    private static int claim(CommandSourceStack src) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a team."));
            return 0;
        }
        // A missing member entry and a non-mayor rank are refused alike, and unlike the news
        // commands no permission level bypasses this check.
        com.ralrora.data.Rank r = team.getMembers().get(player.m_20148_());
        if (r == null || !r.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor may claim chunks."));
            return 0;
        }
        // The chunk is taken from the player's block position: block x 37 lies in chunk 2 (37 >>
        // 4), and block x -1 lies in chunk -1.
        ChunkPos pos = new ChunkPos(player.m_20183_());
        // The reply treats a false result from claimChunk as the chunk already being claimed.
        if (!tm.claimChunk(team.getId(), pos)) {
            src.m_81352_(Component.m_237113_("This chunk is already claimed."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Chunk claimed."), false);
        return 1;
    }

    private static int unclaim(CommandSourceStack src) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a team."));
            return 0;
        }
        com.ralrora.data.Rank r = team.getMembers().get(player.m_20148_());
        if (r == null || !r.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor may unclaim chunks."));
            return 0;
        }
        ChunkPos pos = new ChunkPos(player.m_20183_());
        // The reply treats a false result as the chunk not being held by this team, so another
        // team's chunk cannot be released here.
        if (!tm.unclaimChunk(team.getId(), pos)) {
            src.m_81352_(Component.m_237113_("This chunk is not claimed by your team."));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Chunk unclaimed."), false);
        return 1;
    }
}
