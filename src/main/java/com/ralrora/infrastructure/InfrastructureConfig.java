/*
 * Builds the server config spec for infrastructure. It holds block-id lists that mark road,
 * airport and seaport tiles, gold and influence amounts for routes, thresholds for road anchors
 * near endpoints, and limits for the connected-road chunk search. All keys are defined in one
 * static initializer under an "infrastructure" section, and SPEC is built last. Its values can
 * only be read after Forge has loaded the spec.
 */
package com.ralrora.infrastructure;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public final class InfrastructureConfig {
    public static final ForgeConfigSpec SPEC;

    /**
     * Read by InfrastructureBlocks alongside the block tags. List entries must pass isValidId.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ROAD_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> AIRPORT_BLOCKS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SEAPORT_BLOCKS;

    /**
     * Non-negative amounts capped by their ranges. The distance step must be at least 1 chunk.
     */
    public static final ForgeConfigSpec.IntValue ROAD_ROUTE_BASE_GOLD;
    public static final ForgeConfigSpec.IntValue SEA_ROUTE_BASE_GOLD;
    public static final ForgeConfigSpec.IntValue AIR_ROUTE_BASE_GOLD;
    public static final ForgeConfigSpec.IntValue ROUTE_DISTANCE_STEP_CHUNKS;
    public static final ForgeConfigSpec.IntValue ROUTE_DISTANCE_GOLD_PER_STEP;
    public static final ForgeConfigSpec.IntValue ROUTE_DESTINATION_SHARE_GOLD;
    public static final ForgeConfigSpec.IntValue NATION_ROUTE_BONUS_GOLD;
    public static final ForgeConfigSpec.IntValue CITY_STATE_ROUTE_INFLUENCE;
    public static final ForgeConfigSpec.IntValue CITY_STATE_ROUTE_GOLD;

    /**
     * A radius of 0 and a minimum of 0 are both allowed by these ranges.
     */
    public static final ForgeConfigSpec.IntValue ROAD_ANCHOR_RADIUS_CHUNKS;
    public static final ForgeConfigSpec.IntValue ROAD_ANCHOR_MIN_BLOCKS;

    /**
     * The search settings bound how far and how much the connected-road search may scan.
     */
    public static final ForgeConfigSpec.BooleanValue ROAD_ROUTE_REQUIRE_CONNECTED;
    public static final ForgeConfigSpec.IntValue ROAD_ROUTE_MIN_BLOCKS_PER_CHUNK;
    public static final ForgeConfigSpec.IntValue ROAD_ROUTE_SEARCH_BUFFER_CHUNKS;
    public static final ForgeConfigSpec.IntValue ROAD_ROUTE_MAX_VISITED_CHUNKS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // Every key below is nested in the "infrastructure" section until the matching pop.
        builder.push("infrastructure");

        ROAD_BLOCKS = builder
                .comment("Block IDs considered roads for route anchors.")
                .defineList("roadBlocks", List.of(
                        "minecraft:stone_bricks",
                        "minecraft:smooth_stone",
                        "minecraft:gray_concrete",
                        "minecraft:black_concrete",
                        "minecraft:polished_andesite"
                ), InfrastructureConfig::isValidId);

        // gray_concrete, black_concrete and smooth_stone are also default road blocks.
        // InfrastructureEvents tests roads before airports, so by default these three are counted
        // only as roads.
        AIRPORT_BLOCKS = builder
                .comment("Block IDs considered airport tiles for route anchors.")
                .defineList("airportBlocks", List.of(
                        "minecraft:gray_concrete",
                        "minecraft:black_concrete",
                        "minecraft:smooth_stone"
                ), InfrastructureConfig::isValidId);

        SEAPORT_BLOCKS = builder
                .comment("Block IDs considered seaport tiles for route anchors.")
                .defineList("seaportBlocks", List.of(
                        "minecraft:spruce_planks",
                        "minecraft:dark_oak_planks",
                        "minecraft:oak_planks"
                ), InfrastructureConfig::isValidId);

        // Defaults rise from road (6) to sea (9) to air (12); each range allows 0 to 10000.
        ROAD_ROUTE_BASE_GOLD = builder
                .comment("Base gold per day for a road route.")
                .defineInRange("roadRouteBaseGold", 6, 0, 10000);
        SEA_ROUTE_BASE_GOLD = builder
                .comment("Base gold per day for a sea route.")
                .defineInRange("seaRouteBaseGold", 9, 0, 10000);
        AIR_ROUTE_BASE_GOLD = builder
                .comment("Base gold per day for an air route.")
                .defineInRange("airRouteBaseGold", 12, 0, 10000);
        // With the default of 12, a route 30 chunks long spans two full steps, if distance is
        // measured in whole steps.
        ROUTE_DISTANCE_STEP_CHUNKS = builder
                .comment("Chunk distance per bonus step.")
                .defineInRange("routeDistanceStepChunks", 12, 1, 256);
        ROUTE_DISTANCE_GOLD_PER_STEP = builder
                .comment("Gold bonus per distance step.")
                .defineInRange("routeDistanceGoldPerStep", 1, 0, 1000);
        ROUTE_DESTINATION_SHARE_GOLD = builder
                .comment("Gold share for the destination town.")
                .defineInRange("routeDestinationShareGold", 2, 0, 10000);
        NATION_ROUTE_BONUS_GOLD = builder
                .comment("Extra gold per day to nation treasury if two towns in same nation are connected.")
                .defineInRange("nationRouteBonusGold", 5, 0, 10000);
        CITY_STATE_ROUTE_INFLUENCE = builder
                .comment("Influence gained per day for a City-State route.")
                .defineInRange("cityStateRouteInfluence", 2, 0, 100);
        CITY_STATE_ROUTE_GOLD = builder
                .comment("Gold per day for a City-State route.")
                .defineInRange("cityStateRouteGold", 4, 0, 10000);

        // Default: at least 12 road blocks within 2 chunks of an endpoint.
        ROAD_ANCHOR_RADIUS_CHUNKS = builder
                .comment("Chunk radius around an endpoint used to check for road blocks.")
                .defineInRange("roadAnchorRadiusChunks", 2, 0, 16);
        ROAD_ANCHOR_MIN_BLOCKS = builder
                .comment("Minimum road blocks required in the anchor radius.")
                .defineInRange("roadAnchorMinBlocks", 12, 0, 100000);

        ROAD_ROUTE_REQUIRE_CONNECTED = builder
                .comment("If true, road routes require a continuous road chunk path between endpoints.")
                .define("roadRouteRequireConnected", true);
        // The lower bound of 1 means a chunk with no road blocks can never count as connected.
        ROAD_ROUTE_MIN_BLOCKS_PER_CHUNK = builder
                .comment("Minimum road blocks in a chunk for it to count as connected.")
                .defineInRange("roadRouteMinBlocksPerChunk", 1, 1, 100000);
        ROAD_ROUTE_SEARCH_BUFFER_CHUNKS = builder
                .comment("Extra chunk buffer around endpoints when searching for a connected road path.")
                .defineInRange("roadRouteSearchBufferChunks", 8, 0, 256);
        // The range keeps the cap between 1000 and 200000 visited chunks, so the search limit
        // cannot be disabled.
        ROAD_ROUTE_MAX_VISITED_CHUNKS = builder
                .comment("Safety cap for connected road searches to avoid heavy scans.")
                .defineInRange("roadRouteMaxVisitedChunks", 20000, 1000, 200000);

        builder.pop();
        // Building the spec ends the builder. The static fields are final and assigned only here.
        SPEC = builder.build();
    }

    private InfrastructureConfig() {}

    /**
     * Element validator for the block lists: anything that is not a String, or a String that fails
     * to parse as a resource location, is rejected.
     */
    private static boolean isValidId(Object value) {
        if (value instanceof String s) {
            return ResourceLocation.m_135820_(s) != null;
        }
        return false;
    }
}
