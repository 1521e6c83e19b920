// Stand-in of the host API (Minecraft 1.20.1): a player: profile, inventory with a main hand, abilities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    /**
     * Menu slot i is inventory slot i in this stub, unlike the real menu.
     */
    public AbstractContainerMenu f_36096_ = new AbstractContainerMenu(inventory);

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }

    @Override public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    @Override public ItemStack m_21205_() { return m_150109_().m_8020_(m_150109_().f_35977_); }
    @Override public ItemStack m_21206_() { return m_150109_().f_35976_.get(0); }

    public boolean m_36356_(ItemStack stack) { return m_150109_().m_36054_(stack); }

    public ItemEntity m_36176_(ItemStack stack, boolean withThrower) {
        if (stack.m_41619_()) return null;
        // The flag is ignored and the item sits at the player's feet, unmoving, where a real drop
        // is thrown from near eye height.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addEntity(item);
        return item;
    }

    public abstract void m_5661_(Component message, boolean actionBar);

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}
}
