// Stand-in of the host API (Minecraft 1.20.1): an item dropped in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(EntityType.byId(new ResourceLocation("item")), level);
        this.stack = stack;
        // Only the position is set in this stub, where real drops also get random motion.
        m_6021_(x, y, z);
    }

    public ItemStack getItem() { return stack; }
}
