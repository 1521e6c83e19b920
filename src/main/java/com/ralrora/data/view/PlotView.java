/*
 * Holds a plot's coordinates, type and one permission mask per group, and answers checks by
 * picking the group's mask and passing it to PlotPermissions.isAllowedMask.
 */
package com.ralrora.data.view;

import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotPermissions;
import com.ralrora.claims.PlotType;

public record PlotView(
        int x,
        int z,
        PlotType type,
        boolean customPermissions,
        int townMask,
        int nationMask,
        int allyMask,
        int enemyMask,
        int outsiderMask
) {
    public int maskFor(PlotGroup group) {
        // A null group gets mask 0, which isAllowed then passes to isAllowedMask like any other
        // mask.
        if (group == null) {
            return 0;
        }
        return switch (group) {
            case TOWN -> townMask;
            case NATION -> nationMask;
            case ALLY -> allyMask;
            case ENEMY -> enemyMask;
            case OUTSIDER -> outsiderMask;
        };
    }

    public boolean isAllowed(PlotGroup group, PlotAction action) {
        return PlotPermissions.isAllowedMask(maskFor(group), action);
    }
}
