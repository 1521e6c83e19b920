/*
 * Draws a war status panel in the top-right corner of the client screen after the GUI renders,
 * only while the client war HUD reports active, a player exists and the GUI is not hidden. The
 * event handler takes the current war state and passes it to a builder that turns it into
 * labelled, coloured lines. The builder then measures the widest line and paints a dark box with a
 * one-pixel border, with the text inside a pushed pose that is popped at the end. Helpers format
 * seconds as minutes:seconds and replace blank labels with a double dash.
 */
package com.ralrora.data.client.war;

import com.ralrora.client.hud.ClientWarHud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class WarHudOverlay {
    private static final int HUD_BG = 0xCC000000;
    private static final int HUD_BORDER = 0xFF1A1A1A;
    private static final int HUD_TITLE = 0xFFEDEDED;
    private static final int HUD_TEXT = 0xFFD0D0D0;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!ClientWarHud.isActive()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91066_.f_92062_) return;

        ClientWarHud.State war = ClientWarHud.get();
        GuiGraphics gfx = event.getGuiGraphics();

        renderWarHud(mc, gfx, war);
    }

    private static void renderWarHud(Minecraft mc, GuiGraphics gfx, ClientWarHud.State war) {
        List<HudLine> lines = new ArrayList<>();
        lines.add(new HudLine("War Status", HUD_TITLE));
        // A stored colour of 0 means no colour and falls back to the default text colour;
        // otherwise the low 24 bits get a full alpha byte, so 0x3366CC becomes 0xFF3366CC.
        int opponentColor = war.opponentColor == 0 ? HUD_TEXT : (0xFF000000 | (war.opponentColor & 0xFFFFFF));
        lines.add(new HudLine("  Opponent: " + safeLabel(war.opponent), opponentColor));
        lines.add(new HudLine("  Type: " + safeLabel(war.warType), HUD_TEXT));
        lines.add(new HudLine("  Score: " + war.selfScore + " - " + war.enemyScore, HUD_TEXT));
        // A zero or negative remaining time shows "--" instead of "0:00".
        if (war.timeLeftSeconds > 0) {
            lines.add(new HudLine("  Time Left: " + formatClock(war.timeLeftSeconds), HUD_TEXT));
        } else {
            lines.add(new HudLine("  Time Left: --", HUD_TEXT));
        }

        if (war.prepSeconds > 0) {
            lines.add(new HudLine("  Prep: " + formatClock(war.prepSeconds), HUD_TEXT));
        } else {
            lines.add(new HudLine("  Prep: Complete", HUD_TEXT));
        }

        // The empty line is a spacer: the draw loop skips its text but still advances by one line
        // height.
        lines.add(new HudLine("", HUD_TEXT));
        lines.add(new HudLine("Captures", HUD_TITLE));
        lines.add(new HudLine("  You: " + captureLabel(war.captureSelfTarget, war.captureSelfSeconds, war.captureTotalSeconds), HUD_TEXT));
        lines.add(new HudLine("  Enemy: " + captureLabel(war.captureEnemyTarget, war.captureEnemySeconds, war.captureTotalSeconds), HUD_TEXT));
        if (!war.capitalStatus.isBlank()) {
            lines.add(new HudLine("  Capital: " + war.capitalStatus, HUD_TEXT));
        }

        int pad = 4;
        // Each row is the font height plus one pixel of spacing, and the same value sizes the box
        // and steps the text.
        int lineHeight = mc.f_91062_.f_92710_ + 1;
        int maxWidth = 0;
        for (HudLine line : lines) {
            maxWidth = Math.max(maxWidth, mc.f_91062_.m_92895_(line.text()));
        }

        int width = maxWidth + pad * 2;
        int height = lines.size() * lineHeight + pad * 2;
        // The panel is right-aligned 6 pixels from the scaled screen width; for a 480-wide screen
        // and a widest line of 120, width is 128 and x is 480 - 128 - 6 = 346.
        int x = mc.m_91268_().m_85445_() - width - 6;
        int y = 6;

        // The pose is pushed and translated so the fills and text below can use coordinates
        // relative to the panel's corner; the pop at the end must stay paired with this push.
        gfx.m_280168_().m_85836_();
        gfx.m_280168_().m_252880_(x, y, 0f);
        gfx.m_280509_(0, 0, width, height, HUD_BG);
        gfx.m_280509_(0, 0, width, 1, HUD_BORDER);
        // Fill takes two corners, so the bottom border spans from height - 1 to height.
        gfx.m_280509_(0, height - 1, width, height, HUD_BORDER);
        gfx.m_280509_(0, 0, 1, height, HUD_BORDER);
        gfx.m_280509_(width - 1, 0, width, height, HUD_BORDER);

        int textY = pad;
        for (HudLine line : lines) {
            if (!line.text().isEmpty()) {
                gfx.m_280488_(mc.f_91062_, line.text(), pad, textY, line.color());
            }
            textY += lineHeight;
        }

        gfx.m_280168_().m_85849_();
    }

    /**
     * Negative input is clamped to zero; 125 seconds becomes "2:05".
     */
    private static String formatClock(int seconds) {
        int s = Math.max(0, seconds);
        int m = s / 60;
        int r = s % 60;
        return String.format("%d:%02d", m, r);
    }

    /**
     * Returns "--" when there is no capture target, and shows the total as "--" when it is not
     * positive, e.g. "Keep 0:30/2:00" or "Keep 0:30/--".
     */
    private static String captureLabel(String target, int progressSeconds, int totalSeconds) {
        if (target == null || target.isBlank()) return "--";
        String progress = formatClock(progressSeconds);
        String total = totalSeconds > 0 ? formatClock(totalSeconds) : "--";
        return target + " " + progress + "/" + total;
    }

    private static String safeLabel(String text) {
        return (text == null || text.isBlank()) ? "--" : text;
    }

    private record HudLine(String text, int color) {}
}
