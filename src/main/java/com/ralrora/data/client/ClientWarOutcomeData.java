/*
 * Keeps the last war outcome packet received, which is null until one arrives; null inputs are
 * ignored, so only reset clears it.
 */
package com.ralrora.data.client;

import com.ralrora.network.PacketWarOutcome;

public final class ClientWarOutcomeData {
    private static PacketWarOutcome last;

    private ClientWarOutcomeData() {}

    public static void apply(PacketWarOutcome outcome) {
        if (outcome != null) {
            last = outcome;
        }
    }

    /**
     * Lets callers check before snapshot(), which returns null while nothing is stored.
     */
    public static boolean hasOutcome() {
        return last != null;
    }

    public static PacketWarOutcome snapshot() {
        return last;
    }

    public static void reset() {
        last = null;
    }
}
