// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): who runs a command (player or console), where, with what rights.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final MinecraftServer server;
    private final int permissionLevel;

    /** player is null for the console. */
    public CommandSourceStack(ServerPlayer player, ServerLevel level, MinecraftServer server, int permissionLevel) {
        this.player = player;
        this.level = level;
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    /** getPlayer: null when the console runs the command. */
    public ServerPlayer m_230896_() { return player; }

    /** getPlayerOrException. */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** getLevel. */
    public ServerLevel m_81372_() { return level; }

    /** getServer. */
    public MinecraftServer m_81377_() { return server; }

    /** hasPermission(level). */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** sendFailure. */
    public void m_81352_(Component message) { tell(message); }

    /** sendSuccess(supplier, broadcastToAdmins): told to this source only. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { tell(message.get()); }

    /**
     * broadcastToAdmins is dropped before here, while Minecraft also tells operators when it is
     * true.
     */
    private void tell(Component message) {
        if (player != null) player.m_213846_(message);
        else System.out.println("[Server] " + message.getString());
    }
}
