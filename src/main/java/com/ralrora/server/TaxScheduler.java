/*
 * Polls once every 200 server ticks and runs town tax collection at most once per overworld day.
 * The last processed day is kept in TaxSchedulerData, so a restart later in the same day does not
 * collect again.
 */
package com.ralrora.server;

import com.ralrora.town.TownTaxManager;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Server tick hook that triggers daily tax collection once per in-game day.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class TaxScheduler {

    private static int tickAccumulator = 0;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        if (++tickAccumulator < 200) return; // poll every ~10s
        tickAccumulator = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        ServerLevel overworld = server.m_129783_();
        if (overworld == null) return;

        // The day number is overworld time divided by 24000 ticks; for example, time 50000 gives
        // day 2. Any change of day number, including a backward one, triggers a run.
        long day = overworld.m_46468_() / 24000L;
        TaxSchedulerData data = TaxSchedulerData.get(overworld);
        if (day == data.getLastProcessedDay()) return;

        // The day is recorded only after runDaily returns, so if it throws, the next poll tries
        // again.
        TownTaxManager.get(overworld).runDaily(overworld);
        data.setLastProcessedDay(day);
    }
}
