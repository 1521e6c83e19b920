/*
 * Manages which culture policies a town has active and checks whether a policy may be turned on.
 * The state is kept per town in CulturePolicySavedData. A town's policy budget equals its culture
 * level, and each active policy known to CulturePolicyRegistry uses up its point cost. canActivate
 * runs its checks in a fixed order and returns the first failure message or null. activate and
 * activateWithCharter add the id to the town's state, deactivate removes it, and each then calls
 * m_77762_ on the saved data. The town's tech era, used for era requirements, is the
 * highest-ranked era among its town-scope unlocked technologies.
 */
package com.ralrora.culture;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.technology.NationTechnologyState;
import com.ralrora.technology.TechDefinition;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechTreeRegistry;
import com.ralrora.technology.TechnologyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;

public final class TownCulturePolicyService {
    /**
     * Maps each upper-case track name to the tracks it may not be combined with. It is built once
     * when the class loads and is only read afterwards.
     */
    private static final Map<String, Set<String>> TRACK_MUTEX = createTrackMutex();

    private TownCulturePolicyService() {}

    /**
     * Gets the town's state through getOrCreate on the saved data. The activate and deactivate
     * paths change the returned object in place before calling m_77762_.
     */
    public static TownCulturePolicyState getState(ServerLevel level, String townId) {
        return CulturePolicySavedData.get(level).getOrCreate(townId);
    }

    public static List<CulturePolicyDefinition> allDefinitionsSorted() {
        return CulturePolicyRegistry.allSorted();
    }

    /**
     * The budget is the town culture level, clamped so that a negative level gives zero points.
     */
    public static int pointsTotal(ServerLevel level, String townId) {
        return Math.max(0, CultureService.getTownLevel(level, townId));
    }

    public static int pointsSpent(ServerLevel level, String townId) {
        TownCulturePolicyState state = getState(level, townId);
        // Adds up the cost of each active policy. Ids the registry no longer knows are skipped and
        // negative costs count as zero, so the sum never drops below zero. For example, active
        // costs 2 and 3 plus one unknown id give 5.
        int spent = 0;
        for (String id : state.getActivePolicies()) {
            CulturePolicyDefinition def = CulturePolicyRegistry.get(id);
            if (def != null) {
                spent += Math.max(0, def.pointCost());
            }
        }
        return spent;
    }

    /**
     * Clamped at zero so the result is never negative. For example, a total of 4 with 6 spent
     * gives 0, not -2.
     */
    public static int pointsFree(ServerLevel level, String townId) {
        return Math.max(0, pointsTotal(level, townId) - pointsSpent(level, townId));
    }

