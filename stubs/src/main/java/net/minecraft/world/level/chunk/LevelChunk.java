// Stand-in of the host API (Minecraft 1.20.1): a chunk of a level; its heightmap is the flat ground or the highest placed block.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override public ChunkPos m_7697_() { return pos; }

    @Override
    public int m_5885_(Heightmap.Types type, int localX, int localZ) {
        // The heightmap type is ignored here, unlike Minecraft.
        return level.surfaceHeight(pos.m_45604_() + localX, pos.m_45605_() + localZ);
    }
}
