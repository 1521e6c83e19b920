// Stand-in of the host API (Brigadier): the checked error of parsing or running a command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** An error with no place in a typed line (e.g. thrown by a command body). */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The game's second line: up to 10 characters before the error, the rest, then "<--[HERE]"; null when unplaced. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        int at = Math.min(input.length(), cursor);
        StringBuilder sb = new StringBuilder();
        if (at > 10) sb.append("...");
        // Brigadier's getContext stops at the cursor; this also adds the text after it.
        sb.append(input, Math.max(0, at - 10), at).append(input.substring(at)).append("<--[HERE]");
        return sb.toString();
    }
}
