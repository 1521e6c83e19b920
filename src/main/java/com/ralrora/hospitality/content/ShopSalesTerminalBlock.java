/*
 * Unlike the shelf and the counter, this block makes no HospitalityService permission call before
 * opening its screen. Every ServerPlayer using the main hand while level.f_46443_ is false gets
 * the SHOP_SALES screen.
 */
package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Terminal that opens the shop sales screen for any customer, always on slot 0.
 */
public class ShopSalesTerminalBlock extends Block {
    public ShopSalesTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            // The slot is reset before the packet goes out, so the sales screen does not start
            // from a shelf index stored by an earlier shelf click.
            HospitalityService.setShopSlotContext(serverPlayer, 0);
            ModNetwork.sendToPlayer(new PacketOpenScreen("SHOP_SALES"), serverPlayer);
            return InteractionResult.CONSUME;
        }
        // Other uses pass level.f_46443_ to m_19078_ without touching the slot context.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
