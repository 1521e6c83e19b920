/*
 * Forwards bank operations to EconomyCompat, re-checking its availability on every call and
 * answering 0 or false instead of calling through when it is unavailable.
 */
package com.ralrora.economy.currency;

import com.ralrora.economy.EconomyCompat;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class FallbackCurrencyService implements CurrencyService {
    @Override
    public int getBankBalance(UUID playerId) {
        if (!EconomyCompat.isAvailable()) return 0;
        return EconomyCompat.getBalance(playerId);
    }

    @Override
    public boolean withdrawBank(UUID playerId, int amount) {
        if (!EconomyCompat.isAvailable()) return false;
        return EconomyCompat.withdraw(playerId, amount);
    }

    @Override
    public boolean depositBank(UUID playerId, int amount) {
        if (!EconomyCompat.isAvailable()) return false;
        return EconomyCompat.deposit(playerId, amount);
    }

    @Override
    public boolean withdrawPhysical(ServerPlayer player, int amount) {
        // No separate physical path exists here: the amount comes out of the bank balance via
        // withdrawBank, keyed by the UUID from m_20148_.
        return withdrawBank(player.m_20148_(), amount);
    }
}
