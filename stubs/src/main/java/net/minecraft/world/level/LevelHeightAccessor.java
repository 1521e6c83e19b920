// Stand-in of the host API (Minecraft 1.20.1): the build height of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();
}
