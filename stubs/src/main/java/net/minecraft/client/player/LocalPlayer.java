// Stand-in of the host API (Minecraft 1.20.1): the player the client plays; in single player it mirrors that player on the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;
    private final ServerPlayer mirror;

    public LocalPlayer(ClientLevel level, ServerPlayer mirror) {
        super(level, mirror.m_36316_());
        this.mirror = mirror;
        this.f_108617_ = new ClientPacketListener(mirror);
    }

    /**
     * Position, rotation, inventory and messages are read from or sent to the server player
     * directly, with no network lag or prediction.
     */
    @Override public BlockPos m_20183_() { return mirror.m_20183_(); }
    @Override public double m_20185_() { return mirror.m_20185_(); }
    @Override public double m_20186_() { return mirror.m_20186_(); }
    @Override public double m_20189_() { return mirror.m_20189_(); }
    @Override public float m_146908_() { return mirror.m_146908_(); }
    @Override public boolean m_6144_() { return mirror.m_6144_(); }
    @Override public Inventory m_150109_() { return mirror.m_150109_(); }
    @Override public int getPermissionLevel() { return mirror.getPermissionLevel(); }
    @Override public void m_5661_(Component message, boolean actionBar) { mirror.m_5661_(message, actionBar); }
    @Override public void m_213846_(Component message) { mirror.m_213846_(message); }
}
