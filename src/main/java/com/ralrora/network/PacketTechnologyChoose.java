/*
 * Handles a client request to set the current research target for the sender's town or nation.
 * Membership, leader-town and staff-rank checks gate the request, with no item cost;
 * TechnologyService then records the selection or returns an error message. Only requests that
 * reach TechnologyService are followed by a PacketTechnologySync for the scope, while earlier
 * rejections send only a chat message.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechnologyService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketTechnologyChoose {
    private final String techId;
    private final TechScope scope;

    public PacketTechnologyChoose(String techId) {
        // The single-argument form always targets nation research.
        this(techId, TechScope.NATION);
    }

    public PacketTechnologyChoose(String techId, TechScope scope) {
        // A null id becomes empty, and lowercasing keeps ids in one case before they reach
        // TechnologyService.
        this.techId = techId == null ? "" : techId.toLowerCase();
        this.scope = scope == null ? TechScope.NATION : scope;
    }

    public static void encode(PacketTechnologyChoose msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.techId);
        buf.m_130070_(msg.scope.id());
    }

    public static PacketTechnologyChoose decode(FriendlyByteBuf buf) {
        return new PacketTechnologyChoose(buf.m_130277_(), TechScope.fromId(buf.m_130277_()));
    }

    public static void handle(PacketTechnologyChoose msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Unlike the charter grant, a blank id is not filtered here and is passed on to
            // TechnologyService.
            if (player == null) {
                return;
            }
            ServerLevel level = player.m_284548_();
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            // Town research needs only membership and a staff rank; nation leadership plays no
            // part.
            if (msg.scope == TechScope.TOWN) {
                if (team == null) {
                    player.m_5661_(Component.m_237113_("You must be in a town."), false);
                    return;
                }
                Rank rank = team.getRank(player.m_20148_());
                if (rank == null || !rank.isStaff()) {
                    player.m_5661_(Component.m_237113_("Only mayor/assistant may choose town research."), false);
                    return;
                }
                // Returns null when the selection is stored, otherwise an error message shown to
                // the player.
                String error = TechnologyService.selectTownResearch(level, team.getId(), msg.techId);
                if (error != null) {
                    player.m_5661_(Component.m_237113_(error), false);
                } else {
                    player.m_5661_(Component.m_237113_("Town research set to " + msg.techId), false);
                }
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.TOWN), player);
                return;
            }

            // The nation path needs a team with a non-blank nation id before the nation is looked
            // up.
            if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
                player.m_5661_(Component.m_237113_("You must be in a nation."), false);
                return;
            }
            Nation nation = NationManager.get(level).getNation(team.getNationId());
            if (nation == null) {
                player.m_5661_(Component.m_237113_("Nation not found."), false);
                return;
            }
            // Only staff of the nation's leader town may choose; the ids are compared ignoring
            // case.
            if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
                player.m_5661_(Component.m_237113_("Only leader town may choose research."), false);
                return;
            }
            Rank rank = team.getRank(player.m_20148_());
            if (rank == null || !rank.isStaff()) {
                player.m_5661_(Component.m_237113_("Only mayor/assistant may choose nation research."), false);
                return;
            }

            // Same contract as the town call: null means the research selection was stored.
            String error = TechnologyService.selectResearch(level, nation.getId(), msg.techId);
            if (error != null) {
                player.m_5661_(Component.m_237113_(error), false);
            } else {
                player.m_5661_(Component.m_237113_("Research set to " + msg.techId), false);
            }
            ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
