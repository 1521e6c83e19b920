// Stand-in of the host API (Minecraft 1.20.1): an entity: identity, position, level and persistent data.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private final EntityType<?> type;
    protected UUID uuid = UUID.randomUUID();
    protected Level level;
    protected double x;
    protected double y;
    protected double z;
    protected float yRot;
    protected float xRot;
    protected boolean shiftKeyDown;
    private final CompoundTag persistentData = new CompoundTag();
    public int f_19797_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level.m_7654_(); }
    /**
     * This stub names the entity by the literal id path, where the real entity gives a
     * translatable type name or its custom name.
     */
    public Component m_7755_() { return Component.m_237113_(type.id().m_135815_()); }
    public EntityType<?> m_6095_() { return type; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    public int getPermissionLevel() { return 0; }
    public boolean m_20310_(int level) { return getPermissionLevel() >= level; }

    public CommandSourceStack m_20203_() {
        // Only a server player becomes the source's entity in this stub, where the real method
        // passes any entity along with its position and rotation.
        return new CommandSourceStack(this instanceof ServerPlayer p ? p : null, (ServerLevel) level, m_20194_(), getPermissionLevel());
    }

    public void m_6021_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setLevel(Level level) { this.level = level; }

    public void m_213846_(Component message) {}

    public CompoundTag getPersistentData() { return persistentData; }
}
