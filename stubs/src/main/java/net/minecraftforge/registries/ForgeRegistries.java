// Stand-in of the host API (Forge 47): the block, item and sound registries. Every vanilla (minecraft:) id exists: it is made the first time it is asked for.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.tags.ITag;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new Simple<>(id -> new Block(BlockBehaviour.Properties.m_284310_()));
    public static final IForgeRegistry<Item> ITEMS = new Simple<>(ForgeRegistries::vanillaItem);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new Simple<>(SoundEvent::m_262824_);
    public static final Map<ResourceLocation, IForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();

    private ForgeRegistries() {}

    private static Item vanillaItem(ResourceLocation id) {
        Item.Properties p = new Item.Properties();
        String path = id.m_135815_();
        if (path.endsWith("_sword")) return new SwordItem(p);
        if (path.endsWith("_axe")) return new AxeItem(p);
        if (path.equals("bow")) return new BowItem(p);
        if (path.equals("crossbow")) return new CrossbowItem(p);
        if (path.equals("trident")) return new TridentItem(p);
        return new Item(p);
    }

    static final class Simple<V> implements IForgeRegistry<V> {
        private final Map<ResourceLocation, V> byId = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new java.util.IdentityHashMap<>();
        private final Function<ResourceLocation, V> vanilla;

        Simple(Function<ResourceLocation, V> vanilla) {
            this.vanilla = vanilla;
        }

        @Override
        public V getValue(ResourceLocation id) {
            V v = byId.get(id);
            // Any minecraft: id, even one that does not exist, yields a newly made entry here,
            // while Forge gives the registry's default (air for blocks and items) for an unknown
            // id, or null where it has none.
            if (v == null && vanilla != null && id.m_135827_().equals("minecraft")) {
                v = vanilla.apply(id);
                register(id, v);
            }
            return v;
        }

        @Override public ResourceLocation getKey(V value) { return byValue.get(value); }

        @Override
        public void register(ResourceLocation id, V value) {
            byId.put(id, value);
            byValue.put(value, id);
        }

        @Override
        public net.minecraftforge.registries.tags.ITagManager<V> tags() {
            return key -> {
                List<V> members = new ArrayList<>();
                for (ResourceLocation id : key.values()) {
                    V v = getValue(id);
                    if (v != null) members.add(v);
                }
                return (ITag<V>) members::iterator;
            };
        }
    }
}
