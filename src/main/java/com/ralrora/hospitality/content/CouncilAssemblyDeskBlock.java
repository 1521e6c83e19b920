/*
 * Defines a horizontally facing desk that opens the COUNCIL_DESK screen for a player who passes a
 * chain of checks. On a main-hand use on the server, handleUse finds the player's team through
 * TeamManager and requires it to belong to a nation that NationManager can find. It then requires
 * the council_desk feature for that nation, checked through TechnologyService. Finally the player
 * must be the town's mayor, or staff in a town ranked LEADER or OFFICER in the nation. Each failed
 * check sends one chat message and stops; only full success plays a sound and sends the screen
 * packet.
 */
package com.ralrora.hospitality.content;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.NationRank;
import com.ralrora.data.Rank;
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

public class CouncilAssemblyDeskBlock extends HorizontalDirectionalBlock {

    public CouncilAssemblyDeskBlock(BlockBehaviour.Properties properties) {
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
    public InteractionResult m_6227_(BlockState state,
                                     Level level,
                                     BlockPos pos,
                                     Player player,
                                     InteractionHand hand,
                                     BlockHitResult hit) {
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.m_19078_(level.f_46443_);
        }
        if (hand != InteractionHand.MAIN_HAND) {
            // Off-hand uses stop here, so only the main hand runs the checks.
            return InteractionResult.m_19078_(level.f_46443_);
        }

        handleUse((ServerLevel) level, serverPlayer, pos);
        // CONSUME is returned whether or not handleUse let the player through.
        return InteractionResult.CONSUME;
    }

    private static void handleUse(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            player.m_213846_(Component.m_237113_("[Diplomacy] You must be in a town to use the Council Desk."));
            return;
        }

        // The town rank is read before the nation checks and may be null; the role booleans below
        // treat null as neither mayor nor staff.
        Rank townRank = team.getRank(player.m_20148_());
        // A null and a blank nation id both count as no nation.
        if (team.getNationId() == null || team.getNationId().isBlank()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Your town must be in a nation to use council voting."));
            return;
        }

        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Nation data was not found."));
            return;
        }

        // The feature is checked on the nation id, not on the player's own town.
        if (!TechnologyService.hasNationFeatureFromLeaderTown(level, nation.getId(), "council_desk")) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Council Desk requires leader town tech: Council Ordinance."));
            return;
        }

        NationRank nationRank = nation.getRank(team.getId());
        boolean isTownLeader = townRank != null && townRank.isMayor();
        // The nation rank belongs to the player's town, not the player. A mayor always passes; a
        // staff member passes only if the town is LEADER or OFFICER; a staff member of a town with
        // any other rank, or none, is refused.
        boolean isNationLeadershipTown = nationRank == NationRank.LEADER || nationRank == NationRank.OFFICER;
        boolean isNationMinister = isNationLeadershipTown && townRank != null && townRank.isStaff();
        if (!isTownLeader && !isNationMinister) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Council Desk is for town leaders and nation ministers only."));
            return;
        }

        // The sound and the screen packet follow only when every check has passed.
        level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 0.6f, 0.9f);
        ModNetwork.sendToPlayer(
                new PacketOpenScreen("COUNCIL_DESK"), player);
    }
}
