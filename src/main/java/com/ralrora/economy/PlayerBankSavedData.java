/*
 * Stores each player's personal bank balance in a map keyed by UUID, which the world saves as a
 * compound of UUID strings to ints. get fetches or creates the single instance stored under
 * diplomacy_player_bank. Successful deposits and withdrawals mark the data changed so it is
 * written on the next save. load rebuilds the map and skips keys that aren't UUIDs.
 */
package com.ralrora.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World-saved personal player bank balances.
 */
public class PlayerBankSavedData extends SavedData {
    private static final String DATA_NAME = "diplomacy_player_bank";

    private final Map<UUID, Integer> balances = new HashMap<>();

    public static PlayerBankSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
            PlayerBankSavedData::load,
            PlayerBankSavedData::new,
            DATA_NAME);
    }

    public int getBalance(UUID playerId) {
        // Players with no entry read as 0.
        return balances.getOrDefault(playerId, 0);
    }

    public boolean deposit(UUID playerId, int amount) {
        if (amount <= 0) return false;
        int current = getBalance(playerId);
        // Adding in long arithmetic and clamping caps the balance at Integer.MAX_VALUE, so
        // 2,147,483,000 plus 1,000 stores 2,147,483,647 and still returns true.
        long next = (long) current + amount;
        int stored = next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next;
        balances.put(playerId, stored);
        m_77762_();
        return true;
    }

    public boolean withdraw(UUID playerId, int amount) {
        // Zero or negative amounts are refused, so a withdrawal can never add money.
        if (amount <= 0) return false;
        int current = getBalance(playerId);
        // Balances never go below zero: withdrawing 60 from 50 fails and changes nothing.
        if (current < amount) return false;
        balances.put(playerId, current - amount);
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        CompoundTag map = new CompoundTag();
        for (Map.Entry<UUID, Integer> entry : balances.entrySet()) {
            map.m_128405_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("balances", map);
        return tag;
    }

    public static PlayerBankSavedData load(CompoundTag tag) {
        PlayerBankSavedData data = new PlayerBankSavedData();
        CompoundTag map = tag.m_128469_("balances");
        for (String key : map.m_128431_()) {
            try {
                // A key that isn't a valid UUID throws here and that entry is dropped.
                UUID id = UUID.fromString(key);
                data.balances.put(id, map.m_128451_(key));
            } catch (IllegalArgumentException ignored) {
                // skip invalid entries
            }
        }
        return data;
    }
}
