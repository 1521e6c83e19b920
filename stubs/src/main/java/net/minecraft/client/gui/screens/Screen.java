// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): base screen; keeps widgets, renders them, dispatches input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen extends AbstractContainerEventHandler implements Renderable {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    public final List<Renderable> f_169369_ = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    public Component m_96636_() {
        return f_96539_;
    }

    @Override
    public List<? extends GuiEventListener> m_6702_() {
        return children;
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T m_142416_(T widget) {
        f_169369_.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169411_(GuiEventListener widget) {
        if (widget instanceof Renderable r) f_169369_.remove(r);
        children.remove(widget);
        if (getFocusedChild() == widget) setFocusedChild(null);
    }

    protected void m_169413_() {
        f_169369_.clear();
        children.clear();
        setFocusedChild(null);
    }

    protected void m_7856_() {
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(f_169369_)) r.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing in this stub; the game darkens or fills the backdrop behind the screen.
     */
    public void m_280273_(GuiGraphics gfx) {
    }

    public void m_86600_() {
    }

    public void m_7379_() {
        (f_96541_ != null ? f_96541_ : Minecraft.m_91087_()).m_91152_(null);
    }

    public boolean m_7043_() {
        return true;
    }

    public void m_7861_() {
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { // Escape
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Always false in this stub, while the game reads whether Control is held; m_96638_ below does
     * the same for Shift.
     */
    public static boolean m_96637_() {
        return false;
    }

    public static boolean m_96638_() {
        return false;
    }

    // --- plumbing ---
    /** What setScreen does to a new screen: size it, drop old widgets, run init. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }
}
