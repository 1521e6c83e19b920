// Stand-in of the host API (Minecraft 1.20.1): the vanilla blocks the mod names.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each field is looked up by id in the block registry when this class loads, instead of being
 * constructed and registered as in the game.
 */
public final class Blocks {
    public static final Block AIR = get("air");
    public static final Block f_50680_ = get("bell");
    public static final Block f_50705_ = get("oak_planks");
    public static final Block f_50741_ = get("spruce_planks");
    public static final Block f_50745_ = get("dark_oak_planks");
    public static final Block f_50075_ = get("iron_block");
    public static final Block f_50078_ = get("bookshelf");
    public static final Block f_50222_ = get("stone_bricks");
    public static final Block f_50428_ = get("red_banner");
    public static final Block f_152555_ = get("polished_deepslate");
    public static final Block f_152559_ = get("deepslate_tiles");

    private Blocks() {}

    private static Block get(String path) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", path));
    }
}
