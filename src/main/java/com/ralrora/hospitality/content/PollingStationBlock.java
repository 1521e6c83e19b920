/*
 * Facing block whose use opens the POLLING_STATION screen, for players whose team has a nation and
 * the polling_station town feature. Facing lives in f_54117_: it defaults to NORTH and is set on
 * placement, rotation and mirroring the same way as the other facing blocks. Use is acted on only
 * when level.f_46443_ is false, the player is a ServerPlayer and the main hand is used. handleUse
 * then finds the player's team from player.m_20148_() and runs its two checks in order.
 */
package com.ralrora.hospitality.content;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;
import com.ralrora.technology.TechnologyService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

public class PollingStationBlock extends HorizontalDirectionalBlock {
    /**
     * Box from 0,0,0 to 16,32,16, with the y span twice the x and z spans. m_5940_ returns this
     * same box for every state, whatever the facing.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 32, 16);

    public PollingStationBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placement facing is context.m_8125_() passed through m_122424_().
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
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer && hand == InteractionHand.MAIN_HAND) {
            handleUse((ServerLevel) level, serverPlayer);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    private static void handleUse(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        // A null team, a null nation id and a blank one all get the same message, so a team
        // without a nation never reaches the feature check.
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Join a town and nation before voting."));
            return;
        }
        // The feature is looked up by team id, so the result depends on the player's team rather
        // than on the player.
        if (!TechnologyService.hasTownFeature(level, team.getId(), "polling_station")) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Polling Station requires Town Tech: Civic Participation."));
            return;
        }
        ModNetwork.sendToPlayer(new PacketOpenScreen("POLLING_STATION"), player);
    }
}
