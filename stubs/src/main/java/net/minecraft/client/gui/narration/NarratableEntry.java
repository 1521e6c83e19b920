// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): marker for narratable GUI elements.
package net.minecraft.client.gui.narration;

/**
 * Empty here; Minecraft's interface declares narration methods.
 */
public interface NarratableEntry {
}
