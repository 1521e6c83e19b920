/*
 * Draws a centred one-line label on a dark translucent pill, showing whether the nation has
 * diplomacy disabled; a null nation draws nothing.
 */
package com.ralrora.client.gui.components;

import com.ralrora.data.Nation;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class UpkeepStatusBar {
    public static void render(Nation nation, GuiGraphics gfx, int centerX, int y, Font font) {
        if (nation == null) return;

        String text = nation.isDiplomacyDisabled() ? "Diplomacy Disabled" : "Upkeep OK";
        // The pill extends 4 px beyond the padded width on each side.
        int width = font.m_92895_(text) + 10;
        int x = centerX - width / 2;

        // Background pill
        gfx.m_280509_(x - 4, y - 2, x + width + 4, y + 12, 0xAA000000);

        gfx.m_280488_(font, text, x, y, 0xFFFFFF);
    }
}
