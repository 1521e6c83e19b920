// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): one-line text field with cursor, max length and responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /**
     * Empty here, while Minecraft's tick advances the cursor blink.
     */
    public void m_94120_() {
    }

    public void m_94144_(String text) {
        String v = text == null ? "" : text;
        if (v.length() > maxLength) v = v.substring(0, maxLength);
        cursor = v.length();
        changed(v);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94194_(boolean visible) {
        this.f_93624_ = visible;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            cursor = Math.min(cursor, maxLength);
            changed(value.substring(0, maxLength));
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!acceptsInput()) return false;
        // Has no selection, clipboard or word-jump shortcuts, which Minecraft's box handles.
        switch (keyCode) {
            case 259 -> { // backspace
                if (cursor > 0) {
                    cursor--;
                    changed(value.substring(0, cursor) + value.substring(cursor + 1));
                }
            }
            case 261 -> { // delete
                if (cursor < value.length()) changed(value.substring(0, cursor) + value.substring(cursor + 1));
            }
            case 262 -> cursor = Math.min(value.length(), cursor + 1); // right
            case 263 -> cursor = Math.max(0, cursor - 1); // left
            case 268 -> cursor = 0; // home
            case 269 -> cursor = value.length(); // end
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!acceptsInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        if (value.length() < maxLength) {
            String v = value.substring(0, cursor) + codePoint + value.substring(cursor);
            cursor++;
            changed(v);
        }
        return true;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        // Always puts the cursor at the end, while Minecraft's box places it at the clicked
        // character.
        cursor = value.length();
    }

    private boolean acceptsInput() {
        return f_93624_ && f_93623_ && m_93696_();
    }

    private void changed(String v) {
        boolean differs = !v.equals(value);
        value = v;
        // The responder runs only when the text differs, while Minecraft's box calls it on every
        // set value, even an unchanged one.
        if (differs && responder != null) responder.accept(v);
    }

    // --- plumbing ---
    @Override
    public String describe() {
        String label = text(m_6035_());
        String m = marks();
        String hint = label.isEmpty() ? m : "  (" + label + (m.isEmpty() ? ")" : ", " + m.substring(2));
        return "[edit] " + (value.isEmpty() ? "\"\"" : value) + hint;
    }
}
