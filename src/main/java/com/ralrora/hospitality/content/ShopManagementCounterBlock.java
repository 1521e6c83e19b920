/*
 * Counter block that opens the SHOP_MANAGEMENT screen once
 * HospitalityService.canUseOwnedPlotOrStaff passes, with the shop slot context set to 0. A refusal
 * sends a message and still returns CONSUME. Nothing happens unless level.f_46443_ is false, the
 * player is a ServerPlayer and the main hand is used.
 */
package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ShopManagementCounterBlock extends Block {
    public ShopManagementCounterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            // This check also lets staff in, unlike the shelf, yet the refusal text names only the
            // plot owner.
            if (!HospitalityService.canUseOwnedPlotOrStaff((ServerLevel) level, serverPlayer, pos)) {
                serverPlayer.m_213846_(Component.m_237113_("[Diplomacy] Only the assigned plot owner can use this shop block."));
                return InteractionResult.CONSUME;
            }
            // Slot 0 is set on every successful use, replacing any slot stored earlier by a shelf
            // click.
            HospitalityService.setShopSlotContext(serverPlayer, 0);
            ModNetwork.sendToPlayer(new PacketOpenScreen("SHOP_MANAGEMENT"), serverPlayer);
            return InteractionResult.CONSUME;
        }
        // Uses that fail the first check pass level.f_46443_ to InteractionResult.m_19078_ and
        // leave the slot context alone.
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
