// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): font with a fixed width of 6 px per character.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every width here is the text length times six, so wrapping and prefix cutting count characters,
 * while Minecraft's Font measures each glyph by its own width.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest prefix that fits maxWidth. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) return "";
        int n = Math.max(0, Math.min(text.length(), maxWidth / CHAR_WIDTH));
        return text.substring(0, n);
    }

    /** split: word-wraps the text into lines no wider than maxWidth (long words are cut). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        String s = text == null ? "" : text.getString();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String paragraph : s.split("\n", -1)) {
            for (String line : wrap(paragraph, perLine)) out.add(FormattedCharSequence.of(line));
        }
        return out;
    }

    private static List<String> wrap(String text, int perLine) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split(" ", -1)) {
            if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                lines.add(line.toString());
                line.setLength(0);
            } else if (line.length() > 0) {
                line.append(' ');
            }
            while (word.length() > perLine) {
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                lines.add(word.substring(0, perLine));
                word = word.substring(perLine);
            }
            line.append(word);
        }
        lines.add(line.toString());
        return lines;
    }
}
