/*
 * Shows a titled, paged text document in a centred panel with Prev, Next and Close buttons and
 * light markdown styling per line. The constructor snapshots the lines and fills defaults for null
 * inputs. m_7856_ places the buttons and derives maxPage from the line count, while m_88315_ draws
 * the header, the current page's lines and a page counter. The page field is shared by the button
 * lambdas and rendering, and closing hands control back to the screen passed in as parent.
 */
package com.ralrora.client.gui.lore;

import com.ralrora.client.gui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class GazetteReaderScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 286;
    /**
     * Rows are also drawn 14 pixels apart, so a full page ends above the page counter drawn at
     * PANEL_H - 40.
     */
    private static final int LINES_PER_PAGE = 14;

    private final String titleText;
    private final String author;
    private final String subtitle;
    private final List<String> lines;
    private final Screen parent;

    private int page;
    /**
     * Zero-based; the button lambdas and the clamp after each layout keep it within 0..maxPage.
     */
    private int maxPage;

    public GazetteReaderScreen(String titleText, String author, String subtitle, List<String> lines, Screen parent) {
        super(Component.m_237113_("Gazette Reader"));
        this.titleText = titleText == null ? "Untitled" : titleText;
        this.author = author == null ? "Gazette" : author;
        this.subtitle = subtitle == null ? "" : subtitle;
        // Copied so later changes to the caller's list don't alter the pages; null entries are
        // kept and drawn as blank rows.
        this.lines = lines == null ? List.of() : new ArrayList<String>(lines);
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> this.page = Math.max(0, this.page - 1))
                .m_252794_(x + 16, y + PANEL_H - 24).m_253046_(56, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> this.page = Math.min(this.maxPage, this.page + 1))
                .m_252794_(x + 78, y + PANEL_H - 24).m_253046_(56, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                .m_252794_(x + PANEL_W - 72, y + PANEL_H - 24).m_253046_(56, 16).m_253136_());

        // Integer division of size - 1 gives the last page index: 14 lines give 13/14 = 0 (one
        // page), and 15 lines give 14/14 = 1 (two pages); an empty list gives -1/14 = 0.
        this.maxPage = Math.max(0, (this.lines.size() - 1) / LINES_PER_PAGE);
        // Layout can run again, for example on a resize, so the current page is kept but pulled
        // back into range.
        this.page = Math.min(this.page, this.maxPage);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, Component.m_237113_("Gazette"));

        UiTheme.drawClamped(gfx, this.f_96547_, titleText, x + 16, y + 18, PANEL_W - 32, 0xFFE2E8F0);
        UiTheme.drawClamped(gfx, this.f_96547_, "By " + author + (subtitle.isBlank() ? "" : " | " + subtitle), x + 16, y + 32, PANEL_W - 32, 0xFF9FB2CC);

        int start = page * LINES_PER_PAGE;
        int lineY = y + 52;
        for (int i = 0; i < LINES_PER_PAGE; i++) {
            int idx = start + i;
            if (idx >= lines.size()) {
                break;
            }
            // Trimming first means indented prefixes such as '  - item' are still recognised.
            String raw = lines.get(idx) == null ? "" : lines.get(idx).trim();
            // Blank or null lines still use up a row, which keeps paragraph spacing.
            if (raw.isBlank()) {
                lineY += 14;
                continue;
            }
            // Minimal markdown: headings, bullets, and stripped emphasis markers
            int color = 0xFFCBD5E1;
            String text = raw;
            if (text.startsWith("## ")) {
                text = text.substring(3);
                color = 0xFF93C5FD;
            } else if (text.startsWith("# ")) {
                text = text.substring(2);
                color = 0xFFFCD34D;
            } else if (text.startsWith("- ")) {
                text = "• " + text.substring(2);
                color = 0xFFB6C5D8;
            }
            // Markers are stripped anywhere in the line after the prefix handling, so '- **x**'
            // becomes '• x'; single asterisks stay as typed.
            text = text.replace("**", "").replace("__", "");
            UiTheme.drawClamped(gfx, this.f_96547_, text, x + 16, lineY, PANEL_W - 32, color);
            lineY += 14;
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Page " + (page + 1) + " / " + (maxPage + 1) + "  (Markdown supported: #, ##, -, **bold**)", x + 16, y + PANEL_H - 40, PANEL_W - 32, 0xFF94A3B8);

        // Drawn last so the buttons sit on top of the panel.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the stored parent, which may be null; the superclass close runs only when no
        // client instance is available.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91152_(this.parent);
            return;
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        // Always false, so the reader does not pause the game.
        return false;
    }
}
