/*
 * Sends players a message when they cross into or out of claimed land. The tick handler does work
 * only when a player's chunk differs from the one stored in LAST_STATE. It then reads the plot
 * owner and type through ClaimManager, compares them with the stored state to choose a leave
 * and/or enter message, and stores the new state. Logout removes the player's entry, so the next
 * login is treated as a first sighting.
 */
package com.ralrora.events;

import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy")
public final class ClaimEntryExitEvents {
    /**
     * Last chunk key, owner team id and plot type per player UUID; unclaimed chunks are stored too
     * with a null owner, so walking from wilderness into a claim triggers an entry message.
     */
    private static final Map<UUID, ClaimState> LAST_STATE = new HashMap<>();

    private ClaimEntryExitEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, and the tick is skipped when the level's f_46443_ flag is
        // set or the player is not a ServerPlayer.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().f_46443_) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ChunkPos pos = player.m_146902_();
        long chunkKey = ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_);
        ClaimState prev = LAST_STATE.get(player.m_20148_());
        // Staying in the same chunk costs one map lookup; ClaimManager is consulted only after a
        // chunk change.
        if (prev != null && prev.chunkKey == chunkKey) return;

        ClaimManager cm = ClaimManager.get(player.m_284548_());
        ClaimPlot plot = cm.getPlot(pos);
        String ownerId = plot == null ? null : plot.getTeamId();
        PlotType plotType = plot == null ? null : plot.getType();

        ClaimState next = new ClaimState(chunkKey, ownerId, plotType);

        // A leave message goes out only when the owner changes away from a non-blank owner, so
        // moving between two plots of the same town sends none.
        if (prev != null && !Objects.equals(prev.ownerId, next.ownerId)) {
            if (prev.ownerId != null && !prev.ownerId.isBlank()) {
                sendLeave(player, prev.ownerId);
            }
        }
        if (next.ownerId != null && !next.ownerId.isBlank()) {
            // With no previous state, an owned chunk always announces entry; otherwise entry
            // repeats when owner or plot type changes, e.g. the same town but a different plot
            // type re-sends Entering with the new label.
            boolean ownerChanged = prev == null || !Objects.equals(prev.ownerId, next.ownerId);
            boolean typeChanged = prev == null || prev.plotType != next.plotType;
            if (ownerChanged || typeChanged) {
                sendEnter(player, next.ownerId, next.plotType);
            }
        }

        LAST_STATE.put(player.m_20148_(), next);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() != null) {
            LAST_STATE.remove(event.getEntity().m_20148_());
        }
    }

    private static void sendEnter(ServerPlayer player, String ownerId, PlotType plotType) {
        String townName = resolveTownName(player, ownerId);
        String plotLabel = plotType == null ? "" : " - " + formatPlotType(plotType);
        player.m_5661_(Component.m_237113_("Entering " + townName + plotLabel), true);
    }

    private static void sendLeave(ServerPlayer player, String ownerId) {
        String townName = resolveTownName(player, ownerId);
        player.m_5661_(Component.m_237113_("Leaving " + townName), true);
    }

    /**
     * Uses the team display name, falling back to the raw owner id when the team is missing or its
     * name is blank, and to "Wilderness" for a null id.
     */
    private static String resolveTownName(ServerPlayer player, String ownerId) {
        TeamManager tm = TeamManager.get(player.m_284548_());
        Team team = tm.getTeam(ownerId);
        if (team == null || team.getDisplayName() == null || team.getDisplayName().isBlank()) {
            return ownerId == null ? "Wilderness" : ownerId;
        }
        return team.getDisplayName();
    }

    /**
     * Turns an enum constant name into a label, e.g. ABC_DEF becomes "Abc def"; null gives "Plot".
     */
    private static String formatPlotType(PlotType type) {
        if (type == null) return "Plot";
        String raw = type.name().toLowerCase().replace('_', ' ');
        if (raw.isEmpty()) return "Plot";
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    private static final class ClaimState {
        private final long chunkKey;
        private final String ownerId;
        private final PlotType plotType;

        private ClaimState(long chunkKey, String ownerId, PlotType plotType) {
            this.chunkKey = chunkKey;
            this.ownerId = ownerId;
            this.plotType = plotType;
        }
    }
}
