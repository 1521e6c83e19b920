// Stand-in of the host API (Brigadier): a node of the command tree.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private final Predicate<S> requirement;
    private Command<S> command;

    protected CommandNode(Command<S> command, Predicate<S> requirement) {
        this.command = command;
        this.requirement = requirement;
    }

    public abstract String getName();

    /** Reads this node's text at the reader's cursor, putting an argument's value into arguments. */
    public abstract void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException;

    public Command<S> getCommand() { return command; }

    public Collection<CommandNode<S>> getChildren() { return children.values(); }

    public boolean canUse(S source) { return requirement.test(source); }

    /**
     * Brigadier keys children by name alone, so there a literal and an argument of one name merge.
     */
    private String key() { return (this instanceof LiteralCommandNode ? "literal:" : "argument:") + getName(); }

    public LiteralCommandNode<S> getLiteral(String name) {
        return (LiteralCommandNode<S>) children.get("literal:" + name);
    }

    /** Adds a child; a child of the same kind and name is merged (its command replaced if given, children merged). */
    public void addChild(CommandNode<S> node) {
        CommandNode<S> existing = children.get(node.key());
        if (existing == null) {
            children.put(node.key(), node);
            return;
        }
        if (node.command != null) existing.command = node.command;
        for (CommandNode<S> child : node.getChildren()) existing.addChild(child);
    }
}
