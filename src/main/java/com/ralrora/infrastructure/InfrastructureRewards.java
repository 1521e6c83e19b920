/*
 * Works out the gold a route earns from configured values: a base amount for its type plus a bonus
 * for each whole distance step it spans.
 */
package com.ralrora.infrastructure;

public final class InfrastructureRewards {
    private InfrastructureRewards() {
    }

    public static int baseGoldFor(InfrastructureRouteType type) {
        // A null type earns no base gold.
        if (type == null) {
            return 0;
        }
        return switch (type) {
            case ROAD -> InfrastructureConfig.ROAD_ROUTE_BASE_GOLD.get();
            case SEA -> InfrastructureConfig.SEA_ROUTE_BASE_GOLD.get();
            case AIR -> InfrastructureConfig.AIR_ROUTE_BASE_GOLD.get();
        };
    }

    /**
     * Integer division counts only whole steps. The step is raised to at least 1 so the division
     * cannot be by zero, and the rate is clamped to at least 0. For example, with step 4 and 5
     * gold per step, 10 chunks gives (10 / 4) * 5 = 2 * 5 = 10.
     */
    public static int distanceBonus(int distanceChunks) {
        int step = Math.max(1, InfrastructureConfig.ROUTE_DISTANCE_STEP_CHUNKS.get());
        int per = Math.max(0, InfrastructureConfig.ROUTE_DISTANCE_GOLD_PER_STEP.get());
        return (distanceChunks / step) * per;
    }

    public static int totalGoldFor(InfrastructureRouteType type, int distanceChunks) {
        return baseGoldFor(type) + distanceBonus(distanceChunks);
    }
}
