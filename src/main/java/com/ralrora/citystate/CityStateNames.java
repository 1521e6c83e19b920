/*
 * Picks a city-state display name from a fixed list of 34 entries. It seeds a RandomSource from a
 * mix of the inputs and indexes into the list with a bound equal to its size.
 */
package com.ralrora.citystate;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

public final class CityStateNames {
    private static final List<String> NAMES = List.of(
        "Almaty",
        "Antwerp",
        "Belgrade",
        "Bogota",
        "Brussels",
        "Cape Town",
        "Colombo",
        "Copenhagen",
        "Dublin",
        "Edinburgh",
        "Florence",
        "Geneva",
        "Genoa",
        "Glasgow",
        "Hanoi",
        "Jerusalem",
        "Kathmandu",
        "Kuala Lumpur",
        "Lagos",
        "Lhasa",
        "Lisbon",
        "Manila",
        "Milan",
        "Monaco",
        "Oran",
        "Ragusa",
        "Singapore",
        "Sidon",
        "Sofia",
        "Stockholm",
        "Vancouver",
        "Vilnius",
        "Zurich",
        "Zanzibar"
    );

    private CityStateNames() {
    }

    public static String rollName(long seed, BlockPos pos) {
        // The seed is XORed with the position's m_121878_ (0 for a null position) and a fixed
        // constant.
        long mix = seed ^ (pos == null ? 0L : pos.m_121878_()) ^ 0x9E3779B97F4A7C15L;
        RandomSource random = RandomSource.m_216335_(mix);
        return NAMES.get(random.m_188503_(NAMES.size()));
    }

    /**
     * Uses a different constant from the positional variant, so rollName(s) and rollName(s, null)
     * start from different seeds.
     */
    public static String rollName(long seed) {
        RandomSource random = RandomSource.m_216335_(seed ^ 0xD1B54A32D192ED03L);
        return NAMES.get(random.m_188503_(NAMES.size()));
    }
}
