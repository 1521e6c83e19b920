// Stand-in of the host API (Minecraft 1.20.1): a dimension: blocks kept in a map (air elsewhere), entities, game and day time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor, EntityGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    /** Ground height of the flat world: the surface the heightmap reports where nothing is placed. */
    public static final int GROUND = 64;
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public abstract MinecraftServer m_7654_();
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    /**
     * This stub returns a fresh chunk object on each call, unlike the real level's cached chunk.
     */
    public LevelChunk m_6325_(int chunkX, int chunkZ) { return new LevelChunk(this, new ChunkPos(chunkX, chunkZ)); }
    /**
     * Every chunk counts as loaded in this stub.
     */
    @Override public boolean m_7232_(int chunkX, int chunkZ) { return true; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public int m_141937_() { return -64; }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : Blocks.AIR.m_49966_();
    }

    /** Stores the state; the old block's onRemove and the new block's onPlace run when the block changes. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (state.m_60713_(Blocks.AIR)) blocks.remove(pos);
        else blocks.put(pos, state);
        // Hooks run only when the block itself changes, on either side, where the real level runs
        // them for any new state, server only.
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
            state.m_60734_().m_6807_(state, this, pos, old, false);
        }
        // Flags are ignored and true comes back even when nothing changed, where the real level
        // answers false.
        return true;
    }

    /** Highest placed block of a column, plus one, or the flat ground. */
    public int surfaceHeight(int x, int z) {
        int top = GROUND;
        for (BlockPos p : blocks.keySet()) if (p.m_123341_() == x && p.m_123343_() == z) top = Math.max(top, p.m_123342_() + 1);
        return top;
    }

    @Override
    public List<Entity> m_45933_(Entity except, AABB box) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && box.contains(e.m_20185_(), e.m_20186_(), e.m_20189_())) out.add(e);
        return out;
    }

    public void addEntity(Entity e) {
        e.setLevel(this);
        entities.add(e);
    }

    public void removeEntity(Entity e) { entities.remove(e); }

    public List<Entity> entities() { return entities; }

    public void advanceTime() {
        gameTime++;
        dayTime++;
    }
}
