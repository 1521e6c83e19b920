// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): the game window and its GUI-scaled size (an 854x480 window at scale 2 until it is resized).
package com.mojang.blaze3d.platform;

public class Window {
    public static int GUI_WIDTH = 427;
    public static int GUI_HEIGHT = 240;

    /**
     * One value for all windows, unlike the game's per-window size.
     */
    public int m_85445_() {
        return GUI_WIDTH;
    }

    /** Plumbing: GUI-scaled height. */
    public int guiHeight() {
        return GUI_HEIGHT;
    }
}
