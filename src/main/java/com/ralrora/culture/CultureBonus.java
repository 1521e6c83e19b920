/*
 * Stacks culture effects, made of a flat science bonus and two multipliers. combine adds the flat
 * bonuses and multiplies the multipliers, so identity leaves any bonus unchanged; a null argument
 * returns this.
 */
package com.ralrora.culture;

public record CultureBonus(int townScienceFlatBonus, double townTaxMultiplier, double teamUpkeepMultiplier) {
    public static CultureBonus identity() {
        return new CultureBonus(0, 1.0D, 1.0D);
    }

    public CultureBonus combine(CultureBonus other) {
        if (other == null) return this;
        return new CultureBonus(
                this.townScienceFlatBonus + other.townScienceFlatBonus,
                this.townTaxMultiplier * other.townTaxMultiplier,
                this.teamUpkeepMultiplier * other.teamUpkeepMultiplier
        );
    }
}
