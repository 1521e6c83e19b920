// Stand-in of the host API (Minecraft 1.20.1): the world's settings.
package net.minecraft.world.level.storage;

public interface WorldData {
    String m_5462_();
}
