// Stand-in of the host API (Brigadier): the command tree, and the parser/runner of typed lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    public static final String UNKNOWN_COMMAND = "Unknown or incomplete command, see below for error";
    public static final String INCORRECT_ARGUMENT = "Incorrect argument for command";
    public static final String EXPECTED_SEPARATOR = "Expected whitespace to end one argument, but found trailing data";

    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a root literal; registering the same name again merges into the existing tree. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node already in the tree, which on a repeated name is the merged one;
        // Brigadier returns the freshly built node.
        return root.getLiteral(node.getName());
    }

    public RootCommandNode<S> getRoot() { return root; }

    /** Parses the line (no leading slash) as the source and runs the matched command body. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Attempt<S> a = descend(root, input, 0, new LinkedHashMap<>(), source);
        if (a.error != null) throw a.error;
        if (a.node.getCommand() == null) throw new CommandSyntaxException(UNKNOWN_COMMAND, input, input.length());
        return a.node.getCommand().run(new CommandContext<>(source, input, a.arguments));
    }

    /** Either the whole line was read down to node (error == null), or the deepest failure. */
    private record Attempt<S>(CommandNode<S> node, Map<String, Object> arguments, CommandSyntaxException error) {}

    // pos is just past the text of node: the end of the line or the space before the next word.
    private Attempt<S> descend(CommandNode<S> node, String input, int pos, Map<String, Object> args, S source) {
        if (pos == input.length()) return new Attempt<>(node, args, null);
        int start = node == root ? pos : pos + 1;
        List<CommandSyntaxException> errors = new ArrayList<>();
        Attempt<S> best = null;
        for (CommandNode<S> child : candidates(node, input, start, source)) {
            StringReader reader = new StringReader(input);
            reader.setCursor(start);
            Map<String, Object> childArgs = new LinkedHashMap<>(args);
            try {
                child.parse(reader, childArgs);
                if (reader.canRead() && reader.peek() != ' ') throw reader.error(EXPECTED_SEPARATOR);
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Attempt<S> a = descend(child, input, reader.getCursor(), childArgs, source);
            if (a.error == null) return a;
            if (best == null) best = a;
        }
        if (best != null) return best;
        CommandSyntaxException error = errors.size() == 1 ? errors.get(0)
            : new CommandSyntaxException(node == root ? UNKNOWN_COMMAND : INCORRECT_ARGUMENT,
                input, start < input.length() ? start : pos);
        return new Attempt<>(node, args, error);
    }

    // The literal named by the next word (if usable) alone, as the game does; else every usable argument child in order.
    private List<CommandNode<S>> candidates(CommandNode<S> node, String input, int start, S source) {
        List<CommandNode<S>> out = new ArrayList<>();
        if (start >= input.length()) return out;
        int end = input.indexOf(' ', start);
        LiteralCommandNode<S> literal = node.getLiteral(input.substring(start, end < 0 ? input.length() : end));
        // An unusable literal falls back to the argument children here; Brigadier then tries
        // nothing else.
        if (literal != null && literal.canUse(source)) {
            out.add(literal);
            return out;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode) && child.canUse(source)) out.add(child);
        }
        return out;
    }
}
