// Stand-in of the host API (Minecraft 1.20.1): the level the client sees; in single player it reads the server's level.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    private final ServerLevel mirror;

    /**
     * Reads every query from the given server level at once, where the game's client keeps its own
     * synced copy.
     */
    public ClientLevel(ServerLevel mirror) {
        super(mirror.m_46472_(), true);
        this.mirror = mirror;
    }

    @Override public MinecraftServer m_7654_() { return null; }
    @Override public long m_46467_() { return mirror.m_46467_(); }
    @Override public long m_46468_() { return mirror.m_46468_(); }
    @Override public BlockState m_8055_(BlockPos pos) { return mirror.m_8055_(pos); }
    @Override public int surfaceHeight(int x, int z) { return mirror.surfaceHeight(x, z); }
    @Override public List<Entity> m_45933_(Entity except, AABB box) { return mirror.m_45933_(except, box); }
}
