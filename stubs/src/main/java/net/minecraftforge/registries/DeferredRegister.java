// Stand-in of the host API (Forge 47): entries declared by the mod, registered when the mod bus fires the registry step.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<RegistryObject<?>, Supplier<?>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <T> DeferredRegister<T> create(IForgeRegistry<T> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String modid) {
        IForgeRegistry<?> registry = ForgeRegistries.BY_KEY.computeIfAbsent(key.m_135782_(), k -> new ForgeRegistries.Simple<>(null));
        return new DeferredRegister<>((IForgeRegistry<T>) registry, modid);
    }

    /**
     * A repeated name is accepted here, while Forge throws IllegalArgumentException for a
     * duplicate registration.
     */
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        RegistryObject<I> obj = new RegistryObject<>(new ResourceLocation(modid, name));
        entries.put(obj, supplier);
        return obj;
    }

    @SuppressWarnings("unchecked")
    public void register(IEventBus bus) {
        // Every RegisterEvent registers all entries; Forge fires one such event per registry and
        // registers only for the matching one.
        bus.addListener(RegisterEvent.class, e -> entries.forEach((obj, supplier) -> {
            T value = (T) supplier.get();
            registry.register(obj.getId(), value);
            ((RegistryObject<T>) obj).set(value);
        }));
    }
}
