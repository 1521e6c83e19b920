// Stand-in of the host API (Minecraft 1.20.1): a player on the server; what the player is sent is printed as "[NAME] text" and kept.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final List<String> received = new ArrayList<>();
    private final PlayerAdvancements advancements = new PlayerAdvancements();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public PlayerAdvancements m_8960_() { return advancements; }

    public void m_8999_(ServerLevel target, double x, double y, double z, float yRot, float xRot) {
        if (target != level) {
            level.removeEntity(this);
            target.addEntity(this);
        }
        m_6021_(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    @Override public int getPermissionLevel() { return f_8924_.isOp(m_36316_().getName()) ? 4 : 0; }

    @Override
    public void m_213846_(Component message) {
        String text = message.getString();
        received.add(text);
        System.out.println("[" + m_36316_().getName() + "] " + text);
    }

    /**
     * The actionBar flag is ignored, so the text goes to chat, whereas Minecraft shows it above
     * the hotbar when the flag is set.
     */
    @Override
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }
}
