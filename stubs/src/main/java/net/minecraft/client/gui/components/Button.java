// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): push button built with Button.Builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    private final OnPress onPress;
    private int presses;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        press();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter, keypad Enter and Space press a focused button.
        if (!f_93623_ || !f_93624_ || (keyCode != 257 && keyCode != 335 && keyCode != 32)) return false;
        // As with clicks, no press sound plays here before the callback, unlike Minecraft's
        // button.
        press();
        return true;
    }

    // --- plumbing ---
    public void press() {
        presses++;
        onPress.onPress(this);
    }

    public int timesPressed() {
        return presses;
    }

    @Override
    public String describe() {
        return "[button] " + text(m_6035_()) + marks();
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            return m_252794_(x, y).m_253046_(width, height);
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
