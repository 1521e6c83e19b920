// Stand-in of the host API (Minecraft 1.20.1): reads a level.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter, LevelHeightAccessor {
    boolean m_7232_(int chunkX, int chunkZ);

    boolean m_5776_();
}
