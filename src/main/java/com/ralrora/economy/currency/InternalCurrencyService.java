/*
 * Stores balances in PlayerBankSavedData obtained from a level of the running server, resolving
 * that data anew on each call. When there is no server or level, reads give 0 and withdrawals or
 * deposits give false instead of throwing.
 */
package com.ralrora.economy.currency;

import com.ralrora.economy.PlayerBankSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class InternalCurrencyService implements CurrencyService {
    @Override
    public int getBankBalance(UUID playerId) {
        PlayerBankSavedData data = getData();
        return data == null ? 0 : data.getBalance(playerId);
    }

    @Override
    public boolean withdrawBank(UUID playerId, int amount) {
        PlayerBankSavedData data = getData();
        return data != null && data.withdraw(playerId, amount);
    }

    @Override
    public boolean depositBank(UUID playerId, int amount) {
        PlayerBankSavedData data = getData();
        return data != null && data.deposit(playerId, amount);
    }

    @Override
    public boolean withdrawPhysical(ServerPlayer player, int amount) {
        // Physical withdrawal is the same as a bank withdrawal in this backend.
        return withdrawBank(player.m_20148_(), amount);
    }

    /**
     * The level always comes from m_129783_() on the current server, not from the player, so every
     * player shares the one data store.
     */
    private PlayerBankSavedData getData() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        ServerLevel level = server.m_129783_();
        if (level == null) return null;
        return PlayerBankSavedData.get(level);
    }
}
