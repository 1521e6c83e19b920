/*
 * Describes one researchable technology as loaded data and normalizes it in the compact
 * constructor. A null scope becomes NATION, null text becomes empty, and ideology and sound ids
 * are lowercased. Sets become immutable copies, missing bonuses become the identity bonus, and
 * sound volume and pitch are clamped.
 */
package com.ralrora.technology;

import java.util.LinkedHashSet;
import java.util.Set;

public record TechDefinition(
        String id,
        String displayName,
        String description,
        TechScope scope,
        String ideology,
        String era,
        int cost,
        int gridX,
        int gridY,
        Set<String> prerequisites,
        int unlockPolicySlots,
        Set<String> unlockPolicies,
        NationTechBonus nationBonuses,
        String researchAnnounceTarget,
        String researchAnnounceMessage,
        String researchSound,
        String researchSoundTarget,
        float researchSoundVolume,
        float researchSoundPitch
) {
    public TechDefinition {
        scope = scope == null ? TechScope.NATION : scope;
        ideology = ideology == null ? "" : ideology.toLowerCase();
        // Set.copyOf yields an immutable set and rejects null elements.
        prerequisites = prerequisites == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(prerequisites));
        unlockPolicySlots = Math.max(0, unlockPolicySlots);
        unlockPolicies = unlockPolicies == null ? Set.of() : Set.copyOf(new LinkedHashSet<>(unlockPolicies));
        nationBonuses = nationBonuses == null ? NationTechBonus.identity() : nationBonuses;
        researchAnnounceTarget = normalizeTarget(researchAnnounceTarget);
        researchAnnounceMessage = researchAnnounceMessage == null ? "" : researchAnnounceMessage;
        researchSound = researchSound == null ? "" : researchSound.toLowerCase();
        researchSoundTarget = normalizeSoundTarget(researchSoundTarget);
        // Volume is held to 0 to 4 and pitch to 0.1 to 4. For example, a pitch of 0 becomes 0.1
        // and a volume of 10 becomes 4.
        researchSoundVolume = clamp(researchSoundVolume, 0.0f, 4.0f);
        researchSoundPitch = clamp(researchSoundPitch, 0.1f, 4.0f);
    }

    /**
     * After trimming and lowercasing, only town, nation, server or none are accepted; any other
     * value, such as "Everyone", becomes empty.
     */
    private static String normalizeTarget(String raw) {
        if (raw == null || raw.isBlank()) return "";
        String t = raw.trim().toLowerCase();
        return switch (t) {
            case "town", "nation", "server", "none" -> t;
            default -> "";
        };
    }

    /**
     * Same as normalizeTarget, but "same" is also accepted.
     */
    private static String normalizeSoundTarget(String raw) {
        if (raw == null || raw.isBlank()) return "";
        String t = raw.trim().toLowerCase();
        return switch (t) {
            case "town", "nation", "server", "none", "same" -> t;
            default -> "";
        };
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
