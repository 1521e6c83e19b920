// Stand-in of the host API (Minecraft 1.20.1): heightmap kinds.
package net.minecraft.world.level.levelgen;

public class Heightmap {
    /**
     * Only one kind here; the game defines several.
     */
    public enum Types { WORLD_SURFACE }
}
