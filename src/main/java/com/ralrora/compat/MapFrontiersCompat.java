/*
 * Forwards claim and city-state sync requests for a ServerLevel to a MapFrontiers bridge class,
 * and does so only when the mapfrontiers mod is loaded. Each public method checks the mod list,
 * then passes its own name to invokeBridge. invokeBridge looks up a static method of that name
 * that takes a ServerLevel and calls it. Any failure in the lookup or the call is swallowed, so
 * callers get no signal.
 */
package com.ralrora.compat;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.fml.ModList;

public final class MapFrontiersCompat {
    private static final String MODID = "mapfrontiers";

    private MapFrontiersCompat() {}

    public static void syncClaims(ServerLevel level) {
        if (!ModList.get().isLoaded(MODID)) return;
        invokeBridge("syncClaims", level);
    }

    public static void syncClaimsIfNeeded(ServerLevel level) {
        if (!ModList.get().isLoaded(MODID)) return;
        invokeBridge("syncClaimsIfNeeded", level);
    }

    public static void syncCityStates(ServerLevel level) {
        if (!ModList.get().isLoaded(MODID)) return;
        invokeBridge("syncCityStates", level);
    }

    public static void syncCityStatesIfNeeded(ServerLevel level) {
        if (!ModList.get().isLoaded(MODID)) return;
        invokeBridge("syncCityStatesIfNeeded", level);
    }

    // The bridge is loaded reflectively so this class works without MapFrontiers on the classpath.
    private static void invokeBridge(String method, ServerLevel level) {
        try {
            Class<?> bridge = Class.forName("com.ralrora.compat.mapfrontiers.MapFrontiersBridge");
            bridge.getMethod(method, ServerLevel.class).invoke(null, level);
        } catch (Throwable ignored) {}
    }
}
