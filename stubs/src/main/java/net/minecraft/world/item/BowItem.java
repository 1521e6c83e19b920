// Stand-in of the host API (Minecraft 1.20.1): a weapon kind.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
