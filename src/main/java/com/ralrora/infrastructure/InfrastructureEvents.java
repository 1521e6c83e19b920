/*
 * Keeps per-chunk infrastructure tallies and road-marker records in step with the world through
 * Forge block place and break events, handled only for server levels. Each placed or broken road,
 * airport or seaport block changes its chunk's count for that type by +1 or -1 in
 * InfrastructureSavedData. Placing a road-marker block also records a marker for the placing
 * player's team and broadcasts infrastructure data. Breaking one removes its record, and the
 * broadcast happens only if a record was actually removed.
 */
package com.ralrora.infrastructure;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.registry.ModBlocks;
import com.ralrora.server.SyncUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InfrastructureEvents {
    private InfrastructureEvents() {}

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Counting happens for every placer, including non-players, before the road-marker checks.
        updateCounts(level, event.getPos(), event.getPlacedBlock(), 1);
        if (event.getPlacedBlock() == null || !event.getPlacedBlock().m_60713_(ModBlocks.ROAD_MARKER.get())) {
            return;
        }
        // Only a player with a team gets a marker record. Other marker placements stay counted but
        // unrecorded.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            return;
        }
        InfrastructureService.upsertRoadMarkerForBlock(
                level,
                team,
                event.getPos(),
                level.m_46472_().m_135782_().toString(),
                player.m_20148_());
        SyncUtil.broadcastInfrastructure(level);
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Taken from the event's state, which holds the block being broken, before any data is
        // changed.
        boolean wasRoadMarker = event.getState() != null && event.getState().m_60713_(ModBlocks.ROAD_MARKER.get());
        updateCounts(level, event.getPos(), event.getState(), -1);
        if (!wasRoadMarker) {
            return;
        }
        boolean removed = InfrastructureService.removeRoadMarkerForBlock(
                level,
                event.getPos(),
                level.m_46472_().m_135782_().toString());
        if (removed) {
            SyncUtil.broadcastInfrastructure(level);
        }
    }

    private static void updateCounts(ServerLevel level, BlockPos pos, BlockState state, int delta) {
        if (state == null || pos == null) {
            return;
        }
        // Road, then airport, then seaport: a block in several lists is counted once, under the
        // first type it matches.
        InfrastructureBlockType type = null;
        if (InfrastructureBlocks.isRoad(state)) {
            type = InfrastructureBlockType.ROAD;
        } else if (InfrastructureBlocks.isAirport(state)) {
            type = InfrastructureBlockType.AIRPORT;
        } else if (InfrastructureBlocks.isSeaport(state)) {
            type = InfrastructureBlockType.SEAPORT;
        }
        if (type == null) {
            return;
        }
        InfrastructureSavedData data = InfrastructureSavedData.get(level);
        // The chunk key comes from the block position, so the breaks and places of one block
        // always adjust the same chunk entry.
        data.updateCounts(new ChunkPos(pos), type, delta);
    }
}
