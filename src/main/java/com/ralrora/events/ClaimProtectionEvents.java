/*
 * Cancels block breaks, placements and right-clicks that a player may not perform in claimed
 * chunks. Each handler first asks HospitalityService.evaluateAccess: ALLOW ends the check with the
 * action permitted, DENY cancels it, and any other decision falls through to the claim rules.
 * Chunks without a plot are not restricted by these handlers. For a claimed chunk,
 * isAllowedInClaim puts the player in a PlotGroup and ClaimManager.isActionAllowed decides whether
 * that group may perform the event's PlotAction.
 */
package com.ralrora.events;

import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.WarManager;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.townwar.TownWarService;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy")
public class ClaimProtectionEvents {

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        HospitalityService.AccessDecision access = HospitalityService.evaluateAccess(level, player, event.getPos(), false);
        // A hospitality ALLOW skips the claim rules entirely, even inside a claimed chunk.
        if (access == HospitalityService.AccessDecision.ALLOW) {
            return;
        }
        if (access == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
            return;
        }

        ChunkPos pos = new ChunkPos(event.getPos());
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        // No plot means unclaimed land, where this handler places no restriction on breaking.
        if (plot == null) return;

        // Breaking is checked as DESTROY; both placement handlers check BUILD.
        if (!isAllowedInClaim(level, player, pos, plot, PlotAction.DESTROY)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        HospitalityService.AccessDecision access = HospitalityService.evaluateAccess(level, player, event.getPos(), false);
        if (access == HospitalityService.AccessDecision.ALLOW) {
            return;
        }
        if (access == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
            return;
        }

        ChunkPos pos = new ChunkPos(event.getPos());
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) return;

