package com.ralrora.compat;

import net.minecraftforge.fml.ModList;

public final class JourneyMapCompat {
    private static final String MODID = "journeymap";

    private JourneyMapCompat() {
    }

    /**
     * Does nothing unless JourneyMap is loaded, so the bridge class is only looked up when its mod
     * is present.
     */
    public static void refreshClaims() {
        if (!ModList.get().isLoaded(MODID))
            return;
        invokeBridge("refreshClaims");
    }

    // The bridge is loaded reflectively so this class works without JourneyMap on the classpath.
    private static void invokeBridge(String method) {
        try {
            Class<?> bridge = Class.forName("com.ralrora.compat.journeymap.JourneyMapBridge");
            // Any failure, from a missing class to an exception inside the bridge, is swallowed so
            // a refresh never breaks the caller.
            bridge.getMethod(method).invoke(null);
        } catch (Throwable ignored) {
        }
    }

}
