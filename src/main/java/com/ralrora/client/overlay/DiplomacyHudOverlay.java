/*
 * Draws a diplomacy status panel in the top-left corner after each GUI render and slides it in or
 * out when toggled. onRenderGui runs on every render event, draws the panel while it is open or
 * still moving, and then moves hudPanelProgress one step toward its target. renderNationHud builds
 * the text lines from ClientDataBridge, ClientEconomyData and ClientNationHud, sizes the panel to
 * the widest line and shifts it left according to the progress. It also adds a research bar and,
 * while the panel is not fully open, a "Stats" tab. toggleHud changes only the target, and the two
 * static fields carry the state from one frame to the next.
 */
package com.ralrora.client.overlay;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.hud.ClientNationHud;
import com.ralrora.data.client.ClientEconomyData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiplomacyHudOverlay {
    private static final int HUD_BG = 0xCC000000;
    private static final int HUD_BORDER = 0xFF1A1A1A;
    private static final int HUD_TITLE = 0xFFEDEDED;
    private static final int HUD_TEXT = 0xFFD0D0D0;
    private static final float HUD_PANEL_SPEED = 0.2f;
    private static final int HUD_TAB_WIDTH = 12;
    private static final int HUD_TAB_HEIGHT = 40;
    private static boolean hudPanelOpen = true;
    /**
     * Runs from 0 (closed) to 1 (fully open) and decides how far left the panel is shifted.
     */
    private static float hudPanelProgress = 1.0f;

    private DiplomacyHudOverlay() {
    }

    /**
     * Only flips the target; the slide itself happens over the next render calls, one step per
     * frame.
     */
    public static boolean toggleHud() {
        hudPanelOpen = !hudPanelOpen;
        return hudPanelOpen;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            return;
        }

        GuiGraphics gfx = event.getGuiGraphics();
        ClientNationHud.State hud = ClientNationHud.get();

        // Drawing goes on while closing until the progress reaches about zero, so the slide-out
        // can be seen. Once the panel is closed and settled, nothing is drawn at all, not even the
        // tab.
        if (hudPanelOpen || hudPanelProgress > 0.001f) {
            renderNationHud(mc, gfx, hud);
        }

        // Slide the panel towards its open/closed target a step per frame
        float target = hudPanelOpen ? 1.0f : 0.0f;
        if (Math.abs(target - hudPanelProgress) > 0.001f) {
            // Each frame moves 0.2 toward the target, clamped so it cannot overshoot. Closing from
            // 1.0 gives 0.8, 0.6, 0.4, 0.2 and then 0, which takes about five frames.
            hudPanelProgress = hudPanelProgress < target
                    ? Math.min(target, hudPanelProgress + HUD_PANEL_SPEED)
                    : Math.max(target, hudPanelProgress - HUD_PANEL_SPEED);
        }

    }

    private static void renderNationHud(Minecraft mc, GuiGraphics gfx, ClientNationHud.State hud) {
        List<HudLine> lines = new ArrayList<>();
        String townId = ClientDataBridge.myTownId();
        String townName = ClientDataBridge.myTownName();
        // The town name is preferred; the id is shown only when the name is blank, and "--" when
        // both are blank.
        String townLabel = safeLabel(townId);
        if (townName != null && !townName.isBlank()) {
            townLabel = townName;
        }
        String nationId = ClientDataBridge.myNationId();
        String nationLabel = safeLabel(hud.playerNation);
        // If the bridge reports no nation, "--" is shown even when hud.playerNation holds a value.
        if (nationId == null || nationId.isBlank()) {
            nationLabel = "--";
        }

        lines.add(new HudLine("Diplomacy", HUD_TITLE));
        lines.add(new HudLine("Town: " + townLabel + " | Nation: " + nationLabel, HUD_TEXT));
        lines.add(new HudLine("Gold P/T/N: " + ClientEconomyData.getBankBalance() + "/" + ClientEconomyData.getTeamBalance() + "/" + (ClientEconomyData.hasNation() ? ClientEconomyData.getNationBalance() : 0), HUD_TEXT));
        // Science income is shown as 0 when there is no nation id.
        lines.add(new HudLine("Science: +" + ((nationId == null || nationId.isBlank()) ? 0 : hud.sciencePerDay) + " | " + safeLabel(hud.currentResearchName), HUD_TEXT));
        lines.add(new HudLine("Culture: Lv" + hud.townCultureLevel + " (+" + hud.townCulturePerUpkeep + "/upkeep)", HUD_TEXT));
        lines.add(new HudLine("Upkeep T/N: " + hud.teamUpkeepTotal + "/" + hud.nationUpkeepTotal + " | Next " + formatTimer(hud.upkeepTicksRemaining), HUD_TEXT));

        int pad = 4;
        int lineHeight = mc.f_91062_.f_92710_ + 1;
        int maxWidth = 0;
        for (HudLine line : lines) {
            maxWidth = Math.max(maxWidth, mc.f_91062_.m_92895_(line.text()));
        }
        int width = maxWidth + pad * 2;
        // The extra 12 pixels below the text leave room for the science bar, which sits at height
        // - pad - 8 and is 5 pixels tall. With 6 lines and a lineHeight of 10, height = 60 + 8 +
        // 12 = 80 and the bar spans y 68 to 73.
        int height = lines.size() * lineHeight + pad * 2 + 12;
        // At progress 1 the offset is 0. At progress 0 only a 12-pixel strip stays on screen. For
        // example, width 150 at progress 0.5 gives round(138 * 0.5) = 69, so x = -63.
        int slideOffset = Math.round((width - HUD_TAB_WIDTH) * (1.0f - hudPanelProgress));
        int x = 6 - slideOffset;
        int y = 6;

        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(x, y, 0.0f);

        gfx.m_280509_(0, 0, width, height, HUD_BG);
        gfx.m_280509_(0, 0, width, 1, HUD_BORDER);
        gfx.m_280509_(0, height - 1, width, height, HUD_BORDER);
        gfx.m_280509_(0, 0, 1, height, HUD_BORDER);
        gfx.m_280509_(width - 1, 0, width, height, HUD_BORDER);

        int textY = pad;
        for (HudLine line : lines) {
            // An empty line is not drawn but still moves textY down, so it acts as a blank row.
            if (!line.text().isEmpty()) {
                gfx.m_280488_(mc.f_91062_, line.text(), pad, textY, line.color());
            }
            textY += lineHeight;
        }

        drawScienceBar(gfx, hud, pad, height - pad - 8, width - pad * 2);

        gfx.m_280168_().m_85849_();

        // The tab is drawn after the panel block in screen coordinates and only while the panel is
        // not fully open.
        if (hudPanelProgress < 1.0f) {
            renderHudTab(mc, gfx, width, height, slideOffset);
        }
    }
    private static void renderHudTab(Minecraft mc, GuiGraphics gfx, int width, int height, int slideOffset) {
        // The tab sits over the right end of the shifted panel, so it covers the strip that stays
        // on screen as the panel slides out.
        int x = 6 - slideOffset + width - HUD_TAB_WIDTH;
        int y = 6;
        int tabW = HUD_TAB_WIDTH;
        // The max with 8 never changes the constant 40.
        int tabH = Math.max(8, HUD_TAB_HEIGHT);
        gfx.m_280509_(x, y, x + tabW, y + tabH, HUD_BG);
        gfx.m_280509_(x, y, x + tabW, y + 1, HUD_BORDER);
        gfx.m_280509_(x, y + tabH - 1, x + tabW, y + tabH, HUD_BORDER);
        gfx.m_280509_(x, y, x + 1, y + tabH, HUD_BORDER);
        gfx.m_280509_(x + tabW - 1, y, x + tabW, y + tabH, HUD_BORDER);
        gfx.m_280488_(mc.f_91062_, "Stats", x + 2, y + 2, HUD_TITLE);
    }

    private static String safeLabel(String text) {
        return (text == null || text.isBlank()) ? "--" : text;
    }

    /**
     * Draws nothing when the cost is 0 or less. Progress is clamped to at least 0 and the ratio to
     * at most 1. For example, width 100 with progress 30 of 120 fills 25 pixels.
     */
    private static void drawScienceBar(GuiGraphics gfx, ClientNationHud.State hud, int x, int y, int width) {
        if (hud.currentResearchCost <= 0) return;
        int barH = 5;
        int progress = Math.max(0, hud.currentResearchProgress);
        int cost = Math.max(1, hud.currentResearchCost);
        double ratio = Math.min(1.0, (double) progress / (double) cost);
        int fillW = Math.max(0, Math.min(width, (int) Math.round(width * ratio)));
        gfx.m_280509_(x, y, x + width, y + barH, 0xFF0F172A);
        if (fillW > 0) {
            gfx.m_280509_(x, y, x + fillW, y + barH, 0xFF34D399);
        }
        gfx.m_280637_(x, y, width, barH, 0xFF35516F);
    }

    /**
     * Uses 20 ticks per second, and negative input shows 00:00. For example, 3725 ticks is 186
     * seconds, which shows as 03:06. Minutes are not wrapped at 60, so 72000 ticks shows 60:00.
     */
    private static String formatTimer(int ticksRemaining) {
        int ticks = Math.max(0, ticksRemaining);
        int totalSeconds = ticks / 20;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    private record HudLine(String text, int color) {
    }
}