        if (!isAllowedInClaim(level, player, pos, plot, PlotAction.BUILD)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();
        // One ClaimManager is reused for every snapshot, since they all belong to the player's
        // level.
        ClaimManager cm = ClaimManager.get(level);

        List<BlockSnapshot> snapshots = event.getReplacedBlockSnapshots();
        // Each replaced position is checked on its own and may lie in a different chunk; the first
        // DENY or refused position cancels the whole multi-placement and stops the loop.
        for (BlockSnapshot snapshot : snapshots) {
            HospitalityService.AccessDecision access = HospitalityService.evaluateAccess(level, player, snapshot.getPos(), false);
            if (access == HospitalityService.AccessDecision.ALLOW) {
                continue;
            }
            if (access == HospitalityService.AccessDecision.DENY) {
                event.setCanceled(true);
                return;
            }

            ChunkPos pos = new ChunkPos(snapshot.getPos());
            ClaimPlot plot = cm.getPlot(pos);
            if (plot == null) continue;

            if (!isAllowedInClaim(level, player, pos, plot, PlotAction.BUILD)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel level = player.m_284548_();

        // Unlike breaking and placing, right-clicks pass true as the last evaluateAccess argument.
        HospitalityService.AccessDecision access = HospitalityService.evaluateAccess(level, player, event.getPos(), true);
        if (access == HospitalityService.AccessDecision.ALLOW) {
            return;
        }
        if (access == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
            return;
        }

        ChunkPos pos = new ChunkPos(event.getPos());
        ClaimManager cm = ClaimManager.get(level);
        ClaimPlot plot = cm.getPlot(pos);
        if (plot == null) return;

        // The block at the clicked position decides which PlotAction is checked.
        BlockState state = level.m_8055_(event.getPos());
        PlotAction action = classifyInteract(state);

        if (!isAllowedInClaim(level, player, pos, plot, action)) {
            event.setCanceled(true);
        }
    }

    /**
     * Blocks carrying any of the four BlockTags tags tested here count as SWITCH; every other
     * block, and a null state, count as ITEMUSE.
     */
    private static PlotAction classifyInteract(BlockState state) {
        if (state == null) return PlotAction.ITEMUSE;
        if (state.m_204336_(BlockTags.f_13093_)
                || state.m_204336_(BlockTags.f_13103_)
                || state.m_204336_(BlockTags.f_13036_)
                || state.m_204336_(BlockTags.f_13055_)) {
            return PlotAction.SWITCH;
        }
        return PlotAction.ITEMUSE;
    }

    /**
     * Picks the permission group in this order: a plot assigned to a player, membership of the
     * owning team, war between the two towns, then relations between their nations. The first
     * matching step decides, and OUTSIDER is the default.
     */
    private static boolean isAllowedInClaim(ServerLevel level, ServerPlayer player, ChunkPos pos, ClaimPlot plot, PlotAction action) {
        String ownerTeamId = plot.getTeamId();
        TeamManager tm = TeamManager.get(level);
        UUID assignedPlayer = plot.getAssignedPlayer();

        // An assigned plot bypasses the plot permission table: only the assignee and staff-ranked
        // members of the owning team are allowed, and everyone else, including team members
        // without a staff rank, is refused every action.
        if (assignedPlayer != null) {
            if (assignedPlayer.equals(player.m_20148_())) {
                return true;
            }
            Team ownerTeam = tm.getTeam(ownerTeamId);
            if (ownerTeam != null && tm.playerIsInTeam(player.m_20148_(), ownerTeamId)) {
                Rank rank = ownerTeam.getRank(player.m_20148_());
                return rank != null && rank.isStaff();
            }
            return false;
        }

        // Members of the owning team use the TOWN group, and town war status is not consulted for
        // them.
        if (tm.playerIsInTeam(player.m_20148_(), ownerTeamId)) {
            return ClaimManager.get(level).isActionAllowed(pos, PlotGroup.TOWN, action);
        }

        Team ownerTeam = tm.getTeam(ownerTeamId);
        Team playerTeam = tm.getTeamOf(player.m_20148_());
        // A town war makes the player ENEMY before nation ties are looked at, so it overrides a
        // shared nation or an alliance.
        if (ownerTeam != null && playerTeam != null && TownWarService.areTownsAtWar(level, ownerTeam.getId(), playerTeam.getId())) {
            return ClaimManager.get(level).isActionAllowed(pos, PlotGroup.ENEMY, action);
        }

        String ownerNationId = ownerTeam == null ? null : ownerTeam.getNationId();
        String playerNationId = playerTeam == null ? null : playerTeam.getNationId();

        PlotGroup group = PlotGroup.OUTSIDER;
        // A missing or empty nation id on either side leaves the player an OUTSIDER, as does
        // having no team at all.
        if (ownerNationId != null && !ownerNationId.isEmpty() && playerNationId != null && !playerNationId.isEmpty()) {
            // Same nation is matched ignoring case.
            if (ownerNationId.equalsIgnoreCase(playerNationId)) {
                group = PlotGroup.NATION;
            } else {
                NationManager nm = NationManager.get(level);
                Nation ownerNation = nm.getNation(ownerNationId);
                Nation playerNation = nm.getNation(playerNationId);
                boolean enemies = false;
                // Enemy status needs both Nation records and holds if either lists the other as an
                // enemy or WarManager has a war between them; it is tested before alliance, so a
                // nation that is both allied and an enemy counts as ENEMY.
                if (ownerNation != null && playerNation != null) {
                    enemies = ownerNation.getEnemies().contains(playerNationId)
                            || playerNation.getEnemies().contains(ownerNationId)
                            || WarManager.get(level).getWarBetween(ownerNationId, playerNationId).isPresent();
                }
                if (enemies) {
                    group = PlotGroup.ENEMY;
                } else if (ownerNation != null && playerNation != null) {
                    // Alliance is one-sided too: either nation listing the other is enough, and
                    // nations with neither tie stay OUTSIDER.
                    boolean allies = ownerNation.getAllies().contains(playerNationId)
                            || playerNation.getAllies().contains(ownerNationId);
                    if (allies) group = PlotGroup.ALLY;
                }
            }
        }

        return ClaimManager.get(level).isActionAllowed(pos, group, action);
    }
}
