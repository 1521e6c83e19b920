// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): key binding with a default GLFW key and a click counter.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final int key;
    private final String category;
    private int clicks;

    /**
     * The game indexes every mapping by name as it is built; this stub lists one only through
     * register.
     */
    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
        this.category = category;
    }

    /** consumeClick: true once per press. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    // --- plumbing ---
    public String name() { return name; }
    public int key() { return key; }
    public String category() { return category; }
    public void click() { clicks++; }

    public static void register(KeyMapping km) {
        if (!REGISTERED.contains(km)) REGISTERED.add(km);
    }

    public static List<KeyMapping> registered() {
        return List.copyOf(REGISTERED);
    }
}
