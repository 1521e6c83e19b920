/*
 * Turns a currency gift into city-state influence for an owner. applyGift rejects non-positive
 * amounts, computes the gain from size, current influence, gift source and the city-state's
 * multiplier, then checks the owner's daily money-influence cap. Currency is withdrawn only after
 * those checks pass, and the record then takes the capped gain and the interaction day.
 */
package com.ralrora.citystate;

import com.ralrora.economy.currency.CurrencyService;
import com.ralrora.economy.currency.CurrencyServices;

import net.minecraft.server.level.ServerPlayer;

public final class GiftManager {
    private GiftManager() {
    }

    public static Result applyGift(ServerPlayer player, CityState cityState, InfluenceOwner owner, int amount, boolean bankGift, long day) {
        if (amount <= 0) {
            return Result.fail("Gift amount must be positive.");
        }
        InfluenceRecord record = cityState.getOrCreateRecord(owner);
        int gain = computeGiftInfluence(amount, cityState.getSize(), record.getInfluence(), bankGift);
        // The multiplier is applied after the base formula and floored again. For example, 1.5
        // turns 8 into 12. A result of 0 fails before any money moves.
        gain = (int) Math.floor(gain * cityState.getGiftMultiplier(owner));
        if (gain <= 0) {
            return Result.fail("That gift would not increase influence.");
        }
        int remaining = record.getMoneyInfluenceRemaining(day, CityStateConfig.MONEY_INFLUENCE_DAILY_CAP);
        if (remaining <= 0) {
            return Result.fail("This City-State has reached its daily influence cap from money gifts.");
        }

        CurrencyService currency = CurrencyServices.get();
        boolean withdrawn;
        if (bankGift) {
            withdrawn = currency.withdrawBank(player.m_20148_(), amount);
        } else {
            withdrawn = currency.withdrawPhysical(player, amount);
        }
        if (!withdrawn) {
            return Result.fail("You do not have enough currency to gift that amount.");
        }

        // applyMoneyInfluence may apply less than gain when today's remaining cap is smaller. The
        // full amount has already been withdrawn, and the message reports the shortfall.
        int applied = record.applyMoneyInfluence(day, gain, CityStateConfig.MONEY_INFLUENCE_DAILY_CAP);
        record.recordInteraction(day);
        if (applied < gain) {
            return Result.success(applied, "Influence capped for today. Some of the gift was less effective.");
        }
        return Result.success(applied, "Gift delivered.");
    }

    /**
     * Computes the square root of the gift divided by the size factor, scales it down linearly as
     * current influence rises, floors it, and floors a further 90% for non-bank gifts. For
     * example, 100 to SMALL at influence 60 gives 10 times 0.5, which is 5, or 4 if physical. At
     * influence 120 or more the scaling is zero or negative, so the result clamps to 0.
     */
    public static int computeGiftInfluence(int giftAmount, CityStateSize size, int currentInfluence, boolean bankGift) {
        double sizeMultiplier = switch (size) {
            case SMALL -> 1.0;
            case NORMAL -> 1.5;
            case LARGE -> 2.0;
        };
        double base = Math.sqrt(giftAmount) / sizeMultiplier;
        double scaling = 1.0 - (currentInfluence / 120.0);
        double result = Math.floor(base * scaling);
        if (!bankGift) {
            result = Math.floor(result * 0.9);
        }
        return (int) Math.max(0.0, result);
    }

    /**
     * Outcome of a gift attempt; fail always carries zero influence.
     */
    public static final class Result {
        public final boolean success;
        public final int influenceGained;
        public final String message;

        private Result(boolean success, int influenceGained, String message) {
            this.success = success;
            this.influenceGained = influenceGained;
            this.message = message;
        }

        public static Result success(int influenceGained, String message) {
            return new Result(true, influenceGained, message);
        }

        public static Result fail(String message) {
            return new Result(false, 0, message);
        }
    }
}
