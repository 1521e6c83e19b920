/*
 * Classifies block states as road, airport or seaport tiles. A state matches if its block carries
 * the corresponding block tag in the diplomacy namespace, or if its registry id appears in the
 * matching config list. The lists can overlap, so one state may satisfy several checks; callers
 * choose the precedence.
 */
package com.ralrora.infrastructure;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class InfrastructureBlocks {
    public static final TagKey<Block> ROAD_TAG = TagKey.m_203882_(
            BuiltInRegistries.f_256975_.m_123023_(),
            new ResourceLocation("diplomacy", "roads"));
    public static final TagKey<Block> AIRPORT_TAG = TagKey.m_203882_(
            BuiltInRegistries.f_256975_.m_123023_(),
            new ResourceLocation("diplomacy", "airports"));
    public static final TagKey<Block> SEAPORT_TAG = TagKey.m_203882_(
            BuiltInRegistries.f_256975_.m_123023_(),
            new ResourceLocation("diplomacy", "seaports"));

    private InfrastructureBlocks() {}

    public static boolean isRoad(BlockState state) {
        return matches(state, ROAD_TAG, InfrastructureConfig.ROAD_BLOCKS.get());
    }

    public static boolean isAirport(BlockState state) {
        return matches(state, AIRPORT_TAG, InfrastructureConfig.AIRPORT_BLOCKS.get());
    }

    public static boolean isSeaport(BlockState state) {
        return matches(state, SEAPORT_TAG, InfrastructureConfig.SEAPORT_BLOCKS.get());
    }

    private static boolean matches(BlockState state, TagKey<Block> tag, List<? extends String> configList) {
        if (state == null) {
            return false;
        }
        // The tag test comes first and needs no registry lookup or config parsing.
        if (state.m_204336_(tag)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        if (id == null) {
            return false;
        }
        // The set is rebuilt from the config list on every call, so edited config values apply on
        // the next check without any cache to reset.
        return getConfigSet(configList).contains(id);
    }

    private static Set<ResourceLocation> getConfigSet(List<? extends String> list) {
        Set<ResourceLocation> out = new HashSet<>();
        if (list == null) {
            return out;
        }
        for (String entry : list) {
            // Entries that fail to parse give null and are skipped, so one malformed id does not
            // stop the other entries from matching.
            ResourceLocation id = ResourceLocation.m_135820_(entry);
            if (id != null) {
                out.add(id);
            }
        }
        return out;
    }
}
