package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Book given by the hospitality management table. Used in the air it opens hotel management; used
 * on a block during a pending room creation it picks the room corners like the Room Planner.
 */
public class HotelManagementBookItem extends Item {
    public HotelManagementBookItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set, or the player is not a ServerPlayer, nothing is sent. The
        // unchanged stack goes back through m_19092_ with level.f_46443_ as its flag.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        // The screen asks the server for its snapshot, which checks the hotel and staff rank.
        ModNetwork.sendToPlayer(new PacketOpenScreen("HOTEL_MANAGEMENT"), serverPlayer);
        // The book is handed back unchanged, so opening the screen never uses it up.
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client cannot see the pending creation, so it reports success like the Room Planner
        // and does not fall through to opening the screen; the server decides below.
        if (!(context.m_43723_() instanceof ServerPlayer player)) {
            return InteractionResult.SUCCESS;
        }
        // Only a pending creation turns the click into a corner pick. Otherwise PASS leaves the
        // click to the game's usual block handling.
        if (HospitalityService.hasPendingHotelRoomCreation(player)) {
            BlockPos pos = context.m_8083_();
            HospitalityService.handlePendingRoomSelectionClick(player, pos);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }
}
