// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): a single-player argument, by name (or @s/@p).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {}

    /** player(). */
    public static EntityArgument m_91466_() { return new EntityArgument(); }

    /** getPlayer(ctx, name): the named player must be online at run time. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String type = reader.canRead() ? String.valueOf(reader.peek()) : "";
            if (!type.isEmpty()) reader.skip();
            // @p is the source's own player here; the game picks the player nearest the source.
            if (type.equals("s") || type.equals("p")) return new EntitySelector(null);
            if (type.equals("a") || type.equals("e")) {
                throw reader.errorAt(start, "Only one player is allowed, but the provided selector allows more than one");
            }
            throw reader.errorAt(start, "Unknown selector type '@" + type + "'");
        }
        // UUIDs and bracketed selector options, which the game accepts, are not parsed here.
        String name = reader.readString();
        if (name.isEmpty() || name.length() > 16) throw reader.errorAt(start, "Invalid name or UUID");
        return new EntitySelector(name);
    }
}
