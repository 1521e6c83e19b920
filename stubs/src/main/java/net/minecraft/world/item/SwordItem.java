// Stand-in of the host API (Minecraft 1.20.1): a weapon kind.
package net.minecraft.world.item;

public class SwordItem extends Item {
    public SwordItem(Properties properties) {
        super(properties);
    }
}
