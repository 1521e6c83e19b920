/*
 * Carries a player's request to revoke a town culture policy by its lowercased id. The server-side
 * handler applies the same town and staff checks as adoption, calls
 * TownCulturePolicyService.deactivate, reports the result, and then resends the town culture
 * policy sync; no advancements are involved.
 */
package com.ralrora.network;

import com.ralrora.culture.TownCulturePolicyService;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketTownCulturePolicyDeactivate {
    private final String policyId;

    public PacketTownCulturePolicyDeactivate(String policyId) {
        // Lowercased on construction, which decode also uses, so the id the server sees does not
        // depend on client casing.
        this.policyId = policyId == null ? "" : policyId.toLowerCase();
    }

    public static void encode(PacketTownCulturePolicyDeactivate msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.policyId);
    }

    public static PacketTownCulturePolicyDeactivate decode(FriendlyByteBuf buf) {
        return new PacketTownCulturePolicyDeactivate(buf.m_130277_());
    }

    public static void handle(PacketTownCulturePolicyDeactivate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            ServerLevel level = player.m_284548_();
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            if (team == null || team.getId() == null || team.getId().isBlank()) {
                player.m_5661_(Component.m_237113_("[Culture] You must be in a town."), false);
                return;
            }
            Rank rank = team.getRank(player.m_20148_());
            // A null rank or a rank that is not staff stops here with a message and no sync.
            if (rank == null || !rank.isStaff()) {
                player.m_5661_(Component.m_237113_("[Culture] Only mayor/assistant may revoke town culture policies."), false);
                return;
            }
            // A null return means the policy was revoked; otherwise the text explains the refusal.
            String error = TownCulturePolicyService.deactivate(level, team.getId(), msg.policyId);
            if (error != null) {
                player.m_5661_(Component.m_237113_("[Culture] " + error), false);
            } else {
                player.m_5661_(Component.m_237113_("[Culture] Policy revoked: " + msg.policyId), false);
            }
            // The sync follows either outcome so the client's policy list matches the server.
            ModNetwork.sendToPlayer(PacketTownCulturePolicySync.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
