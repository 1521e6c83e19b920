/*
 * Provides a client render entry point for siege zones whose body draws nothing.
 */
package com.ralrora.data.client.war;

import net.minecraft.client.gui.GuiGraphics;

public class SiegeZoneRenderer {
    public static void renderDummy(GuiGraphics gfx) {
        // NO-OP
    }
}
