/*
 * Carries a request from a player to adopt one town culture policy, identified by its lowercased
 * id. On the server thread the handler checks that the sender belongs to a town and holds a staff
 * rank, then asks TownCulturePolicyService to activate the policy and reports the outcome in chat.
 * On success it also grants the adoption advancement and any era advancements. Whenever a town and
 * staff rank are found it sends a fresh PacketTownCulturePolicySync back, so the screen updates
 * even after a refusal.
 */
package com.ralrora.network;

import com.ralrora.culture.TownCulturePolicyService;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.server.AdvancementUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketTownCulturePolicyActivate {
    private final String policyId;

    public PacketTownCulturePolicyActivate(String policyId) {
        // Lowercasing here covers both a locally built packet and decode, so the server always
        // receives the id in lowercase.
        this.policyId = policyId == null ? "" : policyId.toLowerCase();
    }

    public static void encode(PacketTownCulturePolicyActivate msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.policyId);
    }

    public static PacketTownCulturePolicyActivate decode(FriendlyByteBuf buf) {
        return new PacketTownCulturePolicyActivate(buf.m_130277_());
    }

    public static void handle(PacketTownCulturePolicyActivate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sender nothing happens, and no sync is sent.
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
            // Only ranks whose isStaff returns true may adopt; a null rank is refused.
            if (rank == null || !rank.isStaff()) {
                player.m_5661_(Component.m_237113_("[Culture] Only mayor/assistant may adopt town culture policies."), false);
                return;
            }
            // activate returns null on success, or a message that is shown to the player as is.
            String error = TownCulturePolicyService.activate(level, team.getId(), msg.policyId);
            if (error != null) {
                player.m_5661_(Component.m_237113_("[Culture] " + error), false);
            } else {
                player.m_5661_(Component.m_237113_("[Culture] Policy adopted: " + msg.policyId), false);
                AdvancementUtil.award(player, "civic_doctrine", "adopt_town_policy");
                // Each era check stands alone, so every listed era that isEraReached accepts for
                // the town's current era is awarded in this one pass.
                String era = TownCulturePolicyService.getTownTechEra(level, team.getId());
                if (TownCulturePolicyService.isEraReached(era, "classical")) AdvancementUtil.award(player, "culture_era_classical", "reach_classical");
                if (TownCulturePolicyService.isEraReached(era, "medieval")) AdvancementUtil.award(player, "culture_era_medieval", "reach_medieval");
                if (TownCulturePolicyService.isEraReached(era, "renaissance")) AdvancementUtil.award(player, "culture_era_renaissance", "reach_renaissance");
                if (TownCulturePolicyService.isEraReached(era, "industrial")) AdvancementUtil.award(player, "culture_era_industrial", "reach_industrial");
                if (TownCulturePolicyService.isEraReached(era, "modern")) AdvancementUtil.award(player, "culture_era_modern", "reach_modern");
                if (TownCulturePolicyService.isEraReached(era, "information")) AdvancementUtil.award(player, "culture_era_information", "reach_information");
            }
            // Sent after both the success and the error branch so the client reflects the town's
            // real state.
            ModNetwork.sendToPlayer(PacketTownCulturePolicySync.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
