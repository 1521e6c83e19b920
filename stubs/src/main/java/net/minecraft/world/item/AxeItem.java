// Stand-in of the host API (Minecraft 1.20.1): a weapon kind.
package net.minecraft.world.item;

public class AxeItem extends Item {
    public AxeItem(Properties properties) {
        super(properties);
    }
}
