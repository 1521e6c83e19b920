package com.ralrora.lore.content;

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

/**
 * Block that, when used, asks the using player's client to open the news desk in news stand mode.
 * The gazette tech checks run on the server when the desk's actions are used.
 */
public class NewsStandBlock extends Block {
    public NewsStandBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Only the main hand sends the request and plays the sound, so one use opens the stand at
        // most once. The null listener excludes nobody from hearing it.
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            // This string is not checked here; the client side of PacketOpenScreen has to know it.
            ModNetwork.sendToPlayer(new PacketOpenScreen("NEWS_STAND"), serverPlayer);
            ((ServerLevel) level).m_5594_(null, pos, SoundEvents.f_11713_, SoundSource.BLOCKS, 0.8f, 0.95f);
            return InteractionResult.CONSUME;
        }
        // Off-hand uses, and calls where level.f_46443_ is set, return here without sending
        // anything.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
