/*
 * Facing block whose main-hand use asks CouncilService to open or refresh a session at its
 * position, then opens the COUNCIL_ROSTRUM screen. Facing is kept in the f_54117_ property. It
 * defaults to NORTH, is chosen from the placement context, and is carried through rotation and
 * mirroring. On use, a failed ActionResult sends its message to the player with a [Council] prefix
 * and stops there. Only a successful one plays the sound and sends the PacketOpenScreen.
 */
package com.ralrora.hospitality.content;

import com.ralrora.governance.CouncilService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

public class CouncilRostrumBlock extends HorizontalDirectionalBlock {
    public CouncilRostrumBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // f_54117_ must be declared here, because the constructor and every override below read it
        // from states or set it on them.
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placed facing is context.m_8125_() passed through m_122424_(), stored on the default
        // state.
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
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            CouncilService.ActionResult result = CouncilService.openOrRefreshSession((ServerLevel) level, serverPlayer, pos);
            // A refused session still returns CONSUME, so the use counts as handled even though no
            // screen opens.
            if (!result.ok()) {
                serverPlayer.m_213846_(Component.m_237113_("[Council] " + result.message()));
                return InteractionResult.CONSUME;
            }
            ((ServerLevel) level).m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.7f, 0.85f);
            ModNetwork.sendToPlayer(new PacketOpenScreen("COUNCIL_ROSTRUM"), serverPlayer);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
