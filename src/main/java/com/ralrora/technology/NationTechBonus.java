/*
 * Holds the bonuses a nation gets from technology and merges them. Flat per-day and cap bonuses
 * add, while the multipliers multiply, so identity() (all zeros and 1.0) is the neutral starting
 * point when folding many bonuses together with combine().
 */
package com.ralrora.technology;

public record NationTechBonus(
        int sciencePerDayBonus,
        int influencePerDayBonus,
        int policySlotBonus,
        int teamClaimCapBonus,
        int nationClaimCapBonus,
        double scienceMultiplier,
        double teamUpkeepMultiplier,
        double nationUpkeepMultiplier,
        double townTaxMultiplier,
        double warExhaustionMultiplier
) {
    public static NationTechBonus identity() {
        return new NationTechBonus(0, 0, 0, 0, 0, 1.0, 1.0, 1.0, 1.0, 1.0);
    }

    /**
     * A null argument returns this unchanged. Example: science multipliers 1.1 and 1.2 combine to
     * 1.32, while science bonuses 3 and 2 combine to 5.
     */
    public NationTechBonus combine(NationTechBonus other) {
        if (other == null) return this;
        return new NationTechBonus(
                sciencePerDayBonus + other.sciencePerDayBonus,
                influencePerDayBonus + other.influencePerDayBonus,
                policySlotBonus + other.policySlotBonus,
                teamClaimCapBonus + other.teamClaimCapBonus,
                nationClaimCapBonus + other.nationClaimCapBonus,
                scienceMultiplier * other.scienceMultiplier,
                teamUpkeepMultiplier * other.teamUpkeepMultiplier,
                nationUpkeepMultiplier * other.nationUpkeepMultiplier,
                townTaxMultiplier * other.townTaxMultiplier,
                warExhaustionMultiplier * other.warExhaustionMultiplier
        );
    }
}
