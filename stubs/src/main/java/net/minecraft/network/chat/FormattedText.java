// Stand-in of the host API (Minecraft 1.20.1): text that a font can lay out.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
