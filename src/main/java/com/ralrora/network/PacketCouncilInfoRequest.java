/*
 * Answers a client's empty request for council data by building a PacketCouncilInfo for the sender
 * and sending it back. build first resolves the player's team and then the team's nation,
 * returning an all-empty packet with inNation false if either is missing. Otherwise it combines
 * CouncilSavedData (legitimacy, emergency deadline, role assignments, civil war records), the
 * active CouncilMotion and the Nation's own history lists. Every list is cut to a fixed size, so
 * the reply stays bounded.
 */
package com.ralrora.network;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.governance.CivilWarRecord;
import com.ralrora.governance.CouncilMotion;
import com.ralrora.governance.CouncilSavedData;
import com.ralrora.governance.CouncilService;
import com.ralrora.governance.CouncilVoteChoice;
import com.ralrora.governance.CouncilVoteRecord;
import com.ralrora.governance.NationRoleAssignment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketCouncilInfoRequest {
    /**
     * The request carries no fields, so nothing is written and decode just creates a new instance.
     */
    public static void encode(PacketCouncilInfoRequest msg, FriendlyByteBuf buf) {}

    public static PacketCouncilInfoRequest decode(FriendlyByteBuf buf) {
        return new PacketCouncilInfoRequest();
    }

    /**
     * Runs on the main thread. A null sender is ignored; otherwise the snapshot goes back only to
     * the player who asked.
     */
    public static void handle(PacketCouncilInfoRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }
            ModNetwork.sendToPlayer(build(player.m_284548_(), player), player);
        });
        ctx.get().setPacketHandled(true);
    }

    static PacketCouncilInfo build(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            // Both fallback returns are identical, so the client cannot tell "no nation on the
            // team" apart from "nation record not found".
            return new PacketCouncilInfo(false, "", "", 0, false, false, "", "", "", 0L, 0, 0, 0, 0,
                    java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of());
        }

        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            return new PacketCouncilInfo(false, "", "", 0, false, false, "", "", "", 0L, 0, 0, 0, 0,
                    java.util.List.of(), java.util.List.of(), java.util.List.of(), java.util.List.of());
        }
        String nationId = nation.getId();
        CouncilSavedData saved = CouncilSavedData.get(level);
        int legitimacy = saved.getLegitimacy(nationId);
        // The emergency counts as active only while its stored deadline is strictly after the
        // current game time. At equality it is already over.
        boolean emergency = saved.getEmergencyUntil(nationId) > level.m_46467_();

        CouncilMotion motion = CouncilService.getActiveMotion(level, nationId);
        boolean hasActive = motion != null;
        String motionType = hasActive ? motion.getMotionType().label() : "";
        String motionSubject = hasActive ? motion.getSubject() : "";
        String motionNotes = hasActive ? motion.getNotes() : "";
        // Remaining ticks are end time minus now, clamped at 0. For example, end 1200 checked at
        // time 1500 gives 0, not -300.
        long remaining = hasActive ? Math.max(0L, motion.getEndTime() - level.m_46467_()) : 0L;
        int yes = 0;
        int no = 0;
        int abstain = 0;
        // The required majority is a fraction turned into a rounded percent: 0.666 becomes 66.6,
        // which rounds to 67.
        int required = hasActive ? (int) Math.round(motion.getRequiredMajority() * 100.0) : 0;
        if (hasActive) {
            // Each map entry is one voter, so these are head counts, not weights. A choice other
            // than the three listed constants is not counted.
            for (Map.Entry<UUID, CouncilVoteChoice> vote : motion.getVotes().entrySet()) {
                if (vote.getValue() == CouncilVoteChoice.YES) yes++;
                else if (vote.getValue() == CouncilVoteChoice.NO) no++;
                else if (vote.getValue() == CouncilVoteChoice.ABSTAIN) abstain++;
            }
        }

        List<String> laws = new ArrayList<>();
        for (String law : nation.getActiveLaws()) {
            if (law == null || law.isBlank()) continue;
            laws.add(law);
            // At most 10 non-blank laws are kept, taken from the front of the nation's list.
            if (laws.size() >= 10) break;
        }

        List<String> archive = new ArrayList<>();
        List<String> roles = new ArrayList<>();
        List<String> members = new ArrayList<>();
        // Each role line uses the online player's name when one is found and the raw UUID string
        // otherwise. The loop stops after 8 lines, and which 8 are kept follows the map's
        // iteration order.
        for (NationRoleAssignment assignment : saved.getRoleAssignments(nationId).values()) {
            String name = assignment.getPlayerUUID().toString();
            if (level.m_7654_() != null) {
                ServerPlayer online = level.m_7654_().m_6846_().m_11259_(assignment.getPlayerUUID());
                if (online != null) {
                    name = online.m_7755_().getString();
                }
            }
            roles.add(name + ": " + assignment.getRoleType().label());
            if (roles.size() >= 8) break;
        }
        if (level.m_7654_() != null) {
            // Members come only from online players whose team's nation id matches, ignoring case,
            // so offline members never appear.
            for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
                Team onlineTeam = TeamManager.get(level).getTeamOf(online.m_20148_());
                if (onlineTeam == null || onlineTeam.getNationId() == null) continue;
                if (!nationId.equalsIgnoreCase(onlineTeam.getNationId())) continue;
                members.add(online.m_36316_().getName());
            }
        }
        // When nobody matched, the requester's own profile name is added, so the list is never
        // empty.
        if (members.isEmpty()) {
            members.add(player.m_36316_().getName());
        }
        members.sort(String::compareToIgnoreCase);
        List<CouncilVoteRecord> votes = nation.getVoteHistory();
        // Adds the last 8 vote records, newest first. With 20 records, this means indices 19 down
        // to 12.
        int voteFrom = Math.max(0, votes.size() - 8);
        for (int i = votes.size() - 1; i >= voteFrom; i--) {
            CouncilVoteRecord record = votes.get(i);
            archive.add("Vote: " + record.getSummary() + " " + (record.isPassed() ? "PASSED" : "FAILED")
                    + " (Y:" + record.getYesWeight() + " N:" + record.getNoWeight() + " A:" + record.getAbstainWeight() + ")");
        }
        // Unlike the vote and civil war loops, these history tails keep their oldest-first order.
        for (String line : tail(nation.getLeadershipHistory(), 5)) {
            archive.add("Leadership: " + line);
        }
        for (String line : tail(nation.getWarHistory(), 5)) {
            archive.add("War: " + line);
        }
        for (String line : tail(nation.getIdeologyHistory(), 5)) {
            archive.add("Ideology: " + line);
        }
        List<CivilWarRecord> civilWars = saved.getCivilWarRecords(nationId);
        // Civil war records follow the same pattern as votes: the last 5, newest first.
        int cwFrom = Math.max(0, civilWars.size() - 5);
        for (int i = civilWars.size() - 1; i >= cwFrom; i--) {
            CivilWarRecord record = civilWars.get(i);
            archive.add("Civil War: " + record.getResult() + " | casualties " + record.getCasualties());
        }

        return new PacketCouncilInfo(
                true,
                nation.getId(),
                nation.getDisplayName(),
                legitimacy,
                emergency,
                hasActive,
                motionType,
                motionSubject,
                motionNotes,
                remaining,
                yes,
                no,
                abstain,
                required,
                laws,
                roles,
                members,
                archive);
    }

    /**
     * Returns a new list of the last count entries in their original order. For example, size 7
     * with count 5 gives indices 2 to 6. A count below 1 is treated as 1, and null or empty input
     * gives List.of().
     */
    private static List<String> tail(List<String> list, int count) {
        if (list == null || list.isEmpty()) return java.util.List.of();
        int from = Math.max(0, list.size() - Math.max(1, count));
        return new ArrayList<>(list.subList(from, list.size()));
    }
}
