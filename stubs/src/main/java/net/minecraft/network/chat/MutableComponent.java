// Stand-in of the host API (Minecraft 1.20.1): a literal or translatable text with appended siblings and a style.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static Map<String, String> language;
    private final String literal;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /**
     * Every format is set as the colour here, whereas Minecraft applies bold, italic and the like
     * as their own style flags.
     */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = style.m_131140_(format);
        return this;
    }

    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    public MutableComponent m_130938_(UnaryOperator<Style> op) {
        style = op.apply(style);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(literal != null ? literal : translate(key));
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * Reads only this mod's English file, and only once; Minecraft translates from the selected
     * language across all loaded resource packs.
     */
    private static synchronized String translate(String key) {
        if (language == null) {
            language = new HashMap<>();
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/diplomacy/lang/en_us.json")) {
                if (in != null) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : obj.entrySet()) language.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                throw new IllegalStateException("bad language file", e);
            }
        }
        return language.getOrDefault(key, key);
    }

    @Override public String toString() { return getString(); }
}
