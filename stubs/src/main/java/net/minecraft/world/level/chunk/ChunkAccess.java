// Stand-in of the host API (Minecraft 1.20.1): a chunk.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess {
    public abstract ChunkPos m_7697_();

    public abstract int m_5885_(Heightmap.Types type, int localX, int localZ);
}
