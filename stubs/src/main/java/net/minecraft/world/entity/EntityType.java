// Stand-in of the host API (Minecraft 1.20.1): an entity kind by id; the host spawns any id (villager, iron_golem and others).
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private static final Map<ResourceLocation, EntityType<?>> TYPES = new ConcurrentHashMap<>();
    /** Entity classes of other mods' stand-ins, by id. */
    public static final Map<ResourceLocation, BiFunction<EntityType<?>, Level, Entity>> FACTORIES = new ConcurrentHashMap<>();
    public static final EntityType<Entity> PLAYER = byId(new ResourceLocation("player"));
    private final ResourceLocation id;

    private EntityType(ResourceLocation id) {
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public static EntityType<Entity> byId(ResourceLocation id) {
        // Any id yields a type in this stub, made once and reused, where the real registry holds
        // only registered types.
        return (EntityType<Entity>) TYPES.computeIfAbsent(id, EntityType::new);
    }

    public ResourceLocation id() { return id; }

    public Entity create(Level level) {
        BiFunction<EntityType<?>, Level, Entity> f = FACTORIES.get(id);
        if (f != null) return f.apply(this, level);
        if (id.toString().equals("minecraft:villager")) return new Villager(this, level);
        if (id.toString().equals("minecraft:iron_golem")) return new IronGolem(this, level);
        // Other ids get a bare living entity in this stub, whatever kind the real type would
        // spawn.
        return new LivingEntity(this, level) {};
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.registry().equals(Registries.f_256939_) && tag.contains(id);
    }

    @Override public String toString() { return id.toString(); }
}
