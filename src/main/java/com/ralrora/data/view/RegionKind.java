/*
 * Lists the region kinds with their display labels, and fromOrdinal maps a stored ordinal back to
 * a kind.
 */
package com.ralrora.data.view;

public enum RegionKind {
    MAIN("Main Land"),
    CAPITAL("Capital"),
    OUTPOST("Outpost"),
    CITY("City");

    private final String label;

    RegionKind(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    /**
     * Any ordinal outside 0..3, such as -1 or 4, yields MAIN instead of throwing.
     */
    public static RegionKind fromOrdinal(int ord) {
        var kinds = values();
        if (ord < 0 || ord >= kinds.length) {
            return MAIN;
        }
        return kinds[ord];
    }
}
