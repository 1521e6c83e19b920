/*
 * Chooses one CurrencyService lazily on the first get() and keeps it in a static field for all
 * later calls, so availability changes after that point are not re-examined.
 */
package com.ralrora.economy.currency;

import com.ralrora.compat.lightmanscurrency.LightmansCurrencyService;
import com.ralrora.economy.EconomyCompat;

import net.minecraftforge.fml.ModList;

public final class CurrencyServices {
    private static CurrencyService service;

    private CurrencyServices() {}

    public static CurrencyService get() {
        if (service == null) {
            service = resolve();
        }
        return service;
    }

    /**
     * Preference order: LightmansCurrencyService when ModList reports its mod loaded and the
     * service says it is available, then FallbackCurrencyService when EconomyCompat is available,
     * otherwise InternalCurrencyService; never returns null.
     */
    private static CurrencyService resolve() {
        if (ModList.get().isLoaded("lightmanscurrency")) {
            LightmansCurrencyService lightmans;
            lightmans = new LightmansCurrencyService();
            if (lightmans.isAvailable()) {
                return lightmans;
            }
        }
        if (EconomyCompat.isAvailable()) {
            return new FallbackCurrencyService();
        }
        return new InternalCurrencyService();
    }
}
