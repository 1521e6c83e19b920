// Stand-in of the host API (Minecraft 1.20.1): a laid-out line of text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = () -> "";

    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
