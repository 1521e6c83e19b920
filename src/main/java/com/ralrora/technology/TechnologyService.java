/*
 * Tracks and advances research for two kinds of owner, nations and towns, using per-owner state
 * held in TechnologySavedData and tech definitions looked up in TechTreeRegistry. Players pick a
 * current research (selectResearch / selectTownResearch), and the daily or upkeep passes turn each
 * owner's science output into progress through applyScienceState, unlocking techs and storing
 * leftovers. Nation techs are gated by an adopted ideology, by prerequisites and by era order;
 * town techs skip the ideology gate. Unlocked techs feed bonuses back into science output and
 * claim limits, and unlocks are broadcast to players with optional sounds.
 */
package com.ralrora.technology;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.PlotType;
import com.ralrora.culture.CultureBonus;
import com.ralrora.culture.CultureService;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public final class TechnologyService {
    /**
     * Tech ids, looked up in TechTreeRegistry; each one that hasTownFeature checks below must be
     * registered with TOWN scope, or the feature check returns false.
     */
    public static final String TECH_HOSPITALITY = "diplomacy:hospitality";
    public static final String TECH_CIVIC_PARTICIPATION = "diplomacy:civic_participation";
    public static final String TECH_COUNCIL_ORDINANCE = "diplomacy:council_ordinance";
    public static final String TECH_CROSS_MOD_INTEGRATION = "diplomacy:cross_mod_integration";
    public static final String TECH_PRESS_FOUNDATION = "diplomacy:press_foundation";
    public static final String TECH_PUBLIC_BULLETINS = "diplomacy:public_bulletins";
    public static final String TECH_PRINT_WORKSHOPS = "diplomacy:print_workshops";
    public static final String TECH_ARCHIVE_BUREAU = "diplomacy:archive_bureau";
    public static final String TECH_MASS_CIRCULATION = "diplomacy:mass_circulation";
    public static final String TECH_NEWSWIRE_SERVICE = "diplomacy:newswire_service";

    /**
     * Feature keys accepted by hasTownFeature, which trims and lower-cases its input before
     * matching, so " Hotels " also matches FEATURE_HOTELS.
     */
    public static final String FEATURE_HOTELS = "hotels";
    public static final String FEATURE_POLLING_STATION = "polling_station";
    public static final String FEATURE_COUNCIL_DESK = "council_desk";
    public static final String FEATURE_GAZETTE_WRITING = "gazette_writing";
    public static final String FEATURE_GAZETTE_ARCHIVE = "gazette_archive";
    public static final String FEATURE_GAZETTE_PRINTING = "gazette_printing";
    public static final String FEATURE_GAZETTE_AUTOMATION = "gazette_automation";

    private TechnologyService() {
    }

    /**
     * A tech counts only if it is registered with NATION scope, so a town tech id always gives
     * false here. The lookup uses data.get rather than getOrCreate, so querying a nation that has
     * no state yet creates nothing and returns false.
     */
    public static boolean hasTech(ServerLevel level, String nationId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.NATION) return false;
        TechnologySavedData data = TechnologySavedData.get(level);
        NationTechnologyState state = data.get(nationId);
        return state != null && state.isUnlocked(techId);
    }

    /**
     * Town counterpart of hasTech: the id must be registered as a TOWN tech, and a missing town
     * state means nothing is unlocked.
     */
    public static boolean hasTownTech(ServerLevel level, String townId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.TOWN) return false;
        TechnologySavedData data = TechnologySavedData.get(level);
        NationTechnologyState state = data.getTown(townId);
        return state != null && state.isUnlocked(techId);
    }

    /**
     * Maps a feature key to the town tech that enables it. Blank or null arguments and unknown
     * keys give false rather than throwing.
     */
    public static boolean hasTownFeature(ServerLevel level, String townId, String feature) {
        if (level == null || townId == null || townId.isBlank() || feature == null || feature.isBlank()) return false;
        String key = feature.trim().toLowerCase();
        return switch (key) {
            case FEATURE_HOTELS -> hasTownTech(level, townId, TECH_HOSPITALITY);
            case FEATURE_POLLING_STATION -> hasTownTech(level, townId, TECH_CIVIC_PARTICIPATION);
            case FEATURE_COUNCIL_DESK -> hasTownTech(level, townId, TECH_COUNCIL_ORDINANCE);
            case FEATURE_GAZETTE_WRITING -> hasTownTech(level, townId, TECH_PRESS_FOUNDATION);
            case FEATURE_GAZETTE_ARCHIVE -> hasTownTech(level, townId, TECH_ARCHIVE_BUREAU);
            case FEATURE_GAZETTE_PRINTING -> hasTownTech(level, townId, TECH_MASS_CIRCULATION);
            case FEATURE_GAZETTE_AUTOMATION -> hasTownTech(level, townId, TECH_NEWSWIRE_SERVICE);
            default -> false;
        };
    }

    /**
     * Scans every team and stops at the first one with the feature, so the result is true if at
     * least one town on the server has unlocked it; null teams in the list are skipped.
     */
    public static boolean isAnyTownFeatureUnlocked(ServerLevel level, String feature) {
        if (level == null || feature == null || feature.isBlank()) return false;
        TeamManager tm = TeamManager.get(level);
        for (var team : tm.getAllTeams()) {
            if (team == null) continue;
            if (hasTownFeature(level, team.getId(), feature)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A nation has a town feature only through its leader town; other member towns that unlocked
     * the same tech do not count. A missing nation or a blank leader id gives false.
     */
    public static boolean hasNationFeatureFromLeaderTown(ServerLevel level, String nationId, String feature) {
        if (level == null || nationId == null || nationId.isBlank() || feature == null || feature.isBlank()) return false;
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation == null || nation.getLeaderTeamId() == null || nation.getLeaderTeamId().isBlank()) return false;
        return hasTownFeature(level, nation.getLeaderTeamId(), feature);
    }

    /**
     * Unlike hasTech, this creates an empty state when the nation has none, so callers always get
     * a non-null object to read or change.
     */
    public static NationTechnologyState getState(ServerLevel level, String nationId) {
        return TechnologySavedData.get(level).getOrCreate(nationId);
    }

    public static NationTechnologyState getTownState(ServerLevel level, String townId) {
        return TechnologySavedData.get(level).getOrCreateTown(townId);
    }

    /**
     * Completes the nation's currently selected research at once, without spending science. Each
     * failure returns a message and leaves the unlocked set untouched. An unknown or wrong-scope
     * selection is cleared and saved so it cannot block later passes; a valid but unavailable
     * selection (era or prerequisites not met) is kept as it is.
     */
    public static InstantUnlockResult instantUnlockCurrentNationResearch(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return InstantUnlockResult.failure("Nation not found.");
        }
        if (!hasAdoptedIdeology(level, nationId)) {
            return InstantUnlockResult.failure("Nation Technology unlocks after your nation adopts an ideology.");
        }

        NationTechnologyState state = getState(level, nationId);
        String currentId = state.getCurrentResearch();
        if (currentId == null || currentId.isBlank()) {
            return InstantUnlockResult.failure("No nation research selected.");
        }

        TechDefinition def = TechTreeRegistry.get(currentId);
        if (def == null || def.scope() != TechScope.NATION) {
            state.setCurrentResearch("");
            // The cleared selection is changed on the state object, so m_77762_ is called on the
            // saved data here just as after every other change in this class.
            TechnologySavedData.get(level).m_77762_();
            return InstantUnlockResult.failure("Current nation research is invalid.");
        }
        // canSelect repeats the ideology, unlocked, era and prerequisite checks, so instant unlock
        // obeys the same rules as normal selection.
        if (!canSelect(level, nationId, currentId)) {
            return InstantUnlockResult.failure("Current nation research is not currently available.");
        }

        state.unlock(def.id());
        TechnologySavedData.get(level).m_77762_();
        // Only the nation's own members are told here; the era-reached message and the per-tech
        // broadcast and sound used by applyScienceState are not sent for instant unlocks.
        announceToNation(level, nationId, Component.m_237113_("Instantly unlocked: " + def.displayName() + " (" + def.id() + ")"));
        return InstantUnlockResult.success(def.id(), def.displayName(), TechScope.NATION);
    }

    /**
     * Town version of the instant unlock; there is no ideology gate, otherwise the steps and
     * failure handling match the nation version.
     */
    public static InstantUnlockResult instantUnlockCurrentTownResearch(ServerLevel level, String townId) {
        if (level == null || townId == null || townId.isBlank()) {
            return InstantUnlockResult.failure("Town not found.");
        }
        NationTechnologyState state = getTownState(level, townId);
        String currentId = state.getCurrentResearch();
        if (currentId == null || currentId.isBlank()) {
            return InstantUnlockResult.failure("No town research selected.");
        }

        TechDefinition def = TechTreeRegistry.get(currentId);
        if (def == null || def.scope() != TechScope.TOWN) {
            state.setCurrentResearch("");
            TechnologySavedData.get(level).m_77762_();
            return InstantUnlockResult.failure("Current town research is invalid.");
        }
        if (!canSelectTown(level, townId, currentId)) {
            return InstantUnlockResult.failure("Current town research is not currently available.");
        }

        state.unlock(def.id());
        TechnologySavedData.get(level).m_77762_();
        announceToTown(level, townId, Component.m_237113_("Instantly unlocked: " + def.displayName() + " (" + def.id() + ")"));
        return InstantUnlockResult.success(def.id(), def.displayName(), TechScope.TOWN);
    }

    /**
     * Lists nation techs that could be selected now. A nation without an active ideology gets an
     * empty list. Techs are kept only if their ideology is blank or matches, they are not already
     * unlocked, their era is open and all prerequisites are unlocked.
     */
    public static List<TechDefinition> getResearchable(ServerLevel level, String nationId) {
        NationTechnologyState state = getState(level, nationId);
        List<TechDefinition> out = new ArrayList<>();
        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nationId);
        if (ideology == null || ideology.isBlank()) {
            return out;
        }
        for (TechDefinition def : TechTreeRegistry.all()) {
            if (!matchesScopeAndIdeology(def, TechScope.NATION, ideology)) continue;
            if (state.isUnlocked(def.id())) continue;
            if (!eraUnlockedForSelection(state, def, TechScope.NATION, ideology)) continue;
            if (!prerequisitesMet(state, def)) continue;
            out.add(def);
        }
        // Sorted by grid column, then row, then id, so the order is stable for display even when
        // two techs share a grid cell.
        out.sort(Comparator.comparingInt(TechDefinition::gridX)
                .thenComparingInt(TechDefinition::gridY)
                .thenComparing(TechDefinition::id));
        return out;
    }

    /**
     * Town list: same filters as getResearchable minus the ideology, and the blank ideology passed
     * on means era checks ignore ideology too.
     */
    public static List<TechDefinition> getTownResearchable(ServerLevel level, String townId) {
        NationTechnologyState state = getTownState(level, townId);
        List<TechDefinition> out = new ArrayList<>();
        for (TechDefinition def : TechTreeRegistry.all()) {
            if (def.scope() != TechScope.TOWN) continue;
            if (state.isUnlocked(def.id())) continue;
            if (!eraUnlockedForSelection(state, def, TechScope.TOWN, "")) continue;
            if (!prerequisitesMet(state, def)) continue;
            out.add(def);
        }
        out.sort(Comparator.comparingInt(TechDefinition::gridX)
                .thenComparingInt(TechDefinition::gridY)
                .thenComparing(TechDefinition::id));
        return out;
    }

    /**
     * Mirrors the checks in selectResearch in the same order but returns only a yes/no answer. A
     * tech whose ideology is blank is open to every ideology; the comparison ignores case.
     */
    public static boolean canSelect(ServerLevel level, String nationId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.NATION) return false;
        if (!hasAdoptedIdeology(level, nationId)) return false;
        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nationId);
        if (!def.ideology().isBlank() && !def.ideology().equalsIgnoreCase(ideology)) return false;
        NationTechnologyState state = getState(level, nationId);
        if (state.isUnlocked(def.id())) return false;
        if (!eraUnlockedForSelection(state, def, TechScope.NATION, ideology)) return false;
        return prerequisitesMet(state, def);
    }

    /**
     * Town variant of canSelect; it creates the town state if it is missing, because getTownState
     * uses getOrCreateTown.
     */
    public static boolean canSelectTown(ServerLevel level, String townId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.TOWN) return false;
        NationTechnologyState state = getTownState(level, townId);
        if (state.isUnlocked(def.id())) return false;
        if (!eraUnlockedForSelection(state, def, TechScope.TOWN, "")) return false;
        return prerequisitesMet(state, def);
    }

    /**
     * Returns null on success and a player-facing reason otherwise. Only the first failing check
     * is reported, in this order: unknown tech, no ideology, wrong ideology, already unlocked, era
     * locked, prerequisites missing. Success replaces any previous selection; progress already
     * stored for other techs is kept in the state.
     */
    public static String selectResearch(ServerLevel level, String nationId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.NATION) return "Unknown nation technology: " + techId;
        if (!hasAdoptedIdeology(level, nationId)) return "Nation Technology unlocks after your nation adopts an ideology.";
        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nationId);
        if (!def.ideology().isBlank() && !def.ideology().equalsIgnoreCase(ideology)) {
            return "This technology belongs to ideology: " + def.ideology().toUpperCase() + ".";
        }
        NationTechnologyState state = getState(level, nationId);
        if (state.isUnlocked(def.id())) return "Technology already unlocked: " + def.displayName();
        if (!eraUnlockedForSelection(state, def, TechScope.NATION, ideology)) {
            return "Era is locked: " + formatEraName(def.era()) + ".";
        }
        if (!prerequisitesMet(state, def)) return "Prerequisites are not met for " + def.displayName() + ".";
        state.setCurrentResearch(def.id());
        TechnologySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Same contract as selectResearch (null means success), minus the ideology checks.
     */
    public static String selectTownResearch(ServerLevel level, String townId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.TOWN) return "Unknown town technology: " + techId;
        NationTechnologyState state = getTownState(level, townId);
        if (state.isUnlocked(def.id())) return "Technology already unlocked: " + def.displayName();
        if (!eraUnlockedForSelection(state, def, TechScope.TOWN, "")) {
            return "Era is locked: " + formatEraName(def.era()) + ".";
        }
        if (!prerequisitesMet(state, def)) return "Prerequisites are not met for " + def.displayName() + ".";
        state.setCurrentResearch(def.id());
        TechnologySavedData.get(level).m_77762_();
        return null;
    }

    /**
     * Unlocks a nation tech directly, skipping ideology, era and prerequisite checks. The nation
     * must exist in NationManager, and its state is keyed by nation.getId() rather than by the raw
     * argument. Granting an already unlocked tech still saves and announces again. Returns null on
     * success or an error message.
     */
    public static String grantTech(ServerLevel level, String nationId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.NATION) {
            return "Unknown nation technology: " + techId;
        }
        var nm = com.ralrora.data.NationManager.get(level);
        var nation = nm.getNation(nationId);
        if (nation == null) return "Nation not found: " + nationId;

        TechnologySavedData data = TechnologySavedData.get(level);
        NationTechnologyState state = data.getOrCreate(nation.getId());
        state.unlock(def.id());
        data.m_77762_();
        announceToNation(level, nation.getId(), Component.m_237113_("Unlocked: " + def.displayName() + " (" + def.id() + ")"));
        return null;
    }

    /**
     * Town counterpart of grantTech: the town must exist in TeamManager, and the same checks are
     * skipped.
     */
    public static String grantTownTech(ServerLevel level, String townId, String techId) {
        TechDefinition def = TechTreeRegistry.get(techId);
        if (def == null || def.scope() != TechScope.TOWN) {
            return "Unknown town technology: " + techId;
        }
        var team = com.ralrora.data.TeamManager.get(level).getTeam(townId);
        if (team == null) return "Town not found: " + townId;

        TechnologySavedData data = TechnologySavedData.get(level);
        NationTechnologyState state = data.getOrCreateTown(team.getId());
        state.unlock(def.id());
        data.m_77762_();
        announceToTown(level, team.getId(), Component.m_237113_("Unlocked: " + def.displayName() + " (" + def.id() + ")"));
        return null;
    }

    /**
     * Daily nation science: a flat base plus per-town, per-member and per-claim amounts, plus flat
     * tech bonuses, then scaled by policy, tech, government and unrest factors. The flat tech
     * bonus is added before scaling, so multipliers apply to it too. Worked example with assumed
     * settings of base 10, 2 per town, 1 per member, 0 per claim, 2 towns, 5 members and a +3 tech
     * bonus: 10+4+5+3 = 22, and a product of multipliers of 1.1 gives Math.round(24.2) = 24.
     */
    public static int sciencePerDay(ServerLevel level, Nation nation) {
        if (nation == null) return 0;
        var tm = com.ralrora.data.TeamManager.get(level);
        var cm = com.ralrora.data.ClaimManager.get(level);
        // Town count comes from the nation's member list, while the member count only includes
        // teams TeamManager still knows about (see countMembers).
        int towns = nation.getMemberTeams().size();
        int members = countMembers(tm, nation);
        int claims = cm.getNationClaimCount(nation.getId(), level);

        int science = TechConfig.BASE_SCIENCE_PER_NATION.get()
                + towns * TechConfig.SCIENCE_PER_TOWN.get()
                + members * TechConfig.SCIENCE_PER_MEMBER.get()
                + claims * TechConfig.SCIENCE_PER_CLAIM.get();

        NationTechBonus techBonuses = getNationBonuses(level, nation.getId());
        science += techBonuses.sciencePerDayBonus();

        var mods = com.ralrora.policy.PolicyService.getActiveModifiers(level, nation.getId());
        double adjusted = science
                * mods.scienceMultiplier()
                * techBonuses.scienceMultiplier()
                * nation.getGovernmentType().scienceMultiplier()
                * com.ralrora.policy.PolicyService.getUnrestPenaltyFactor(level, nation.getId());
        // Math.round then the int cast; the result is then raised to at least the configured
        // minimum, so even a heavy unrest penalty cannot push output below that floor.
        science = (int) Math.round(adjusted);
        return Math.max(TechConfig.MIN_SCIENCE_PER_DAY.get(), science);
    }

    /**
     * Daily town science: base, per-member and per-claim amounts, plus a fixed amount per LAB
     * plot, plus the culture flat bonus and the town tech flat bonus. Only the town tech
     * multiplier scales the total, and the culture bonus is added first, so it is scaled as well.
     * The result is kept at or above MIN_SCIENCE_PER_DAY_TOWN.
     */
    public static int townSciencePerDay(ServerLevel level, Team town) {
        if (town == null) return 0;
        var cm = com.ralrora.data.ClaimManager.get(level);
        int members = town.getMembers().size();
        int claims = cm.getTeamClaimCount(town.getId());

        int science = TechConfig.BASE_SCIENCE_PER_TOWN_LOCAL.get()
                + members * TechConfig.TOWN_SCIENCE_PER_MEMBER.get()
                + claims * TechConfig.TOWN_SCIENCE_PER_CLAIM.get();

        int labs = cm.getTeamPlotCountByType(town.getId(), PlotType.LAB);
        science += labs * DiplomacyConfig.LAB_SCIENCE_PER_DAY;

        CultureBonus cultureBonus = CultureService.getTownBonus(level, town.getId());
        science += cultureBonus.townScienceFlatBonus();

        NationTechBonus townBonuses = getTownBonuses(level, town.getId());
        science += townBonuses.sciencePerDayBonus();
        science = (int) Math.round(science * townBonuses.scienceMultiplier());
        return Math.max(TechConfig.MIN_SCIENCE_PER_DAY_TOWN.get(), science);
    }

    /**
     * Folds the bonuses of every unlocked NATION-scope tech into one value, starting from
     * identity. Ids missing from the registry or of another scope are ignored, so a stale id in
     * the saved state adds nothing.
     */
    public static NationTechBonus getNationBonuses(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) return NationTechBonus.identity();
        NationTechnologyState state = getState(level, nationId);
        NationTechBonus out = NationTechBonus.identity();
        for (String techId : state.getUnlocked()) {
            TechDefinition def = TechTreeRegistry.get(techId);
            if (def == null || def.scope() != TechScope.NATION) continue;
            out = out.combine(def.nationBonuses());
        }
        return out;
    }

    /**
     * Town bonuses are also read from each definition's nationBonuses(); only the scope filter
     * differs from getNationBonuses.
     */
    public static NationTechBonus getTownBonuses(ServerLevel level, String townId) {
        if (level == null || townId == null || townId.isBlank()) return NationTechBonus.identity();
        NationTechnologyState state = getTownState(level, townId);
        NationTechBonus out = NationTechBonus.identity();
        for (String techId : state.getUnlocked()) {
            TechDefinition def = TechTreeRegistry.get(techId);
            if (def == null || def.scope() != TechScope.TOWN) continue;
            out = out.combine(def.nationBonuses());
        }
        return out;
    }

    /**
     * Claim cap for one town: base plus per-member amount, where an empty town counts as one
     * member, plus a nation-membership bonus and the nation's tech bonus when the town belongs to
     * a nation, plus the town's own tech bonus. Negative bonuses are ignored. Example with assumed
     * settings of base 4, 2 per member, 3 members and a nation bonus of 5: 4+6+5 = 15, then capped
     * by MAX_CLAIMS_PER_TEAM. With a null level or town the cap itself is returned.
     */
    public static int getTeamClaimLimit(ServerLevel level, Team town) {
        if (level == null || town == null) return DiplomacyConfig.MAX_CLAIMS_PER_TEAM;
        int members = Math.max(1, town.getMembers().size());
        int dynamic = DiplomacyConfig.CLAIMS_BASE_PER_TOWN + members * DiplomacyConfig.CLAIMS_PER_MEMBER;

        String nationId = town.getNationId();
        if (nationId != null && !nationId.isBlank()) {
            dynamic += DiplomacyConfig.CLAIMS_BONUS_WHEN_IN_NATION;
            dynamic += Math.max(0, getNationBonuses(level, nationId).teamClaimCapBonus());
        }
        dynamic += Math.max(0, getTownBonuses(level, town.getId()).teamClaimCapBonus());
        dynamic = Math.max(1, dynamic);
        int absoluteMaxTeamClaims = DiplomacyConfig.MAX_CLAIMS_PER_TEAM;
        return Math.min(dynamic, absoluteMaxTeamClaims);
    }

    /**
     * Nation claim cap: base plus per-member and per-town amounts, each count raised to at least
     * 1, plus a non-negative tech bonus. Unlike the team limit there is no upper cap, only a floor
     * of 1; a null level or nation yields 0.
     */
    public static int getNationClaimLimit(ServerLevel level, Nation nation) {
        if (level == null || nation == null) return 0;
        var tm = com.ralrora.data.TeamManager.get(level);
        int towns = Math.max(1, nation.getMemberTeams().size());
        int members = Math.max(1, countMembers(tm, nation));
        int dynamic = DiplomacyConfig.CLAIMS_BASE_PER_NATION + members * DiplomacyConfig.CLAIMS_PER_NATION_MEMBER + towns * DiplomacyConfig.CLAIMS_PER_NATION_TOWN
                + Math.max(0, getNationBonuses(level, nation.getId()).nationClaimCapBonus());
        return Math.max(1, dynamic);
    }

    /**
     * Runs at most once per game day: the stored last-processed day makes a repeat call with the
     * same day a no-op. The day is recorded before any science is applied. Nations are processed
     * before towns, and the saved data is marked once at the end.
     */
    public static void processDaily(ServerLevel level, long day) {
        TechnologySavedData data = TechnologySavedData.get(level);
        if (data.getLastProcessedDay() == day) return;
        data.setLastProcessedDay(day);

        var nm = com.ralrora.data.NationManager.get(level);
        for (Nation nation : nm.getAllNations()) {
            applyNationScience(level, nation, data);
        }
        var tm = com.ralrora.data.TeamManager.get(level);
        for (Team team : tm.getAllTeams()) {
            applyTownScience(level, team, data);
        }
        data.m_77762_();
    }

    /**
     * Same work as processDaily but without the day guard, so every call grants each nation and
     * town a full cycle of science; the caller decides how often it runs.
     */
    public static void processUpkeepCycle(ServerLevel level) {
        TechnologySavedData data = TechnologySavedData.get(level);
        var nm = com.ralrora.data.NationManager.get(level);
        for (Nation nation : nm.getAllNations()) {
            applyNationScienceUpkeep(level, nation, data);
        }
        var tm = com.ralrora.data.TeamManager.get(level);
        for (Team team : tm.getAllTeams()) {
            applyTownScienceUpkeep(level, team, data);
        }
        data.m_77762_();
    }

    /**
     * Adds the day's output to any stored science and empties the store first, so
     * applyScienceState can put back whatever it does not spend. A nation without an ideology
     * keeps its points banked and loses its selection, so science piles up until an ideology is
     * adopted.
     */
    private static void applyNationScience(ServerLevel level, Nation nation, TechnologySavedData data) {
        if (nation == null) return;
        NationTechnologyState state = data.getOrCreate(nation.getId());
        int points = state.getStoredScience() + sciencePerDay(level, nation);
        state.setStoredScience(0);

        if (!hasAdoptedIdeology(level, nation.getId())) {
            state.setCurrentResearch("");
            state.setStoredScience(state.getStoredScience() + points);
            return;
        }

        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nation.getId());
        applyScienceState(level, points, state, TechScope.NATION, ideology, nation.getId());
    }

    /**
     * Towns need no ideology, so the pooled points go straight to applyScienceState; teams without
     * an id are skipped.
     */
    private static void applyTownScience(ServerLevel level, Team team, TechnologySavedData data) {
        if (team == null || team.getId() == null || team.getId().isBlank()) return;
        NationTechnologyState state = data.getOrCreateTown(team.getId());
        int points = state.getStoredScience() + townSciencePerDay(level, team);
        state.setStoredScience(0);
        applyScienceState(level, points, state, TechScope.TOWN, "", team.getId());
    }

    /**
     * Upkeep version of applyNationScience; the only difference is that the gain passes through
     * scienceGainPerUpkeep.
     */
    private static void applyNationScienceUpkeep(ServerLevel level, Nation nation, TechnologySavedData data) {
        if (nation == null) return;
        NationTechnologyState state = data.getOrCreate(nation.getId());
        int gain = scienceGainPerUpkeep(sciencePerDay(level, nation));
        int points = state.getStoredScience() + gain;
        state.setStoredScience(0);

        if (!hasAdoptedIdeology(level, nation.getId())) {
            state.setCurrentResearch("");
            state.setStoredScience(state.getStoredScience() + points);
            return;
        }

        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nation.getId());
        applyScienceState(level, points, state, TechScope.NATION, ideology, nation.getId());
    }

    /**
     * Upkeep version of applyTownScience, with the gain taken from scienceGainPerUpkeep.
     */
    private static void applyTownScienceUpkeep(ServerLevel level, Team team, TechnologySavedData data) {
        if (team == null || team.getId() == null || team.getId().isBlank()) return;
        NationTechnologyState state = data.getOrCreateTown(team.getId());
        int gain = scienceGainPerUpkeep(townSciencePerDay(level, team));
        int points = state.getStoredScience() + gain;
        state.setStoredScience(0);
        applyScienceState(level, points, state, TechScope.TOWN, "", team.getId());
    }

    /**
     * Converts a daily rate into one upkeep's gain. With the fraction at 1.0 the gain equals the
     * daily rate (7 gives 7), any positive rate yields at least 1, and zero or negative rates give
     * 0.
     */
    private static int scienceGainPerUpkeep(int sciencePerDay) {
        if (sciencePerDay <= 0) return 0;
        double fraction = 1.0;
        int scaled = (int) Math.round(sciencePerDay * fraction);
        return Math.max(1, scaled);
    }

    // Spends points on the current research; leftovers are stored when nothing valid is selected.
    private static void applyScienceState(ServerLevel level,
                                          int points,
                                          NationTechnologyState state,
                                          TechScope scope,
                                          String ideology,
                                          String ownerId) {
        // Loops so that surplus points roll into further passes. Example: 50 points, current tech
        // cost 30 with 10 progress, remaining 20, so the tech unlocks and 30 points are left. On
        // the next pass the id is now unlocked, so the selection is cleared, and on the pass after
        // that the blank selection sends the 30 points to storage. With only 5 points the progress
        // would simply become 15.
        while (points > 0) {
            String currentId = state.getCurrentResearch();
            if (currentId.isBlank()) {
                state.setStoredScience(state.getStoredScience() + points);
                return;
            }
            TechDefinition def = TechTreeRegistry.get(currentId);
            // An unknown, wrong-scope, already unlocked or wrong-ideology selection is dropped and
            // the loop retries, which then banks the points. The ideology part is skipped when the
            // ideology is blank, as it is for towns.
            if (def == null
                    || def.scope() != scope
                    || state.isUnlocked(currentId)
                    || (!ideology.isBlank() && !def.ideology().isBlank() && !def.ideology().equalsIgnoreCase(ideology))) {
                state.setCurrentResearch("");
                continue;
            }
            // Prerequisite or era failures also clear the selection, but bank all remaining points
            // straight away instead of looping again.
            if (!prerequisitesMet(state, def)) {
                state.setCurrentResearch("");
                state.setStoredScience(state.getStoredScience() + points);
                return;
            }
            if (!eraUnlockedForSelection(state, def, scope, ideology)) {
                state.setCurrentResearch("");
                state.setStoredScience(state.getStoredScience() + points);
                return;
            }
            int progress = state.getProgress(def.id());
            // A cost below 1 is treated as 1, so even a zero-cost tech needs a point, and the loop
            // cannot unlock it without consuming points.
            int remaining = Math.max(1, def.cost()) - progress;
            if (points >= remaining) {
                // Checked before unlock, so the era message fires only when this tech is the
                // owner's first in its era.
                boolean firstInEra = !hasAnyUnlockedInEra(state, scope, ideology, def.era());
                state.unlock(def.id());
                points -= remaining;
                if (firstInEra) {
                    announceByScope(level, scope, ownerId, eraReachedMessage(scope, def.era()));
                }
                announceResearchUnlock(level, scope, ownerId, def);
                continue;
            }
            // Partial payment: all points go into this tech's progress and the loop ends.
            state.setProgress(def.id(), progress + points);
            points = 0;
        }
    }

    /**
     * Used only for the nation list. For town scope any ideology matches. For nations with no
     * ideology, only ideology-free techs match; otherwise blank or equal (ignoring case)
     * ideologies match.
     */
    private static boolean matchesScopeAndIdeology(TechDefinition def, TechScope scope, String ideology) {
        if (def == null || def.scope() != scope) return false;
        if (scope != TechScope.NATION) return true;
        if (ideology == null || ideology.isBlank()) return def.ideology().isBlank();
        return def.ideology().isBlank() || def.ideology().equalsIgnoreCase(ideology);
    }

    /**
     * An ideology counts as adopted when PolicyService returns a non-blank value; null arguments
     * give false.
     */
    private static boolean hasAdoptedIdeology(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) return false;
        String ideology = com.ralrora.policy.PolicyService.getActiveIdeology(level, nationId);
        return ideology != null && !ideology.isBlank();
    }

    /**
     * Every listed prerequisite id must be in the unlocked set. An empty list passes, and an id
     * missing from the registry can still be satisfied if it was unlocked, since only the id is
     * compared.
     */
    private static boolean prerequisitesMet(NationTechnologyState state, TechDefinition def) {
        for (String pre : def.prerequisites()) {
            if (!state.isUnlocked(pre)) return false;
        }
        return true;
    }

    // An era opens once any tech of the previous era has been unlocked.
    private static boolean eraUnlockedForSelection(NationTechnologyState state, TechDefinition target, TechScope scope, String ideology) {
        // Rank 1, which includes unknown or blank eras, is always open. Rank N needs at least one
        // unlocked tech of rank N-1 in the same scope. Example: a medieval tech (rank 3) needs a
        // classical one (rank 2). For nations the earlier tech must also fit the current ideology.
        int rank = eraRank(target == null ? "" : target.era());
        if (rank <= 1) return true;
        return hasAnyUnlockedInEraByRank(state, scope, ideology, rank - 1);
    }

    /**
     * Whether the owner already holds any tech of this era; used to detect the first unlock in an
     * era.
     */
    private static boolean hasAnyUnlockedInEra(NationTechnologyState state, TechScope scope, String ideology, String era) {
        int rank = eraRank(era);
        if (rank <= 0) return false;
        return hasAnyUnlockedInEraByRank(state, scope, ideology, rank);
    }

    /**
     * Counts only unlocked techs whose scope matches and, for nations, whose ideology fits, so
     * techs from a dropped ideology do not keep eras open. Unregistered ids are skipped.
     */
    private static boolean hasAnyUnlockedInEraByRank(NationTechnologyState state, TechScope scope, String ideology, int rank) {
        for (String unlockedId : state.getUnlocked()) {
            TechDefinition unlockedDef = TechTreeRegistry.get(unlockedId);
            if (unlockedDef == null) continue;
            if (unlockedDef.scope() != scope) continue;
            if (scope == TechScope.NATION && !ideologyCompatible(unlockedDef, ideology)) continue;
            if (eraRank(unlockedDef.era()) == rank) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as the nation branch of matchesScopeAndIdeology: blank tech ideology always fits,
     * and a blank current ideology accepts only blank tech ideologies.
     */
    private static boolean ideologyCompatible(TechDefinition def, String ideology) {
        if (def == null) return false;
        if (ideology == null || ideology.isBlank()) return def.ideology().isBlank();
        return def.ideology().isBlank() || def.ideology().equalsIgnoreCase(ideology);
    }

    /**
     * Era names map to ranks 1 to 8, trimmed and ignoring case. "atomic" and "modern" share rank
     * 6, so either opens "information". Unknown names fall back to 1, the same as ancient.
     */
    private static int eraRank(String era) {
        String token = era == null ? "" : era.trim().toLowerCase();
        return switch (token) {
            case "ancient" -> 1;
            case "classical" -> 2;
            case "medieval" -> 3;
            case "renaissance" -> 4;
            case "industrial" -> 5;
            case "atomic", "modern" -> 6;
            case "information" -> 7;
            case "future" -> 8;
            default -> 1;
        };
    }

    /**
     * Title-cases words split on underscores or whitespace, so "early_modern" becomes "Early
     * Modern". Null, blank or separator-only input becomes "Ancient".
     */
    private static String formatEraName(String era) {
        String token = era == null ? "" : era.trim().toLowerCase();
        if (token.isBlank()) return "Ancient";
        String[] parts = token.split("[_\\s]+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1));
            }
        }
        return out.length() == 0 ? "Ancient" : out.toString();
    }

    /**
     * Used for the first unlock in an era; the wording names only the owner type, not the owner.
     */
    private static Component eraReachedMessage(TechScope scope, String era) {
        String owner = scope == TechScope.TOWN ? "Town" : "Nation";
        return Component.m_237113_(owner + " reached the " + formatEraName(era) + " era.");
    }

    /**
     * Broadcasts a research unlock and plays its sound, each with its own target. An announce
     * target of "none" skips the message, and a sound target of "none" or a blank sound id skips
     * the sound.
     */
    private static void announceResearchUnlock(ServerLevel level, TechScope scope, String ownerId, TechDefinition def) {
        if (level == null || def == null) return;
        String announceTarget = resolveAnnounceTarget(scope, def.researchAnnounceTarget());
        if (!"none".equals(announceTarget)) {
            String ownerName = resolveOwnerName(level, scope, ownerId);
            Component message = Component.m_237113_(formatResearchMessage(def, scope, ownerName));
            announceByTarget(level, scope, ownerId, announceTarget, message);
        }

        String soundTarget = resolveSoundTarget(scope, def.researchSoundTarget(), announceTarget);
        if (!"none".equals(soundTarget) && def.researchSound() != null && !def.researchSound().isBlank()) {
            playUnlockSoundByTarget(level, scope, ownerId, soundTarget, def.researchSound(), def.researchSoundVolume(), def.researchSoundPitch());
        }
    }

    /**
     * A blank setting means "server" for nation techs and "town" for town techs; otherwise the
     * configured value is lower-cased and used as given.
     */
    private static String resolveAnnounceTarget(TechScope scope, String configured) {
        if (configured == null || configured.isBlank()) {
            return scope == TechScope.NATION ? "server" : "town";
        }
        return configured.toLowerCase();
    }

    /**
     * A blank setting defaults to the owner's own group. "same" copies the announce target, so if
     * that target is "none" the sound is also suppressed.
     */
    private static String resolveSoundTarget(TechScope scope, String configured, String announceTarget) {
        if (configured == null || configured.isBlank()) {
            return scope == TechScope.NATION ? "nation" : "town";
        }
        String value = configured.toLowerCase();
        if ("same".equals(value)) {
            return announceTarget == null || announceTarget.isBlank()
                    ? (scope == TechScope.NATION ? "nation" : "town")
                    : announceTarget;
        }
        return value;
    }

    /**
     * Falls back to the raw id when the nation or team is not found, and to a generic
     * "Town"/"Nation" label when the id is missing.
     */
    private static String resolveOwnerName(ServerLevel level, TechScope scope, String ownerId) {
        if (level == null || ownerId == null || ownerId.isBlank()) {
            return scope == TechScope.TOWN ? "Town" : "Nation";
        }
        if (scope == TechScope.NATION) {
            com.ralrora.data.Nation nation = com.ralrora.data.NationManager.get(level).getNation(ownerId);
            return nation == null ? ownerId : nation.getDisplayName();
        }
        com.ralrora.data.Team team = com.ralrora.data.TeamManager.get(level).getTeam(ownerId);
        return team == null ? ownerId : team.getDisplayName();
    }

    /**
     * With no custom message a default sentence is built. Otherwise placeholders are replaced one
     * after another; {tech} and {tech_name} both give the display name, and a null owner name
     * becomes an empty string.
     */
    private static String formatResearchMessage(TechDefinition def, TechScope scope, String ownerName) {
        if (def.researchAnnounceMessage() == null || def.researchAnnounceMessage().isBlank()) {
            return ownerName + " researched " + def.displayName() + " (" + formatEraName(def.era()) + ").";
        }
        return def.researchAnnounceMessage()
                .replace("{tech}", def.displayName())
                .replace("{tech_name}", def.displayName())
                .replace("{tech_id}", def.id())
                .replace("{era}", formatEraName(def.era()))
                .replace("{scope}", scope.id())
                .replace("{owner}", ownerName == null ? "" : ownerName);
    }

    /**
     * "town" only works for town-scope techs. "nation" from a town goes to the town's nation, or
     * nowhere if it has none. Unknown targets send nothing.
     */
    private static void announceByTarget(ServerLevel level, TechScope scope, String ownerId, String target, Component message) {
        switch (target) {
            case "town" -> {
                if (scope == TechScope.TOWN) {
                    announceToTown(level, ownerId, message);
                }
            }
            case "nation" -> {
                if (scope == TechScope.NATION) {
                    announceToNation(level, ownerId, message);
                } else {
                    com.ralrora.data.Team team = com.ralrora.data.TeamManager.get(level).getTeam(ownerId);
                    if (team != null && team.getNationId() != null && !team.getNationId().isBlank()) {
                        announceToNation(level, team.getNationId(), message);
                    }
                }
            }
            case "server" -> announceToServer(level, message);
            default -> {
            }
        }
    }

    /**
     * Era messages always go to the owner's own members, whatever the tech's announce settings
     * are.
     */
    private static void announceByScope(ServerLevel level, TechScope scope, String ownerId, Component message) {
        if (scope == TechScope.NATION) {
            announceToNation(level, ownerId, message);
            return;
        }
        announceToTown(level, ownerId, message);
    }

    /**
     * The sound id is lower-cased and resolved through m_135820_ and the Forge sound registry; a
     * null result at either step plays nothing. Team and nation ids are compared ignoring case.
     */
    private static void playUnlockSoundByTarget(ServerLevel level, TechScope scope, String ownerId, String target, String soundId, float volume, float pitch) {
        net.minecraft.resources.ResourceLocation rl = net.minecraft.resources.ResourceLocation.m_135820_(soundId.toLowerCase());
        if (rl == null) return;
        net.minecraft.sounds.SoundEvent sound = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(rl);
        if (sound == null) return;

        var tm = com.ralrora.data.TeamManager.get(level);
        switch (target) {
            case "town" -> {
                for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                    com.ralrora.data.Team team = tm.getTeamOf(player.m_20148_());
                    if (team == null || ownerId == null || !ownerId.equalsIgnoreCase(team.getId())) continue;
                    player.m_6330_(sound, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
                }
            }
            case "nation" -> {
                String nationId = ownerId;
                if (scope == TechScope.TOWN) {
                    com.ralrora.data.Team ownerTeam = tm.getTeam(ownerId);
                    nationId = ownerTeam == null ? "" : ownerTeam.getNationId();
                }
                // A town with no nation, or a missing owner team, means no one hears a
                // nation-targeted sound.
                if (nationId == null || nationId.isBlank()) return;
                for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                    com.ralrora.data.Team team = tm.getTeamOf(player.m_20148_());
                    if (team == null || !nationId.equalsIgnoreCase(team.getNationId())) continue;
                    player.m_6330_(sound, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
                }
            }
            case "server" -> {
                for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
                    player.m_6330_(sound, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch);
                }
            }
            // An unrecognised target falls back to the owner's own group. The call recurses once
            // with "nation" or "town", both handled above, so the recursion stops there.
            default -> {
                if (scope == TechScope.NATION) {
                    playUnlockSoundByTarget(level, scope, ownerId, "nation", soundId, volume, pitch);
                } else {
                    playUnlockSoundByTarget(level, scope, ownerId, "town", soundId, volume, pitch);
                }
            }
        }
    }

    /**
     * Adds up members of each listed team; ids TeamManager cannot find add nothing.
     */
    private static int countMembers(com.ralrora.data.TeamManager tm, Nation nation) {
        int total = 0;
        for (String teamId : nation.getMemberTeams()) {
            com.ralrora.data.Team team = tm.getTeam(teamId);
            if (team != null) total += team.getMembers().size();
        }
        return total;
    }

    /**
     * Outcome of an instant unlock: on success the message is blank and the tech fields are
     * filled; on failure only the message is meaningful.
     */
    public record InstantUnlockResult(boolean success,
                                      String message,
                                      String techId,
                                      String techName,
                                      TechScope scope) {
        public static InstantUnlockResult success(String techId, String techName, TechScope scope) {
            return new InstantUnlockResult(true, "", techId == null ? "" : techId, techName == null ? "" : techName, scope);
        }

        public static InstantUnlockResult failure(String message) {
            // Failures report NATION scope and empty tech fields whatever the owner was; a null
            // message is replaced with a generic one.
            return new InstantUnlockResult(false, message == null ? "Unable to apply free tech." : message, "", "", TechScope.NATION);
        }
    }

    /**
     * Sends the message to each online player whose team belongs to the nation, ignoring case,
     * then pushes HUD and technology sync to that player so clients show the change.
     */
    private static void announceToNation(ServerLevel level, String nationId, Component message) {
        if (level == null || level.m_7654_() == null) return;
        if (nationId == null || nationId.isBlank()) return;
        var tm = com.ralrora.data.TeamManager.get(level);
        for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            com.ralrora.data.Team team = tm.getTeamOf(player.m_20148_());
            if (team == null) continue;
            if (team.getNationId() == null || team.getNationId().isBlank()) continue;
            if (!nationId.equalsIgnoreCase(team.getNationId())) continue;
            player.m_5661_(message, false);
            com.ralrora.server.SyncUtil.sendHudTo(player);
            com.ralrora.server.SyncUtil.sendTechnologyTo(player);
        }
    }

    /**
     * Town members get the message, a HUD sync and a TOWN-scope technology packet built for that
     * player.
     */
    private static void announceToTown(ServerLevel level, String townId, Component message) {
        if (level == null || level.m_7654_() == null) return;
        if (townId == null || townId.isBlank()) return;
        var tm = com.ralrora.data.TeamManager.get(level);
        for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            com.ralrora.data.Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || !townId.equalsIgnoreCase(team.getId())) continue;
            player.m_5661_(message, false);
            com.ralrora.server.SyncUtil.sendHudTo(player);
            com.ralrora.network.ModNetwork.sendToPlayer(
                    com.ralrora.network.PacketTechnologySync.build(level, player, TechScope.TOWN),
                    player);
        }
    }

    /**
     * Message only, to every online player; no HUD or technology sync is sent.
     */
    private static void announceToServer(ServerLevel level, Component message) {
        if (level == null || level.m_7654_() == null) return;
        for (net.minecraft.server.level.ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            player.m_5661_(message, false);
        }
    }
}
