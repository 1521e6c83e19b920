// Stand-in of the host API (Minecraft 1.20.1): the block registry, the same entries as ForgeRegistries.BLOCKS.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<Block> f_256975_ = new DefaultedRegistry<>() {
        @Override public ResourceKey<? extends Registry<Block>> m_123023_() { return Registries.f_256747_; }
        @Override public ResourceLocation m_7981_(Block value) { return ForgeRegistries.BLOCKS.getKey(value); }
    };

    private BuiltInRegistries() {}
}
