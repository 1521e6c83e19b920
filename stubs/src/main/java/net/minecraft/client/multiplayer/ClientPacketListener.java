// Stand-in of the host API (Minecraft 1.20.1): the client's connection; chat and commands reach the server as the client's player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final ServerPlayer player;

    public ClientPacketListener(ServerPlayer player) {
        this.player = player;
    }

    public PlayerInfo m_104949_(java.util.UUID id) {
        ServerPlayer p = player.f_8924_.m_6846_().m_11259_(id);
        return p == null ? null : new PlayerInfo(p.m_36316_());
    }

    public void m_246175_(String message) { player.f_8924_.chat(player, message); }

    public void m_246623_(String command) { player.f_8924_.m_129892_().m_230957_(player.m_20203_(), command); }
}
