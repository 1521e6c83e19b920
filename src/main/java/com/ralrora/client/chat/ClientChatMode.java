package com.ralrora.client.chat;

/**
 * Client-only chat scope selector.
 *
 * It remembers which scope (Town / Nation / Global) the player last used
 * and provides the matching channel prefix for chat messages:
 *
 *   TOWN    → "/tc "   (town chat)
 *   NATION  → "/nc "   (nation chat)
 *   GLOBAL  → ""      (global — no prefix)
 */
public final class ClientChatMode {

    public enum Mode {
        TOWN, NATION, GLOBAL;

        /** Cycle to next mode in order TOWN → NATION → GLOBAL → TOWN. */
        public Mode next() {
            // The switch covers every constant, so adding a mode fails to compile until next(),
            // composeSeed() and displayName() all handle it.
            return switch (this) {
                case TOWN   -> NATION;
                case NATION -> GLOBAL;
                case GLOBAL -> TOWN;
            };
        }
    }

    /**
     * Starts in TOWN on each client launch; the choice is static and is not saved anywhere.
     */
    private static Mode mode = Mode.TOWN;

    private ClientChatMode() {}

    /** Returns the current chat mode. */
    public static Mode get() { return mode; }

    /**
     * Advance to the next mode and return it.
     */
    public static Mode cycle() {
        mode = mode.next();
        return mode;
    }

    /**
     * Returns the raw-text seed that should be prepended to every
     * non-command outgoing message, based on the current mode.
     */
    public static String composeSeed() {
        // The trailing space separates the prefix from the message text, e.g. "hello" in TOWN
        // becomes "/tc hello"; GLOBAL adds nothing.
        return switch (mode) {
            case TOWN   -> "/tc ";
            case NATION -> "/nc ";
            case GLOBAL -> "";
        };
    }

    /** Returns a human-readable name for the current mode (e.g. for HUD display). */
    public static String displayName() {
        return switch (mode) {
            case TOWN   -> "Town";
            case NATION -> "Nation";
            case GLOBAL -> "Global";
        };
    }
}
