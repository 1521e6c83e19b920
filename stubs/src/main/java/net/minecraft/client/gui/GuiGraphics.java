// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): drawing context that records the text drawn and where (no pixels).
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();
    private final List<int[]> places = new ArrayList<>();
    private final PoseStack pose = new PoseStack();

    public GuiGraphics() {
    }

    // --- text (recorded) ---
    public int m_280488_(Font font, String text, int x, int y, int color) {
        return record(font, text, x, y);
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        return record(font, text, x, y);
    }

    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return record(font, text == null ? null : text.getString(), x, y);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return record(font, text == null ? null : text.text(), x, y);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        record(font, text, centerX, y);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        record(font, text == null ? null : text.getString(), centerX, y);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {
        for (FormattedCharSequence line : lines) record(font, line.text(), x, y);
    }

    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) record(font, line.getString(), x, y);
    }

    // --- shapes, textures, clipping: nothing to record ---
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    public void m_280637_(int x, int y, int w, int h, int color) {
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    private int record(Font font, String text, int x, int y) {
        if (text == null) return x;
        texts.add(text.replaceAll("\u00a7.", ""));
        places.add(new int[] {x, y});
        return x + (font == null ? 0 : font.m_92895_(text));
    }

    // --- plumbing ---
    /** Every text drawn so far, in draw order. */
    public List<String> texts() {
        return texts;
    }

    /** Removes and returns the texts drawn since {@code mark} (a previous texts().size()). */
    public List<String> cut(int mark) {
        List<String> tail = texts.subList(mark, texts.size());
        List<String> out = new ArrayList<>(tail);
        tail.clear();
        places.subList(mark, places.size()).clear();
        return out;
    }

    /** Where each text of texts() was drawn: its x (the centre for centred text) and y. */
    public List<int[]> places() {
        return places;
    }
}
