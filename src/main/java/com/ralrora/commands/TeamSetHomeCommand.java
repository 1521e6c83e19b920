/*
 * Adds a sethome branch under the team command that stores the caller's current block as the team
 * capital, together with a level identifier string, then reports the block and chunk coordinates.
 * Brigadier merges a literal of the same name into the existing node, so registering team here on
 * the same dispatcher as TeamCommand adds sethome beside its other subcommands.
 */
package com.ralrora.commands;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Registers /team sethome for players to define their team's capital block.
 */
public class TeamSetHomeCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("team")
                        .requires(src -> src.m_6761_(0))
                        .then(Commands.m_82127_("sethome")
                                .executes(ctx -> setHome(ctx.getSource()))
                        )
        );
    }

    /**
     * Any team member may set the capital, since no rank is checked.
     */
    private static int setHome(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        ServerLevel level = player.m_284548_();
        TeamManager tm = TeamManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            source.m_81352_(Component.m_237113_("You are not in a team."));
            return 0;
        }

        BlockPos blockPos = player.m_20183_();
        ChunkPos pos = new ChunkPos(blockPos);
        team.setCapitalBlock(blockPos, level.m_46472_().m_135782_().toString());
        // The team object is changed in place, so m_77762_ is called on its manager afterwards.
        tm.m_77762_();
        // For example, block (37, 64, -20) is reported with chunk (2, -2), from 37 >> 4 and -20 >>
        // 4.
        Component msg = Component.m_237113_("Team capital set to block " + blockPos.m_123341_() + ", " + blockPos.m_123342_() + ", " + blockPos.m_123343_() + " (chunk " + pos.f_45578_ + ", " + pos.f_45579_ + ")");
        source.m_288197_(() -> msg, true);
        return 1;
    }
}
