/*
 * Runs each nation's policy and ideology rules on the server: it checks and applies policy
 * activation and deactivation, tallies town votes for a nation ideology, and advances influence
 * and unrest once per game day. Per-nation state comes from PolicySavedData through getState. Each
 * mutating path changes that state, then calls m_77762_ on the saved data, then announces the
 * change to online members of the nation. The daily pass resolves votes whose window has ended
 * before it computes the day's modifiers, so a tenet revoked by an ideology shift no longer counts
 * that day. Admin nations also get automatic policy management at the end of their daily pass.
 */
package com.ralrora.policy;

import com.ralrora.data.GovernmentType;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.WarManager;
import com.ralrora.server.SyncUtil;
import com.ralrora.technology.NationTechBonus;
import com.ralrora.technology.TechDefinition;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechTreeRegistry;
import com.ralrora.technology.TechnologyService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class PolicyService {

    /**
     * Daily influence is 10, plus 4 per member town, plus 1 per player in those towns, before
     * bonuses and the unrest factor.
     */
    private static final int BASE_INFLUENCE_PER_DAY = 10;
    private static final int INFLUENCE_PER_TOWN = 4;
    private static final int INFLUENCE_PER_MEMBER = 1;
    /**
     * A vote window stays open this many days from the first vote, and later votes do not extend
     * it.
     */
    private static final int IDEOLOGY_VOTE_DURATION_DAYS = 3;
    /**
     * Counted from the last ideology change; only blocks votes for a different ideology cast while
     * no vote window is open.
     */
    private static final int IDEOLOGY_CHANGE_COOLDOWN_DAYS = 10;
    /**
     * Unrest and influence costs applied when a resolved vote replaces an existing ideology. The
     * shift announcement repeats these numbers as literal text.
     */
    private static final int IDEOLOGY_CHANGE_UNREST_HIT = 14;
    private static final int IDEOLOGY_CHANGE_INFLUENCE_HIT = 35;
    /**
     * Revoked tenets get at least this cooldown after a shift; a longer existing cooldown is kept.
     */
    private static final int IDEOLOGY_SHIFT_TENET_COOLDOWN_DAYS = 7;
    /**
     * The accepted ideology keys. Votes are trimmed and lowercased before they are checked against
     * this set.
     */
    private static final Set<String> IDEOLOGIES = Set.of("freedom", "order", "autocracy");

    private PolicyService() {}

    public static NationPolicyState getState(ServerLevel level, String nationId) {
        return PolicySavedData.get(level).getOrCreate(nationId);
    }

    /**
     * Returns a new mutable list ordered by category name, then by id. autoManagePolicies re-sorts
     * this list by score, and ties keep this order.
     */
    public static List<PolicyDefinition> allDefinitionsSorted() {
        List<PolicyDefinition> out = new ArrayList<>(PolicyRegistry.all());
        out.sort(Comparator.comparing((PolicyDefinition p) -> p.category().name())
                .thenComparing(PolicyDefinition::id));
        return out;
    }

    /**
     * Example: two unlocked nation-scope techs that each grant 1 slot, a tech bonus of 0 and 12
     * unlocked techs give 1 + 2 + 0 + 12/5 = 5. The result is clamped to the range 1 to 8, and bad
     * input gives 1.
     */
    public static int getPolicySlotLimit(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return 1;
        }
        int slots = 1;
        for (TechDefinition tech : getUnlockedTechDefinitions(level, nationId)) {
            slots += tech.unlockPolicySlots();
        }
        NationTechBonus techBonus = TechnologyService.getNationBonuses(level, nationId);
        slots += techBonus.policySlotBonus();
        // Slots come from technology unlocks plus a small bonus per 5 techs.
        int unlockedTechs = TechnologyService.getState(level, nationId).getUnlocked().size();
        slots += unlockedTechs / 5;
        return Math.max(1, Math.min(8, slots));
    }

    /**
     * Returns null when the policy may be activated, otherwise the first failing reason as a
     * player-facing message. The checks run in order: existence, nation, already active, cooldown,
     * free slots, minimum slots, influence, policy and tech prerequisites, tech gating, ideology
     * lock, and finally pairwise conflicts with each active policy.
     */
    public static String canActivate(ServerLevel level, String nationId, String policyId, long day) {
        PolicyDefinition def = PolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown policy: " + policyId;
        }
        NationManager nm = NationManager.get(level);
        Nation nation = nm.getNation(nationId);
        if (nation == null) {
            return "Nation not found.";
        }

        NationPolicyState state = getState(level, nationId);
        if (state.isActive(def.id())) {
            return "Policy already active.";
        }
        // The cooldown is still running while its end day is later than today, so a policy whose
        // cooldown ends today can be activated.
        if (state.getCooldownUntilDay(def.id()) > day) {
            long remaining = state.getCooldownUntilDay(def.id()) - day;
            return "Policy is on cooldown for " + remaining + " more day(s).";
        }
        if (state.getActivePolicies().size() >= getPolicySlotLimit(level, nationId)) {
            return "No free policy slots.";
        }
        if (def.minSlotsRequired() > getPolicySlotLimit(level, nationId)) {
            return "Requires at least " + def.minSlotsRequired() + " policy slots.";
        }
        if (state.getStoredInfluence() < def.influenceCost()) {
            return "Not enough influence.";
        }

        for (String pre : def.prerequisites()) {
            if (!state.isActive(pre)) {
                return "Missing policy prerequisite: " + pre;
            }
        }
        for (String tech : def.requiredTechs()) {
            if (!TechnologyService.hasTech(level, nationId, tech)) {
                return "Missing technology prerequisite: " + tech;
            }
        }
        if (!isPolicyUnlockedByTech(level, nationId, def.id())) {
            return "This policy must be unlocked by technology first.";
        }

        // getActiveIdeology returns "" rather than null when nothing is selected, so only the
        // blank test matters in practice.
        String activeIdeology = getActiveIdeology(level, nationId);
        if (!def.ideology().isBlank() && (activeIdeology == null || activeIdeology.isBlank())) {
            return "Nation ideology is not selected. Towns must vote first.";
        }
        // A tenet must match the nation's ideology, compared case-insensitively; untagged policies
        // skip both ideology checks.
        if (!def.ideology().isBlank() && !activeIdeology.isBlank() && !activeIdeology.equalsIgnoreCase(def.ideology())) {
            return "Nation ideology is locked to " + activeIdeology + ". Revoke conflicting tenets first.";
        }

        // Each active policy is checked against the candidate. Ids no longer in the registry are
        // ignored.
        Set<String> active = new HashSet<>(state.getActivePolicies());
        for (String activeId : active) {
            PolicyDefinition activeDef = PolicyRegistry.get(activeId);
            if (activeDef == null) {
                continue;
            }
            if (!def.ideology().isBlank() && !activeDef.ideology().isBlank()
                    && !def.ideology().equalsIgnoreCase(activeDef.ideology())) {
                return "Conflicts with ideology tenet: " + activeDef.id();
            }
            // Two policies in the same category that share a non-blank branch name exclude each
            // other; one policy never conflicts with itself.
            if (!def.branch().isBlank() && !activeDef.branch().isBlank()
                    && def.category() == activeDef.category()
                    && def.branch().equalsIgnoreCase(activeDef.branch())
                    && !def.id().equalsIgnoreCase(activeDef.id())) {
                return "Branch conflict with active policy: " + activeDef.id();
            }
            // Conflicts count in both directions, so a conflict listed on either definition blocks
            // activation.
            if (def.conflicts().contains(activeDef.id()) || activeDef.conflicts().contains(def.id())) {
                return "Conflicts with active policy: " + activeDef.id();
            }
        }

        return null;
    }

    /**
     * All validation is done by canActivate, so the cost is paid only after every check passes.
     * Influence is deducted before the policy is marked active.
     */
    public static String activatePolicy(ServerLevel level, String nationId, String policyId, long day) {
        String error = canActivate(level, nationId, policyId, day);
        if (error != null) {
            return error;
        }
        NationPolicyState state = getState(level, nationId);
        PolicyDefinition def = PolicyRegistry.get(policyId);
        state.setStoredInfluence(state.getStoredInfluence() - def.influenceCost());
        state.activate(def.id());
        PolicySavedData.get(level).m_77762_();
        announceToNation(level, nationId, Component.m_237113_("[Policy] Activated: " + def.displayName()));
        return null;
    }

    // Ideology charter activation bypasses technology/influence gates, but still enforces ideology lock.
    public static String activatePolicyWithCharter(ServerLevel level, String nationId, String policyId) {
        PolicyDefinition def = PolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown policy: " + policyId;
        }
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation == null) {
            return "Nation not found.";
        }

        NationPolicyState state = getState(level, nationId);
        if (state.isActive(def.id())) {
            return "Policy already active.";
        }

        String activeIdeology = getActiveIdeology(level, nationId);
        if (!def.ideology().isBlank() && (activeIdeology == null || activeIdeology.isBlank())) {
            return "Nation ideology is not selected. Towns must vote first.";
        }
        if (!def.ideology().isBlank() && !activeIdeology.isBlank() && !activeIdeology.equalsIgnoreCase(def.ideology())) {
            return "Nation ideology is locked to " + activeIdeology + ". Revoke conflicting tenets first.";
        }

        Set<String> active = new HashSet<>(state.getActivePolicies());
        for (String activeId : active) {
            PolicyDefinition activeDef = PolicyRegistry.get(activeId);
            if (activeDef == null) {
                continue;
            }
            if (!def.ideology().isBlank() && !activeDef.ideology().isBlank()
                    && !def.ideology().equalsIgnoreCase(activeDef.ideology())) {
                return "Conflicts with ideology tenet: " + activeDef.id();
            }
            if (!def.branch().isBlank() && !activeDef.branch().isBlank()
                    && def.category() == activeDef.category()
                    && def.branch().equalsIgnoreCase(activeDef.branch())
                    && !def.id().equalsIgnoreCase(activeDef.id())) {
                return "Branch conflict with active policy: " + activeDef.id();
            }
            if (def.conflicts().contains(activeDef.id()) || activeDef.conflicts().contains(def.id())) {
                return "Conflicts with active policy: " + activeDef.id();
            }
        }

        state.activate(def.id());
        PolicySavedData.get(level).m_77762_();
        announceToNation(level, nationId, Component.m_237113_("[Policy] Charter activated: " + def.displayName()));
        return null;
    }

    /**
     * Deactivation has no cost. When the definition has a positive cooldown, reactivation is
     * blocked until day + cooldownDays; for example, deactivating on day 20 with a 4-day cooldown
     * allows reactivation from day 24.
     */
    public static String deactivatePolicy(ServerLevel level, String nationId, String policyId, long day) {
        PolicyDefinition def = PolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown policy: " + policyId;
        }
        NationPolicyState state = getState(level, nationId);
        if (!state.isActive(def.id())) {
            return "Policy is not active.";
        }
        state.deactivate(def.id());
        if (def.cooldownDays() > 0) {
            state.setCooldownUntilDay(def.id(), day + def.cooldownDays());
        }
        PolicySavedData.get(level).m_77762_();
        announceToNation(level, nationId, Component.m_237113_("[Policy] Deactivated: " + def.displayName()));
        return null;
    }

    /**
     * Folds every registered active policy's modifiers into one set, starting from
     * PolicyModifierSet.identity().
     */
    public static PolicyModifierSet getActiveModifiers(ServerLevel level, String nationId) {
        NationPolicyState state = getState(level, nationId);
        PolicyModifierSet aggregate = PolicyModifierSet.identity();
        for (String id : state.getActivePolicies()) {
            PolicyDefinition def = PolicyRegistry.get(id);
            if (def != null) {
                aggregate = aggregate.combine(def.modifiers());
            }
        }
        return aggregate;
    }

    /**
     * A voted selection takes priority. Without one, the ideology tag of the first tagged active
     * policy found is used, and "" means no ideology.
     */
    public static String getActiveIdeology(ServerLevel level, String nationId) {
        NationPolicyState state = getState(level, nationId);
        if (state.getSelectedIdeology() != null && !state.getSelectedIdeology().isBlank()) {
            return state.getSelectedIdeology();
        }
        for (String id : state.getActivePolicies()) {
            PolicyDefinition def = PolicyRegistry.get(id);
            if (def != null && !def.ideology().isBlank()) {
                return def.ideology();
            }
        }
        return "";
    }

    public static String getSelectedIdeology(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return "";
        }
        return getState(level, nationId).getSelectedIdeology();
    }

    /**
     * Returns an immutable snapshot of every stored town vote, which can include towns that are
     * not current members.
     */
    public static Map<String, String> getIdeologyVotes(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return Map.of();
        }
        return Map.copyOf(getState(level, nationId).getIdeologyVoteByTown());
    }

    public static boolean isIdeologyVoteActive(ServerLevel level, String nationId, long day) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return false;
        }
        return getState(level, nationId).getIdeologyVoteEndDay() > day;
    }

    /**
     * Returns the whole days left before the window closes, or 0 when no vote is open. For
     * example, an end day of 15 on day 12 gives 3.
     */
    public static int getIdeologyVoteDaysRemaining(ServerLevel level, String nationId, long day) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return 0;
        }
        long end = getState(level, nationId).getIdeologyVoteEndDay();
        if (end <= day) {
            return 0;
        }
        return (int) Math.max(0L, end - day);
    }

    /**
     * Returns null on success, otherwise a message. A valid vote is stored even when it repeats an
     * earlier vote or agrees with the current ideology.
     */
    public static String castIdeologyVote(ServerLevel level, String nationId, String townId, String ideology, long day) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return "Nation not found.";
        }
        if (townId == null || townId.isBlank()) {
            return "Town not found.";
        }
        String key = ideology == null ? "" : ideology.trim().toLowerCase(Locale.ROOT);
        if (!IDEOLOGIES.contains(key)) {
            return "Unknown ideology. Use freedom, order, or autocracy.";
        }

        NationManager nm = NationManager.get(level);
        Nation nation = nm.getNation(nationId);
        if (nation == null) {
            return "Nation not found.";
        }
        // Membership is checked with the lowercased town id, which matches how vote lookups read
        // the vote map elsewhere in this class.
        if (!nation.getMemberTeams().contains(townId.toLowerCase())) {
            return "Town is not in that nation.";
        }

        NationPolicyState state = getState(level, nationId);
        String selected = state.getSelectedIdeology();
        boolean changingDirection = selected != null && !selected.isBlank() && !selected.equalsIgnoreCase(key);
        boolean voteActive = isIdeologyVoteActive(level, nationId, day);

        // The change cooldown applies only to a vote for a different ideology while no window is
        // open. Once a window is open, any member town may vote for anything. A last-changed day
        // of 0 is treated as never changed.
        if (changingDirection && !voteActive) {
            long nextAllowedDay = state.getIdeologyLastChangedDay() + IDEOLOGY_CHANGE_COOLDOWN_DAYS;
            if (state.getIdeologyLastChangedDay() > 0L && day < nextAllowedDay) {
                long daysLeft = nextAllowedDay - day;
                return "Ideology can change again in " + daysLeft + " day(s).";
            }
        }

        state.setTownIdeologyVote(townId, key);
        // Only the vote that opens a window sets its end day. For example, a first vote on day 12
        // closes the window on day 15, whatever later votes do.
        if (!voteActive) {
            state.setIdeologyVoteEndDay(day + IDEOLOGY_VOTE_DURATION_DAYS);
        }

        // When every member town has a non-blank vote, the vote resolves at once instead of
        // waiting for the window to end.
        if (allMemberTownsVoted(state, nation)) {
            resolveIdeologyVoteNow(level, nation, state, true);
        }

        PolicySavedData.get(level).m_77762_();
        announceToNation(level, nationId, Component.m_237113_("[Ideology] " + townId + " voted for " + key.toUpperCase() + "."));
        return null;
    }

    /**
     * Tallies and closes the current vote at once, whether or not a window is open.
     */
    public static String forceResolveIdeologyVote(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return "Nation not found.";
        }
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation == null) {
            return "Nation not found.";
        }
        NationPolicyState state = getState(level, nationId);
        resolveIdeologyVoteNow(level, nation, state, true);
        PolicySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Counts stored votes that match the ideology, ignoring case, across all towns in the vote map
     * rather than only current members.
     */
    public static int countVotesForIdeology(ServerLevel level, String nationId, String ideology) {
        if (ideology == null || ideology.isBlank()) {
            return 0;
        }
        String key = ideology.toLowerCase(Locale.ROOT);
        int total = 0;
        for (String vote : getIdeologyVotes(level, nationId).values()) {
            if (key.equalsIgnoreCase(vote)) {
                total++;
            }
        }
        return total;
    }

    /**
     * Counts non-blank stored votes that differ from the voted selection, ignoring case. It
     * returns 0 while no ideology is selected.
     */
    public static int countDisagreeingTownVotes(ServerLevel level, String nationId) {
        String selected = getSelectedIdeology(level, nationId);
        if (selected == null || selected.isBlank()) {
            return 0;
        }
        int disagree = 0;
        for (String vote : getIdeologyVotes(level, nationId).values()) {
            if (vote != null && !vote.isBlank() && !selected.equalsIgnoreCase(vote)) {
                disagree++;
            }
        }
        return disagree;
    }

    /**
     * Each 25 unrest removes 10% of income, with a floor of 60% reached at 100 unrest. For
     * example, unrest 50 gives 1 - 0.2 = 0.8.
     */
    public static double getUnrestPenaltyFactor(ServerLevel level, String nationId) {
        int unrest = getState(level, nationId).getUnrest();
        return Math.max(0.60, 1.0 - (unrest / 250.0));
    }

    /**
     * Safe to call many times a day. Only the first call for a given day number does work; any
     * different day number, even an earlier one, runs a new pass.
     */
    public static void processDaily(ServerLevel level, long day) {
        PolicySavedData data = PolicySavedData.get(level);
        if (data.getLastProcessedDay() == day) {
            return;
        }
        data.setLastProcessedDay(day);

        NationManager nm = NationManager.get(level);
        TeamManager tm = TeamManager.get(level);
        for (Nation nation : nm.getAllNations()) {
            applyDailyForNation(level, tm, nation, day);
        }

        data.m_77762_();
    }

    private static void applyDailyForNation(ServerLevel level, TeamManager tm, Nation nation, long day) {
        if (nation == null) {
            return;
        }
        NationPolicyState state = getState(level, nation.getId());
        // An end day of 0 means no open window. Otherwise the vote resolves on the first daily
        // pass on or after its end day, before modifiers are read.
        if (state.getIdeologyVoteEndDay() > 0L && day >= state.getIdeologyVoteEndDay()) {
            resolveIdeologyVoteNow(level, nation, state, true);
        }
        PolicyModifierSet mods = getActiveModifiers(level, nation.getId());

        int members = countMembers(tm, nation);
        int towns = nation.getMemberTeams().size();

        // Example: 3 towns with 8 players in total and no bonuses give 10 + 12 + 8 = 30. At unrest
        // 50 that becomes round(30 * 0.8) = 24.
        int gain = BASE_INFLUENCE_PER_DAY
                + (towns * INFLUENCE_PER_TOWN)
                + (members * INFLUENCE_PER_MEMBER)
                + mods.influencePerDayBonus();
        GovernmentType governmentType = nation.getGovernmentType();
        gain += governmentType.influencePerDayBonus();
        NationTechBonus techBonuses = TechnologyService.getNationBonuses(level, nation.getId());
        gain += techBonuses.influencePerDayBonus();
        // Negative bonuses can cut income to zero, but a day never subtracts influence.
        gain = Math.max(0, gain);
        gain = (int) Math.round(gain * getUnrestPenaltyFactor(level, nation.getId()));
        state.setStoredInfluence(state.getStoredInfluence() + gain);

        int ideologyUnrest = calculateIdeologyUnrestDelta(state, nation);
        // Unrest drifts down by 1 each day. The policies' daily unrest, the ideology disagreement
        // penalty and the government delta are added to that drift.
        int unrest = state.getUnrest() + mods.unrestPerDay() + ideologyUnrest - 1 + governmentType.unrestPerDayDelta();
        state.setUnrest(unrest);

        if (nation.isAdmin()) {
            autoManagePolicies(level, nation, day);
        }
    }

    /**
     * Runs only for admin nations. If unrest is 75 or more, it first drops the one policy with the
     * largest positive daily unrest. It then fills free slots with the best-scoring policies that
     * pass canActivate.
     */
    private static void autoManagePolicies(ServerLevel level, Nation nation, long day) {
        NationPolicyState state = getState(level, nation.getId());
        if (state.getUnrest() >= 75) {
            String worst = findMostUnrestingPolicy(state);
            if (worst != null) {
                deactivatePolicy(level, nation.getId(), worst, day);
            }
        }

        int slots = getPolicySlotLimit(level, nation.getId());
        if (state.getActivePolicies().size() >= slots) {
            return;
        }

        List<PolicyDefinition> candidates = allDefinitionsSorted();
        // List.sort is stable, so equal scores keep the category-then-id order from
        // allDefinitionsSorted. The score is recomputed on each comparison.
        candidates.sort(Comparator.comparingDouble((PolicyDefinition p) -> scoreForAi(level, nation, p)).reversed());
        for (PolicyDefinition def : candidates) {
            if (state.getActivePolicies().size() >= slots) {
                return;
            }
            // Each activation spends influence and fills a slot, so every later candidate is
            // checked against the updated state.
            String can = canActivate(level, nation.getId(), def.id(), day);
            if (can == null) {
                activatePolicy(level, nation.getId(), def.id(), day);
            }
        }
    }

    /**
     * Only positive daily unrest counts. The first policy reaching the highest value wins ties,
     * and null means no active policy adds unrest.
     */
    private static String findMostUnrestingPolicy(NationPolicyState state) {
        String worstId = null;
        int worst = 0;
        for (String id : state.getActivePolicies()) {
            PolicyDefinition def = PolicyRegistry.get(id);
            if (def == null) {
                continue;
            }
            int unrest = def.modifiers().unrestPerDay();
            if (unrest > worst) {
                worst = unrest;
                worstId = id;
            }
        }
        return worstId;
    }

    /**
     * Example: aiWeight 1.0 for an economy policy in peacetime, with unrestPerDay 2 and a team
     * upkeep multiplier of 0.9, gives 1.0 + 1.0 - 0.7 + 1.2 = 2.5.
     */
    private static double scoreForAi(ServerLevel level, Nation nation, PolicyDefinition def) {
        double score = def.aiWeight();
        boolean atWar = WarManager.get(level).getActiveWarFor(nation.getId()).isPresent();
        if (atWar && (def.category() == PolicyCategory.MILITARY || def.category() == PolicyCategory.SECURITY)) {
            score += 2.0;
        }
        if (!atWar && def.category() == PolicyCategory.ECONOMY) {
            score += 1.0;
        }
        if (def.modifiers().unrestPerDay() > 0) {
            score -= def.modifiers().unrestPerDay() * 0.35;
        }
        if (def.modifiers().scienceMultiplier() > 1.0) {
            score += 0.7;
        }
        if (def.modifiers().nationUpkeepMultiplier() < 1.0 || def.modifiers().teamUpkeepMultiplier() < 1.0) {
            score += 1.2;
        }
        return score;
    }

    /**
     * Team ids that no longer resolve to a team add no players.
     */
    private static int countMembers(TeamManager tm, Nation nation) {
        int total = 0;
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team != null) {
                total += team.getMembers().size();
            }
        }
        return total;
    }

    /**
     * Returns 0 to 6 unrest per day from member towns whose vote differs from the selection, and
     * any disagreement costs at least 1. For example, 2 of 5 voting towns disagreeing gives
     * round(0.4 * 6) = 2, and 1 of 20 gives round(0.3) = 0, which is raised to 1.
     */
    private static int calculateIdeologyUnrestDelta(NationPolicyState state, Nation nation) {
        if (state == null || nation == null) {
            return 0;
        }
        String selected = state.getSelectedIdeology();
        if (selected == null || selected.isBlank()) {
            return 0;
        }

        int disagree = 0;
        int counted = 0;
        for (String townId : nation.getMemberTeams()) {
            // Only current member towns count, and towns without a vote are left out of the ratio.
            String vote = state.getIdeologyVoteByTown().get(townId.toLowerCase());
            if (vote == null || vote.isBlank()) {
                continue;
            }
            counted++;
            if (!selected.equalsIgnoreCase(vote)) {
                disagree++;
            }
        }

        if (counted <= 0 || disagree <= 0) {
            return 0;
        }
        double ratio = disagree / (double) counted;
        return Math.max(1, (int) Math.round(ratio * 6.0));
    }

    /**
     * A nation with no member towns never counts as fully voted, so its vote can only end when the
     * window closes or is forced.
     */
    private static boolean allMemberTownsVoted(NationPolicyState state, Nation nation) {
        if (state == null || nation == null) {
            return false;
        }
        if (nation.getMemberTeams().isEmpty()) {
            return false;
        }
        for (String townId : nation.getMemberTeams()) {
            String vote = state.getIdeologyVoteByTown().get(townId.toLowerCase());
            if (vote == null || vote.isBlank()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tallies the votes, then closes the window by setting the end day to 0. The tally runs before
     * the window is cleared, whatever the announce flag. Shift penalties and the last-changed day
     * are applied only when announcing.
     */
    private static void resolveIdeologyVoteNow(ServerLevel level, Nation nation, NationPolicyState state, boolean announce) {
        if (level == null || state == null || nation == null) {
            return;
        }
        String previous = state.getSelectedIdeology();
        recomputeSelectedIdeology(state, nation);
        state.setIdeologyVoteEndDay(0L);
        if (!announce) {
            return;
        }
        String selected = state.getSelectedIdeology();
        if (selected == null || selected.isBlank()) {
            return;
        }
        // Only a replacement of one non-blank ideology by another costs unrest and influence. A
        // first-ever selection just records the day, which starts the change cooldown.
        boolean ideologyChanged = previous != null && !previous.isBlank() && !previous.equalsIgnoreCase(selected);
        if (ideologyChanged) {
            applyIdeologyShiftConsequences(level, nation, state, previous, selected);
        } else if ((previous == null || previous.isBlank()) && selected != null && !selected.isBlank()) {
            // The value of m_46468_ divided by 24000 is used as the day number here.
            state.setIdeologyLastChangedDay(level.m_46468_() / 24000L);
        }
        // The message depends on whether the ideology stayed the same or was newly selected or
        // replaced.
        if (previous != null && previous.equalsIgnoreCase(selected)) {
            announceToNation(level, nation.getId(), Component.m_237113_("[Ideology] Vote period ended. Ideology remains " + selected.toUpperCase() + "."));
        } else {
            announceToNation(level, nation.getId(), Component.m_237113_("[Ideology] Nation ideology selected: " + selected.toUpperCase()));
        }
    }

    /**
     * The current ideology starts with its own tally and only loses to a strictly higher count, so
     * it wins ties. For example, current order with order 2 and freedom 2 stays order. With no
     * current selection, a tie between ideologies is settled by the iteration order of Set.of,
     * which is unspecified.
     */
    private static void recomputeSelectedIdeology(NationPolicyState state, Nation nation) {
        if (state == null || nation == null) {
            return;
        }
        Map<String, Integer> tally = new HashMap<>();
        for (String ideology : IDEOLOGIES) {
            tally.put(ideology, 0);
        }
        for (String townId : nation.getMemberTeams()) {
            String vote = state.getIdeologyVoteByTown().get(townId.toLowerCase());
            if (vote == null || vote.isBlank()) {
                continue;
            }
            // Only member towns' votes for recognised ideologies are tallied.
            if (!IDEOLOGIES.contains(vote)) {
                continue;
            }
            tally.put(vote, tally.getOrDefault(vote, 0) + 1);
        }

        String current = state.getSelectedIdeology();
        int bestScore = current == null || current.isBlank() ? -1 : tally.getOrDefault(current, 0);
        String best = current == null ? "" : current;
        for (String ideology : IDEOLOGIES) {
            int score = tally.getOrDefault(ideology, 0);
            if (score > bestScore) {
                bestScore = score;
                best = ideology;
            }
        }

        // If no recognised ideology has a vote, the selection is left as it was.
        if (bestScore <= 0) {
            return;
        }
        state.setSelectedIdeology(best);
    }

    /**
     * The new ideology starts its change cooldown from this day. The shift adds unrest and cuts
     * influence, and influence is clamped at 0. Every active tenet tagged with a different
     * ideology is revoked.
     */
    private static void applyIdeologyShiftConsequences(ServerLevel level, Nation nation, NationPolicyState state, String previousIdeology, String newIdeology) {
        long day = level.m_46468_() / 24000L;
        state.setIdeologyLastChangedDay(day);

        state.setUnrest(state.getUnrest() + IDEOLOGY_CHANGE_UNREST_HIT);
        state.setStoredInfluence(Math.max(0, state.getStoredInfluence() - IDEOLOGY_CHANGE_INFLUENCE_HIT));

        // Tenets to revoke are collected first and removed in a separate pass after the scan.
        List<String> deactivate = new ArrayList<>();
        for (String id : state.getActivePolicies()) {
            PolicyDefinition def = PolicyRegistry.get(id);
            if (def == null || def.ideology().isBlank()) {
                continue;
            }
            if (!def.ideology().equalsIgnoreCase(newIdeology)) {
                deactivate.add(id);
            }
        }

        for (String id : deactivate) {
            state.deactivate(id);
            long cooldownUntil = day + IDEOLOGY_SHIFT_TENET_COOLDOWN_DAYS;
            long existing = state.getCooldownUntilDay(id);
            state.setCooldownUntilDay(id, Math.max(existing, cooldownUntil));
        }

        announceToNation(level, nation.getId(), Component.m_237113_(
                "[Ideology] Shifted from " + previousIdeology.toUpperCase()
                        + " to " + newIdeology.toUpperCase()
                        + ". Unrest +14, influence -35."));
        if (!deactivate.isEmpty()) {
            announceToNation(level, nation.getId(), Component.m_237113_(
                    "[Ideology] " + deactivate.size() + " conflicting ideology tenet(s) were revoked."));
        }
    }

    /**
     * Returns the nation-scope definitions of unlocked techs. Unlocked ids missing from the
     * registry are left out.
     */
    private static List<TechDefinition> getUnlockedTechDefinitions(ServerLevel level, String nationId) {
        List<TechDefinition> out = new ArrayList<>();
        Set<String> unlocked = TechnologyService.getState(level, nationId).getUnlocked();
        for (String techId : unlocked) {
            TechDefinition def = TechTreeRegistry.get(techId);
            if (def != null && def.scope() == TechScope.NATION) {
                out.add(def);
            }
        }
        return out;
    }

    /**
     * Compares the lowercased policy id with each tech's unlockPolicies, so those lists must hold
     * lowercase ids to match. A policy that no nation-scope tech lists is always available.
     */
    private static boolean isPolicyUnlockedByTech(ServerLevel level, String nationId, String policyId) {
        if (policyId == null || policyId.isBlank()) {
            return false;
        }
        String id = policyId.toLowerCase();

        // If no nation tech unlocks this policy, keep it available by default.
        boolean gatedByAnyTech = false;
        for (TechDefinition tech : TechTreeRegistry.all()) {
            if (tech.scope() != TechScope.NATION) {
                continue;
            }
            if (tech.unlockPolicies().contains(id)) {
                gatedByAnyTech = true;
                break;
            }
        }
        if (!gatedByAnyTech) {
            return true;
        }

        for (TechDefinition unlocked : getUnlockedTechDefinitions(level, nationId)) {
            if (unlocked.unlockPolicies().contains(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when there is no level, no m_7654_ or no nation id. For each player returned by
     * m_11314_ whose team belongs to the nation, ignoring case, it delivers the message through
     * m_5661_ and sends HUD and policy updates through SyncUtil.
     */
    private static void announceToNation(ServerLevel level, String nationId, Component message) {
        if (level == null || level.m_7654_() == null || nationId == null || nationId.isBlank()) {
            return;
        }
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
                continue;
            }
            if (nationId.equalsIgnoreCase(team.getNationId())) {
                player.m_5661_(message, false);
                SyncUtil.sendHudTo(player);
                SyncUtil.sendPolicyTo(player);
            }
        }
    }
}
