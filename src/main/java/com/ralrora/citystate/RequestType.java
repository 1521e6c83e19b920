/*
 * Kinds of request, each tied to what it counts: items, entities, blocks, or money for tribute.
 */
package com.ralrora.citystate;

public enum RequestType {
    AID_REQUEST(TargetKind.ITEM),
    DEFENCE_PACT_REQUEST(TargetKind.ENTITY),
    PUBLIC_WORKS_REQUEST(TargetKind.BLOCK),
    TRIBUTE_REQUEST(TargetKind.MONEY);

    private final TargetKind targetKind;

    RequestType(TargetKind targetKind) {
        this.targetKind = targetKind;
    }

    public TargetKind getTargetKind() {
        return targetKind;
    }
}
