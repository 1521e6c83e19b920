// Stand-in of the host API (Minecraft 1.20.1): finds entities.
package net.minecraft.world.level;

import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> m_45933_(Entity except, AABB box);
}
