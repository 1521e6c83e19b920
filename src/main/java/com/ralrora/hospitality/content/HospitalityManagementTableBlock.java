/*
 * Block that gates a hotel management screen behind a chain of server-side checks in handleUse.
 * The player must first pass HospitalityService.canUseAssignedPlotOwner. If the held item is
 * Items.f_42517_, it is turned into a Hotel Management Book and nothing opens. Otherwise the
 * table's chunk must have a claim owner team, that team must match any hotel found at the
 * position, and it must have the hotels town feature. Only then is the HOTEL_MANAGEMENT screen
 * sent; each failed check messages the player and stops the chain.
 */
package com.ralrora.hospitality.content;

import com.ralrora.data.ClaimManager;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.HotelRecord;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;
import com.ralrora.registry.ModItems;
import com.ralrora.technology.TechnologyService;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class HospitalityManagementTableBlock extends Block {
    public HospitalityManagementTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            // handleUse reports every outcome to the player itself, refusals included, so this
            // branch always returns CONSUME.
            handleUse((ServerLevel) level, serverPlayer, pos);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static void handleUse(ServerLevel level, ServerPlayer player, BlockPos tablePos) {
        if (!HospitalityService.canUseAssignedPlotOwner(level, player, tablePos)) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Only the assigned plot owner can use this management block."));
            return;
        }

        ItemStack held = player.m_21205_();
        if (held.m_150930_(Items.f_42517_)) {
            // When player.m_150110_().f_35937_ is true, the held stack is not shrunk, so the book
            // is made without using anything up.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(1);
            }
            ItemStack out = new ItemStack(ModItems.HOTEL_MANAGEMENT_BOOK.get());
            // If m_36054_ returns false, the book is passed to m_36176_ instead.
            if (!player.m_150109_().m_36054_(out)) {
                player.m_36176_(out, false);
            }
            player.m_213846_(Component.m_237113_("[Diplomacy] Created Hotel Management Book."));
            return;
        }

        HotelRecord hotel = HospitalityService.findHotelAtInnClaims(level, tablePos);
        // The claim is looked up by the chunk that holds the table, so every block in that chunk
        // maps to the same owner team.
        String ownerTeamId = ClaimManager.get(level).getOwnerTeamId(new ChunkPos(tablePos));
        if (ownerTeamId == null || ownerTeamId.isBlank()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] This management table must be placed on a claimed plot."));
            return;
        }
        // With no hotel found the link check is skipped. With a hotel, the claim owner must match
        // its team id, ignoring case.
        if (hotel != null && !ownerTeamId.equalsIgnoreCase(hotel.getTeamId())) {
            player.m_213846_(Component.m_237113_("[Diplomacy] This table is not linked to the hotel owner town."));
            return;
        }
        // The feature is checked for the claim owner team, not for the player's own team.
        if (!TechnologyService.hasTownFeature(level, ownerTeamId, "hotels")) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Hospitality Management requires Town Tech: Hospitality."));
            return;
        }
        ModNetwork.sendToPlayer(new PacketOpenScreen("HOTEL_MANAGEMENT"), player);
    }
}
