/*
 * Names the plot types, parses command tokens and their many aliases into them, and builds each
 * type's default PlotPermissions. Every type starts with the town group allowed everything; some
 * types then open switch and item use to outside groups, and no type grants building or destroying
 * beyond the town.
 */
package com.ralrora.claims;

import java.util.Locale;

public enum PlotType {
    DEFAULT,
    SHOP,
    EMBASSY,
    ARENA,
    FARM,
    INN,
    HOTEL,
    JAIL,
    PUBLIC,
    SPAWN,
    TOWN_HALL,
    MILITARY_BASE,
    FACTORY,
    LAB,
    AIRPORT,
    SEAPORT;

    public static PlotType fromToken(String token) {
        if (token == null) {
            return null;
        }
        // Unknown tokens give null, not DEFAULT.
        return switch (token.trim().toLowerCase(Locale.ROOT)) {
            case "default", "normal", "basic" -> DEFAULT;
            case "shop", "market" -> SHOP;
            case "embassy" -> EMBASSY;
            case "arena", "pvp" -> ARENA;
            case "farm", "farmland" -> FARM;
            case "inn" -> INN;
            case "hotel" -> HOTEL;
            case "jail", "prison" -> JAIL;
            case "public", "communal" -> PUBLIC;
            case "spawn" -> SPAWN;
            case "townhall", "town_hall", "town-hall", "council", "hall" -> TOWN_HALL;
            case "military_base", "military-base", "militarybase", "base", "barracks" -> MILITARY_BASE;
            case "factory", "industrial" -> FACTORY;
            case "lab", "laboratory", "science_lab", "science-lab" -> LAB;
            case "airport", "air_port", "airfield", "airstrip" -> AIRPORT;
            case "seaport", "sea_port", "harbor", "harbour", "port" -> SEAPORT;
            default -> null;
        };
    }

    /**
     * Builds a new object on every call, so callers may change it freely. E.g. SHOP gives TOWN
     * mask 15, NATION, ALLY and OUTSIDER mask 12 (switch and item use), and ENEMY 0.
     */
    public PlotPermissions defaultPermissions() {
        final PlotPermissions perms = new PlotPermissions();
        perms.setAll(PlotGroup.TOWN, true);

        // Types without a case here, such as DEFAULT, FARM, JAIL or LAB, leave every group but
        // TOWN at 0.
        switch (this) {
            case SHOP, INN, HOTEL, AIRPORT, SEAPORT -> {
                allow(perms, PlotGroup.NATION, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ALLY, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.OUTSIDER, PlotAction.SWITCH, PlotAction.ITEMUSE);
            }
            case EMBASSY -> {
                allow(perms, PlotGroup.NATION, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ALLY, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.OUTSIDER, PlotAction.SWITCH, PlotAction.ITEMUSE);
            }
            // ARENA, PUBLIC and SPAWN also open switch and item use to ENEMY; the shop-like types
            // and EMBASSY do not.
            case ARENA -> {
                allow(perms, PlotGroup.NATION, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ALLY, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.OUTSIDER, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ENEMY, PlotAction.SWITCH, PlotAction.ITEMUSE);
            }
            case PUBLIC, SPAWN -> {
                allow(perms, PlotGroup.NATION, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ALLY, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.OUTSIDER, PlotAction.SWITCH, PlotAction.ITEMUSE);
                allow(perms, PlotGroup.ENEMY, PlotAction.SWITCH, PlotAction.ITEMUSE);
            }
            default -> {
            }
        }

        return perms;
    }

    /**
     * Sets each listed action for the group; other bits of its mask are left as they were.
     */
    private static void allow(PlotPermissions perms, PlotGroup group, PlotAction... actions) {
        for (final PlotAction action : actions) {
            perms.setAllowed(group, action, true);
        }
    }
}
