/*
 * Shows one law's name and its detail lines, fourteen per page, with Prev and Next paging and a
 * Back button that hands the stored parent screen to m_91152_. The constructor copies the details
 * into a list of its own, so later changes to the caller's list do not alter the pages. Paging is
 * clamped between 0 and maxPage, and the render method uses the same maxPage for the page total.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CouncilLawReaderScreen extends Screen {
    private static final int PANEL_W = 440;
    private static final int PANEL_H = 280;

    private final String lawName;
    private final List<String> details;
    private final Screen parent;
    private int page;

    public CouncilLawReaderScreen(String lawName, List<String> details, Screen parent) {
        super(Component.m_237113_("Law Reader"));
        // Null arguments fall back to a default title and an empty list, so rendering never has to
        // check for null.
        this.lawName = lawName == null ? "Unknown Law" : lawName;
        this.details = details == null ? List.of() : new ArrayList<>(details);
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;

        m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> page = Math.max(0, page - 1))
                .m_252794_(x + 16, y + PANEL_H - 24)
                .m_253046_(56, 16)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> page = Math.min(maxPage(), page + 1))
                .m_252794_(x + 78, y + PANEL_H - 24)
                .m_253046_(56, 16)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 72, y + PANEL_H - 24)
                .m_253046_(56, 16)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        UiTheme.drawClamped(gfx, this.f_96547_, this.lawName, x + 16, y + 18, PANEL_W - 32, 0xFFE2E8F0);
        UiTheme.drawClamped(gfx, this.f_96547_, "Law details and related council archive records", x + 16, y + 32, PANEL_W - 32, 0xFF9FB2CC);

        // Page p covers indices 14p to 14p+13; rows are 14 pixels apart, and drawing stops at the
        // list end.
        int start = page * 14;
        int lineY = y + 52;
        for (int i = 0; i < 14; i++) {
            int idx = start + i;
            if (idx >= details.size()) {
                break;
            }
            UiTheme.drawClamped(gfx, this.f_96547_, "- " + details.get(idx), x + 16, lineY, PANEL_W - 32, 0xFFCBD5E1);
            lineY += 14;
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Page " + (page + 1) + " / " + (maxPage() + 1), x + 16, y + PANEL_H - 38, PANEL_W - 32, 0xFF94A3B8);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private int maxPage() {
        // Last zero-based page index: 28 lines give 27 / 14 = 1 (two pages) and 29 lines give 2.
        // With no lines, Java truncation makes -1 / 14 = 0, so an empty reader shows page 1 / 1.
        return Math.max(0, (details.size() - 1) / 14);
    }

    @Override
    public void m_7379_() {
        // Reads the Minecraft object from the static m_91087_ call instead of a field; if that is
        // null, the superclass close runs instead.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91152_(parent);
            return;
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
