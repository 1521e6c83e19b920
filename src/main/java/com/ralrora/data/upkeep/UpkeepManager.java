/*
 * Runs one upkeep cycle for a level. Every non-admin team first receives factory income and is
 * then charged its computed upkeep, and after that every non-admin nation is charged. A failed
 * withdrawal triggers a penalty that messages members, removes one claim when any exist and
 * rebroadcasts claims. For a nation at war, the penalty also adds war exhaustion to its side. The
 * manager holds only the level and fetches the other managers afresh on each call.
 */
package com.ralrora.data.upkeep;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.WarManager;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.server.SyncUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class UpkeepManager {
    private final ServerLevel level;

    public UpkeepManager(ServerLevel level) {
        this.level = level;
    }

    public void applyUpkeep() {
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);
        ClaimManager cm = ClaimManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);

        // --- TEAM UPKEEP / INCOME ---
        for (Team team : tm.getAllTeams()) {
            if (team.isAdmin()) continue; // Admin team is free

            // Factory income is deposited before the withdrawal so it can help cover this cycle's
            // cost; a negative config value yields nothing, and 3 factories at 10 each deposit 30.
            int factories = cm.getTeamPlotCountByType(team.getId(), PlotType.FACTORY);
            int factoryYield = factories * Math.max(0, DiplomacyConfig.FACTORY_GOLD_PER_UPKEEP);
            if (factoryYield > 0) {
                treasury.depositTeam(team.getId(), factoryYield);
            }

            UpkeepCalculator.UpkeepBreakdown breakdown = UpkeepCalculator.calculateTeamBreakdown(level, team);
            // The total of main and outpost claims only decides whether the penalty removes a
            // claim.
            int claims = breakdown.mainClaims() + breakdown.outpostClaims();
            int teamCost = breakdown.totalCost();
            // A false result from the withdrawal is treated as unpaid upkeep.
            boolean paid = treasury.withdrawTeam(team.getId(), teamCost);
            if (!paid) {
                // Apply penalties: remove one claim (if it has any)
                applyTeamUpkeepPenalty(team, claims, teamCost, treasury, cm);
            }
        }

        // --- NATION UPKEEP ---
        for (Nation nation : nm.getAllNations()) {
            if (nation.isAdmin()) continue; // Admin nation is free

            UpkeepCalculator.NationUpkeepBreakdown breakdown = UpkeepCalculator.calculateNationBreakdown(level, nation);
            int nationClaims = breakdown.claims();
            int nationCost = breakdown.totalCost();
            boolean paid = treasury.withdrawNation(nation.getId(), nationCost);
            if (!paid) {
                applyNationUpkeepPenalty(nation, nationClaims, nationCost, treasury, nm, cm);
            }
        }
    }

    private void applyTeamUpkeepPenalty(Team team, int claimCount, int cost, TreasuryManager treasury, ClaimManager claimManager) {
        team.sendMessage(Component.m_237113_("§cYour team could not afford upkeep (" + cost + "). Penalties applied."));
        // If the team has claims, remove one
        if (claimCount > 0) {
            claimManager.forceRemoveOneClaim(level, team);
            SyncUtil.broadcastClaims(level);
            team.sendMessage(Component.m_237113_("§cOne of your team claims was lost due to unpaid upkeep."));
        }
    }

    private void applyNationUpkeepPenalty(Nation nation, int claimCount, int cost, TreasuryManager treasury, NationManager nm, ClaimManager cm) {
        nation.sendMessage(Component.m_237113_("§cYour nation could not afford upkeep (" + cost + "). Nation penalties applied."));
        if (claimCount > 0) {
            cm.forceRemoveOneNationClaim(level, nation);
            SyncUtil.broadcastClaims(level);
            nation.sendMessage(Component.m_237113_("§cA nation claim was lost due to unpaid upkeep."));
        }
        // Increase war exhaustion if at war
        if (nation.isAtWar()) {
            // The 10 points go to the attacker side when the nation's id matches the war's
            // attacker case-insensitively, otherwise to the defender side, and the war data is
            // marked dirty so it is saved.
            WarManager.get(level).getActiveWarFor(nation.getId()).ifPresent(war -> {
                if (war.getAttackerId().equalsIgnoreCase(nation.getId())) {
                    war.addAttackerExhaustion(10);
                } else {
                    war.addDefenderExhaustion(10);
                }
                WarManager.get(level).m_77762_();
            });
            nation.sendMessage(Component.m_237113_("§eWar exhaustion increased due to unpaid upkeep."));
        }
    }
}
