/*
 * Defines a plain block that, when a ServerPlayer uses it with the main hand on the server, sends
 * that player a packet to open the COUNCIL_ARCHIVE screen and plays a sound at the block. No
 * membership or feature check is made.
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

public class CouncilArchiveBlock extends Block {

    public CouncilArchiveBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Off-hand uses stop here, so only the main hand sends the packet.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        ModNetwork.sendToPlayer(
                new PacketOpenScreen("COUNCIL_ARCHIVE"), serverPlayer);
        ((ServerLevel) level).m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 0.8f, 1.0f);
        // CONSUME is returned after both the packet and the sound have gone out.
        return InteractionResult.CONSUME;
    }
}
