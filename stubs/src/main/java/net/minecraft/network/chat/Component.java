// Stand-in of the host API (Minecraft 1.20.1): chat text; getString() gives the plain text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    @Override
    String getString();

    default FormattedCharSequence m_7532_() {
        return FormattedCharSequence.of(getString());
    }
}
