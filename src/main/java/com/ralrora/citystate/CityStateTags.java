/*
 * Central list of the mod's item, block and entity tag ids in the diplomacy namespace. It also has
 * helpers that turn an id into a TagKey for the matching registry. The event handlers and
 * CityStateUtil use these helpers to test placed blocks, killed entity types and inventory items
 * against mission and request targets.
 */
package com.ralrora.citystate;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class CityStateTags {
    private CityStateTags() {
    }

    /**
     * Nine item tag ids; pickItemFromTag resolves ids like these through itemTag.
     */
    public static final ResourceLocation[] ITEM_TAGS = new ResourceLocation[] {
        new ResourceLocation("diplomacy", "food_basic"),
        new ResourceLocation("diplomacy", "crops"),
        new ResourceLocation("diplomacy", "trade_goods"),
        new ResourceLocation("diplomacy", "raw_materials"),
        new ResourceLocation("diplomacy", "weapons_basic"),
        new ResourceLocation("diplomacy", "armor_basic"),
        new ResourceLocation("diplomacy", "offerings"),
        new ResourceLocation("diplomacy", "paper_goods"),
        new ResourceLocation("diplomacy", "art_goods")
    };

    /**
     * Six block tag ids, resolved through blockTag when placements are checked.
     */
    public static final ResourceLocation[] BLOCK_TAGS = new ResourceLocation[] {
        new ResourceLocation("diplomacy", "defence_blocks"),
        new ResourceLocation("diplomacy", "lighting"),
        new ResourceLocation("diplomacy", "infrastructure_blocks"),
        new ResourceLocation("diplomacy", "utility_blocks"),
        new ResourceLocation("diplomacy", "aesthetic_blocks"),
        new ResourceLocation("diplomacy", "public_works")
    };

    /**
     * Three entity tag ids, resolved through entityTag when deaths are checked.
     */
    public static final ResourceLocation[] ENTITY_TAGS = new ResourceLocation[] {
        new ResourceLocation("diplomacy", "hostiles_common"),
        new ResourceLocation("diplomacy", "undead"),
        new ResourceLocation("diplomacy", "raiders")
    };

    /**
     * The three helpers differ only in registry. The same id passed to another helper is a
     * separate tag in that registry.
     */
    public static TagKey<Item> itemTag(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256913_, id);
    }

    public static TagKey<Block> blockTag(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256747_, id);
    }

    public static TagKey<EntityType<?>> entityTag(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256939_, id);
    }
}
