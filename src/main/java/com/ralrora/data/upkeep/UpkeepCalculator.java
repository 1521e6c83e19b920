/*
 * Computes per-cycle upkeep for towns (teams) and nations from claimed chunks, special plots and a
 * chain of multipliers. A team's claims are grouped into clusters: the main cluster, picked by
 * home chunk, then capital region, then size, is charged at the main rate, and every other cluster
 * is charged at the outpost rate. Outpost regions are walked first only to mark their clusters as
 * used before a sweep charges whatever clusters remain. Each multiplier step rounds to an int, so
 * the order of the steps affects the result. The breakdown records also carry the configured rates
 * for display.
 */
package com.ralrora.data.upkeep;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.ClaimClusterUtil;
import com.ralrora.claims.PlotType;
import com.ralrora.culture.CultureBonus;
import com.ralrora.culture.CultureService;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;
import com.ralrora.policy.PolicyModifierSet;
import com.ralrora.policy.PolicyService;
import com.ralrora.technology.NationTechBonus;
import com.ralrora.technology.TechnologyService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class UpkeepCalculator {
    /**
     * Claim counts and rates as charged; for an admin team every field is zero, while null input
     * or no claims gives zero counts with the configured rates.
     */
    public record UpkeepBreakdown(
        int mainClaims,
        int outpostClaims,
        int baseCost,
        int mainRate,
        int outpostRate,
        int totalCost
    ) {}

    public record NationUpkeepBreakdown(
        int claims,
        int baseCost,
        int claimRate,
        int totalCost
    ) {}

    /**
     * Counts claims by summing every team whose nation id matches case-insensitively, unlike the
     * breakdown method, which asks the claim manager for a nation count. Example: 10 claims at
     * rate 2 with base 0 gives 20; a policy multiplier of 0.9 gives 18, then a tech multiplier of
     * 0.95 gives 17.1, which rounds to 17.
     */
    public static int calculateNationUpkeep(ServerLevel level, Nation nation) {
        if (nation != null && nation.isAdmin()) {
            return 0;
        }
        TeamManager tm = TeamManager.get(level);
        ClaimManager cm = ClaimManager.get(level);
        
        int claimCount = 0;
        for (Team t : tm.getAllTeams()) {
            if (t.getNationId() != null && t.getNationId().equalsIgnoreCase(nation.getId())) {
                claimCount += cm.getTeamClaimCount(t.getId());
            }
        }
        
        int base = UpkeepConfig.NATION_UPKEEP_BASE;
        int claimCost = claimCount * UpkeepConfig.NATION_UPKEEP_PER_CLAIM;
        int total = base + claimCost;

        PolicyModifierSet mods = PolicyService.getActiveModifiers(level, nation.getId());
        // Rounding happens after each multiplier rather than once at the end.
        total = (int) Math.round(total * mods.nationUpkeepMultiplier());

        NationTechBonus techBonuses = TechnologyService.getNationBonuses(level, nation.getId());
        total = (int) Math.round(total * techBonuses.nationUpkeepMultiplier());

        return Math.max(0, total);
    }
    
    public static int calculateTeamUpkeep(ServerLevel level, Team team) {
        return calculateTeamBreakdown(level, team).totalCost();
    }

    public static UpkeepBreakdown calculateTeamBreakdown(ServerLevel level, Team team) {
        if (level == null || team == null) {
            return new UpkeepBreakdown(0, 0, 0, UpkeepConfig.TEAM_UPKEEP_PER_MAIN_CLAIM, UpkeepConfig.TEAM_UPKEEP_PER_OUTPOST_CLAIM, 0);
        }
        if (team.isAdmin()) {
            return new UpkeepBreakdown(0, 0, 0, 0, 0, 0);
        }

        ClaimManager cm = ClaimManager.get(level);
        // The claims are copied into a hash set so the many contains checks below are cheap and do
        // not touch the manager's own collection.
        Set<ChunkPos> claims = new HashSet<>(cm.getClaims(team.getId()));
        if (claims.isEmpty()) {
            return new UpkeepBreakdown(0, 0, 0, UpkeepConfig.TEAM_UPKEEP_PER_MAIN_CLAIM, UpkeepConfig.TEAM_UPKEEP_PER_OUTPOST_CLAIM, 0);
        }

        // The claims are grouped into clusters before the main cluster is chosen, and both the
        // main and outpost counts are taken in whole clusters.
        List<Set<ChunkPos>> clusters = ClaimClusterUtil.buildClusters(claims);
        Set<ChunkPos> main = findMainCluster(level, team, claims, clusters);
        int mainClaims = (main == null) ? 0 : main.size();
        Set<ChunkPos> used = new HashSet<>();
        if (main != null) {
            used.addAll(main);
        }

        int outpostClaims = 0;
        // Regions are matched against this level's dimension id because the claim set only holds
        // this level's chunks.
        String dim = level.m_46472_().m_135782_().toString();
        for (TownRegion region : team.getRegions()) {
            if (region == null) {
                continue;
            }
            if (region.getKind() != RegionKind.OUTPOST) {
                continue;
            }
            if (!dim.equals(region.getDimension())) {
                continue;
            }
            ChunkPos anchor = new ChunkPos(region.getChunkX(), region.getChunkZ());
            if (!claims.contains(anchor)) {
                continue;
            }
            // An anchor already covered by the main cluster or by an earlier outpost's cluster is
            // skipped, so no cluster is counted twice.
            if (used.contains(anchor)) {
                continue;
            }
            Set<ChunkPos> cluster = findClusterContaining(clusters, anchor);
            if (cluster == null) {
                continue;
            }
            for (ChunkPos pos : cluster) {
                // Only chunks newly added to the used set are counted, so overlapping work cannot
                // double the outpost count.
                if (used.add(pos)) {
                    outpostClaims++;
                }
            }
        }

        // Clusters that no outpost region or main cluster reached are still charged, at the
        // outpost rate, and are marked used.
        for (Set<ChunkPos> cluster : clusters) {
            if (cluster == null || cluster.isEmpty()) {
                continue;
            }
            boolean anyUsed = false;
            for (ChunkPos pos : cluster) {
                if (used.contains(pos)) {
                    anyUsed = true;
                    break;
                }
            }
            if (anyUsed) {
                continue;
            }
            outpostClaims += cluster.size();
            used.addAll(cluster);
        }

        // Example: a main cluster of 12 chunks and 3 outpost chunks cost 0 + 12 * 5 + 3 * 8 = 84
        // before plot charges.
        int total = UpkeepConfig.TEAM_UPKEEP_BASE;
        total += mainClaims * UpkeepConfig.TEAM_UPKEEP_PER_MAIN_CLAIM;
        total += outpostClaims * UpkeepConfig.TEAM_UPKEEP_PER_OUTPOST_CLAIM;

        // Lab and factory plots add flat per-plot charges from the general config, before any
        // multiplier is applied.
        int labPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.LAB);
        int factoryPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.FACTORY);
        total += labPlots * DiplomacyConfig.LAB_UPKEEP_PER_CYCLE;
        total += factoryPlots * DiplomacyConfig.FACTORY_UPKEEP_PER_CYCLE;

        // Multipliers apply in order: town culture, town technology, then nation policy and nation
        // technology only when the team belongs to a nation.
        CultureBonus cultureBonus = CultureService.getTownBonus(level, team.getId());
        total = (int) Math.round(total * cultureBonus.teamUpkeepMultiplier());

        NationTechBonus townTechBonuses = TechnologyService.getTownBonuses(level, team.getId());
        total = (int) Math.round(total * townTechBonuses.teamUpkeepMultiplier());

        if (team.getNationId() != null && !team.getNationId().isBlank()) {
            PolicyModifierSet mods = PolicyService.getActiveModifiers(level, team.getNationId());
            total = (int) Math.round(total * mods.teamUpkeepMultiplier());

            NationTechBonus techBonuses = TechnologyService.getNationBonuses(level, team.getNationId());
            total = (int) Math.round(total * techBonuses.teamUpkeepMultiplier());
            total = Math.max(0, total);
        }

        return new UpkeepBreakdown(
            mainClaims,
            outpostClaims,
            UpkeepConfig.TEAM_UPKEEP_BASE,
            UpkeepConfig.TEAM_UPKEEP_PER_MAIN_CLAIM,
            UpkeepConfig.TEAM_UPKEEP_PER_OUTPOST_CLAIM,
            total
        );
    }

    /**
     * Uses the claim manager's nation claim count, then applies the same policy and technology
     * multipliers as the per-team-sum method, and clamps the total at zero.
     */
    public static NationUpkeepBreakdown calculateNationBreakdown(ServerLevel level, Nation nation) {
        if (level == null || nation == null) {
            return new NationUpkeepBreakdown(0, 0, UpkeepConfig.NATION_UPKEEP_PER_CLAIM, 0);
        }
        if (nation.isAdmin()) {
            return new NationUpkeepBreakdown(0, 0, 0, 0);
        }

        ClaimManager cm = ClaimManager.get(level);
        int claims = cm.getNationClaimCount(nation.getId(), level);
        int total = UpkeepConfig.NATION_UPKEEP_BASE + (claims * UpkeepConfig.NATION_UPKEEP_PER_CLAIM);

        PolicyModifierSet mods = PolicyService.getActiveModifiers(level, nation.getId());
        total = (int) Math.round(total * mods.nationUpkeepMultiplier());

        NationTechBonus techBonuses = TechnologyService.getNationBonuses(level, nation.getId());
        total = (int) Math.round(total * techBonuses.nationUpkeepMultiplier());

        total = Math.max(0, total);
        return new NationUpkeepBreakdown(
            claims,
            UpkeepConfig.NATION_UPKEEP_BASE,
            UpkeepConfig.NATION_UPKEEP_PER_CLAIM,
            total
        );
    }

    /**
     * Picks the cluster holding the home chunk if it is claimed, else the cluster holding the
     * capital region's chunk if that region is in this dimension and claimed, else the largest
     * cluster.
     */
    private static Set<ChunkPos> findMainCluster(ServerLevel level, Team team, Set<ChunkPos> claims, List<Set<ChunkPos>> clusters) {
        ChunkPos home = team.getHomeChunk();
        if (home != null && claims.contains(home)) {
            Set<ChunkPos> cluster = findClusterContaining(clusters, home);
            if (cluster != null) {
                return cluster;
            }
        }

        TownRegion capital = team.getCapitalRegion();
        if (capital != null) {
            String dim = level.m_46472_().m_135782_().toString();
            if (dim.equals(capital.getDimension())) {
                ChunkPos capPos = new ChunkPos(capital.getChunkX(), capital.getChunkZ());
                if (claims.contains(capPos)) {
                    Set<ChunkPos> cluster = findClusterContaining(clusters, capPos);
                    if (cluster != null) {
                        return cluster;
                    }
                }
            }
        }

        // Returns null only when the cluster list holds no non-null cluster, in which case no
        // claims count as main.
        return largestCluster(clusters);
    }

    /**
     * Scans linearly and returns the first cluster containing the chunk.
     */
    private static Set<ChunkPos> findClusterContaining(List<Set<ChunkPos>> clusters, ChunkPos pos) {
        if (clusters == null || pos == null) {
            return null;
        }
        for (Set<ChunkPos> cluster : clusters) {
            if (cluster != null && cluster.contains(pos)) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * A strict greater-than comparison means that among equal-sized clusters the earliest in the
     * list wins.
     */
    private static Set<ChunkPos> largestCluster(List<Set<ChunkPos>> clusters) {
        Set<ChunkPos> best = null;
        int bestSize = -1;
        for (Set<ChunkPos> cluster : clusters) {
            if (cluster == null) {
                continue;
            }
            int size = cluster.size();
            if (size > bestSize) {
                bestSize = size;
                best = cluster;
            }
        }
        return best;
    }
}
