/*
 * Turns typed vote tokens, trimmed and case-insensitive, into yes, no or abstain, accepting
 * aliases such as "y" or "skip", and returns null for anything else.
 */
package com.ralrora.governance;

import java.util.Locale;

public enum CouncilVoteChoice {
    YES,
    NO,
    ABSTAIN;

    public static CouncilVoteChoice fromToken(String token) {
        if (token == null || token.isBlank()) {
            return null;
        }
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "yes", "y", "approve" -> YES;
            case "no", "n", "reject" -> NO;
            case "abstain", "skip" -> ABSTAIN;
            default -> null;
        };
    }
}
