/*
 * Town ranks, where mayor and assistant both count as staff.
 */
package com.ralrora.town;

public enum TownRank {
    MAYOR,
    ASSISTANT,
    RESIDENT;

    public boolean isMayor() { return this == MAYOR; }
    public boolean isStaff() { return this == MAYOR || this == ASSISTANT; }
}
