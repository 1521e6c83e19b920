/*
 * Defines a horizontally facing desk that asks the using player's client to open the CHECK_IN_DESK
 * screen. The screen opens only when the position belongs to a registered host whose town has the
 * hotels feature. The use handler returns early when level.f_46443_ is set, when the player is not
 * a ServerPlayer, or for the off hand. handleUse then looks up the host through HospitalityService
 * and checks the feature through TechnologyService. Each refusal becomes a chat message, and on
 * success a sound plays before PacketOpenScreen is sent.
 */
package com.ralrora.hospitality.content;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;
import com.ralrora.technology.TechnologyService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class CheckInDeskBlock extends HorizontalDirectionalBlock {

    /**
     * Both boxes run from -16 to 32 on one horizontal axis and from 0 to 16 on the others, so the
     * shape reaches one block past each side of the desk: along x for north or south facing, along
     * z for east or west.
     */
    private static final VoxelShape SHAPE_NS = Block.m_49796_(-16.0, 0.0, 0.0, 32.0, 16.0, 16.0);
    private static final VoxelShape SHAPE_EW = Block.m_49796_(0.0, 0.0, -16.0, 16.0, 16.0, 32.0);

    public CheckInDeskBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // North and south share one box and east and west the other, because each box is symmetric
        // about the block's centre along its long axis.
        Direction facing = state.m_61143_(f_54117_);
        return (facing == Direction.NORTH || facing == Direction.SOUTH) ? SHAPE_NS : SHAPE_EW;
    }

    @Override
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Only the main hand goes on, so the off hand never triggers the desk.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.m_19078_(level.f_46443_);
        }

        handleUse((ServerLevel) level, serverPlayer, pos);
        // CONSUME is returned even when handleUse refuses, since handleUse reports refusals to the
        // player itself.
        return InteractionResult.CONSUME;
    }

    private static void handleUse(ServerLevel level, ServerPlayer player, BlockPos pos) {
        HospitalityService.HostContext host = HospitalityService.findHostAt(level, pos);
        // A null host means no inn or hotel covers this position.
        if (host == null) {
            player.m_213846_(Component.m_237113_("[Diplomacy] No inn or hotel is registered in this area."));
            return;
        }
        // The feature is checked for the host's owner; the user's own town is not checked here.
        if (!TechnologyService.hasTownFeature(level, host.ownerId(), "hotels")) {
            player.m_213846_(Component.m_237113_("[Diplomacy] This town has not unlocked Hospitality yet."));
            return;
        }

        // The sound and the screen packet come only after both checks pass, and the packet goes to
        // this player alone.
        level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.65f, 1.08f);
        ModNetwork.sendToPlayer(
                new PacketOpenScreen("CHECK_IN_DESK"), player);
    }
}
