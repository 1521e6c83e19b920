/*
 * Personality traits that adjust a city-state's request chance, decay and grievance by fixed
 * integer deltas. They also shift mission and request weights. The weight deltas sit in arrays
 * indexed by the ordinal of MissionType or RequestType.
 */
package com.ralrora.citystate;

public enum CityStateTrait {
    /**
     * Mission arrays hold three deltas and request arrays four, matched by ordinal. Reordering
     * those enums' constants changes which delta applies.
     */
    MERCANTILE_MINDED(4, 0, 0, new int[]{15, -10, -5}, new int[]{10, -5, -5, 25}),
    HONOUR_BOUND(2, 0, -7, new int[]{-5, 15, -5}, new int[]{-5, 25, -10, -10}),
    XENOPHOBIC(-6, 1, -4, new int[]{-10, 10, 0}, new int[]{-10, 10, -5, 5}),
    HOSPITABLE(4, -1, 4, new int[]{10, -10, 0}, new int[]{15, -10, 5, -10}),
    PARANOID(0, 1, -2, new int[]{-5, 10, -5}, new int[]{-10, 20, -5, -5}),
    INDUSTRIOUS(2, 0, 0, new int[]{-5, -10, 15}, new int[]{-5, -5, 25, -10}),
    ARTISTIC(2, 0, 0, new int[]{0, -10, 10}, new int[]{5, -10, 15, -10}),
    DEVOUT(2, 0, 0, new int[]{10, -10, 0}, new int[]{15, 5, -5, -10});

    private final int requestChanceDelta;
    private final int decayDelta;
    private final int grievanceDelta;
    private final int[] missionWeightDelta;
    private final int[] requestWeightDelta;

    CityStateTrait(int requestChanceDelta, int decayDelta, int grievanceDelta, int[] missionWeightDelta, int[] requestWeightDelta) {
        this.requestChanceDelta = requestChanceDelta;
        this.decayDelta = decayDelta;
        this.grievanceDelta = grievanceDelta;
        this.missionWeightDelta = missionWeightDelta;
        this.requestWeightDelta = requestWeightDelta;
    }

    public int getRequestChanceDelta() {
        return requestChanceDelta;
    }

    public int getDecayDelta() {
        return decayDelta;
    }

    public int getGrievanceDelta() {
        return grievanceDelta;
    }

    /**
     * For example, MERCANTILE_MINDED with the MissionType at ordinal 0 returns 15.
     */
    public int getMissionDelta(MissionType type) {
        return missionWeightDelta[type.ordinal()];
    }

    public int getRequestDelta(RequestType type) {
        return requestWeightDelta[type.ordinal()];
    }
}
