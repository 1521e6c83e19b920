/*
 * Builds a Forge config spec with one list of item-to-currency rate strings, which defaults to
 * gold ingots worth 10 each.
 */
package com.ralrora.economy;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Economy conversion settings.
 */
public final class EconomyConversionConfig {
  public static final ForgeConfigSpec SPEC;

  public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ITEM_CONVERSION_RATES;

  static {
    ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

    builder.comment("Item to currency conversion rates. Format: \"namespace:item=amount\".");
    ITEM_CONVERSION_RATES = builder
        .defineListAllowEmpty(
            "item_conversion_rates",
            List.of("minecraft:gold_ingot=10"),
            entry -> entry instanceof String);

    SPEC = builder.build();
  }

  private EconomyConversionConfig() {}
}
