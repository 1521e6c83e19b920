package com.ralrora.team;

/**
 * Public facade for the team system; always available.
 */
public final class TeamAPI {
    private TeamAPI() {}
    /**
     * Always true; callers can skip any fallback for a missing team system.
     */
    public static boolean isAvailable() { return true; }
    /** No-op; the team system is always present. */
    public static void requireAvailable() {
    }
}
