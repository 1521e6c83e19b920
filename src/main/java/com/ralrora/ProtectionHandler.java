/*
 * Stops anyone who is not a member of the claiming team from breaking or right-clicking blocks in
 * a claimed chunk. Each handler finds the chunk that holds the target block and asks the level's
 * TeamManager for the owning team id. If the player is not among that team's members, it cancels
 * the event and shows the player a short message.
 */
package com.ralrora;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ProtectionHandler {

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        // No check is made when there is no player or when m_20194_ returns null, and the cast to
        // ServerLevel comes only after this guard.
        if (player == null || player.m_20194_() == null) return;
        ServerLevel level = (ServerLevel) player.m_9236_();
        TeamManager manager = TeamManager.get(level);
        
        // Claims cover whole chunks, so every block in the same 16-by-16 column counts; a block at
        // x=35, z=-1 lies in chunk (2, -1).
        ChunkPos pos = new ChunkPos(event.getPos());
        String ownerId = manager.getClaimOwner(pos);
        
        // A null owner means the chunk is unclaimed, and the event goes ahead.
        if (ownerId != null) {
            Team team = manager.getTeam(ownerId);
            // An owner id with no matching team also denies access, not only a player who is
            // missing from the members.
            if (team == null || !team.getMembers().containsKey(player.m_20148_())) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("This territory is under allied control."), true);
            }
        }
    }

    @SubscribeEvent
    public void onInteract(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        if (player == null || player.m_20194_() == null) return;
        ServerLevel level = (ServerLevel) player.m_9236_();
        TeamManager manager = TeamManager.get(level);
        
        ChunkPos pos = new ChunkPos(event.getPos());
        String ownerId = manager.getClaimOwner(pos);
        
        if (ownerId != null) {
            Team team = manager.getTeam(ownerId);
            if (team == null || !team.getMembers().containsKey(player.m_20148_())) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_("You are not cleared for this sector."), true);
            }
        }
    }
}
