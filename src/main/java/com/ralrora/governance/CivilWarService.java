/*
 * Runs each nation's opposition factions, coups and civil wars. Players form, join and leave a
 * per-nation rebel faction stored in CouncilSavedData. A coup pits the faction's strength against
 * government loyalty, and a failed coup can escalate into civil war. tick also starts a civil war
 * when a faction exists and governance stats collapse. startCivilWar splits nation members into
 * rebel and government sets and moves half the treasury to rebel towns. A war ends through a
 * manual resolution or through loss of government leaders, and finalizeCivilWar records it and
 * clears both the war and the faction.
 */
package com.ralrora.governance;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.policy.PolicySavedData;
import com.ralrora.policy.PolicyService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;

/**
 * Holds only static methods. Every entry point reads state from the per-level managers
 * (TeamManager, NationManager, CouncilSavedData, TreasuryManager) and writes it back, so it keeps
 * no state of its own.
 */
public final class CivilWarService {
    private CivilWarService() {}

    /**
     * Creates the nation's faction if needed and adds the player's UUID. The stress gate blocks
     * only when both legitimacy and stability are at least 45, so one stat below 45 is enough:
     * legitimacy 50 with stability 44 passes. The first member becomes leader. Momentum rises by 8
     * only for a player not already in the faction, so calling again adds nothing.
     */
    public static CouncilService.ActionResult formOpposition(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            return CouncilService.ActionResult.fail("Nation not found.");
        }
        if (nation.getLegitimacy() >= 45 && nation.getStability() >= 45) {
            return CouncilService.ActionResult.fail("Opposition can only form during governance stress.");
        }

