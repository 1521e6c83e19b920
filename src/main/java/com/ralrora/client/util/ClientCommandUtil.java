/*
 * Sends a command or a chat message through the local player's connection, and does nothing when
 * the input is null or blank or when there is no player.
 */
package com.ralrora.client.util;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;

public final class ClientCommandUtil {
    private ClientCommandUtil() {
    }

    public static void sendCommand(String raw) {
        if (raw == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        String trimmed = raw.trim();
        if (trimmed.isEmpty()) return;
        ClientPacketListener connection = mc.f_91074_.f_108617_;
        // One leading slash is dropped, so "/town info" and "town info" send the same text.
        if (trimmed.startsWith("/")) {
            connection.m_246623_(trimmed.substring(1));
        } else {
            connection.m_246623_(trimmed);
        }
    }

    public static void sendChat(String message) {
        if (message == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        String trimmed = message.trim();
        if (trimmed.isEmpty()) return;
        // The text is sent trimmed and without any slash handling.
        mc.f_91074_.f_108617_.m_246175_(trimmed);
    }
}
