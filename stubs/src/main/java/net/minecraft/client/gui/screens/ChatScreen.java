// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): chat input; Enter sends the line (a command when it starts with "/").
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatScreen(String initialText) {
        super(Component.m_237113_("Chat"));
        this.initial = initialText == null ? "" : initialText;
    }

    @Override
    protected void m_7856_() {
        input = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237113_("Chat"));
        input.m_94199_(256);
        input.m_94144_(initial);
        m_142416_(input);
        setFocusedChild(input);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) { // Enter, keypad Enter
            // Only trims here; the game's screen also collapses inner whitespace and records the
            // line in the chat history.
            String text = input.m_94155_().trim();
            if (!text.isEmpty() && f_96541_.m_91403_() != null) {
                ClientPacketListener connection = f_96541_.m_91403_();
                if (text.startsWith("/")) connection.m_246623_(text.substring(1));
                else connection.m_246175_(text);
            }
            f_96541_.m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
