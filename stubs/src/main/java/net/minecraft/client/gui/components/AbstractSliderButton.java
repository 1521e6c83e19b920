// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): slider with a value in [0,1], set by clicking or dragging.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Ignores arrow keys, unlike Minecraft's slider, which steps its value with left and right.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    @Override
    protected void onClick(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY) {
        setFromMouse(mouseX);
    }

    private void setFromMouse(double mouseX) {
        double v = (mouseX - (m_252754_() + 4)) / Math.max(1, m_5711_() - 8);
        v = Math.max(0.0, Math.min(1.0, v));
        if (v != f_93577_) {
            f_93577_ = v;
            m_5697_();
        }
        m_5695_();
    }

    // --- plumbing ---
    @Override
    public String describe() {
        return "[slider] " + text(m_6035_()) + String.format(" = %.2f", f_93577_) + marks();
    }
}
