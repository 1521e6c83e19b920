// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): a parsed player target (a name, or @s/@p).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntitySelector {
    private final String playerName; // null: the source's own player (@s, @p)

    public EntitySelector(String playerName) { this.playerName = playerName; }

    /** The one online player this selects, or "No player was found". */
    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // Here @p gives the source, not the nearest player.
        ServerPlayer p = playerName == null ? source.m_230896_()
            : source.m_81377_().m_6846_().m_11255_(playerName);
        if (p == null) throw new CommandSyntaxException("No player was found");
        return p;
    }
}
