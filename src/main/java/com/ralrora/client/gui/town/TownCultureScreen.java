/*
 * Shows the current town's culture progress on the client and keeps it fresh by asking the server
 * for new data. Setup adds a Refresh header button and sends a PacketCultureRequest at once, and
 * the tick override sends another every 80 calls. Rendering reads whatever ClientCultureData.get()
 * holds at draw time, so the panels show the latest snapshot the client has received and never
 * wait on a reply. The left panel shows level, stored culture and a bar toward the next level. The
 * right panel lists the per-upkeep gain breakdown and fixed planning hints.
 */
package com.ralrora.client.gui.town;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.data.client.ClientCultureData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCultureRequest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TownCultureScreen extends BaseDiplomacyScreen {
    /**
     * Countdown until the next automatic request. It starts at 0, so the first tick call sends a
     * request and resets the countdown to 80.
     */
    private int refreshTicks;

    public TownCultureScreen() {
        super(Component.m_237113_("Town Culture"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 70, b -> requestUpdate());
        // Requesting on open refreshes the snapshot without waiting for the first timed refresh.
        requestUpdate();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Pre-decrement: at 0, the first call drops the counter to -1 and fires. After each reset
        // to 80, a request goes out once every 80 calls.
        if (--this.refreshTicks <= 0) {
            requestUpdate();
            this.refreshTicks = 80;
        }
    }

    /**
     * Only sends the request. The values drawn come solely from what ClientCultureData holds when
     * the next frame renders.
     */
    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketCultureRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(this.leftPos, this.topPos, this.guiWidth, this.guiHeight);
        UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Culture Progress", "Culture Sources & Planning");

        ClientCultureData.Snapshot data = ClientCultureData.get();
        // Outside a town, draw a centred two-line message under the panel titles and skip every
        // town field.
        if (!data.inTown()) {
            gfx.m_280137_(this.f_96547_, "You are not in a town.", this.leftPos + (this.guiWidth / 2), this.topPos + 62, 0xFFB9C2D0);
            gfx.m_280137_(this.f_96547_, "Culture is tracked per town.", this.leftPos + (this.guiWidth / 2), this.topPos + 76, 0xFF8FA4BF);
            return;
        }

        int leftX = c.leftX() + 10;
        int textMax = c.textMax();
        int y = c.panelY() + 24;
        // Shows "Name (id)" when a non-blank name is synced and falls back to the bare id
        // otherwise, so a null or blank name prints only the id.
        String label = (data.townName() != null && !data.townName().isBlank())
            ? data.townName() + " (" + data.townId() + ")"
            : data.townId();
        UiTheme.drawClamped(gfx, this.f_96547_, "Town: " + label, leftX, y, textMax, 0xFFE2E8F0);
        y += 14;
        UiTheme.drawClamped(gfx, this.f_96547_, "Culture Level: " + data.level(), leftX, y, textMax, 0xFF93C5FD);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Stored Culture: " + data.storedCulture(), leftX, y, textMax, 0xFFB9C2D0);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Total Earned: " + data.totalCultureEarned(), leftX, y, textMax, 0xFF9AA4B2);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Gain/Upkeep: +" + data.culturePerUpkeep(), leftX, y, textMax, 0xFF86EFAC);
        y += 16;

        // The bar compares stored culture with the next level cost. The cost is floored at 1 here
        // and again inside drawProgressBar, so a zero cost cannot divide by zero.
        drawProgressBar(
                gfx,
                leftX,
                y,
                textMax,
                8,
                data.storedCulture(),
                Math.max(1, data.nextLevelCost()),
                0xFF34D399,
                0xFF35516F
        );
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Next Level Cost: " + data.nextLevelCost(), leftX, y, textMax, 0xFFD6E3F7);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Remaining: " + data.toNextLevel(), leftX, y, textMax, 0xFFE7C98E);
        y += 12;
        // ETA is counted in whole upkeep cycles, rounded up: 25 remaining at 7 per upkeep gives
        // ceil(3.57) = 4. A remaining of 0 would give 0, so it is raised to 1. Zero or negative
        // gain shows "no growth" and skips the division.
        String eta = (data.culturePerUpkeep() <= 0)
                ? "ETA: no growth"
                : "ETA: " + Math.max(1, (int)Math.ceil((double)data.toNextLevel() / (double)data.culturePerUpkeep())) + " upkeep cycle(s)";
        UiTheme.drawClamped(gfx, this.f_96547_, eta, leftX, y, textMax, 0xFF8EE6B2);

        int rightX = c.rightX() + 10;
        int ry = c.panelY() + 24;
        // The formula weights are fixed in this screen: base 2, members and public plots x1, inn
        // and town hall plots x2. Only the counts come from the snapshot, so 3 inn plots prints
        // "+6".
        UiTheme.drawClamped(gfx, this.f_96547_, "Per-upkeep formula", rightX, ry, textMax, 0xFF93C5FD);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Base town gain: 2", rightX, ry, textMax, 0xFFCBD5E1);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Members (" + data.memberCount() + "): +" + (data.memberCount() * 1), rightX, ry, textMax, 0xFFCBD5E1);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Public plots (" + data.publicPlots() + "): +" + (data.publicPlots() * 1), rightX, ry, textMax, 0xFFCBD5E1);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Inn plots (" + data.innPlots() + "): +" + (data.innPlots() * 2), rightX, ry, textMax, 0xFFCBD5E1);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Town Hall plots (" + data.hallPlots() + "): +" + (data.hallPlots() * 2), rightX, ry, textMax, 0xFFCBD5E1);
        ry += 16;
        UiTheme.drawClamped(gfx, this.f_96547_, "Planning", rightX, ry, textMax, 0xFF93C5FD);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Expand public/town-hall districts to scale culture.", rightX, ry, textMax, 0xFFB9C2D0);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Add inns for steady mixed economy + culture growth.", rightX, ry, textMax, 0xFFB9C2D0);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Culture is local only: nation systems are unaffected.", rightX, ry, textMax, 0xFF9AA4B2);
        ry += 18;
        UiTheme.drawClamped(gfx, this.f_96547_, "Culture Policies", rightX, ry, textMax, 0xFF93C5FD);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Open 'Culture Policies' from Town menu.", rightX, ry, textMax, 0xFFB9C2D0);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Spend policy points from culture level.", rightX, ry, textMax, 0xFFB9C2D0);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "- Adopt tracks to specialize your town identity.", rightX, ry, textMax, 0xFFB9C2D0);
    }

    /**
     * Draws a dark background, then a fill inset by 1 pixel on each side, then an outline. The
     * ratio is clamped to 0..1: w=100, value 30 and max 120 give 0.25, so fillW = round(98 × 0.25)
     * = 25. A negative value leaves no fill, and a value over max fills the whole inner width w-2.
     */
    private static void drawProgressBar(GuiGraphics gfx, int x, int y, int w, int h, int value, int max, int fillColor, int borderColor) {
        int safeMax = Math.max(1, max);
        double ratio = Math.max(0.0, Math.min(1.0, (double)value / (double)safeMax));
        int fillW = (int)Math.round((w - 2) * ratio);
        gfx.m_280509_(x, y, x + w, y + h, 0xFF111827);
        // Skips the fill rectangle when the rounded width is 0.
        if (fillW > 0) {
            gfx.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, fillColor);
        }
        gfx.m_280637_(x, y, w, h, borderColor);
    }
}
