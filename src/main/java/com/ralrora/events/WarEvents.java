/*
 * Reacts to each living-entity death. When a server player dies, the civil-war service is told
 * first. If a server player also caused the death, the kill may then score in a war. Score and
 * exhaustion change only when both players have teams with nation ids that differ ignoring case
 * and a war between those two nations is found; after that, both players get a full sync.
 */
package com.ralrora.events;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.WarManager;
import com.ralrora.governance.CivilWarService;
import com.ralrora.policy.PolicyModifierSet;
import com.ralrora.policy.PolicyService;
import com.ralrora.server.SyncUtil;
import com.ralrora.technology.NationTechBonus;
import com.ralrora.technology.TechnologyService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy")
public class WarEvents {

    @SubscribeEvent
    public static void onPlayerKill(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;

        // Called before the killer check, so civil-war handling sees every player death, including
        // ones no player caused.
        CivilWarService.onCivilWarMemberKilled(victim.m_284548_(), victim);

        // Kill score logic
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;

        TeamManager tm = TeamManager.get(killer.m_284548_());
        Team killerTeam = tm.getTeamOf(killer.m_20148_());
        Team victimTeam = tm.getTeamOf(victim.m_20148_());

        if (killerTeam == null || victimTeam == null) return;

        String killerNation = killerTeam.getNationId();
        String victimNation = victimTeam.getNationId();

        if (killerNation == null || victimNation == null) return;
        if (killerNation.equalsIgnoreCase(victimNation)) return; // No friendly fire scores

        // Only kills between nations at war count
        WarManager wm = WarManager.get(killer.m_284548_());
        var warOpt = wm.getWarBetween(killerNation, victimNation);

        warOpt.ifPresent(war -> {
            PolicyModifierSet killerMods = PolicyService.getActiveModifiers(killer.m_284548_(), killerNation);
            NationTechBonus techBonuses = TechnologyService.getNationBonuses(killer.m_284548_(), killerNation);
            // A base exhaustion of 2 is scaled by the killer nation's policy and technology
            // multipliers, rounded, and floored at 0. For example, 1.5 and 0.8 give 2.4, which is
            // stored as 2, and a negative product gives 0.
            int exhaustionGain = Math.max(0, (int) Math.round(2.0 * killerMods.warExhaustionMultiplier() * techBonuses.warExhaustionMultiplier()));

            // Add score to the correct side
            if (war.getAttackerId().equalsIgnoreCase(killerNation)) {
                // Here the killer's nation is the attacker. Any other killer is taken as the
                // defender, which holds because the war was looked up for these two nations. Each
                // kill adds one point to the killer's side and adds the exhaustion to the other
                // side.
                war.addAttackerScore(1);
                war.addDefenderExhaustion(exhaustionGain);
            } else {
                war.addDefenderScore(1);
                war.addAttackerExhaustion(exhaustionGain);
            }

            wm.m_77762_();
            SyncUtil.sendFullSyncTo(killer);
            SyncUtil.sendFullSyncTo(victim);

            killer.m_5661_(Component.m_237113_("§6[War] +1 Score for killing an enemy!"), true);
        });
    }
}
