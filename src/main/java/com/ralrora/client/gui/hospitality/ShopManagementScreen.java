/*
 * Manages a shop's listings one shelf slot at a time. The player steps through slots with the
 * arrow buttons, then creates, reprices, restocks or clears the listing at the selected slot
 * through PacketShopListingAction. Server data arrives through applyInfo, which stores the entries
 * and the shelf capacity, clamps the reported slot into range and copies that slot's price into
 * the price box. Arrow clicks change selectedSlot locally and send no request, so the price box
 * keeps the last synced value until the next applyInfo; render, by contrast, looks up the selected
 * entry again on every frame.
 */
package com.ralrora.client.gui.hospitality;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketShopListingAction;
import com.ralrora.network.PacketShopListingRequest;
import com.ralrora.network.PacketShopListingSync;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShopManagementScreen extends Screen {
    private static final int PANEL_W = 360;
    private static final int PANEL_H = 210;

    private EditBox priceBox;

    private List<PacketShopListingSync.Entry> entries = List.of();
    private int selectedSlot;
    /**
     * This is the number of selectable slots. It stays 0 until the first sync, which still allows
     * only slot 0.
     */
    private int shelfCapacity;
    /**
     * The synced price of the selected entry, or 1 when that slot has no entry; it is only used to
     * fill the price box.
     */
    private int price = 1;

    public ShopManagementScreen() {
        super(Component.m_237113_("Shop Management"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_96543_ / 2 - PANEL_W / 2;
        int y = f_96544_ / 2 - PANEL_H / 2;

        priceBox = new EditBox(f_96547_, x + 16, y + 96, 90, 18, Component.m_237113_("Price"));
        priceBox.m_94199_(10);
        priceBox.m_94144_("1");
        m_142416_(priceBox);

        m_142416_(Button.m_253074_(Component.m_237113_("Create/Replace Listing"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.CREATE_OR_REPLACE, selectedSlot, 0))
        ).m_252794_(x + 16, y + 44).m_253046_(170, 18).m_253136_());

        // Unparseable text sends the fallback of 1, and any value below 1 is raised to 1.
        m_142416_(Button.m_253074_(Component.m_237113_("Set Price"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.SET_PRICE, selectedSlot, parsePositive(priceBox.m_94155_(), 1)))
        ).m_252794_(x + 112, y + 96).m_253046_(74, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Restock"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.RESTOCK, selectedSlot, 0))
        ).m_252794_(x + 192, y + 96).m_253046_(74, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Clear Listing"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.CLEAR, selectedSlot, 0))
        ).m_252794_(x + 272, y + 96).m_253046_(74, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("< Slot"), button -> {
            if (selectedSlot > 0) {
                selectedSlot--;
            }
        }).m_252794_(x + 16, y + 70).m_253046_(74, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Slot >"), button -> {
            // The upper bound is capacity minus 1, floored at 0. With capacity 3 the slots run 0
            // to 2, and with capacity 0 this button does nothing.
            int maxSlot = Math.max(0, shelfCapacity - 1);
            if (selectedSlot < maxSlot) {
                selectedSlot++;
            }
        }).m_252794_(x + 94, y + 70).m_253046_(74, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh Info"), button -> requestRefresh())
                .m_252794_(x + 16, y + PANEL_H - 22).m_253046_(96, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), button -> m_7379_())
                .m_252794_(x + PANEL_W - 86, y + PANEL_H - 22).m_253046_(70, 14).m_253136_());

        requestRefresh();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (priceBox != null) {
            priceBox.m_94120_();
        }
    }

    public void applyInfo(PacketShopListingSync msg) {
        this.entries = msg.entries();
        this.shelfCapacity = msg.shelfCapacity();
        // The slot is clamped to the range 0 to capacity minus 1. For example, capacity 4 with
        // reported slot 7 gives 3, reported -2 gives 0, and capacity 0 forces 0.
        this.selectedSlot = Math.max(0, Math.min(Math.max(0, shelfCapacity - 1), msg.selectedSlot()));
        PacketShopListingSync.Entry selected = selectedEntry();
        // The price is read after clamping, so it belongs to the same slot that render shows.
        this.price = selected == null ? 1 : selected.price();
        // priceBox is null until init has run. When it exists, any text the player typed is
        // overwritten with the synced price.
        if (priceBox != null) {
            priceBox.m_94144_(Integer.toString(price));
        }
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketShopListingRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = f_96543_ / 2 - PANEL_W / 2;
        int y = f_96544_ / 2 - PANEL_H / 2;
        UiTheme.drawFrame(gfx, f_96547_, x, y, PANEL_W, PANEL_H, f_96539_);

        UiTheme.drawClamped(gfx, f_96547_,
                "Manage multiple stock slots (capped by nearby shelves).",
                x + 16, y + 18, PANEL_W - 32, -3878429);
        UiTheme.drawClamped(gfx, f_96547_,
                "Shelves nearby: " + shelfCapacity + " | Selected slot: " + selectedSlot,
                x + 16, y + 32, PANEL_W - 32, -6311220);

        UiTheme.drawClamped(gfx, f_96547_, "Price", x + 16, y + 86, 90, -7035976);

        PacketShopListingSync.Entry selected = selectedEntry();
        if (selected == null || selected.item() == null || selected.item().m_41619_()) {
            UiTheme.drawClamped(gfx, f_96547_, "Selected slot has no listing.", x + 16, y + 122, PANEL_W - 32, -219739);
        } else {
            String itemName = selected.item().m_41786_().getString();
            UiTheme.drawClamped(gfx, f_96547_, "Listing: " + itemName, x + 16, y + 122, PANEL_W - 32, -1906448);
            UiTheme.drawClamped(gfx, f_96547_,
                    "Seller: " + (selected.sellerName() == null || selected.sellerName().isBlank() ? "Unknown" : selected.sellerName()),
                    x + 16, y + 136, PANEL_W - 32, -4799016);
            UiTheme.drawClamped(gfx, f_96547_,
                    "Price: " + selected.price() + "  |  Stock: " + selected.stock(),
                    x + 16, y + 150, PANEL_W - 32, -7092739);
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * On a parse failure this returns the fallback raised to at least 1; for example, "x" with
     * fallback 0 gives 1. A parsed "0" or a negative number also gives 1.
     */
    private static int parsePositive(String raw, int fallback) {
        try {
            return Math.max(1, Integer.parseInt(raw == null ? "" : raw.trim()));
        } catch (Exception ignored) {
            return Math.max(1, fallback);
        }
    }

    /**
     * Same first-match scan as the inventory screen: null entries are skipped, and null is
     * returned when no entry has the selected slot.
     */
    private PacketShopListingSync.Entry selectedEntry() {
        for (PacketShopListingSync.Entry entry : entries) {
            if (entry == null) {
                continue;
            }
            if (entry.slot() == selectedSlot) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Closing clears the screen; super is reached only when f_96541_ is null.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }
}
