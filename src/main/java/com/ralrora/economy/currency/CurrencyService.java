/*
 * Currency backend contract: bank balance reads, withdrawals and deposits by player UUID, plus a
 * withdrawal taking a ServerPlayer.
 */
package com.ralrora.economy.currency;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public interface CurrencyService {
    int getBankBalance(UUID playerId);
    boolean withdrawBank(UUID playerId, int amount);
    boolean depositBank(UUID playerId, int amount);
    boolean withdrawPhysical(ServerPlayer player, int amount);
}
