/*
 * Block that opens the COUNCIL_NOTICE_BOARD screen and plays a block sound at its own position.
 * This happens only when level.f_46443_ is false, the player is a ServerPlayer and the main hand
 * is used. It keeps no state and makes no other checks.
 */
package com.ralrora.hospitality.content;

import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class CouncilNoticeBoardBlock extends Block {
    public CouncilNoticeBoardBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // All three conditions must hold before anything is sent. A use that fails any of them
        // falls through to the plain result at the end.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            ModNetwork.sendToPlayer(new PacketOpenScreen("COUNCIL_NOTICE_BOARD"), serverPlayer);
            ((ServerLevel) level).m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 0.8f, 0.95f);
            return InteractionResult.CONSUME;
        }
        // Every other use, off-hand ones included, passes level.f_46443_ to
        // InteractionResult.m_19078_ and sends no packet.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
