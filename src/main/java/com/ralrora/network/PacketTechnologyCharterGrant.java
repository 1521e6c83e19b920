/*
 * Handles a client request to spend a Free Tech Grant charter on a technology for the sender's
 * town or nation. The server first takes one charter from either hand, then checks membership,
 * leader-town status and staff rank for the chosen scope before calling TechnologyService. Any
 * failed check or grant error gives a charter back through refundCharter. Every path past the
 * sender and id check ends by sending a fresh PacketTechnologySync for the relevant scope, so the
 * client screen reflects the outcome.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.registry.ModItems;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechnologyService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.network.NetworkEvent;

public class PacketTechnologyCharterGrant {
    private final String techId;
    private final TechScope scope;

    public PacketTechnologyCharterGrant(String techId, TechScope scope) {
        // A null id becomes empty and is rejected in handle; lowercasing keeps ids in one case
        // before they reach TechnologyService.
        this.techId = techId == null ? "" : techId.toLowerCase();
        // A null scope, including one decode could not map, falls back to NATION.
        this.scope = scope == null ? TechScope.NATION : scope;
    }

    public static void encode(PacketTechnologyCharterGrant msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.techId);
        // The scope travels as its id string and is written after techId; decode must read them in
        // this same order.
        buf.m_130070_(msg.scope.id());
    }

    public static PacketTechnologyCharterGrant decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so techId is read before the scope id, matching
        // encode.
        return new PacketTechnologyCharterGrant(buf.m_130277_(), TechScope.fromId(buf.m_130277_()));
    }

    public static void handle(PacketTechnologyCharterGrant msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // The blank-id check comes before the charter is taken, so such a request costs
            // nothing and gets no sync packet.
            if (player == null || msg.techId.isBlank()) {
                return;
            }
            ServerLevel level = player.m_284548_();
            // May be null here; each scope branch below checks it after the charter is taken.
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());

            // The charter is consumed before any permission check, which is why every failing
            // branch below must call refundCharter.
            if (!consumeCharter(player)) {
                player.m_5661_(Component.m_237113_("You need a Free Tech Grant charter in hand."), false);
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, msg.scope), player);
                return;
            }

            if (msg.scope == TechScope.TOWN) {
                if (team == null) {
                    player.m_5661_(Component.m_237113_("You must be in a town."), false);
                    refundCharter(player);
                    ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.TOWN), player);
                    return;
                }
                Rank rank = team.getRank(player.m_20148_());
                if (rank == null || !rank.isStaff()) {
                    player.m_5661_(Component.m_237113_("Only mayor/assistant may grant town tech."), false);
                    refundCharter(player);
                    ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.TOWN), player);
                    return;
                }
                // Returns null on success or an error message, which is shown to the player
                // alongside the refund.
                String error = TechnologyService.grantTownTech(level, team.getId(), msg.techId);
                if (error != null) {
                    player.m_5661_(Component.m_237113_(error), false);
                    refundCharter(player);
                } else {
                    player.m_5661_(Component.m_237113_("Charter granted town technology: " + msg.techId), false);
                }
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.TOWN), player);
                return;
            }

            // The nation path needs a team with a non-blank nation id before the nation is looked
            // up.
            if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
                player.m_5661_(Component.m_237113_("You must be in a nation."), false);
                refundCharter(player);
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
                return;
            }
            Nation nation = NationManager.get(level).getNation(team.getNationId());
            if (nation == null) {
                player.m_5661_(Component.m_237113_("Nation not found."), false);
                refundCharter(player);
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
                return;
            }
            // Only staff of the nation's leader town may grant; the ids are compared ignoring
            // case.
            if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
                player.m_5661_(Component.m_237113_("Only leader town may grant nation tech."), false);
                refundCharter(player);
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
                return;
            }
            Rank rank = team.getRank(player.m_20148_());
            if (rank == null || !rank.isStaff()) {
                player.m_5661_(Component.m_237113_("Only mayor/assistant may grant nation tech."), false);
                refundCharter(player);
                ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
                return;
            }

            // Same contract as the town grant: null means the technology was granted.
            String error = TechnologyService.grantTech(level, nation.getId(), msg.techId);
            if (error != null) {
                player.m_5661_(Component.m_237113_(error), false);
                refundCharter(player);
            } else {
                player.m_5661_(Component.m_237113_("Charter granted nation technology: " + msg.techId), false);
            }
            ModNetwork.sendToPlayer(PacketTechnologySync.build(level, player, TechScope.NATION), player);
        });
        ctx.get().setPacketHandled(true);
    }

    private static boolean consumeCharter(ServerPlayer player) {
        // Hands are tried in enum order, main hand first, and the loop stops after the first
        // matching stack, so one request uses at most one charter.
        for (var hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_() && stack.m_150930_(ModItems.FREE_TECH_GRANT.get())) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    private static void refundCharter(ServerPlayer player) {
        // A new one-item charter stack is built rather than restoring the consumed one; if the
        // first call on the player returns false, the same stack is handed to the fallback call.
        ItemStack refund = new ItemStack((ItemLike) ModItems.FREE_TECH_GRANT.get());
        if (!player.m_36356_(refund)) {
            player.m_36176_(refund, false);
        }
    }
}
