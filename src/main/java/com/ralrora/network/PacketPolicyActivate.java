/*
 * Lets the leader town of a nation switch on a nation policy by id. The client sends only the
 * policy id, which the constructor lowercases on both ends. On the server, handle checks in turn
 * that the sender's team belongs to a nation, that the nation exists and that the team is its
 * leader town. It then asks PolicyService to activate the policy for the current day and sends a
 * fresh PacketPolicySync.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.policy.PolicyService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketPolicyActivate {
    private final String policyId;

    public PacketPolicyActivate(String policyId) {
        this.policyId = policyId == null ? "" : policyId.toLowerCase();
    }

    public static void encode(PacketPolicyActivate msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.policyId);
    }

    public static PacketPolicyActivate decode(FriendlyByteBuf buf) {
        return new PacketPolicyActivate(buf.m_130277_());
    }

    public static void handle(PacketPolicyActivate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            // Each failed check sends a reason and returns before any sync, so the client's policy
            // view is refreshed only after PolicyService was called.
            if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
                player.m_5661_(Component.m_237113_("[Policy] You must be in a nation."), false);
                return;
            }
            Nation nation = NationManager.get(level).getNation(team.getNationId());
            if (nation == null) {
                player.m_5661_(Component.m_237113_("[Policy] Nation not found."), false);
                return;
            }
            // The leader comparison ignores case, so a team id town_a matches a leader id of
            // TOWN_A.
            if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
                player.m_5661_(Component.m_237113_("[Policy] Only leader town may activate policies."), false);
                return;
            }
            // Integer division turns m_46468_ into a whole day count: 50000 gives day 2.
            long day = level.m_46468_() / 24000L;
            String error = PolicyService.activatePolicy(level, nation.getId(), msg.policyId, day);
            // A null error means success; any other string is PolicyService's reason, shown after
            // the [Policy] prefix.
            if (error != null) {
                player.m_5661_(Component.m_237113_("[Policy] " + error), false);
            } else {
                player.m_5661_(Component.m_237113_("[Policy] Activated " + msg.policyId), false);
            }
            ModNetwork.sendToPlayer(PacketPolicySync.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
