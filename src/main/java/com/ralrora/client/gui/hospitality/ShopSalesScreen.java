/*
 * Client screen that shows server-synced shop listings six per page, each with "Buy 1" and "Buy 8"
 * buttons. The setup method places fixed navigation buttons and sends a listing request. applyInfo
 * takes the returned sync packet, keeps only stocked entries sorted by slot, clamps the page and
 * rebuilds the buy buttons. The draw method paints text rows from the same list and page, so
 * buttons and labels stay paired. Buying sends an action packet followed by a new request, and the
 * refreshed listing arrives through applyInfo again.
 */
package com.ralrora.client.gui.hospitality;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketShopListingAction;
import com.ralrora.network.PacketShopListingRequest;
import com.ralrora.network.PacketShopListingSync;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShopSalesScreen extends Screen {
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 232;
    private static final int ROWS = 6;

    /**
     * Holds only entries with a non-empty item and stock above zero, sorted by slot; drawing and
     * renderRows both index it from page * ROWS.
     */
    private final List<PacketShopListingSync.Entry> rows = new ArrayList<>();
    /**
     * Zero-based; maxPage is the last valid index, inclusive.
     */
    private int page;
    private int maxPage;
    private String status = "";

    public ShopSalesScreen() {
        super(Component.m_237113_("Shop Sales"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_96543_ / 2 - PANEL_W / 2;
        int y = f_96544_ / 2 - PANEL_H / 2;

        // Prev and Next only rebuild the buy buttons; the text rows follow on the next draw
        // because they read page directly.
        m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
            if (page > 0) {
                page--;
                renderRows();
            }
        }).m_252794_(x + 16, y + 56).m_253046_(56, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            if (page < maxPage) {
                page++;
                renderRows();
            }
        }).m_252794_(x + 80, y + 56).m_253046_(56, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + 144, y + 56).m_253046_(84, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 80, y + PANEL_H - 26).m_253046_(64, 18).m_253136_());

        // renderRows adds buttons for whatever rows already holds, so running this setup again
        // keeps them; on first open the list stays empty until applyInfo runs.
        requestRefresh();
        renderRows();
    }

    public void applyInfo(PacketShopListingSync msg) {
        rows.clear();
        if (msg.entries() != null) {
            for (PacketShopListingSync.Entry entry : msg.entries()) {
                if (entry == null || entry.item() == null || entry.item().m_41619_() || entry.stock() <= 0) {
                    continue;
                }
                rows.add(entry);
            }
            rows.sort(Comparator.comparingInt(PacketShopListingSync.Entry::slot));
        }
        // Example: 13 rows gives (13 - 1) / 6 = 2, so three pages; 0 rows gives -1 / 6, which Java
        // truncates to 0, so page falls back to 0 when the list shrinks.
        page = Math.min(page, Math.max(0, (rows.size() - 1) / ROWS));
        maxPage = Math.max(0, (rows.size() - 1) / ROWS);
        status = rows.isEmpty() ? "No stocked items available." : "";
        renderRows();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = f_96543_ / 2 - PANEL_W / 2;
        int y = f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, f_96547_, x, y, PANEL_W, PANEL_H, f_96539_);
        UiTheme.drawClamped(gfx, f_96547_, "Sales terminal for stocked shelf items.", x + 16, y + 18, PANEL_W - 32, 0xFFC4D1E3);
        UiTheme.drawClamped(gfx, f_96547_, "Page " + (page + 1) + " / " + (maxPage + 1), x + 236, y + 60, 110, 0xFF9FB2CC);

        int start = page * ROWS;
        // Text rows step 22 pixels, matching the button rows renderRows places from y + 80.
        int rowY = y + 84;
        for (int i = 0; i < ROWS; i++) {
            int index = start + i;
            if (index >= rows.size()) {
                break;
            }
            PacketShopListingSync.Entry entry = rows.get(index);
            String label = "[" + entry.slot() + "] " + entry.item().m_41786_().getString() + " - " + entry.price() + "c (" + entry.stock() + ")";
            UiTheme.drawClamped(gfx, f_96547_, label, x + 16, rowY, 250, 0xFFE2E8F0);
            rowY += 22;
        }

        if (!status.isBlank()) {
            UiTheme.drawClamped(gfx, f_96547_, status, x + 16, y + PANEL_H - 44, PANEL_W - 32, 0xFFFCA5A5);
        }
        UiTheme.drawClamped(gfx, f_96547_, "Use buy buttons beside each listing.", x + 16, y + PANEL_H - 20, PANEL_W - 112, 0xFF9FB2CC);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketShopListingRequest());
    }

    private void renderRows() {
        int x = (f_96543_ - PANEL_W) / 2;
        int y = (f_96544_ - PANEL_H) / 2;
        // Drop the buy buttons of the previous page before adding the current ones
        List<Button> oldRowButtons = new ArrayList<>();
        for (Renderable widget : f_169369_) {
            // Buy buttons are recognised only by the "Buy " label prefix, so no other button on
            // this screen may use that prefix or it would be removed too.
            if (widget instanceof Button button && button.m_6035_().getString().startsWith("Buy ")) {
                oldRowButtons.add(button);
            }
        }
        for (Button button : oldRowButtons) {
            m_169411_(button);
        }

        int start = page * ROWS;
        int rowY = y + 80;
        for (int i = 0; i < ROWS; i++) {
            int index = start + i;
            if (index >= rows.size()) {
                break;
            }
            PacketShopListingSync.Entry entry = rows.get(index);
            // Copied into a local so each button's lambda keeps this row's slot rather than
            // reading rows later.
            int slot = entry.slot();
            m_142416_(Button.m_253074_(Component.m_237113_("Buy 1"), b -> buy(slot, 1))
                    .m_252794_(x + 272, rowY).m_253046_(52, 18).m_253136_());
            m_142416_(Button.m_253074_(Component.m_237113_("Buy 8"), b -> buy(slot, 8))
                    .m_252794_(x + 326, rowY).m_253046_(52, 18).m_253136_());
            rowY += 22;
        }
    }

    /**
     * The refresh is requested right after the purchase is sent; the stock and buttons shown here
     * only update when the next sync reaches applyInfo.
     */
    private void buy(int slot, int amount) {
        ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.BUY, slot, amount));
        requestRefresh();
    }
}
