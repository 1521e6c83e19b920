/*
 * Keeps the most recent war chat lines, at most eight, in a shared static list in arrival order.
 */
package com.ralrora.client.war;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class ClientWarChat {
    private static final int MAX_LINES = 8;
    private static final List<Component> LINES = new ArrayList<>();

    private ClientWarChat() {
    }

    public static void addLine(String line) {
        if (line == null || line.isBlank()) return;
        addComponent(Component.m_237113_(line));
    }

    public static void addComponent(Component line) {
        if (line == null) return;
        LINES.add(line);
        // Adding a ninth line drops the oldest one, so the list never holds more than MAX_LINES.
        while (LINES.size() > MAX_LINES) {
            LINES.remove(0);
        }
    }

    public static List<Component> getLines() {
        // This is a read-only view rather than a copy, so later adds and clears show through it.
        return Collections.unmodifiableList(LINES);
    }

    public static void clear() {
        LINES.clear();
    }
}
