/*
 * Carries one player's nation-policy snapshot from the server to that player's client. build
 * gathers the player's team, nation, policy state and one node per policy definition into final
 * fields. encode writes those fields in a fixed order and decode reads them back in exactly that
 * order. handle then queues the fields, unchanged, into a ClientPolicyData.Snapshot for
 * ClientPolicyData.apply.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientPolicyData;
import com.ralrora.policy.NationPolicyState;
import com.ralrora.policy.PolicyDefinition;
import com.ralrora.policy.PolicyService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketPolicySync {

    /**
     * False marks the empty snapshot that build returns when the player has no team, the team's
     * nation id is null or blank, or the nation lookup returns null.
     */
    private final boolean inNation;
    private final String nationId;
    private final String nationName;
    private final String activeIdeology;
    private final int influence;
    private final int unrest;
    private final int slotsUsed;
    /**
     * In an empty snapshot build puts 1 here, while slotsUsed is 0.
     */
    private final int slotsTotal;
    private final int votesFreedom;
    private final int votesOrder;
    private final int votesAutocracy;
    /**
     * Number of entries returned by PolicyService.getIdeologyVotes for the nation; votesTotalTowns
     * is the size of the nation's member-team collection.
     */
    private final int votesCast;
    private final int votesTotalTowns;
    private final boolean voteActive;
    private final int voteDaysRemaining;
    /**
     * The order matches PolicyService.allDefinitionsSorted on the server, and encode and decode
     * keep that order.
     */
    private final List<ClientPolicyData.PolicyNode> nodes;

    public PacketPolicySync(boolean inNation,
                            String nationId,
                            String nationName,
                            String activeIdeology,
                            int influence,
                            int unrest,
                            int slotsUsed,
                            int slotsTotal,
                            int votesFreedom,
                            int votesOrder,
                            int votesAutocracy,
                            int votesCast,
                            int votesTotalTowns,
                            boolean voteActive,
                            int voteDaysRemaining,
                            List<ClientPolicyData.PolicyNode> nodes) {
        this.inNation = inNation;
        // Null strings become empty strings, and a null node list becomes an empty list, so encode
        // can write every field without null checks.
        this.nationId = nationId == null ? "" : nationId;
        this.nationName = nationName == null ? "" : nationName;
        this.activeIdeology = activeIdeology == null ? "" : activeIdeology;
        this.influence = influence;
        this.unrest = unrest;
        this.slotsUsed = slotsUsed;
        this.slotsTotal = slotsTotal;
        this.votesFreedom = votesFreedom;
        this.votesOrder = votesOrder;
        this.votesAutocracy = votesAutocracy;
        this.votesCast = votesCast;
        this.votesTotalTowns = votesTotalTowns;
        this.voteActive = voteActive;
        this.voteDaysRemaining = voteDaysRemaining;
        // The given list is stored by reference, so later changes to it before encoding would show
        // up in the packet.
        this.nodes = nodes == null ? List.of() : nodes;
    }

    /**
     * Returns an empty snapshot rather than null when the player has no usable nation, so the
     * caller can always send the result.
     */
    public static PacketPolicySync build(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        // A blank nation id is handled like a missing one, so it never reaches the NationManager
        // lookup.
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return new PacketPolicySync(false, "", "", "", 0, 0, 0, 1, 0, 0, 0, 0, 0, false, 0, List.of());
        }

        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            return new PacketPolicySync(false, "", "", "", 0, 0, 0, 1, 0, 0, 0, 0, 0, false, 0, List.of());
        }

        // Integer division gives a whole day number; for example, a time value of 50000 gives day
        // 2. The same day is passed to canActivate, the cooldown math and both vote queries, so
        // they all agree.
        long day = level.m_46468_() / 24000L;
        NationPolicyState state = PolicyService.getState(level, nation.getId());

        List<ClientPolicyData.PolicyNode> nodes = new ArrayList<>();
        for (PolicyDefinition def : PolicyService.allDefinitionsSorted()) {
            // A null reason means the policy may be activated. Any other value is text that is
            // passed to the client as blockReason.
            String reason = PolicyService.canActivate(level, nation.getId(), def.id(), day);
            boolean active = state.isActive(def.id());
            // Cooldown days left, clamped at zero: an until-day of 7 on day 5 gives 2, and an
            // until-day of 3 on day 5 gives 0 instead of -2.
            int cooldown = Math.max(0, (int) (state.getCooldownUntilDay(def.id()) - day));
            // canActivate is forced true for an already active policy whatever the reason, while
            // blockReason still carries any reason text, or "" when there is none.
            nodes.add(new ClientPolicyData.PolicyNode(
                    def.id(),
                    def.displayName(),
                    def.description(),
                    def.ideology(),
                    def.category().name(),
                    def.influenceCost(),
                    active,
                    cooldown,
                    active || reason == null,
                    reason == null ? "" : reason
            ));
        }

        // slotsUsed counts the active policies. The three vote totals come from separate queries
        // for the fixed keys "freedom", "order" and "autocracy".
        return new PacketPolicySync(
                true,
                nation.getId(),
                nation.getDisplayName(),
                PolicyService.getActiveIdeology(level, nation.getId()),
                state.getStoredInfluence(),
                state.getUnrest(),
                state.getActivePolicies().size(),
                PolicyService.getPolicySlotLimit(level, nation.getId()),
                PolicyService.countVotesForIdeology(level, nation.getId(), "freedom"),
                PolicyService.countVotesForIdeology(level, nation.getId(), "order"),
                PolicyService.countVotesForIdeology(level, nation.getId(), "autocracy"),
                PolicyService.getIdeologyVotes(level, nation.getId()).size(),
                nation.getMemberTeams().size(),
                PolicyService.isIdeologyVoteActive(level, nation.getId(), day),
                PolicyService.getIdeologyVoteDaysRemaining(level, nation.getId(), day),
                nodes
        );
    }

    /**
     * The write order here is the wire format. Any field that is added, removed or reordered must
     * change identically in decode, or every later value is misread.
     */
    public static void encode(PacketPolicySync msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inNation);
        buf.m_130070_(msg.nationId);
        buf.m_130070_(msg.nationName);
        buf.m_130070_(msg.activeIdeology);
        buf.writeInt(msg.influence);
        buf.writeInt(msg.unrest);
        buf.writeInt(msg.slotsUsed);
        buf.writeInt(msg.slotsTotal);
        buf.writeInt(msg.votesFreedom);
        buf.writeInt(msg.votesOrder);
        buf.writeInt(msg.votesAutocracy);
        buf.writeInt(msg.votesCast);
        buf.writeInt(msg.votesTotalTowns);
        buf.writeBoolean(msg.voteActive);
        buf.writeInt(msg.voteDaysRemaining);

        // The node count is written first, so decode knows how many node records follow.
        buf.writeInt(msg.nodes.size());
        for (ClientPolicyData.PolicyNode node : msg.nodes) {
            buf.m_130070_(node.id());
            buf.m_130070_(node.name());
            buf.m_130070_(node.description());
            buf.m_130070_(node.ideology());
            buf.m_130070_(node.category());
            buf.writeInt(node.cost());
            buf.writeBoolean(node.active());
            buf.writeInt(node.cooldownDaysRemaining());
            buf.writeBoolean(node.canActivate());
            buf.m_130070_(node.blockReason());
        }
    }

    /**
     * Reads the header fields in the same order encode wrote them, then reads size node records.
     * The constructor is reused, so its null-to-empty defaults apply here as well.
     */
    public static PacketPolicySync decode(FriendlyByteBuf buf) {
        boolean inNation = buf.readBoolean();
        String nationId = buf.m_130277_();
        String nationName = buf.m_130277_();
        String activeIdeology = buf.m_130277_();
        int influence = buf.readInt();
        int unrest = buf.readInt();
        int slotsUsed = buf.readInt();
        int slotsTotal = buf.readInt();
        int votesFreedom = buf.readInt();
        int votesOrder = buf.readInt();
        int votesAutocracy = buf.readInt();
        int votesCast = buf.readInt();
        int votesTotalTowns = buf.readInt();
        boolean voteActive = buf.readBoolean();
        int voteDaysRemaining = buf.readInt();

        int size = buf.readInt();
        List<ClientPolicyData.PolicyNode> nodes = new ArrayList<>();
        // A zero or negative count skips the loop and yields an empty node list.
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String description = buf.m_130277_();
            String ideology = buf.m_130277_();
            String category = buf.m_130277_();
            int cost = buf.readInt();
            boolean active = buf.readBoolean();
            int cooldown = buf.readInt();
            boolean canActivate = buf.readBoolean();
            String blockReason = buf.m_130277_();

            nodes.add(new ClientPolicyData.PolicyNode(
                    id,
                    name,
                    description,
                    ideology,
                    category,
                    cost,
                    active,
                    cooldown,
                    canActivate,
                    blockReason
            ));
        }

        return new PacketPolicySync(
                inNation,
                nationId,
                nationName,
                activeIdeology,
                influence,
                unrest,
                slotsUsed,
                slotsTotal,
                votesFreedom,
                votesOrder,
                votesAutocracy,
                votesCast,
                votesTotalTowns,
                voteActive,
                voteDaysRemaining,
                nodes
        );
    }

    /**
     * Runs when the packet arrives. The snapshot is built inside the queued task and applied
     * there, not on the network thread that called handle.
     */
    public static void handle(PacketPolicySync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientPolicyData.apply(new ClientPolicyData.Snapshot(
                msg.inNation,
                msg.nationId,
                msg.nationName,
                msg.activeIdeology,
                msg.influence,
                msg.unrest,
                msg.slotsUsed,
                msg.slotsTotal,
                msg.votesFreedom,
                msg.votesOrder,
                msg.votesAutocracy,
                msg.votesCast,
                msg.votesTotalTowns,
                msg.voteActive,
                msg.voteDaysRemaining,
                msg.nodes
        )));
        // Marked handled right away, before the queued apply has run.
        ctx.get().setPacketHandled(true);
    }
}
