// Stand-in of the host API (Minecraft 1.20.1): a villager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    public Villager(EntityType<?> type, Level level) {
        super(type, level);
    }
}
