/*
 * Computes and caches a translucent average surface map color for each chunk on the client map.
 * getTintArgb returns a cached value or, when the chunk belongs to the loaded client level's
 * dimension, samples it with sampleChunkTint and caches the result. Otherwise it returns 0 without
 * caching, so a later call can still succeed. clearDimension drops the cached tints for one
 * dimension.
 */
package com.ralrora.client.map;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/** Client-side terrain tint sampler keyed by dimension + chunk. */
public final class ClientTerrainTint {
    private ClientTerrainTint() {}

    private static final Map<String, Integer> CHUNK_TINTS = new HashMap<>();

    private static String key(String dim, int chunkX, int chunkZ) {
        return dim + "|" + chunkX + "|" + chunkZ;
    }

    public static int getTintArgb(String dim, int chunkX, int chunkZ) {
        String k = key(dim, chunkX, chunkZ);
        Integer cached = CHUNK_TINTS.get(k);
        // Sampled tints always carry alpha 0x6E and are never 0, so a return of 0 always means no
        // tint was available.
        if (cached != null) return cached;

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return 0;
        String curDim = level.m_46472_().m_135782_().toString();
        // Only the dimension currently loaded on the client can be sampled.
        if (!curDim.equals(dim)) return 0;
        if (!level.m_7232_(chunkX, chunkZ)) return 0;

        try {
            LevelChunk chunk = level.m_6325_(chunkX, chunkZ);
            int argb = sampleChunkTint(level, chunk);
            CHUNK_TINTS.put(k, argb);
            return argb;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static void clearDimension(String dim) {
        // The trailing "|" keeps "minecraft:overworld" from also clearing a dimension whose id
        // merely starts with that text.
        CHUNK_TINTS.keySet().removeIf(k -> k.startsWith(dim + "|"));
    }

    private static int sampleChunkTint(Level level, LevelChunk chunk) {
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        long r = 0, g = 0, b = 0;
        int samples = 0;
        // Offsets 2, 6, 10 and 14 on each axis give a 4x4 grid, 16 samples per chunk.
        for (int sx = 2; sx < 16; sx += 4) {
            for (int sz = 2; sz < 16; sz += 4) {
                int wx = baseX + sx;
                int wz = baseZ + sz;
                int y = chunk.m_5885_(Heightmap.Types.WORLD_SURFACE, sx, sz);
                // Keeps y above the level's minimum height so the block read at y - 1 is never
                // below it.
                if (y <= level.m_141937_()) y = level.m_141937_() + 1;
                BlockPos pos = new BlockPos(wx, y - 1, wz);
                BlockState state = level.m_8055_(pos);
                MapColor mapColor = state.m_284242_(level, pos);
                int rgb = mapColor.f_283871_;
                r += ((rgb >> 16) & 0xFF);
                g += ((rgb >> 8) & 0xFF);
                b += (rgb & 0xFF);
                samples++;
            }
        }
        if (samples <= 0) return 0;
        // Integer division truncates; red samples summing to 2000 over 16 give 125.
        int rr = (int) (r / samples);
        int gg = (int) (g / samples);
        int bb = (int) (b / samples);
        // An alpha of 0x6E, that is 110 of 255, makes the tint about 43% opaque.
        int alpha = 0x6E;
        return (alpha << 24) | (rr << 16) | (gg << 8) | bb;
    }
}