        CouncilSavedData data = CouncilSavedData.get(level);
        RebelFaction faction = data.getOrCreateRebelFaction(nation.getId());
        boolean newMember = !faction.getMembers().contains(player.m_20148_());
        faction.getMembers().add(player.m_20148_());
        if (faction.getLeader() == null) {
            faction.setLeader(player.m_20148_());
        }
        if (newMember) {
            faction.setMomentum(faction.getMomentum() + 8);
        }
        // Stores the faction back whether it was new or existing, so the added member, leader and
        // momentum are kept.
        data.putRebelFaction(faction);
        return CouncilService.ActionResult.ok("Opposition faction formed/joined for " + nation.getDisplayName() + ".");
    }

    /**
     * Unlike forming, joining has no stress gate but needs an existing faction. A new member adds
     * 3 momentum. A repeat join changes nothing but still stores the faction again.
     */
    public static CouncilService.ActionResult joinOpposition(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        RebelFaction faction = CouncilSavedData.get(level).getRebelFaction(team.getNationId());
        if (faction == null) {
            return CouncilService.ActionResult.fail("No opposition faction exists. Use /council opposition form.");
        }
        if (!faction.getMembers().contains(player.m_20148_())) {
            faction.getMembers().add(player.m_20148_());
            faction.setMomentum(faction.getMomentum() + 3);
        }
        CouncilSavedData.get(level).putRebelFaction(faction);
        return CouncilService.ActionResult.ok("Joined opposition.");
    }

    /**
     * Momentum drops by 2 on every call, floored at 0, whether or not the player was listed.
     */
    public static CouncilService.ActionResult leaveOpposition(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        CouncilSavedData data = CouncilSavedData.get(level);
        RebelFaction faction = data.getRebelFaction(team.getNationId());
        if (faction == null) {
            return CouncilService.ActionResult.fail("No opposition faction exists.");
        }
        faction.getMembers().remove(player.m_20148_());
        faction.setMomentum(Math.max(0, faction.getMomentum() - 2));
        // If the leaving player led the faction, leadership passes to whichever member the member
        // collection yields first, or to null when none remain.
        if (player.m_20148_().equals(faction.getLeader())) {
            faction.setLeader(faction.getMembers().stream().findFirst().orElse(null));
        }
        // An emptied faction is deleted outright, so a later opposition has to be formed again and
        // not just joined.
        if (faction.getMembers().isEmpty()) {
            data.removeRebelFaction(team.getNationId());
        } else {
            data.putRebelFaction(faction);
        }
        return CouncilService.ActionResult.ok("Left opposition faction.");
    }

    /**
     * Having no faction counts as a successful status reply, not a failure.
     */
    public static CouncilService.ActionResult oppositionStatus(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        RebelFaction faction = CouncilSavedData.get(level).getRebelFaction(team.getNationId());
        if (faction == null) {
            return CouncilService.ActionResult.ok("No opposition faction active.");
        }
        return CouncilService.ActionResult.ok("Opposition members: " + faction.getMembers().size()
            + " | Momentum: " + faction.getMomentum());
    }

    /**
     * Only faction members may send. The message reaches only online players who are faction
     * members, the sender included.
     */
    public static CouncilService.ActionResult oppositionChat(ServerLevel level, ServerPlayer sender, String message) {
        if (message == null || message.isBlank()) {
            return CouncilService.ActionResult.fail("Message cannot be empty.");
        }
        Team team = TeamManager.get(level).getTeamOf(sender.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        RebelFaction faction = CouncilSavedData.get(level).getRebelFaction(team.getNationId());
        if (faction == null || !faction.getMembers().contains(sender.m_20148_())) {
            return CouncilService.ActionResult.fail("You are not in the opposition faction.");
        }
        // When no server is reachable no one gets the message, yet the method still reports it as
        // sent.
        if (level.m_7654_() != null) {
            for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                if (faction.getMembers().contains(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("[Opposition] " + sender.m_7755_().getString() + ": " + message));
                }
            }
        }
        return CouncilService.ActionResult.ok("Opposition message sent.");
    }

    /**
     * A coup needs legitimacy below 30, one of three roles (war minister, leader, council speaker)
     * and at least 2 armed nation members within 12 blocks. The actor counts toward that number
     * when armed.
     */
    public static CouncilService.ActionResult attemptCoup(ServerLevel level, ServerPlayer actor) {
        Team team = TeamManager.get(level).getTeamOf(actor.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        String nationId = team.getNationId();
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation == null) {
            return CouncilService.ActionResult.fail("Nation not found.");
        }
        if (nation.getLegitimacy() >= 30) {
            return CouncilService.ActionResult.fail("Coup requires legitimacy below 30.");
        }

        NationPoliticalRole role = CouncilService.getRole(level, nationId, actor.m_20148_());
        boolean allowedRole = role == NationPoliticalRole.MINISTER_WAR || role == NationPoliticalRole.LEADER || role == NationPoliticalRole.COUNCIL_SPEAKER;
        if (!allowedRole) {
            return CouncilService.ActionResult.fail("Coup attempt requires ministerial or leadership authority.");
        }

        int armed = countArmedNearbyNationMembers(level, actor, nationId, 12);
        if (armed < 2) {
            return CouncilService.ActionResult.fail("At least 2 armed nation members must be nearby.");
        }

        // The actor joins and takes leadership, replacing any earlier leader. Momentum gains 12
        // plus 2 per armed member, e.g. 6 + 12 + 3*2 = 24.
        RebelFaction faction = CouncilSavedData.get(level).getOrCreateRebelFaction(nationId);
        faction.getMembers().add(actor.m_20148_());
        faction.setLeader(actor.m_20148_());
        faction.setMomentum(faction.getMomentum() + 12 + armed * 2);
        CouncilSavedData.get(level).putRebelFaction(faction);

        // Worked case: momentum 24, 3 armed, stability 20 gives rebelStrength 24 + 24 + 20 = 68.
        // Legitimacy 25, stability 20 and 4 government roles give govLoyalty 25 + 20 + 20 = 65. 68
        // >= 65, so the coup succeeds, and ties also go to the rebels.
        int rebelStrength = faction.getMomentum() + armed * 8 + Math.max(0, 40 - nation.getStability());
        int govLoyalty = nation.getLegitimacy() + nation.getStability() + CouncilService.countGovernmentRoles(level, nationId) * 5;

        if (rebelStrength >= govLoyalty) {
            Team actorTeam = TeamManager.get(level).getTeamOf(actor.m_20148_());
            if (actorTeam != null) {
                nation.setLeaderTeamId(actorTeam.getId());
            }
            // Legitimacy is always below 30 here, so subtracting 5 and flooring at 25 always
            // leaves exactly 25. From 10 it rises to 25.
            nation.setLegitimacy(Math.max(25, nation.getLegitimacy() - 5));
            nation.setIdeologyPressure(nation.getIdeologyPressure() + 8);
            nation.addLeadershipHistory("Coup succeeded: " + actor.m_7755_().getString() + " faction seized power.");
            NationManager.get(level).m_77762_();
            return CouncilService.ActionResult.ok("Coup succeeded. Leadership replaced.");
        }

        // On failure neither stat is floored, so both can fall below zero.
        nation.setStability(nation.getStability() - 8);
        nation.setLegitimacy(nation.getLegitimacy() - 6);
        nation.addLeadershipHistory("Coup failed: " + actor.m_7755_().getString() + " faction suppressed.");
        NationManager.get(level).m_77762_();

        // Escalates only once stability is below 15. startCivilWar still returns early if a war is
        // already active, yet this branch then reports escalation.
        if (nation.getStability() < 15) {
            startCivilWar(level, nation, "coup_failure_escalation");
            return CouncilService.ActionResult.ok("Coup failed and escalated into civil war.");
        }
        return CouncilService.ActionResult.fail("Coup failed. Stability collapsed.");
    }

    /**
     * For each nation without an active war that has a non-empty faction, a war starts when
     * stability or legitimacy is below 10, when ideology pressure is above 85, or when an
     * emergency deadline later than the level's current time coincides with legitimacy below 20.
     */
    public static void tick(ServerLevel level) {
        NationManager nm = NationManager.get(level);
        for (Nation nation : nm.getAllNations()) {
            if (hasActiveCivilWar(level, nation.getId())) {
                continue;
            }
            RebelFaction faction = CouncilSavedData.get(level).getRebelFaction(nation.getId());
            if (faction == null || faction.getMembers().isEmpty()) {
                continue;
            }
            boolean trigger =
                nation.getStability() < 10
                    || nation.getLegitimacy() < 10
                    || (nation.getIdeologyPressure() > 85)
                    || (CouncilSavedData.get(level).getEmergencyUntil(nation.getId()) > level.m_46467_() && nation.getLegitimacy() < 20);

            if (trigger) {
                startCivilWar(level, nation, "governance_collapse");
            }
        }
    }

    /**
     * A war counts as active exactly while CouncilSavedData keeps an instance for the nation, and
     * finalizeCivilWar removes it.
     */
    public static boolean hasActiveCivilWar(ServerLevel level, String nationId) {
        return CouncilSavedData.get(level).getActiveCivilWar(nationId) != null;
    }

    /**
     * The start value is the day number set in startCivilWar, and the leadership total is shown
     * floored at 0.
     */
    public static CouncilService.ActionResult civilWarStatus(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        CivilWarInstance instance = CouncilSavedData.get(level).getActiveCivilWar(team.getNationId());
        if (instance == null) {
            return CouncilService.ActionResult.ok("No active civil war.");
        }
        return CouncilService.ActionResult.ok(
            "Civil war active since day " + instance.getStartDate() + " | Rebels: " + instance.getRebelMembers().size()
                + " | Government: " + instance.getGovernmentMembers().size() + " | Casualties: " + instance.getCasualties()
                + " | Leadership losses: " + instance.getGovernmentLeaderLosses() + "/" + Math.max(0, instance.getGovernmentLeaderTotal())
        );
    }

    /**
     * Checks that the caller's nation has a war, then passes the chosen winner to finalizeCivilWar
     * under the reason manual_resolution.
     */
    public static CouncilService.ActionResult resolveCivilWar(ServerLevel level, ServerPlayer player, boolean rebelsWin) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return CouncilService.ActionResult.fail("You must be in a nation.");
        }
        String nationId = team.getNationId();
        CivilWarInstance instance = CouncilSavedData.get(level).getActiveCivilWar(nationId);
        if (instance == null) {
            return CouncilService.ActionResult.fail("No active civil war.");
        }
        return finalizeCivilWar(level, nationId, rebelsWin, "manual_resolution");
    }

    /**
     * Counts only deaths of players listed as government in the war who hold a leadership role at
     * the time they die.
     */
    public static void onCivilWarMemberKilled(ServerLevel level, ServerPlayer victim) {
        if (level == null || victim == null) {
            return;
        }
        Team team = TeamManager.get(level).getTeamOf(victim.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return;
        }
        String nationId = team.getNationId();
        CouncilSavedData data = CouncilSavedData.get(level);
        CivilWarInstance instance = data.getActiveCivilWar(nationId);
        if (instance == null || !instance.getGovernmentMembers().contains(victim.m_20148_())) {
            return;
        }
        if (!isGovernmentLeadership(level, nationId, victim.m_20148_())) {
            return;
        }

        // The lost-leaders set makes each leader count once. A second death of the same player
        // returns here and adds no casualty.
        if (!instance.getGovernmentLeadersLost().add(victim.m_20148_())) {
            return;
        }
        instance.setGovernmentLeaderLosses(instance.getGovernmentLeadersLost().size());
        instance.setCasualties(instance.getCasualties() + 1);
        data.setActiveCivilWar(instance);

        int leaderTotal = Math.max(0, instance.getGovernmentLeaderTotal());
        // Needs strictly more than half. A total of 5 ends at 3 losses, and a total of 4 also
        // needs 3, since 2*2 = 4 is not greater than 4. A total of 0 never ends the war this way.
        if (leaderTotal > 0 && instance.getGovernmentLeaderLosses() * 2 > leaderTotal) {
            finalizeCivilWar(level, nationId, true, "leadership_attrition");
        }
    }

    /**
     * Reads the war and the nation again so that both callers share one path. Applies the outcome,
     * writes a history record, then drops the active war and the faction together.
     */
    private static CouncilService.ActionResult finalizeCivilWar(ServerLevel level, String nationId, boolean rebelsWin, String reason) {
        CivilWarInstance instance = CouncilSavedData.get(level).getActiveCivilWar(nationId);
        if (instance == null) {
            return CouncilService.ActionResult.fail("No active civil war.");
        }
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation == null) {
            return CouncilService.ActionResult.fail("Nation not found.");
        }

        String ideologyShift = "none";
        if (rebelsWin) {
            // The new ruling team comes from the faction's current leader. If there is no faction
            // or no leader team, the ruling team stays as it was.
            UUID rebelLeader = CouncilSavedData.get(level).getRebelFaction(nationId) == null
                ? null
                : CouncilSavedData.get(level).getRebelFaction(nationId).getLeader();
            Team rebelTeam = rebelLeader == null ? null : TeamManager.get(level).getTeamOf(rebelLeader);
            if (rebelTeam != null) {
                nation.setLeaderTeamId(rebelTeam.getId());
            }
            nation.setStability(35);
            nation.setLegitimacy(30);
            nation.setWarSupport(nation.getWarSupport() + 8);

            // Cycles the ideology: order becomes freedom, freedom becomes autocracy, and anything
            // else becomes order. Null or blank is treated as order, so it becomes freedom. The
            // match uses the lowercased value, so "Freedom" becomes autocracy.
            String current = PolicyService.getActiveIdeology(level, nationId);
            String shifted = current == null || current.isBlank() ? "order" : current.toLowerCase(Locale.ROOT);
            if (shifted.equals("order")) {
                shifted = "freedom";
            } else if (shifted.equals("freedom")) {
                shifted = "autocracy";
            } else {
                shifted = "order";
            }
            PolicyService.getState(level, nationId).setSelectedIdeology(shifted);
            PolicySavedData.get(level).m_77762_();
            ideologyShift = shifted;

            nation.addIdeologyHistory("Civil war ended with ideology shift to " + shifted);
            nation.addLeadershipHistory("Civil war: rebel victory.");
        } else {
            // A government win adds 10 stability and 8 legitimacy, each capped at 100, and takes 5
            // war support, floored at 0.
            nation.setStability(Math.min(100, nation.getStability() + 10));
            nation.setLegitimacy(Math.min(100, nation.getLegitimacy() + 8));
            nation.setWarSupport(Math.max(0, nation.getWarSupport() - 5));
            nation.addLeadershipHistory("Civil war: government victory.");
        }

        CivilWarRecord record = new CivilWarRecord(
            instance.getStartDate(),
            "government_vs_rebels:" + reason,
            instance.getCasualties(),
            rebelsWin ? "REBEL_VICTORY" : "GOVERNMENT_VICTORY",
            ideologyShift
        );
        CouncilSavedData data = CouncilSavedData.get(level);
        data.addCivilWarRecord(nationId, record);
        // Removing the faction as well means a later uprising has to start over with opposition
        // formation.
        data.removeActiveCivilWar(nationId);
        data.removeRebelFaction(nationId);

        nation.addWarHistory("Civil war resolved: " + record.getResult());
        NationManager.get(level).m_77762_();
        return CouncilService.ActionResult.ok("Civil war resolved: " + record.getResult());
    }

    /**
     * Does nothing if a war is already active or the faction is missing or empty. The tick and
     * coup paths both rely on this guard.
     */
    private static void startCivilWar(ServerLevel level, Nation nation, String reason) {
        CouncilSavedData data = CouncilSavedData.get(level);
        if (data.getActiveCivilWar(nation.getId()) != null) {
            return;
        }
        RebelFaction faction = data.getRebelFaction(nation.getId());
        if (faction == null || faction.getMembers().isEmpty()) {
            return;
        }

        // Start date is stored as the in-game day number.
        CivilWarInstance instance = new CivilWarInstance(nation.getId(), level.m_46468_() / 24000L, reason);
        // A copy of the faction members, used as a lookup. Only members found on one of the
        // nation's member teams enter the war's rebel list.
        Set<UUID> rebels = new HashSet<>(faction.getMembers());
        Set<UUID> government = new HashSet<>();
        TeamManager tm = TeamManager.get(level);
        for (String teamId : nation.getMemberTeams()) {
            Team t = tm.getTeam(teamId);
            if (t == null) continue;
            for (UUID uuid : t.getMembers().keySet()) {
                if (rebels.contains(uuid)) {
                    instance.getRebelMembers().add(uuid);
                } else {
                    government.add(uuid);
                }
            }
        }
        instance.getGovernmentMembers().addAll(government);
        // Starting casualties are a third of the combined set sizes, e.g. 4 rebels and 8
        // government give 4. The rebel count here includes faction members outside the nation's
        // teams.
        instance.setCasualties(Math.max(0, (rebels.size() + government.size()) / 3));
        // The leadership total is fixed at the start from government members only.
        // onCivilWarMemberKilled measures losses against it.
        instance.setGovernmentLeaderTotal(Math.max(0, countGovernmentLeadership(level, nation.getId(), government)));
        instance.setGovernmentLeaderLosses(0);
        instance.getGovernmentLeadersLost().clear();
        data.setActiveCivilWar(instance);

        // The war instance is stored before the treasury is split. After that, stability and
        // legitimacy each drop but stay at least 5.
        splitTreasury(level, nation, instance);
        nation.setStability(Math.max(5, nation.getStability() - 12));
        nation.setLegitimacy(Math.max(5, nation.getLegitimacy() - 10));
        nation.addWarHistory("Civil war started: " + reason);
        nation.addLeadershipHistory("Civil war triggered by governance failure.");
        NationManager.get(level).m_77762_();
        CouncilService.announceToNation(level, nation.getId(), Component.m_237113_("[Civil War] Nation has split into Government and Rebel states!"));
    }

    /**
     * Half of a positive nation balance, rounded down (7 gives 3), is withdrawn and shared across
     * the distinct towns of the rebel members. If the withdrawal fails, no money moves.
     */
    private static void splitTreasury(ServerLevel level, Nation nation, CivilWarInstance instance) {
        TreasuryManager treasury = TreasuryManager.get(level);
        int nationBalance = treasury.getNationBalance(nation.getId());
        if (nationBalance <= 0 || instance.getRebelMembers().isEmpty()) {
            return;
        }
        int rebelShare = Math.max(0, nationBalance / 2);
        if (!treasury.withdrawNation(nation.getId(), rebelShare)) {
            return;
        }
        TeamManager tm = TeamManager.get(level);
        Set<String> rebelTowns = new HashSet<>();
        for (UUID rebel : instance.getRebelMembers()) {
            Team t = tm.getTeamOf(rebel);
            if (t != null) rebelTowns.add(t.getId());
        }
        // If no rebel has a town, the withdrawn share goes back to the nation.
        if (rebelTowns.isEmpty()) {
            treasury.depositNation(nation.getId(), rebelShare);
            return;
        }
        // Each town receives the share divided by the number of towns, but at least 1. A share of
        // 10 over 3 towns deposits 3 into each.
        int each = Math.max(1, rebelShare / rebelTowns.size());
        for (String townId : rebelTowns) treasury.depositTeam(townId, each);
    }

    /**
     * Scans all online players, including the actor. The nation ID match ignores case, and the
     * nearness test is a box, with each of the three compared values within radius, not a sphere.
     * Returns 0 when no server is reachable.
     */
    private static int countArmedNearbyNationMembers(ServerLevel level, ServerPlayer center, String nationId, int radius) {
        int count = 0;
        if (level.m_7654_() == null) {
            return 0;
        }
        for (ServerPlayer other : level.m_7654_().m_6846_().m_11314_()) {
            Team otherTeam = TeamManager.get(level).getTeamOf(other.m_20148_());
            if (otherTeam == null || otherTeam.getNationId() == null || !otherTeam.getNationId().equalsIgnoreCase(nationId)) {
                continue;
            }
            if (Math.abs(other.m_20185_() - center.m_20185_()) > radius || Math.abs(other.m_20186_() - center.m_20186_()) > radius || Math.abs(other.m_20189_() - center.m_20189_()) > radius) {
                continue;
            }
            // One weapon in either of the two checked stacks is enough.
            if (isArmed(other.m_21205_()) || isArmed(other.m_21206_())) {
                count++;
            }
        }
        return count;
    }

    /**
     * An empty stack is never armed. The instanceof checks also match subclasses of these weapon
     * types.
     */
    private static boolean isArmed(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        return item instanceof SwordItem
            || item instanceof AxeItem
            || item instanceof BowItem
            || item instanceof CrossbowItem
            || item instanceof TridentItem;
    }

    /**
     * Covers five roles, more than the three allowed to attempt a coup. The role is read at call
     * time, so a death counts according to the role held then.
     */
    private static boolean isGovernmentLeadership(ServerLevel level, String nationId, UUID playerId) {
        NationPoliticalRole role = CouncilService.getRole(level, nationId, playerId);
        return role == NationPoliticalRole.LEADER
            || role == NationPoliticalRole.COUNCIL_SPEAKER
            || role == NationPoliticalRole.MINISTER_ECONOMY
            || role == NationPoliticalRole.MINISTER_WAR
            || role == NationPoliticalRole.MINISTER_INTERIOR;
    }

    /**
     * Counts the given members whose current role passes isGovernmentLeadership. An empty set
     * gives 0.
     */
    private static int countGovernmentLeadership(ServerLevel level, String nationId, Set<UUID> governmentMembers) {
        int count = 0;
        for (UUID member : governmentMembers) {
            if (isGovernmentLeadership(level, nationId, member)) {
                count++;
            }
        }
        return count;
    }
}
