// Stand-in of the host API (Minecraft 1.20.1): the vanilla items the mod names.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class Items {
    public static final Item f_41852_ = get("air");
    public static final Item f_42516_ = get("paper");
    public static final Item f_42498_ = get("black_dye");
    public static final Item f_42517_ = get("book");

    private Items() {}

    private static Item get(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", path));
    }
}
