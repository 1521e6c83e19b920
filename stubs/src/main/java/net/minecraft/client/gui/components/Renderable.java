// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): something a screen renders.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick);
}
