/*
 * Item that, when used on the server, checks the user's town membership and asks that player's
 * client to open either the town or the nation policy screen. On the client side it returns early
 * without any checks. On the server it looks up the player's team through TeamManager. Sneaking
 * switches the request to the nation screen, which also needs the team to carry a non-blank nation
 * id.
 */
package com.ralrora.governance.content;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenScreen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class PolicyCharterItem extends Item {

    public PolicyCharterItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client, or for a player that is not a ServerPlayer, nothing is checked or sent.
        // The success flag passed back is the client-side flag itself, so these two cases report
        // differently.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        Team team = TeamManager.get(serverPlayer.m_284548_()).getTeamOf(serverPlayer.m_20148_());
        // A player with no team gets a red chat message and a failed result, and no packet goes
        // out.
        if (team == null) {
            serverPlayer.m_5661_(Component.m_237113_("Join a town first to use this item.").m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Sneaking opens the nation screen instead of the town screen
        boolean nationScope = serverPlayer.m_6144_();
        // A null nation id and a blank one both count as having no nation.
        if (nationScope && (team.getNationId() == null || team.getNationId().isBlank())) {
            serverPlayer.m_5661_(Component.m_237113_("Join a nation to open nation policies.").m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Only the screen id string travels in the packet; no policy data is sent from here.
        ModNetwork.sendToPlayer(new PacketOpenScreen(nationScope ? "POLICY_NATION" : "POLICY_TOWN"), serverPlayer);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Adds the same two tooltip lines whatever the stack, level or flag.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Open policy management from anywhere.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click: Town policies | Sneak-right-click: Nation policies").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
