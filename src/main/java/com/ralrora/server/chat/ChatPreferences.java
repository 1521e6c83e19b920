/*
 * Stores each player's chat channel as a string in a "diplomacy_chat_prefs" child of the
 * "PlayerPersisted" compound in the player's persistent data. getMode reads and validates the
 * value, setMode writes it back, and cycleMode combines the two to step from TOWN to NATION to
 * GLOBAL and back to TOWN.
 */
package com.ralrora.server.chat;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Stores per-player chat preferences server-side (persisted across reloads). */
public final class ChatPreferences {
    private static final String ROOT = "diplomacy_chat_prefs";
    private static final String CHAT_MODE = "chat_mode";

    public enum ChatMode {
        TOWN,
        NATION,
        GLOBAL;

        /**
         * The order is cyclic, wrapping from GLOBAL back to TOWN.
         */
        public ChatMode next() {
            return switch (this) {
                case TOWN -> NATION;
                case NATION -> GLOBAL;
                case GLOBAL -> TOWN;
            };
        }
    }

    private ChatPreferences() {}

    /**
     * Missing, blank or unrecognised values all fall back to TOWN. Matching ignores case, so a
     * stored "nation" reads as NATION.
     */
    public static ChatMode getMode(ServerPlayer player) {
        CompoundTag prefs = getPrefs(player);
        String raw = prefs.m_128461_(CHAT_MODE);
        if (raw == null || raw.isBlank()) {
            return ChatMode.TOWN;
        }
        try {
            return ChatMode.valueOf(raw.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return ChatMode.TOWN;
        }
    }

    public static ChatMode cycleMode(ServerPlayer player) {
        ChatMode next = getMode(player).next();
        setMode(player, next);
        return next;
    }

    /**
     * Both child compounds are put back explicitly, so the value is stored whether or not the
     * lookups returned tags already attached to the parent.
     */
    public static void setMode(ServerPlayer player, ChatMode mode) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag prefs = persisted.m_128469_(ROOT);
        prefs.m_128359_(CHAT_MODE, mode.name());
        persisted.m_128365_(ROOT, prefs);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private static CompoundTag getPrefs(ServerPlayer player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        return persisted.m_128469_(ROOT);
    }
}
