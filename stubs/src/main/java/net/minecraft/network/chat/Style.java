// Stand-in of the host API (Minecraft 1.20.1): colour and click action of a text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    static final Style EMPTY = new Style(null, null);
    private final ChatFormatting color;
    private final ClickEvent click;

    private Style(ChatFormatting color, ClickEvent click) {
        this.color = color;
        this.click = click;
    }

    public Style m_131140_(ChatFormatting color) { return new Style(color, click); }

    public Style m_131142_(ClickEvent click) { return new Style(color, click); }
}
