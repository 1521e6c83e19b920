// Stand-in of the host API (Minecraft 1.20.1): data a level keeps; save writes it to NBT.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    public void m_77762_() { dirty = true; }

    public void m_77760_(boolean dirty) { this.dirty = dirty; }

    public boolean m_77764_() { return dirty; }

    public abstract CompoundTag m_7176_(CompoundTag tag);
}
