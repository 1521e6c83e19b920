/*
 * Spends a Policy Charter item held by the player to adopt a policy for either the player's town
 * or the player's nation, chosen by Scope. The packet carries the lowercased policy id and the
 * scope, which defaults to NATION when null. handle removes one charter first, then runs the
 * permission checks for the chosen scope and calls TownCulturePolicyService or PolicyService. Each
 * rejection after the charter was taken gives it back through refundCharter, and every path past
 * the blank-id check ends by syncing the matching policy view.
 */
package com.ralrora.network;

import com.ralrora.culture.TownCulturePolicyService;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.policy.PolicyService;
import com.ralrora.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public class PacketPolicyCharterGrant {
    public enum Scope { NATION, TOWN }

    private final String policyId;
    private final Scope scope;

    public PacketPolicyCharterGrant(String policyId, Scope scope) {
        this.policyId = policyId == null ? "" : policyId.toLowerCase();
        this.scope = scope == null ? Scope.NATION : scope;
    }

    public static void encode(PacketPolicyCharterGrant msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.policyId);
        buf.m_130068_(msg.scope);
    }

    public static PacketPolicyCharterGrant decode(FriendlyByteBuf buf) {
        return new PacketPolicyCharterGrant(buf.m_130277_(), buf.m_130066_(Scope.class));
    }

    public static void handle(PacketPolicyCharterGrant msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A blank policy id is dropped silently: no charter is taken and no sync is sent.
            if (player == null || msg.policyId.isBlank()) return;
            ServerLevel level = player.m_284548_();
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            // The charter is taken before any permission check, so each later rejection must call
            // refundCharter. When none is held, nothing was taken and no refund follows.
            if (!consumeCharter(player)) {
                player.m_5661_(Component.m_237113_("You need a Policy Charter in hand."), false);
                sync(level, player, msg.scope);
                return;
            }
            if (msg.scope == Scope.TOWN) {
                // Town scope needs a team with a non-blank id and a staff rank in it; the nation
                // checks below are skipped for this scope.
                if (team == null || team.getId() == null || team.getId().isBlank()) {
                    player.m_5661_(Component.m_237113_("[Culture] You must be in a town."), false);
                    refundCharter(player);
                    sync(level, player, msg.scope);
                    return;
                }
                Rank rank = team.getRank(player.m_20148_());
                if (rank == null || !rank.isStaff()) {
                    player.m_5661_(Component.m_237113_("[Culture] Only mayor/assistant may grant town policies."), false);
                    refundCharter(player);
                    sync(level, player, msg.scope);
                    return;
                }
                String error = TownCulturePolicyService.activateWithCharter(level, team.getId(), msg.policyId);
                if (error != null) {
                    player.m_5661_(Component.m_237113_("[Culture] " + error), false);
                    // A rejection by the service also returns the charter, so every refusal,
                    // whether by a check or by the service, hands one charter back.
                    refundCharter(player);
                } else {
                    player.m_5661_(Component.m_237113_("[Culture] Charter policy adopted: " + msg.policyId), false);
                }
                sync(level, player, msg.scope);
                return;
            }
            // Nation scope applies the same checks as PacketPolicyActivate: the team must be in a
            // nation, the nation must be found, and the team must be the leader town, compared
            // ignoring case.
            if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
                player.m_5661_(Component.m_237113_("[Policy] You must be in a nation."), false);
                refundCharter(player);
                sync(level, player, msg.scope);
                return;
            }
            Nation nation = NationManager.get(level).getNation(team.getNationId());
            if (nation == null) {
                player.m_5661_(Component.m_237113_("[Policy] Nation not found."), false);
                refundCharter(player);
                sync(level, player, msg.scope);
                return;
            }
            if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
                player.m_5661_(Component.m_237113_("[Policy] Only leader town may grant nation policies."), false);
                refundCharter(player);
                sync(level, player, msg.scope);
                return;
            }
            String error = PolicyService.activatePolicyWithCharter(level, nation.getId(), msg.policyId);
            if (error != null) {
                player.m_5661_(Component.m_237113_("[Policy] " + error), false);
                refundCharter(player);
            } else {
                player.m_5661_(Component.m_237113_("[Policy] Charter activated: " + msg.policyId), false);
            }
            sync(level, player, msg.scope);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Picks the sync packet matching the scope so the player receives the policy state for the
     * scope just acted on.
     */
    private static void sync(ServerLevel level, ServerPlayer player, Scope scope) {
        if (scope == Scope.TOWN) {
            ModNetwork.sendToPlayer(PacketTownCulturePolicySync.build(level, player), player);
        } else {
            ModNetwork.sendToPlayer(PacketPolicySync.build(level, player), player);
        }
    }

    private static boolean consumeCharter(ServerPlayer player) {
        // Hands are checked in InteractionHand order, main hand before off hand, and only the
        // first matching stack loses one item. A player holding charters in both hands spends the
        // main-hand one.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (!stack.m_41619_() && stack.m_150930_(ModItems.POLICY_CHARTER.get())) {
                stack.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /**
     * A fresh single charter is created rather than restoring the original stack. If m_36356_
     * reports that it was not added, the charter goes to m_36176_ instead.
     */
    private static void refundCharter(ServerPlayer player) {
        ItemStack refund = new ItemStack(ModItems.POLICY_CHARTER.get());
        if (!player.m_36356_(refund)) {
            player.m_36176_(refund, false);
        }
    }
}
