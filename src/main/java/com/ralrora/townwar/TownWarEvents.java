/*
 * Listens on the Forge event bus for entity deaths. When one server player kills another from a
 * different town and their towns are at war, it records a kill for the killer's town through
 * TownWarService and tells the killer.
 */
package com.ralrora.townwar;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy")
public final class TownWarEvents {

    private TownWarEvents() {
    }

    @SubscribeEvent
    public static void onPlayerKill(final LivingDeathEvent event) {
        if (!(event.getEntity() instanceof final ServerPlayer victim)) {
            return;
        }

        // The death source's m_7639_ result must itself be a ServerPlayer; any other killer scores
        // nothing.
        if (!(event.getSource().m_7639_() instanceof final ServerPlayer killer)) {
            return;
        }

        final TeamManager tm = TeamManager.get(killer.m_284548_());
        final Team killerTeam = tm.getTeamOf(killer.m_20148_());
        final Team victimTeam = tm.getTeamOf(victim.m_20148_());
        if (killerTeam == null || victimTeam == null) {
            return;
        }

        // Kills within the same town are skipped before the war check, with ids compared ignoring
        // case.
        if (killerTeam.getId().equalsIgnoreCase(victimTeam.getId())) {
            return;
        }

        if (!TownWarService.areTownsAtWar(killer.m_284548_(), killerTeam.getId(), victimTeam.getId())) {
            return;
        }

        TownWarService.recordKill(killer.m_284548_(), killerTeam.getId(), victimTeam.getId());
        killer.m_213846_(Component.m_237113_("[Town War] +1 score for your town."));
    }
}
