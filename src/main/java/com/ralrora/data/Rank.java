/*
 * Four player ranks; MAYOR and ASSISTANT count as staff.
 */
package com.ralrora.data;

public enum Rank {
    MAYOR,
    ASSISTANT,
    RESIDENT,
    PLAYER;

    public boolean isMayor() { return this == MAYOR; }
    public boolean isStaff() { return this == MAYOR || this == ASSISTANT; }
}
