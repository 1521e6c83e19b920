/*
 * Converts every inventory stack whose item has a positive configured rate into bank currency for
 * one player. convertAll reads the rates through parseRates and walks the inventory once,
 * totalling item counts and currency and recording each matching slot. It then deposits the total
 * through the service chosen by CurrencyServices. Only after that deposit succeeds does it revisit
 * the recorded slots. Each return path yields a Result carrying either the totals or a failure
 * message.
 */
package com.ralrora.economy.currency;

import com.ralrora.economy.EconomyConversionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class CurrencyConversionService {
    private CurrencyConversionService() {}

    /**
     * Rates are parsed again on each call, so config edits apply to the next conversion.
     */
    public static Result convertAll(ServerPlayer player) {
        Map<Item, Integer> rates = parseRates();
        if (rates.isEmpty()) {
            return Result.fail("No item conversion rates are configured.");
        }

        Inventory inv = player.m_150109_();
        List<Removal> removals = new ArrayList<>();
        long totalCurrency = 0;
        int totalItems = 0;

        for (int slot = 0; slot < inv.m_6643_(); slot++) {
            ItemStack stack = inv.m_8020_(slot);
            if (stack.m_41619_()) continue;
            Integer rate = rates.get(stack.m_41720_());
            // An item absent from the map, or a rate of 0 or below, leaves the slot out of the
            // totals and untouched.
            if (rate == null || rate <= 0) continue;
            int count = stack.m_41613_();
            totalItems += count;
            // The product is taken in long so a big stack times a big rate cannot wrap; e.g. 64
            // items at rate 50 add 3200.
            totalCurrency += (long) count * rate;
            removals.add(new Removal(slot, stack.m_41720_(), count));
        }

        if (totalItems == 0) {
            return Result.fail("No convertible items found in your inventory.");
        }
        // The deposit takes an int, so a total above Integer.MAX_VALUE fails the whole conversion
        // instead of being truncated by the casts below.
        if (totalCurrency > Integer.MAX_VALUE) {
            return Result.fail("Too many items to convert at once.");
        }

        CurrencyService currency = CurrencyServices.get();
        // Nothing has been taken from the inventory yet, so a failed deposit returns with the
        // inventory as it was.
        if (!currency.depositBank(player.m_20148_(), (int) totalCurrency)) {
            return Result.fail("Could not deposit currency to your bank balance.");
        }

        for (Removal removal : removals) {
            ItemStack stack = inv.m_8020_(removal.slot);
            // The slot is re-read instead of reusing the earlier stack reference; if its item no
            // longer matches the recorded one it is skipped, and the recorded count is applied
            // only to matching slots.
            if (stack.m_41619_() || stack.m_41720_() != removal.item) {
                continue;
            }
            stack.m_41774_(removal.count);
        }

        return Result.success(totalItems, (int) totalCurrency);
    }

    /**
     * Builds the item-to-rate map from entries shaped id=amount, e.g. "minecraft:diamond=100".
     * Null, blank, malformed, non-numeric, non-positive or unresolvable entries are dropped
     * silently, and a later entry for the same item replaces an earlier one.
     */
    private static Map<Item, Integer> parseRates() {
        Map<Item, Integer> map = new HashMap<>();
        for (String entry : EconomyConversionConfig.ITEM_CONVERSION_RATES.get()) {
            if (entry == null) continue;
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) continue;
            String[] parts = trimmed.split("=");
            // Exactly one '=' is required: "a=b=c" splits into three parts and "a=" into one,
            // since split drops trailing empty strings, so both are skipped.
            if (parts.length != 2) continue;
            ResourceLocation id = safeId(parts[0].trim());
            if (id == null) continue;
            int amount;
            try {
                amount = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException ex) {
                continue;
            }
            if (amount <= 0) continue;
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Lookups giving null or Items.f_41852_ are dropped and never receive a rate.
            if (item == null || item == Items.f_41852_) continue;
            map.put(item, amount);
        }
        return map;
    }

    /**
     * Returns null instead of letting an IllegalArgumentException from the ResourceLocation
     * constructor escape, so one bad id only skips its own entry.
     */
    private static ResourceLocation safeId(String raw) {
        try {
            return new ResourceLocation(raw);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Slot, item and count captured during the totalling pass, used after the deposit to re-check
     * each slot before applying the change.
     */
    private static final class Removal {
        private final int slot;
        private final Item item;
        private final int count;

        private Removal(int slot, Item item, int count) {
            this.slot = slot;
            this.item = item;
            this.count = count;
        }
    }

    /**
     * Outcome of convertAll: a success has both totals and a null message; a failure has zero
     * totals and the reason text.
     */
    public static final class Result {
        public final boolean success;
        public final int itemsConverted;
        public final int currencyGained;
        public final String message;

        private Result(boolean success, int itemsConverted, int currencyGained, String message) {
            this.success = success;
            this.itemsConverted = itemsConverted;
            this.currencyGained = currencyGained;
            this.message = message;
        }

        public static Result success(int itemsConverted, int currencyGained) {
            return new Result(true, itemsConverted, currencyGained, null);
        }

        public static Result fail(String message) {
            return new Result(false, 0, 0, message);
        }
    }
}
