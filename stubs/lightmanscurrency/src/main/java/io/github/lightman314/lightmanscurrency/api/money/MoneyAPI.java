// Stand-in of Lightman's Currency (another mod; loaded only with --mods lightmanscurrency): the bank accounts of its money API.
package io.github.lightman314.lightmanscurrency.api.money;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MoneyAPI {
    private static final Map<UUID, Long> BANK = new HashMap<>();

    private MoneyAPI() {}

    public static long getBankBalance(UUID player) {
        return BANK.getOrDefault(player, 0L);
    }

    public static boolean withdrawBank(UUID player, long amount) {
        if (getBankBalance(player) < amount) return false;
        BANK.put(player, getBankBalance(player) - amount);
        note(player, "withdrawal " + amount);
        return true;
    }

    public static boolean depositBank(UUID player, long amount) {
        BANK.put(player, getBankBalance(player) + amount);
        note(player, "deposit " + amount);
        return true;
    }

    /** The console shows what moved through this bank as a host note. */
    private static void note(UUID player, String what) {
        System.out.println("* lightmanscurrency: bank account " + player + ": " + what + ", balance " + getBankBalance(player));
    }
}
