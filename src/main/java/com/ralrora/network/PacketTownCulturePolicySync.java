/*
 * Packs one town's culture policy screen on the server and applies it on the client. build reads
 * the town's policy state and creates one node per definition, in the order allDefinitionsSorted
 * returns them, marking whether each policy is active and whether it can be adopted now. The
 * header adds the town era, culture level and point totals. encode and decode mirror each other
 * field by field, and handle stores the result in ClientTownCulturePolicyData on the queued work
 * thread.
 */
package com.ralrora.network;

import com.ralrora.culture.CulturePolicyDefinition;
import com.ralrora.culture.CultureService;
import com.ralrora.culture.TownCulturePolicyService;
import com.ralrora.culture.TownCulturePolicyState;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientTownCulturePolicyData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketTownCulturePolicySync {
    private final boolean inTown;
    private final String townId;
    private final String townName;
    private final String townEra;
    private final int cultureLevel;
    private final int pointsTotal;
    private final int pointsSpent;
    private final int pointsFree;
    private final List<ClientTownCulturePolicyData.PolicyNode> nodes;

    public PacketTownCulturePolicySync(boolean inTown, String townId, String townName, String townEra, int cultureLevel, int pointsTotal, int pointsSpent, int pointsFree, List<ClientTownCulturePolicyData.PolicyNode> nodes) {
        this.inTown = inTown;
        this.townId = townId == null ? "" : townId;
        this.townName = townName == null ? "" : townName;
        // Null strings get defaults, with the era falling back to "ancient". Counts are clamped at
        // zero, so a service value of -3 free points is stored and sent as 0. Decoded packets pass
        // through the same rules.
        this.townEra = townEra == null ? "ancient" : townEra;
        this.cultureLevel = Math.max(0, cultureLevel);
        this.pointsTotal = Math.max(0, pointsTotal);
        this.pointsSpent = Math.max(0, pointsSpent);
        this.pointsFree = Math.max(0, pointsFree);
        this.nodes = nodes == null ? List.of() : nodes;
    }

    public static PacketTownCulturePolicySync build(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        // A player with no team, or with a blank team id, gets inTown=false and an empty node
        // list.
        if (team == null || team.getId() == null || team.getId().isBlank()) {
            return new PacketTownCulturePolicySync(false, "", "", "ancient", 0, 0, 0, 0, List.of());
        }
        TownCulturePolicyState state = TownCulturePolicyService.getState(level, team.getId());
        List<ClientTownCulturePolicyData.PolicyNode> nodes = new ArrayList<>();
        for (CulturePolicyDefinition def : TownCulturePolicyService.allDefinitionsSorted()) {
            // canActivate returns null when the policy could be adopted now; otherwise it returns
            // the reason it cannot.
            String reason = TownCulturePolicyService.canActivate(level, team.getId(), def.id());
            boolean active = state.isActive(def.id());
            // The canActivate flag is true for active policies even when a reason exists.
            // blockReason is never null because a null reason becomes "". For example, an active
            // policy with reason "already adopted" is sent with canActivate true and blockReason
            // "already adopted".
            nodes.add(new ClientTownCulturePolicyData.PolicyNode(
                    def.id(), def.displayName(), def.description(), def.track(), def.requiredEra(),
                    def.pointCost(), def.requiredCultureLevel(), active, active || reason == null, reason == null ? "" : reason
            ));
        }
        // Each header figure comes from its own service call, not from the node list.
        return new PacketTownCulturePolicySync(
                true, team.getId(), team.getDisplayName(), TownCulturePolicyService.getTownTechEra(level, team.getId()), CultureService.getTownLevel(level, team.getId()),
                TownCulturePolicyService.pointsTotal(level, team.getId()), TownCulturePolicyService.pointsSpent(level, team.getId()), TownCulturePolicyService.pointsFree(level, team.getId()), nodes
        );
    }

    /**
     * The order must match decode. The node count is written first, and each node's fields follow
     * in the order decode passes them to the PolicyNode constructor.
     */
    public static void encode(PacketTownCulturePolicySync msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inTown);
        buf.m_130070_(msg.townId);
        buf.m_130070_(msg.townName);
        buf.m_130070_(msg.townEra);
        buf.writeInt(msg.cultureLevel);
        buf.writeInt(msg.pointsTotal);
        buf.writeInt(msg.pointsSpent);
        buf.writeInt(msg.pointsFree);
        buf.writeInt(msg.nodes.size());
        for (ClientTownCulturePolicyData.PolicyNode node : msg.nodes) {
            buf.m_130070_(node.id());
            buf.m_130070_(node.name());
            buf.m_130070_(node.description());
            buf.m_130070_(node.track());
            buf.m_130070_(node.requiredEra());
            buf.writeInt(node.pointCost());
            buf.writeInt(node.requiredCultureLevel());
            buf.writeBoolean(node.active());
            buf.writeBoolean(node.canActivate());
            buf.m_130070_(node.blockReason());
        }
    }

    public static PacketTownCulturePolicySync decode(FriendlyByteBuf buf) {
        boolean inTown = buf.readBoolean();
        String townId = buf.m_130277_();
        String townName = buf.m_130277_();
        String townEra = buf.m_130277_();
        int cultureLevel = buf.readInt();
        int pointsTotal = buf.readInt();
        int pointsSpent = buf.readInt();
        int pointsFree = buf.readInt();
        int size = buf.readInt();
        List<ClientTownCulturePolicyData.PolicyNode> nodes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates constructor arguments left to right, so these inline reads consume
            // the buffer in the same order encode wrote the node.
            nodes.add(new ClientTownCulturePolicyData.PolicyNode(
                    buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.m_130277_(),
                    buf.m_130277_(), buf.readInt(), buf.readInt(), buf.readBoolean(),
                    buf.readBoolean(), buf.m_130277_()
            ));
        }
        return new PacketTownCulturePolicySync(inTown, townId, townName, townEra, cultureLevel, pointsTotal, pointsSpent, pointsFree, nodes);
    }

    /**
     * The client store is replaced inside enqueueWork, and the packet is marked handled once the
     * work is queued.
     */
    public static void handle(PacketTownCulturePolicySync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTownCulturePolicyData.apply(new ClientTownCulturePolicyData.Snapshot(
                msg.inTown, msg.townId, msg.townName, msg.townEra, msg.cultureLevel, msg.pointsTotal, msg.pointsSpent, msg.pointsFree, msg.nodes
        )));
        ctx.get().setPacketHandled(true);
    }
}
