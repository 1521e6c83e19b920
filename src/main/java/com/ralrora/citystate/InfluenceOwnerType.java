/*
 * Lists the two kinds of influence owner: a player or a nation.
 */
package com.ralrora.citystate;

public enum InfluenceOwnerType {
    PLAYER,
    NATION
}
