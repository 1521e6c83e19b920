/*
 * Item that, when used, opens the technology tree screen for the holder's town or, with the nation
 * view, the holder's nation, by sending a screen-open packet to that player. Before sending, it
 * checks that the player is in a town and, for the nation view, that the town belongs to a nation.
 * The stack is never consumed: every path hands back the same stack. The tooltip tells players
 * that sneaking selects the nation view.
 */
package com.ralrora.technology.content;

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

public class FreeTechnologyGrantItem extends Item {

	public FreeTechnologyGrantItem(final Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
		final ItemStack stack = player.m_21120_(hand);

		// Only a ServerPlayer on a level whose f_46443_ flag is clear goes on. Otherwise the stack
		// comes back with that flag passed as the result holder's second argument, so team lookups
		// and packets run only for server players.
		if (level.f_46443_ || !(player instanceof final ServerPlayer serverPlayer)) {
			return InteractionResultHolder.m_19092_(stack, level.f_46443_);
		}

		final Team team = TeamManager.get(serverPlayer.m_284548_()).getTeamOf(serverPlayer.m_20148_());
		// Without a team there is nothing to scope the research view to, so the player gets a red
		// message and the use fails.
		if (team == null) {
			serverPlayer.m_5661_(Component.m_237113_("Join a town first to use this item.").m_130940_(ChatFormatting.RED), false);
			return InteractionResultHolder.m_19100_(stack);
		}

		// The scope is chosen by m_6144_, which the tooltip ties to sneak-right-click. A null or
		// blank nation id counts as having no nation.
		final boolean nationScope = serverPlayer.m_6144_();
		if (nationScope && (team.getNationId() == null || team.getNationId().isBlank())) {
			serverPlayer.m_5661_(Component.m_237113_("Join a nation to open nation research.").m_130940_(ChatFormatting.RED), false);
			return InteractionResultHolder.m_19100_(stack);
		}

		// The string key travels to the client in PacketOpenScreen to pick which research screen
		// opens.
		ModNetwork.sendToPlayer(new PacketOpenScreen(nationScope ? "TECH_NATION" : "TECH_TOWN"), serverPlayer);
		return InteractionResultHolder.m_19090_(stack);
	}

	@Override
	public void m_7373_(final ItemStack stack, final Level level, final List<Component> tooltip, final TooltipFlag flag) {
		tooltip.add(Component.m_237113_("Open the technology tree from anywhere.").m_130940_(ChatFormatting.GRAY));
		tooltip.add(Component.m_237113_("Right-click: Town tech | Sneak-right-click: Nation tech").m_130940_(ChatFormatting.DARK_GRAY));
		tooltip.add(Component.m_237113_("Click any available tech node to set research.").m_130940_(ChatFormatting.DARK_GRAY));
	}
}
