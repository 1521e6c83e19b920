/*
 * Item that, when used on a block by a ServerPlayer, passes the clicked position to
 * HospitalityService.handlePendingRoomSelectionClick and leaves all room-selection logic there.
 */
package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public class RoomPlannerItem extends Item {
    public RoomPlannerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (context.m_43723_() instanceof ServerPlayer player) {
            BlockPos pos = context.m_8083_();
            HospitalityService.handlePendingRoomSelectionClick(player, pos);
            return InteractionResult.SUCCESS;
        }
        // A user who is not a ServerPlayer also gets SUCCESS, though no click is passed on.
        return InteractionResult.SUCCESS;
    }
}
