/*
 * Prefixes each chat message from a player on a team with the team's tag and the player's rank
 * title, and leaves messages from players with no team unchanged.
 */
package com.ralrora;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ChatPrefixHandler {

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        ServerLevel level = player.m_284548_();
        TeamManager manager = TeamManager.get(level);
        
        Team team = manager.getTeamOf(player.m_20148_());
        if (team != null) {
            // The rank is read from the team's member map, keyed by the same value used to find
            // the team.
            Rank rank = team.getMembers().get(player.m_20148_());
            // A custom title for the rank wins over the enum constant name, so a MODERATOR with no
            // custom title on a team tagged ABC gets "[ABC][MODERATOR] ".
            String customRankTitle = team.getRankTitles().getOrDefault(rank, rank.name());
            String prefix = "[" + team.getTag() + "][" + customRankTitle + "] ";
            
            // Append prefix to message
            event.setMessage(Component.m_237113_(prefix).m_7220_(event.getMessage()));
        }
    }
}
