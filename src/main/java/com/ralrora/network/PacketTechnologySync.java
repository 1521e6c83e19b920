/*
 * Builds a picture of one player's technology tree on the server, for either their town or their
 * nation, sends it over the network, and hands it to ClientTechnologyData on the receiving side.
 * build finds the player's team and, for the nation scope, the nation and its active ideology. It
 * gathers the ids that can be researched and lets buildNodes turn registry definitions into sorted
 * client nodes. encode and decode must read and write the fields in the same order. handle passes
 * the decoded values to the client store as one Snapshot on the queued work thread.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientTechnologyData;
import com.ralrora.policy.PolicyService;
import com.ralrora.technology.NationTechBonus;
import com.ralrora.technology.NationTechnologyState;
import com.ralrora.technology.TechDefinition;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechTreeRegistry;
import com.ralrora.technology.TechnologyService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketTechnologySync {
    /**
     * False when the player has no town, or, for the nation scope, no usable nation; every other
     * field then holds empty or zero values.
     */
    private final boolean inGroup;
    private final String scope;
    private final String ownerId;
    private final String ownerName;
    private final String ideology;
    private final int sciencePerDay;
    private final int storedScience;
    private final String currentResearchId;
    private final List<ClientTechnologyData.TechNode> nodes;

    public PacketTechnologySync(boolean inGroup,
                                String scope,
                                String ownerId,
                                String ownerName,
                                String ideology,
                                int sciencePerDay,
                                int storedScience,
                                String currentResearchId,
                                List<ClientTechnologyData.TechNode> nodes) {
        this.inGroup = inGroup;
        // Null inputs are swapped for defaults so encode never meets a null: the scope falls back
        // to the nation id, strings become empty, and nodes becomes an empty immutable list.
        this.scope = scope == null ? TechScope.NATION.id() : scope;
        this.ownerId = ownerId == null ? "" : ownerId;
        this.ownerName = ownerName == null ? "" : ownerName;
        this.ideology = ideology == null ? "" : ideology;
        this.sciencePerDay = sciencePerDay;
        this.storedScience = storedScience;
        this.currentResearchId = currentResearchId == null ? "" : currentResearchId;
        this.nodes = nodes == null ? List.of() : nodes;
    }

    /**
     * Callers that give no scope get the nation tree.
     */
    public static PacketTechnologySync build(ServerLevel level, ServerPlayer player) {
        return build(level, player, TechScope.NATION);
    }

    /**
     * The town scope needs only a team. The nation scope also needs the team to carry a non-blank
     * nation id that resolves to a nation. Any missing link returns the same inGroup=false packet,
     * with zero counts and no nodes.
     */
    public static PacketTechnologySync build(ServerLevel level, ServerPlayer player, TechScope scope) {
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(player.m_20148_());
        if (scope == TechScope.TOWN) {
            if (team == null) {
                return new PacketTechnologySync(false, scope.id(), "", "", "", 0, 0, "", List.of());
            }
            NationTechnologyState state = TechnologyService.getTownState(level, team.getId());
            // Ids go into a set so that buildNodes can test each definition with a single lookup.
            Set<String> researchable = new HashSet<>();
            for (TechDefinition def : TechnologyService.getTownResearchable(level, team.getId())) {
                researchable.add(def.id());
            }
            // Empty ideology is passed because buildNodes only applies ideology filtering to the
            // nation scope.
            List<ClientTechnologyData.TechNode> nodes = buildNodes(state, researchable, scope, "");
            return new PacketTechnologySync(true,
                    scope.id(),
                    team.getId(),
                    team.getDisplayName(),
                    "",
                    TechnologyService.townSciencePerDay(level, team),
                    state.getStoredScience(),
                    state.getCurrentResearch(),
                    nodes);
        }
        NationManager nm = NationManager.get(level);
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return new PacketTechnologySync(false, scope.id(), "", "", "", 0, 0, "", List.of());
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            return new PacketTechnologySync(false, scope.id(), "", "", "", 0, 0, "", List.of());
        }
        // The ideology is read first because it decides which nation techs buildNodes keeps, and
        // it is also sent to the client.
        String ideology = PolicyService.getActiveIdeology(level, nation.getId());
        NationTechnologyState state = TechnologyService.getState(level, nation.getId());
        Set<String> researchable = new HashSet<>();
        for (TechDefinition def : TechnologyService.getResearchable(level, nation.getId())) {
            researchable.add(def.id());
        }
        List<ClientTechnologyData.TechNode> nodes = buildNodes(state, researchable, scope, ideology);
        return new PacketTechnologySync(true,
                scope.id(),
                nation.getId(),
                nation.getDisplayName(),
                ideology,
                TechnologyService.sciencePerDay(level, nation),
                state.getStoredScience(),
                state.getCurrentResearch(),
                nodes);
    }

    /**
     * Walks every registered definition, keeps those of the requested scope, and for the nation
     * scope also applies the ideology filter. Unlock, progress and current flags come from state;
     * the researchable flag comes from the given id set.
     */
    private static List<ClientTechnologyData.TechNode> buildNodes(NationTechnologyState state,
                                                                  Set<String> researchable,
                                                                  TechScope scope,
                                                                  String ideology) {
        List<ClientTechnologyData.TechNode> nodes = new ArrayList<>();
        for (TechDefinition def : TechTreeRegistry.all()) {
            // Definitions of the other scope never appear in this tree.
            if (def.scope() != scope) {
                continue;
            }
            // With an active ideology, techs with a blank ideology or a case-insensitive match are
            // kept. With no ideology, only blank-ideology techs are kept. For example, with
            // ideology "Order", techs tagged "order" and "" stay and "liberty" is dropped.
            if (scope == TechScope.NATION) {
                if (ideology != null && !ideology.isBlank()) {
                    if (!def.ideology().isBlank() && !def.ideology().equalsIgnoreCase(ideology)) {
                        continue;
                    }
                } else if (!def.ideology().isBlank()) {
                    continue;
                }
            }
            String description = def.description();
            // The bonus summary follows the description after one space, or replaces it when the
            // description is blank.
            String bonusLine = formatBonus(def.nationBonuses());
            if (!bonusLine.isBlank()) {
                description = description.isBlank() ? bonusLine : (description + " " + bonusLine);
            }
            // current compares ids ignoring case, and prerequisites are copied into a new mutable
            // list for each node.
            nodes.add(new ClientTechnologyData.TechNode(
                    def.id(),
                    def.displayName(),
                    description,
                    def.era(),
                    def.cost(),
                    state.getProgress(def.id()),
                    def.gridX(),
                    def.gridY(),
                    state.isUnlocked(def.id()),
                    researchable.contains(def.id()),
                    def.id().equalsIgnoreCase(state.getCurrentResearch()),
                    new ArrayList<>(def.prerequisites())));
        }
        // Sorting by grid x, then y, then id gives a fixed order no matter how the registry
        // iterates. For example, (1,2,"b") comes before (1,3,"a"), which comes before (2,0,"a").
        nodes.sort(Comparator.comparingInt(ClientTechnologyData.TechNode::x)
                .thenComparingInt(ClientTechnologyData.TechNode::y)
                .thenComparing(ClientTechnologyData.TechNode::id));
        return nodes;
    }

    /**
     * The field order here must match decode exactly. Each list is preceded by its count so decode
     * knows how many entries to read.
     */
    public static void encode(PacketTechnologySync msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inGroup);
        buf.m_130070_(msg.scope);
        buf.m_130070_(msg.ownerId);
        buf.m_130070_(msg.ownerName);
        buf.m_130070_(msg.ideology);
        buf.writeInt(msg.sciencePerDay);
        buf.writeInt(msg.storedScience);
        buf.m_130070_(msg.currentResearchId);
        buf.writeInt(msg.nodes.size());
        for (ClientTechnologyData.TechNode node : msg.nodes) {
            buf.m_130070_(node.id());
            buf.m_130070_(node.name());
            buf.m_130070_(node.description());
            buf.m_130070_(node.era());
            buf.writeInt(node.cost());
            buf.writeInt(node.progress());
            buf.writeInt(node.x());
            buf.writeInt(node.y());
            buf.writeBoolean(node.unlocked());
            buf.writeBoolean(node.researchable());
            buf.writeBoolean(node.current());
            buf.writeInt(node.prerequisites().size());
            for (String pre : node.prerequisites()) {
                // A null prerequisite is sent as an empty string.
                buf.m_130070_(pre == null ? "" : pre);
            }
        }
    }

    /**
     * Reads the fields in the order encode wrote them; the node and prerequisite counts drive the
     * loops, and a count of zero or less yields an empty list.
     */
    public static PacketTechnologySync decode(FriendlyByteBuf buf) {
        boolean inGroup = buf.readBoolean();
        String scope = buf.m_130277_();
        String ownerId = buf.m_130277_();
        String ownerName = buf.m_130277_();
        String ideology = buf.m_130277_();
        int sciencePerDay = buf.readInt();
        int storedScience = buf.readInt();
        String current = buf.m_130277_();
        int size = buf.readInt();
        List<ClientTechnologyData.TechNode> nodes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String description = buf.m_130277_();
            String era = buf.m_130277_();
            int cost = buf.readInt();
            int progress = buf.readInt();
            int x = buf.readInt();
            int y = buf.readInt();
            boolean unlocked = buf.readBoolean();
            boolean researchable = buf.readBoolean();
            boolean currentNode = buf.readBoolean();
            int preSize = buf.readInt();
            List<String> prerequisites = new ArrayList<>();
            for (int p = 0; p < preSize; p++) {
                prerequisites.add(buf.m_130277_());
            }
            nodes.add(new ClientTechnologyData.TechNode(id, name, description, era, cost, progress, x, y, unlocked, researchable, currentNode, prerequisites));
        }
        return new PacketTechnologySync(inGroup, scope, ownerId, ownerName, ideology, sciencePerDay, storedScience, current, nodes);
    }

    /**
     * The client store is updated inside enqueueWork rather than on the network thread; the packet
     * is marked handled right after queuing.
     */
    public static void handle(PacketTechnologySync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTechnologyData.apply(new ClientTechnologyData.Snapshot(
                msg.inGroup,
                msg.scope,
                msg.ownerId,
                msg.ownerName,
                msg.ideology,
                msg.sciencePerDay,
                msg.storedScience,
                msg.currentResearchId,
                msg.nodes)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * Additive bonuses are listed only when nonzero, with a "+" added to positive values.
     * Multipliers are listed only when they differ from 1.0 by more than 0.001. For example,
     * sciencePerDayBonus 2 and scienceMultiplier 1.25 give "Bonuses: +2 science/day, science
     * x1.25.".
     */
    private static String formatBonus(NationTechBonus bonus) {
        if (bonus == null) {
            return "";
        }
        List<String> out = new ArrayList<>();
        if (bonus.sciencePerDayBonus() != 0) {
            out.add((bonus.sciencePerDayBonus() > 0 ? "+" : "") + bonus.sciencePerDayBonus() + " science/day");
        }
        if (bonus.influencePerDayBonus() != 0) {
            out.add((bonus.influencePerDayBonus() > 0 ? "+" : "") + bonus.influencePerDayBonus() + " influence/day");
        }
        if (bonus.policySlotBonus() != 0) {
            out.add((bonus.policySlotBonus() > 0 ? "+" : "") + bonus.policySlotBonus() + " ideology slots");
        }
        if (bonus.teamClaimCapBonus() != 0) {
            out.add((bonus.teamClaimCapBonus() > 0 ? "+" : "") + bonus.teamClaimCapBonus() + " town claim cap");
        }
        if (bonus.nationClaimCapBonus() != 0) {
            out.add((bonus.nationClaimCapBonus() > 0 ? "+" : "") + bonus.nationClaimCapBonus() + " nation claim cap");
        }
        // The 0.001 tolerance treats values such as 1.0004 as no change, so rounding noise does
        // not show up as a bonus.
        if (Math.abs(bonus.scienceMultiplier() - 1.0D) > 0.001D) {
            out.add("science x" + trimMult(bonus.scienceMultiplier()));
        }
        if (Math.abs(bonus.nationUpkeepMultiplier() - 1.0D) > 0.001D) {
            out.add("nation upkeep x" + trimMult(bonus.nationUpkeepMultiplier()));
        }
        if (Math.abs(bonus.teamUpkeepMultiplier() - 1.0D) > 0.001D) {
            out.add("town upkeep x" + trimMult(bonus.teamUpkeepMultiplier()));
        }
        if (Math.abs(bonus.townTaxMultiplier() - 1.0D) > 0.001D) {
            out.add("tax x" + trimMult(bonus.townTaxMultiplier()));
        }
        if (Math.abs(bonus.warExhaustionMultiplier() - 1.0D) > 0.001D) {
            out.add("war exhaustion x" + trimMult(bonus.warExhaustionMultiplier()));
        }
        // An empty result makes buildNodes leave the description unchanged.
        if (out.isEmpty()) {
            return "";
        }
        return "Bonuses: " + String.join(", ", out) + ".";
    }

    /**
     * Always prints two decimals, with Locale.ROOT fixing the separator as "."; for example, 0.9
     * becomes "0.90".
     */
    private static String trimMult(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
