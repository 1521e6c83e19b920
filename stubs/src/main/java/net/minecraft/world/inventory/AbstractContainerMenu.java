// Stand-in of the host API (Minecraft 1.20.1): the open container; here the player's own inventory, a slot per inventory slot.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.create();
    private ItemStack carried = ItemStack.f_41583_;

    public AbstractContainerMenu(Container container) {
        for (int i = 0; i < container.m_6643_(); i++) f_38839_.add(new Slot(container, i));
    }

    public ItemStack m_142621_() { return carried; }
    public void m_142503_(ItemStack stack) { carried = stack; }
    /**
     * Syncs nothing to any client, unlike the game.
     */
    public void m_38946_() {}
}
