/*
 * Handles server-side game events: it syncs state to players on login, routes chat by each
 * player's chat mode, registers the command trees, and drives timed work from the end of each
 * server tick. For each level, every tick runs the daily processors and the town-war, council and
 * civil-war ticks, and runs an upkeep cycle when that level's scheduler is due. It then walks the
 * active wars to end those past the exhaustion or time limit, and once a second it advances war
 * terms and captures. One flag shared across levels makes the upkeep announcement go out at most
 * once per tick.
 */
package com.ralrora;

import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.commands.CityStateCommand;
import com.ralrora.commands.ClaimCommand;
import com.ralrora.commands.CouncilCommand;
import com.ralrora.commands.EconomyCommand;
import com.ralrora.commands.InfrastructureCommand;
import com.ralrora.commands.NationCommand;
import com.ralrora.commands.extra.ExtraTownCommands;
import com.ralrora.culture.CultureService;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.upkeep.UpkeepManager;
import com.ralrora.data.upkeep.UpkeepScheduler;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarManager;
import com.ralrora.governance.CivilWarService;
import com.ralrora.governance.CouncilService;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.infrastructure.InfrastructureService;
import com.ralrora.policy.PolicyService;
import com.ralrora.server.SyncUtil;
import com.ralrora.server.chat.ChatPreferences;
import com.ralrora.server.war.WarCaptureService;
import com.ralrora.server.war.WarTermsService;
import com.ralrora.technology.TechnologyService;
import com.ralrora.townwar.TownWarService;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber(modid = DiplomacyMod.MODID)
public class ModEvents {
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            SyncUtil.sendFullSyncTo(serverPlayer);
        }
    }

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) throws CommandSyntaxException {
        // The chat input mode sends a plain line as /tc or /nc would; GLOBAL, or no town or nation, leaves it public.
        ServerPlayer player = event.getPlayer();
        ServerLevel level = player.m_284548_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        ChatPreferences.ChatMode mode = ChatPreferences.getMode(player);
        if (team != null && mode == ChatPreferences.ChatMode.TOWN) {
            // The event is cancelled only when the send returns 1, so a failed town send falls
            // back to ordinary public chat instead of being dropped.
            event.setCanceled(ExtraTownCommands.sendTownChat(player.m_20203_(), event.getMessage().getString()) == 1);
        } else if (team != null && mode == ChatPreferences.ChatMode.NATION && NationManager.get(level).getNation(team.getNationId()) != null) {
            // Reached only when the team's nation lookup succeeded; as with town chat, the message
            // still goes to public chat unless this send returns 1.
            event.setCanceled(NationCommand.chat(player.m_20203_(), event.getMessage().getString()) == 1);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        NationCommand.register(event.getDispatcher());
        ClaimCommand.register(event.getDispatcher());
        CouncilCommand.register(event.getDispatcher());
        CityStateCommand.register(event.getDispatcher());
        EconomyCommand.register(event.getDispatcher());
        InfrastructureCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires at both START and END of each server tick; keeping only END runs
        // this work once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }
        // Every 40 ticks, which is two seconds at 20 ticks per second, each online player gets a
        // HUD refresh.
        if (server.m_129921_() % 40 == 0) {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                SyncUtil.sendHudTo(player);
            }
        }
        // Set by any level that ran upkeep this tick, so the announcement below goes out once even
        // if several levels ran it.
        boolean hasUpkeepChanged = false;
        for (ServerLevel level : server.m_129785_()) {
            // The day index is the level's m_46468_ value divided by 24000, so 50000 gives day 2.
            // The daily processors receive it on every tick, not only when it changes.
            long day = level.m_46468_() / 24000L;
            HospitalityService.processDaily(level, day);
            InfrastructureService.processDaily(level, day);
            CityStateSavedData.get(level).processDaily(level, day);
            PolicyService.processDaily(level, day);

            // Town Wars tick check
            TownWarService.tick(level);
            CouncilService.resolveExpired(level);
            CivilWarService.tick(level);

            // Check for upkeep deductions
            UpkeepScheduler scheduler = UpkeepScheduler.get(level);
            scheduler.tick(level);
            // reset comes after the cycle's work, so the scheduler stays due until applyUpkeep,
            // technology and culture have all run for this level.
            if (scheduler.shouldRun()) {
                UpkeepManager upkeepManager = new UpkeepManager(level);
                upkeepManager.applyUpkeep();
                TechnologyService.processUpkeepCycle(level);
                CultureService.processUpkeepCycle(level);
                hasUpkeepChanged = true;
                scheduler.reset();
            }
        }
        
        if (hasUpkeepChanged) {
            server.m_6846_().m_240416_(
                Component.m_237113_("[Diplomacy] Upkeep has been applied."),
                false
            );
        }

        for (ServerLevel level : server.m_129785_()) {
            WarManager wm = WarManager.get(level);
            // Wars are collected here and ended after the loop, so no ending call runs while
            // getActiveWars is being iterated.
            List<War> toEnd = new ArrayList<>();
            for (War w : wm.getActiveWars()) {
                // War Exhaustion calculation (if ongoing)
                if (server.m_129921_() % 1200 == 0) { // ~1 min
                    w.addAttackerExhaustion(1);
                    w.addDefenderExhaustion(1);
                    wm.m_77762_(); // Mark dirty to save occasionally
                }

                // Exhaustion truce check
                if (w.getAttackerExhaustion() >= 100 || w.getDefenderExhaustion() >= 100) {
                    toEnd.add(w);
                }

                // Uses wall-clock milliseconds, not ticks; max keeps a start time in the future at
                // 0. For example, 1,800,000 ms since the start gives 1800 seconds, which meets the
                // limit.
                long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - w.getStartTime()) / 1000L);
                // The contains check keeps a war already listed for exhaustion from being added
                // twice.
                if (elapsedSeconds >= DiplomacyConfig.WAR_DURATION_SECONDS && !toEnd.contains(w)) {
                    toEnd.add(w);
                }
            }
            for (War w : toEnd) {
                // Exhaustion is checked again to pick how the war ends, so it takes precedence
                // over the time limit when both apply.
                if (w.getAttackerExhaustion() >= 100 || w.getDefenderExhaustion() >= 100) {
                    WarTermsService.endWarByExhaustion(level, w, "Exhaustion");
                } else {
                    WarTermsService.endWarByScore(level, w, "Time limit");
                }
            }
            // Terms and captures run once a second.
            if (server.m_129921_() % 20 == 0) {
                // Within each level, terms are advanced before captures.
                WarTermsService.tick(level);
                WarCaptureService.tick(level);
            }
        }
    }
}
