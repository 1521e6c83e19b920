/*
 * Static helpers for screens with two side-by-side panels: twoColumn derives the panel geometry,
 * and the draw methods take that geometry or plain coordinates. The row-drawing helpers return the
 * next y, so callers chain them down a panel.
 */
package com.ralrora.client.gui.components;

import com.ralrora.client.gui.UiTheme;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared layout helpers for two-column screens.
 */
public final class UnifiedLayout {
    private UnifiedLayout() {
    }

    public record TwoColumn(int leftX, int rightX, int panelY, int panelW, int panelH, int textMax) {
    }

    /**
     * Three 10 px gaps (left, middle, right) share the width with two equal panels, leaving 26 px
     * free at the top and 10 px at the bottom. Example: guiWidth 440 gives panelW = 410 / 2 = 205,
     * rightX = leftPos + 225 and textMax = 185.
     */
    public static TwoColumn twoColumn(int leftPos, int topPos, int guiWidth, int guiHeight) {
        int panelGap = 10;
        int panelW = (guiWidth - panelGap * 3) / 2;
        int leftX = leftPos + panelGap;
        int rightX = leftX + panelW + panelGap;
        int panelY = topPos + 26;
        int panelH = guiHeight - 36;
        int textMax = panelW - 20;
        return new TwoColumn(leftX, rightX, panelY, panelW, panelH, textMax);
    }

    public static void drawTwoPanels(GuiGraphics gfx, Font font, TwoColumn c, String leftTitle, String rightTitle) {
        UiTheme.drawPanel(gfx, c.leftX(), c.panelY(), c.panelW(), c.panelH());
        UiTheme.drawPanel(gfx, c.rightX(), c.panelY(), c.panelW(), c.panelH());

        UiTheme.drawSectionTitle(gfx, font, leftTitle, c.leftX() + 8, c.panelY() + 6);
        UiTheme.drawSectionTitle(gfx, font, rightTitle, c.rightX() + 8, c.panelY() + 6);
    }

    /**
     * Draws a simple "- item" list and returns the Y position after the list.
     */
    public static int drawList(GuiGraphics gfx, Font font, int x, int y, int maxY, int maxWidth, List<String> rows, int color, int emptyColor) {
        // Null or empty rows draw a single "- None" line and return y + 10.
        if (rows == null || rows.isEmpty()) {
            UiTheme.drawClamped(gfx, font, "- None", x, y, maxWidth, emptyColor);
            return y + 10;
        }
        int lineY = y;
        for (String row : rows) {
            // The bound is checked before drawing, so a row may start exactly at maxY and run one
            // row past it.
            if (lineY > maxY) break;
            UiTheme.drawClamped(gfx, font, "- " + row, x, lineY, maxWidth, color);
            lineY += 10;
        }
        return lineY;
    }

    public static int drawKeyValue(GuiGraphics gfx, Font font, int x, int y, int maxWidth, String key, String value, int color) {
        String line = key + ": " + (value == null ? "--" : value);
        UiTheme.drawClamped(gfx, font, line, x, y, maxWidth, color);
        return y + 12;
    }

    public static void drawStatusChip(GuiGraphics gfx, Font font, int x, int y, String text, int fill, int border, int textColor) {
        String safe = text == null ? "" : text;
        // A chip is at least 36 px wide, otherwise the text width plus 5 px padding on each side;
        // null text is treated as empty.
        int w = Math.max(36, font.m_92895_(safe) + 10);
        int h = 12;
        gfx.m_280509_(x, y, x + w, y + h, fill);
        gfx.m_280637_(x, y, w, h, border);
        gfx.m_280488_(font, safe, x + 5, y + 2, textColor);
    }
}
