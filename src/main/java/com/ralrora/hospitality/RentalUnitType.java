/*
 * Names the two rental unit kinds; fromToken trims and lower-cases text, maps synonyms such as
 * stall to SHOP, and otherwise returns null.
 */
package com.ralrora.hospitality;

public enum RentalUnitType {
    ROOM,
    SHOP;

    public static RentalUnitType fromToken(String raw) {
        if (raw == null) {
            return null;
        }
        String v = raw.trim().toLowerCase();
        return switch (v) {
            case "room", "rooms" -> ROOM;
            case "shop", "stall", "store" -> SHOP;
            default -> null;
        };
    }
}
