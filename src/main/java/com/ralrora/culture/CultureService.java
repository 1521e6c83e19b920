/*
 * Turns each team's member count and plot counts into culture every upkeep cycle and levels towns
 * up from stored culture, with gains and costs read from DiplomacyConfig. processUpkeepCycle adds
 * cultureGainPerUpkeep to each town's CultureState, then pays cultureToNextLevel repeatedly while
 * stock covers it. Perks are filtered by level; bonuses come from TownCulturePolicyService, not
 * from level.
 */
package com.ralrora.culture;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Culture model: towns accumulate culture from infrastructure/citizens and
 * unlock permanent perks by local culture level.
 */
public final class CultureService {

    private CultureService() {
    }

    public static int cultureGainPerUpkeep(ServerLevel level, Team team) {
        if (level == null || team == null) return 0;
        ClaimManager cm = ClaimManager.get(level);
        int publicPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.PUBLIC);
        int innPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.INN);
        int hallPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.TOWN_HALL);
        // With base 2, member 1, public 1, inn 2 and hall 3, a team of 4 members with 2 public
        // plots, 1 inn and 1 hall gains 2+4+2+2+3 = 13.
        int gain = DiplomacyConfig.CULTURE_BASE_PER_TOWN_UPKEEP
                + team.getMembers().size() * DiplomacyConfig.CULTURE_PER_MEMBER_UPKEEP
                + publicPlots * DiplomacyConfig.CULTURE_PER_PUBLIC_PLOT_UPKEEP
                + innPlots * DiplomacyConfig.CULTURE_PER_INN_PLOT_UPKEEP
                + hallPlots * DiplomacyConfig.CULTURE_PER_TOWN_HALL_PLOT_UPKEEP;
        return Math.max(0, gain);
    }

    public static int cultureToNextLevel(int level) {
        int safeLevel = Math.max(0, level);
        // Cost rises linearly with level and is at least 1, which keeps the level-up loop finite.
        // With base 100 and step 50, level 0 needs 100 and level 3 needs 250.
        return Math.max(1, DiplomacyConfig.CULTURE_LEVEL_BASE_COST + safeLevel * DiplomacyConfig.CULTURE_LEVEL_COST_STEP);
    }

    public static CultureState getTownState(ServerLevel level, String townId) {
        return CultureSavedData.get(level).getOrCreateTown(townId);
    }

    public static int getTownLevel(ServerLevel level, String townId) {
        if (level == null || townId == null || townId.isBlank()) return 0;
        // Goes through getOrCreateTown, so even reading a level stores an empty state for an
        // unseen town.
        return getTownState(level, townId).getLevel();
    }

    public static List<CulturePerk> getUnlockedPerks(ServerLevel level, String townId) {
        int townLevel = getTownLevel(level, townId);
        List<CulturePerk> out = new ArrayList<>();
        for (CulturePerk perk : CulturePerk.ordered()) {
            if (townLevel >= perk.requiredLevel()) {
                out.add(perk);
            }
        }
        return out;
    }

    public static CultureBonus getTownBonus(ServerLevel level, String townId) {
        return TownCulturePolicyService.getTownBonuses(level, townId);
    }

    public static void processUpkeepCycle(ServerLevel level) {
        if (level == null) return;
        CultureSavedData data = CultureSavedData.get(level);
        TeamManager tm = TeamManager.get(level);
        for (Team town : tm.getAllTeams()) {
            // Skipped because getOrCreateTown would return a detached state for such an id, losing
            // the gain.
            if (town == null || town.getId() == null || town.getId().isBlank()) continue;
            CultureState state = data.getOrCreateTown(town.getId());
            int gain = cultureGainPerUpkeep(level, town);
            state.addCulture(gain);
            // Can grant several levels in one cycle: with cost 100+50 per level and 260 stored at
            // level 0, it pays 100 then 150 and stops at level 2 with 10 left, short of 200.
            while (state.getStoredCulture() >= cultureToNextLevel(state.getLevel())) {
                state.spendForLevel(cultureToNextLevel(state.getLevel()));
            }
        }
        // Runs once after the loop, even with no teams, rather than per town.
        data.m_77762_();
    }
}
