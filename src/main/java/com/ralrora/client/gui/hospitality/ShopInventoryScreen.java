/*
 * Shows one shop shelf slot and lets the player restock or clear its listing through
 * PacketShopListingAction packets. Init sends a PacketShopListingRequest, and applyInfo stores the
 * selected slot and the entry list from a PacketShopListingSync; render reads both on every frame.
 * This screen never picks the slot itself. Each action uses the slot from the last sync, which is
 * 0 before any sync arrives.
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
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ShopInventoryScreen extends Screen {
    /**
     * These sizes position the panel, and both init and render use them to centre it.
     */
    private static final int PANEL_W = 340;
    private static final int PANEL_H = 180;

    private int selectedSlot;
    private List<PacketShopListingSync.Entry> entries = List.of();

    public ShopInventoryScreen() {
        super(Component.m_237113_("Shop Inventory"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = f_96543_ / 2 - PANEL_W / 2;
        int y = f_96544_ / 2 - PANEL_H / 2;

        // The third packet value is 0 for both restock and clear here; only the action and the
        // slot vary.
        m_142416_(Button.m_253074_(Component.m_237113_("Restock From Hand"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.RESTOCK, selectedSlot, 0))
        ).m_252794_(x + 16, y + 56).m_253046_(120, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), button -> requestRefresh())
                .m_252794_(x + 142, y + 56).m_253046_(82, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Clear Listing"), button ->
                ModNetwork.CHANNEL.sendToServer(new PacketShopListingAction(PacketShopListingAction.Action.CLEAR, selectedSlot, 0))
        ).m_252794_(x + 230, y + 56).m_253046_(94, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), button -> requestRefresh())
                .m_252794_(x + 16, y + PANEL_H - 22).m_253046_(66, 14).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), button ->
                m_7379_()
        ).m_252794_(x + PANEL_W - 82, y + PANEL_H - 22).m_253046_(66, 14).m_253136_());

        // Data is requested on every init. Until the reply arrives, entries stays empty and the
        // screen reports an empty slot.
        requestRefresh();
    }

    /**
     * Both fields are replaced wholesale; nothing from an earlier sync is merged in.
     */
    public void applyInfo(PacketShopListingSync msg) {
        this.selectedSlot = msg.selectedSlot();
        this.entries = msg.entries();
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
                "Inventory shelf for item listing stock.",
                x + 16, y + 18, PANEL_W - 32, -3878429);

        PacketShopListingSync.Entry selected = selectedEntry();
        UiTheme.drawClamped(gfx, f_96547_, "Shelf slot: " + selectedSlot, x + 16, y + 34, PANEL_W - 32, -6311220);

        // A missing entry, a null item, or an item for which m_41619_ is true is shown as an empty
        // slot.
        if (selected == null || selected.item() == null || selected.item().m_41619_()) {
            UiTheme.drawClamped(gfx, f_96547_, "This shelf slot has no stocked item.", x + 16, y + 88, PANEL_W - 32, -219739);
        } else {
            UiTheme.drawClamped(gfx, f_96547_, "Item: " + selected.item().m_41786_().getString(), x + 16, y + 88, PANEL_W - 32, -1906448);
            // A null or blank seller name is shown as "Unknown".
            UiTheme.drawClamped(gfx, f_96547_, "Seller: " + (selected.sellerName() == null || selected.sellerName().isBlank() ? "Unknown" : selected.sellerName()),
                    x + 16, y + 102, PANEL_W - 32, -4799016);
            UiTheme.drawClamped(gfx, f_96547_, "Price: " + selected.price() + "  |  Stock: " + selected.stock(),
                    x + 16, y + 116, PANEL_W - 32, -7092739);
        }

        UiTheme.drawClamped(gfx, f_96547_, "Each shelf slot supports one stocked item.", x + 16, y + 130, PANEL_W - 32, -6311220);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Unlike the hotel screen, closing clears the screen instead of opening another one.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }

    /**
     * Returns the first non-null entry whose slot equals selectedSlot, scanning in list order, so
     * if two entries share a slot the earlier one wins. It returns null when nothing matches,
     * including while entries is empty.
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
}
