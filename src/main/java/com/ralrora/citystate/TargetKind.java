/*
 * The kinds of thing a mission or request target counts.
 */
package com.ralrora.citystate;

public enum TargetKind {
    ITEM,
    BLOCK,
    ENTITY,
    MONEY
}
