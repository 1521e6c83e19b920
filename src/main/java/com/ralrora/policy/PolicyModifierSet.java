/*
 * Numeric effects of a policy: five multipliers and two per-day amounts that are added. identity()
 * gives the neutral set. combine merges two sets by multiplying the multipliers and adding the
 * integers, so the effects of several policies can be folded together starting from identity().
 */
package com.ralrora.policy;

public record PolicyModifierSet(
        double scienceMultiplier,
        double teamUpkeepMultiplier,
        double nationUpkeepMultiplier,
        double townTaxMultiplier,
        double warExhaustionMultiplier,
        int influencePerDayBonus,
        int unrestPerDay
) {
    public static PolicyModifierSet identity() {
        return new PolicyModifierSet(1.0, 1.0, 1.0, 1.0, 1.0, 0, 0);
    }

    public PolicyModifierSet combine(final PolicyModifierSet other) {
        if (other == null) {
            return this;
        }
        // Example: science 1.2 combined with 0.5 gives 0.6, while unrest 2 combined with -1 gives
        // 1; a null other returns this unchanged.
        return new PolicyModifierSet(
                this.scienceMultiplier * other.scienceMultiplier,
                this.teamUpkeepMultiplier * other.teamUpkeepMultiplier,
                this.nationUpkeepMultiplier * other.nationUpkeepMultiplier,
                this.townTaxMultiplier * other.townTaxMultiplier,
                this.warExhaustionMultiplier * other.warExhaustionMultiplier,
                this.influencePerDayBonus + other.influencePerDayBonus,
                this.unrestPerDay + other.unrestPerDay
        );
    }
}
