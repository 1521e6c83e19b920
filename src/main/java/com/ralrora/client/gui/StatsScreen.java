/*
 * Shows realm-wide statistics in two panels: player, town and nation counts plus richest players
 * on the left, and town and nation rankings on the right. Building the screen and the header
 * Refresh button each send a PacketStatsRequest, and m_86600_ sends another once every 100 calls.
 * The screen never reads a reply itself; each m_88315_ call draws whatever ClientStatsData.get()
 * holds at that moment, so new figures appear once that store changes. Each ranking is cut to its
 * first three entries by drawList, and the y cursor is passed from one section to the next so
 * sections stack downwards.
 */
package com.ralrora.client.gui;

import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.data.client.ClientStatsData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketStatsRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class StatsScreen extends BaseDiplomacyScreen {
    /**
     * Counts down m_86600_ calls; starting at 0 means the first call already sends a request, in
     * addition to the one m_7856_ sends.
     */
    private int refreshTicks = 0;

    public StatsScreen() {
        super(Component.m_237113_("Realm Stats"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 84, b -> requestUpdate());
        requestUpdate();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Decrement happens before the test, so after a reset to 100 the next request goes out on
        // the 100th call.
        if (--refreshTicks <= 0) {
            requestUpdate();
            refreshTicks = 100;
        }
    }

    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketStatsRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        // Fetched once per draw and used for every section below.
        ClientStatsData.Snapshot stats = ClientStatsData.get();

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        UnifiedLayout.drawTwoPanels(gfx, f_96547_, c, "Players", "Towns & Nations");

        int panelY = c.panelY();
        int panelH = c.panelH();
        int leftX = c.leftX();
        int rightX = c.rightX();
        int textMax = c.textMax();

        // Left panel
        int yLeft = panelY + 22;
        UiTheme.drawClamped(gfx, f_96547_, "Online: " + stats.onlinePlayers(), leftX + 10, yLeft, textMax, 0xFFB7F59A);
        yLeft += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Towns: " + stats.townCount(), leftX + 10, yLeft, textMax, 0xFF9AC2FF);
        yLeft += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Nations: " + stats.nationCount(), leftX + 10, yLeft, textMax, 0xFF9AC2FF);

        yLeft += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Richest Players", leftX + 10, yLeft, textMax, 0xFF93C5FD);
        yLeft += 12;
        // panelY + panelH - 16 is the lowest y the list may use; the result is kept as the cursor,
        // though nothing further is drawn on the left.
        yLeft = drawList(gfx, leftX + 10, yLeft, panelY + panelH - 16, textMax, stats.richestPlayers());

        // Right panel
        int yRight = panelY + 22;
        UiTheme.drawClamped(gfx, f_96547_, "Richest Towns", rightX + 10, yRight, textMax, 0xFF93C5FD);
        yRight += 12;
        // Each right-panel section starts from the y the previous drawList returned plus an
        // 8-pixel gap, so the four rankings stack in this order.
        yRight = drawList(gfx, rightX + 10, yRight, panelY + panelH - 16, textMax, stats.richestTowns());

        yRight += 8;
        UiTheme.drawClamped(gfx, f_96547_, "Biggest Towns", rightX + 10, yRight, textMax, 0xFF93C5FD);
        yRight += 12;
        yRight = drawList(gfx, rightX + 10, yRight, panelY + panelH - 16, textMax, stats.biggestTowns());

        yRight += 8;
        UiTheme.drawClamped(gfx, f_96547_, "Richest Nations", rightX + 10, yRight, textMax, 0xFF93C5FD);
        yRight += 12;
        yRight = drawList(gfx, rightX + 10, yRight, panelY + panelH - 16, textMax, stats.richestNations());

        yRight += 8;
        UiTheme.drawClamped(gfx, f_96547_, "Biggest Nations", rightX + 10, yRight, textMax, 0xFF93C5FD);
        yRight += 12;
        yRight = drawList(gfx, rightX + 10, yRight, panelY + panelH - 16, textMax, stats.biggestNations());

        // Most online nation last
        if (yRight + 12 > (panelY + panelH - 12)) return;
        ClientStatsData.Entry mostOnline = stats.mostOnlineNation();
        // A null entry or a blank name shows a placeholder instead of a name and value.
        String label = (mostOnline == null || mostOnline.name().isBlank())
                ? "Most Online: --"
                : "Most Online: " + mostOnline.name() + " (" + mostOnline.value() + ")";
        UiTheme.drawClamped(gfx, f_96547_, label, rightX + 10, yRight + 6, textMax, 0xFFB9C2D0);
    }

    private int drawList(GuiGraphics gfx, int x, int y, int maxY, int maxWidth, List<ClientStatsData.Entry> list) {
        List<String> rows = new ArrayList<>();
        if (list != null) {
            // At most three rows per list; a null list gives no rows, and the empty row list is
            // still handed on so the helper decides what to draw.
            int shown = Math.min(3, list.size());
            for (int i = 0; i < shown; i++) {
                ClientStatsData.Entry entry = list.get(i);
                rows.add(entry.name() + " (" + entry.value() + ")");
            }
        }
        return UnifiedLayout.drawList(gfx, f_96547_, x, y, maxY, maxWidth, rows, 0xFFCBD5E1, 0xFF9AA4B2);
    }
}
