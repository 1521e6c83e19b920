/*
 * Holds the colours shared by the screens and small drawing helpers on top of GuiGraphics.
 * drawFrame paints a gradient frame with a 22-pixel header strip and an optional title, drawPanel
 * a translucent bordered panel, and drawClamped draws one text line cut to a width through
 * trimToWidth. The text helpers return without drawing when the font or text is null.
 */
package com.ralrora.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Shared UI colors and drawing helpers for all Diplomacy screens.
 */
public final class UiTheme {
    private UiTheme() {}

    public static final int FRAME_TOP = 0xFF0F172A;
    public static final int FRAME_BOTTOM = 0xFF0B101F;
    public static final int FRAME_BORDER = 0xFF334155;
    public static final int HEADER_BG = 0xFF141F34;
    /**
     * The 0xCC alpha makes panels partly see-through over the frame, unlike the fully opaque
     * colours around it.
     */
    public static final int PANEL_BG = 0xCC111827;
    public static final int PANEL_BORDER = 0xFF263041;
    public static final int TITLE_COLOR = 0xFFE2E8F0;
    public static final int SECTION_COLOR = 0xFF93C5FD;

    public static void drawFrame(GuiGraphics gfx, Font font, int x, int y, int w, int h, Component title) {
        gfx.m_280024_(x, y, x + w, y + h, FRAME_TOP, FRAME_BOTTOM);
        gfx.m_280637_(x, y, w, h, FRAME_BORDER);
        // The header fill stays one pixel inside the border on the top, left and right so the
        // outline stays visible.
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 22, HEADER_BG);
        if (title != null && font != null) {
            gfx.m_280430_(font, title, x + 10, y + 7, TITLE_COLOR);
        }
    }

    public static void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, PANEL_BG);
        gfx.m_280637_(x, y, w, h, PANEL_BORDER);
    }

    public static void drawSectionTitle(GuiGraphics gfx, Font font, String text, int x, int y) {
        if (text == null || font == null) return;
        gfx.m_280488_(font, text, x, y, SECTION_COLOR);
    }

    public static String trimToWidth(Font font, String text, int maxWidth) {
        if (font == null || text == null) return "";
        // A zero or negative width gives an empty string rather than any text.
        if (maxWidth <= 0) return "";
        if (font.m_92895_(text) <= maxWidth) return text;

        String ellipsis = "...";
        // Room left for text after reserving space for the ellipsis: maxWidth 40 with an ellipsis
        // measuring 9 leaves 31, and a negative result is clamped to 0.
        int allowed = Math.max(0, maxWidth - font.m_92895_(ellipsis));
        String trimmed = font.m_92834_(text, allowed);
        if (trimmed.isEmpty()) {
            // Too narrow to fit any text before the ellipsis: cut the text without one.
            return font.m_92834_(text, maxWidth);
        }
        return trimmed + ellipsis;
    }

    public static void drawClamped(GuiGraphics gfx, Font font, String text, int x, int y, int maxWidth, int color) {
        if (gfx == null || font == null || text == null) return;
        gfx.m_280488_(font, trimToWidth(font, text, maxWidth), x, y, color);
    }
}
