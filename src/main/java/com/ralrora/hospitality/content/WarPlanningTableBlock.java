/*
 * Implements a war table built from tiles of this block laid out in a 3x3 horizontal square. A
 * tile carries CENTER only while all eight of its horizontal neighbours are the same block.
 * Placing or removing any tile re-checks CENTER for the nine positions around it, so the flag
 * follows the layout as the table is built or broken. Only CENTER tiles have collision and answer
 * a server-side click. The click reports the council-approved war target and type for the player's
 * nation and the number of nearby road markers, then sends a packet naming the war menu screen.
 */
package com.ralrora.hospitality.content;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.governance.CouncilService;
import com.ralrora.infrastructure.InfrastructureService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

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
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WarPlanningTableBlock extends HorizontalDirectionalBlock {
    /**
     * Set on every tile whose full 3x3 neighbourhood is present, so a larger slab can have
     * several: in a 4x4 layout the four inner tiles all qualify.
     */
    public static final BooleanProperty CENTER = BooleanProperty.m_61465_("center");

    public WarPlanningTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts as not a center; the real value is only computed after placement, by
        // refreshCenterStates.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH).m_61124_(CENTER, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_, CENTER);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Faces the opposite of the placer's horizontal direction, so the front points back at the
        // player. CENTER is left false here and corrected by the placement hook once the block is
        // in the world.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_().m_122424_()).m_61124_(CENTER, false);
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is turned into the equivalent rotation for the current facing, then applied to
        // the whole state.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // A new tile can complete the square of itself or of any of its eight neighbours, so all
        // nine positions are re-evaluated.
        refreshCenterStates(level, pos, state.m_60734_());
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.m_6810_(state, level, pos, newState, movedByPiston);
        // Skipped when the replacement is the same block. refreshCenterStates only flips CENTER,
        // and such a state change would otherwise re-enter this hook and rescan.
        if (!state.m_60713_(newState.m_60734_())) {
            refreshCenterStates(level, pos, state.m_60734_());
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // All work runs only on the server and only for the main hand, so one click produces one
        // report. Every other case returns the sided result for the client flag.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer) || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        // Edge tiles only give a hint; the full report needs a tile that currently forms the
        // middle of a 3x3.
        if (!state.m_61143_(CENTER)) {
            serverPlayer.m_213846_(Component.m_237113_("[War Table] Build a full 3x3 War Planning Table. Use the center tile."));
            return InteractionResult.CONSUME;
        }
        var manager = TeamManager.get((ServerLevel) level);
        Team team = manager.getTeamOf(serverPlayer.m_20148_());
        // A team with no nation, or a blank nation id, cannot plan a war.
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            serverPlayer.m_213846_(Component.m_237113_("[War Table] You must be in a nation."));
            return InteractionResult.CONSUME;
        }
        String approvedTarget = CouncilService.getApprovedWarTarget((ServerLevel) level, team.getNationId());
        String approvedType = CouncilService.getApprovedWarType((ServerLevel) level, team.getNationId()).id();
        // Markers are looked up by this dimension's id string around the clicked tile, passing 96
        // as the search value.
        int markerCount = InfrastructureService.getRoadMarkersNear((ServerLevel) level,
                level.m_46472_().m_135782_().toString(), pos, 96).size();
        serverPlayer.m_213846_(Component.m_237113_("War Planning Table"));
        serverPlayer.m_213846_(Component.m_237113_("- Approved target: " + (approvedTarget.isBlank() ? "None" : approvedTarget)));
        serverPlayer.m_213846_(Component.m_237113_("- Approved war type: " + approvedType));
        serverPlayer.m_213846_(Component.m_237113_("- Nearby road markers: " + markerCount));
        // A blank approved target is treated as "no war approved", which both selects the hint
        // below and shows "None" above.
        if (!approvedTarget.isBlank()) {
            serverPlayer.m_213846_(Component.m_237113_("- Proposal ready. Use the War Menu to open terms and voting."));
        } else {
            serverPlayer.m_213846_(Component.m_237113_("- Pass a WAR_DECLARATION motion at the Council Rostrum first."));
        }
        // The menu packet is sent even when no target is approved, right after the chat report.
        ModNetwork.sendToPlayer(new PacketOpenScreen("WAR_MENU"), serverPlayer);
        return InteractionResult.CONSUME;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Every tile has a full-cube outline so it can be targeted and broken; collision is
        // decided separately.
        return Shapes.m_83144_();
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only CENTER tiles are solid. Entities pass through edge tiles, although the outline
        // above still lets them be aimed at and broken.
        return state.m_61143_(CENTER) ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    /**
     * A tile's CENTER depends only on tiles within one step of it, so scanning the 3x3 around a
     * changed position covers every tile whose flag could change. For example, placing the last
     * corner at (0,0) of a square centred on (1,1) reaches (1,1) in this scan and flips it to
     * true. The block state is written only when the flag actually differs, which avoids redundant
     * updates.
     */
    private static void refreshCenterStates(LevelAccessor level, BlockPos around, Block block) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos candidate = around.m_7918_(dx, 0, dz);
                BlockState state = level.m_8055_(candidate);
                // Positions holding a different block, or a state without the CENTER property, are
                // left untouched.
                if (!state.m_60713_(block) || !state.m_61138_(CENTER)) {
                    continue;
                }
                boolean center = hasFull3x3(level, candidate, block);
                if (state.m_61143_(CENTER) != center) {
                    level.m_7731_(candidate, state.m_61124_(CENTER, center), 3);
                }
            }
        }
    }

    /**
     * Checks only the same Y level and returns false at the first position in the square that
     * holds a different block.
     */
    private static boolean hasFull3x3(LevelAccessor level, BlockPos center, Block block) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (!level.m_8055_(center.m_7918_(dx, 0, dz)).m_60713_(block)) {
                    return false;
                }
            }
        }
        return true;
    }
}