    /**
     * Returns null when the policy may be activated, otherwise a message for the first failed
     * check. The checks run in this order: known policy, existing town, not already active, enough
     * free points, culture level, tech era, every prerequisite active, then conflicts with each
     * active policy.
     */
    public static String canActivate(ServerLevel level, String townId, String policyId) {
        CulturePolicyDefinition def = CulturePolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown culture policy: " + policyId;
        }
        Team team = TeamManager.get(level).getTeam(townId);
        if (team == null) {
            return "Town not found.";
        }
        TownCulturePolicyState state = getState(level, townId);
        if (state.isActive(def.id())) {
            return "Policy already active.";
        }
        // A negative point cost always passes this check, because free points are never below
        // zero.
        if (pointsFree(level, townId) < def.pointCost()) {
            return "Not enough culture policy points.";
        }
        int levelReq = Math.max(0, def.requiredCultureLevel());
        int townLevel = CultureService.getTownLevel(level, townId);
        if (townLevel < levelReq) {
            return "Requires town culture level " + levelReq + ".";
        }
        String townEra = getTownTechEra(level, townId);
        if (!isEraReached(townEra, def.requiredEra())) {
            return "Requires tech era: " + prettyEra(def.requiredEra()) + ".";
        }
        for (String pre : def.prerequisites()) {
            if (!state.isActive(pre)) {
                return "Missing prerequisite: " + pre;
            }
        }
        Set<String> active = new HashSet<>(state.getActivePolicies());
        for (String id : active) {
            // Conflicts are checked in both directions, since either definition may list the
            // other, and the two tracks are then tested against the mutex table.
            if (def.conflicts().contains(id)) {
                return "Conflicts with active policy: " + id;
            }
            CulturePolicyDefinition activeDef = CulturePolicyRegistry.get(id);
            if (activeDef != null && activeDef.conflicts().contains(def.id())) {
                return "Conflicts with active policy: " + id;
            }
            if (activeDef != null && areTracksMutuallyExclusive(def.track(), activeDef.track())) {
                return "Track conflict: " + prettyTrack(def.track()) + " cannot be combined with " + prettyTrack(activeDef.track()) + ".";
            }
        }
        return null;
    }

    public static String activate(ServerLevel level, String townId, String policyId) {
        String error = canActivate(level, townId, policyId);
        if (error != null) {
            return error;
        }
        // canActivate has already rejected unknown ids, so def below is non-null once this point
        // is reached.
        TownCulturePolicyState state = getState(level, townId);
        CulturePolicyDefinition def = CulturePolicyRegistry.get(policyId);
        state.activate(def.id());
        // Every successful state change in this class is followed by this call on the same saved
        // data.
        CulturePolicySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Works like activate but skips the point, culture-level, era and prerequisite checks. An
     * unknown policy, a missing town, an already active policy, a listed conflict or an exclusive
     * track still blocks it.
     */
    public static String activateWithCharter(ServerLevel level, String townId, String policyId) {
        CulturePolicyDefinition def = CulturePolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown culture policy: " + policyId;
        }
        Team team = TeamManager.get(level).getTeam(townId);
        if (team == null) {
            return "Town not found.";
        }
        TownCulturePolicyState state = getState(level, townId);
        if (state.isActive(def.id())) {
            return "Policy already active.";
        }
        Set<String> active = new HashSet<>(state.getActivePolicies());
        for (String id : active) {
            if (def.conflicts().contains(id)) {
                return "Conflicts with active policy: " + id;
            }
            CulturePolicyDefinition activeDef = CulturePolicyRegistry.get(id);
            if (activeDef != null && activeDef.conflicts().contains(def.id())) {
                return "Conflicts with active policy: " + id;
            }
            if (activeDef != null && areTracksMutuallyExclusive(def.track(), activeDef.track())) {
                return "Track conflict: " + prettyTrack(def.track()) + " cannot be combined with " + prettyTrack(activeDef.track()) + ".";
            }
        }
        state.activate(def.id());
        CulturePolicySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Returns a message when the id is unknown to the registry or not active for this town, and
     * otherwise removes it and returns null.
     */
    public static String deactivate(ServerLevel level, String townId, String policyId) {
        CulturePolicyDefinition def = CulturePolicyRegistry.get(policyId);
        if (def == null) {
            return "Unknown culture policy: " + policyId;
        }
        TownCulturePolicyState state = getState(level, townId);
        if (!state.isActive(def.id())) {
            return "Policy is not active.";
        }
        state.deactivate(def.id());
        CulturePolicySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Folds the bonus of each known active policy into CultureBonus.identity() through combine.
     * With no active policies the identity value is returned as it is.
     */
    public static CultureBonus getTownBonuses(ServerLevel level, String townId) {
        TownCulturePolicyState state = getState(level, townId);
        CultureBonus out = CultureBonus.identity();
        for (String id : state.getActivePolicies()) {
            CulturePolicyDefinition def = CulturePolicyRegistry.get(id);
            if (def != null) {
                out = out.combine(def.bonus());
            }
        }
        return out;
    }

    /**
     * Skips ids the registry does not know. The order follows HashSet iteration, so it is not
     * stable between calls.
     */
    public static List<CulturePolicyDefinition> getActiveDefinitions(ServerLevel level, String townId) {
        TownCulturePolicyState state = getState(level, townId);
        List<CulturePolicyDefinition> out = new ArrayList<>();
        for (String id : state.getActivePolicies()) {
            CulturePolicyDefinition def = CulturePolicyRegistry.get(id);
            if (def != null) {
                out.add(def);
            }
        }
        return out;
    }

    public static String getTownTechEra(ServerLevel level, String townId) {
        // A null level or a null or blank town id gives the lowest era without any lookup.
        if (level == null || townId == null || townId.isBlank()) {
            return "ancient";
        }
        // Derive "town era" as the max era among the town's own town-scope unlocks.
        NationTechnologyState state = TechnologyService.getTownState(level, townId);
        String best = "ancient";
        int bestRank = eraRank(best);
        for (String techId : state.getUnlocked()) {
            TechDefinition def = TechTreeRegistry.get(techId);
            // Only town-scope technologies count, and unknown tech ids are ignored.
            if (def == null || def.scope() != TechScope.TOWN) {
                continue;
            }
            // A missing or blank era counts as ancient. Lower-casing makes the returned name match
            // the keys used by eraRank.
            String era = def.era() != null && !def.era().isBlank() ? def.era().toLowerCase() : "ancient";
            int rank = eraRank(era);
            // The strict comparison keeps the first era found at the highest rank. Unrecognised
            // era names rank 0, so they never replace "ancient". For example, unlocked classical
            // and medieval techs give "medieval".
            if (rank > bestRank) {
                best = era;
                bestRank = rank;
            }
        }
        return best;
    }

    /**
     * No requirement means the era is always reached. Otherwise the ranks are compared: current
     * "classical" (1) against required "medieval" (2) fails. Unrecognised names on either side
     * rank the same as ancient.
     */
    public static boolean isEraReached(String currentEra, String requiredEra) {
        if (requiredEra == null || requiredEra.isBlank()) {
            return true;
        }
        return eraRank(currentEra) >= eraRank(requiredEra);
    }

    /**
     * Trims, lower-cases, then capitalises the first letter, so " MEDIEVAL" becomes "Medieval". A
     * null or blank era shows as "Ancient".
     */
    public static String prettyEra(String era) {
        String key = era == null ? "" : era.trim().toLowerCase();
        if (key.isBlank()) {
            return "Ancient";
        }
        return Character.toUpperCase(key.charAt(0)) + key.substring(1);
    }

    /**
     * Ranks run from 0 to 6 in this order. Matching ignores case and surrounding spaces, and any
     * other string, including null, ranks 0 like ancient.
     */
    private static int eraRank(String era) {
        return switch (era == null ? "" : era.trim().toLowerCase()) {
            case "ancient" -> 0;
            case "classical" -> 1;
            case "medieval" -> 2;
            case "renaissance" -> 3;
            case "industrial" -> 4;
            case "modern" -> 5;
            case "information" -> 6;
            default -> 0;
        };
    }

    /**
     * Blank tracks never conflict, and neither do two policies on the same track. Otherwise both
     * directions are looked up. For example, "liberty" against " Tradition" normalises to LIBERTY
     * and TRADITION and returns true.
     */
    private static boolean areTracksMutuallyExclusive(String trackA, String trackB) {
        String a = normalizeTrack(trackA);
        String b = normalizeTrack(trackB);
        if (a.isBlank() || b.isBlank() || a.equals(b)) {
            return false;
        }
        return TRACK_MUTEX.getOrDefault(a, Set.of()).contains(b) || TRACK_MUTEX.getOrDefault(b, Set.of()).contains(a);
    }

    private static String normalizeTrack(String track) {
        return track == null ? "" : track.trim().toUpperCase();
    }

    /**
     * Upper-cases the name, then lower-cases every letter except the first, so "commerce" becomes
     * "Commerce". A null or blank track reads "General".
     */
    private static String prettyTrack(String track) {
        String key = normalizeTrack(track);
        if (key.isBlank()) {
            return "General";
        }
        return key.charAt(0) + key.substring(1).toLowerCase();
    }

    /**
     * Three pairs, each stored in both directions so that either track finds the other.
     */
    private static Map<String, Set<String>> createTrackMutex() {
        Map<String, Set<String>> map = new HashMap<>();
        addMutexPair(map, "TRADITION", "LIBERTY");
        addMutexPair(map, "HONOR", "COMMERCE");
        addMutexPair(map, "AESTHETICS", "EXPLORATION");
        return map;
    }

    private static void addMutexPair(Map<String, Set<String>> map, String a, String b) {
        String left = normalizeTrack(a);
        String right = normalizeTrack(b);
        // computeIfAbsent adds to a set that already exists, so one track can belong to more than
        // one pair.
        map.computeIfAbsent(left, ignored -> new HashSet<>()).add(right);
        map.computeIfAbsent(right, ignored -> new HashSet<>()).add(left);
    }
}
