/*
 * Shelf block that, for the assigned plot owner, stores which shelf was clicked as a slot index in
 * the shop context, then opens the SHOP_INVENTORY screen. The slot is the clicked shelf's place in
 * a sorted list of every shelf in a box around it. Shelves in the same group therefore map to the
 * same indices as long as the group and the box contents stay unchanged.
 */
package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;
import com.ralrora.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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

public class ShopInventoryShelfBlock extends Block {
    public ShopInventoryShelfBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            if (!HospitalityService.canUseAssignedPlotOwner((ServerLevel) level, serverPlayer, pos)) {
                serverPlayer.m_213846_(Component.m_237113_("[Diplomacy] Only the assigned plot owner can use this shop block."));
                return InteractionResult.CONSUME;
            }
            // The slot context is stored before the screen packet is sent.
            HospitalityService.setShopSlotContext(serverPlayer, resolveShelfSlot(level, pos));
            ModNetwork.sendToPlayer(new PacketOpenScreen("SHOP_INVENTORY"), serverPlayer);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    /** Index of the clicked shelf among nearby shelves sorted by x, y, z; 0 if not found. */
    private static int resolveShelfSlot(Level level, BlockPos clickedPos) {
        List<BlockPos> shelves = new ArrayList<>();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The scan covers dx and dz from -16 to 16 and dy from -8 to 8. That is 33 by 17 by 33 =
        // 18,513 positions per click, the clicked block included.
        for (int dx = -16; dx <= 16; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -16; dz <= 16; dz++) {
                    cursor.m_122178_(clickedPos.m_123341_() + dx, clickedPos.m_123342_() + dy, clickedPos.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_60713_(ModBlocks.SHOP_INVENTORY_SHELF.get())) {
                        // m_7949_ of the cursor is stored rather than the cursor itself, because
                        // the cursor is reset on every iteration.
                        shelves.add(cursor.m_7949_());
                    }
                }
            }
        }
        // Example: two shelves with the same y and z at x 5 and x 3 sort with x 3 first, so
        // clicking the one at x 5 gives slot 1.
        shelves.sort(Comparator.comparingInt(BlockPos::m_123341_).thenComparingInt(BlockPos::m_123342_).thenComparingInt(BlockPos::m_123343_));
        for (int index = 0; index < shelves.size(); index++) {
            if (shelves.get(index).equals(clickedPos)) {
                return index;
            }
        }
        // This is also reached when the clicked block is not in the list, which makes it share
        // slot 0 with the first shelf.
        return 0;
    }
}
