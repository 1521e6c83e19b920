/*
 * Kinds of mission, each tied to the kind of target it counts: items, entities or blocks.
 */
package com.ralrora.citystate;

public enum MissionType {
    DELIVERY(TargetKind.ITEM),
    BOUNTY(TargetKind.ENTITY),
    BUILD(TargetKind.BLOCK);

    private final TargetKind targetKind;

    MissionType(TargetKind targetKind) {
        this.targetKind = targetKind;
    }

    public TargetKind getTargetKind() {
        return targetKind;
    }
}
