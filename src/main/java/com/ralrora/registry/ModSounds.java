/*
 * Declares the mod's sound events in the "diplomacy" namespace through a deferred register; each
 * constant registers a supplier under its path, and register(IEventBus) must be called with the
 * mod event bus for the deferred entries to be created.
 */
package com.ralrora.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Global registry for custom sounds.
 */
public final class ModSounds {

    /** Deferred registry for sound events. */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "diplomacy");

    public static final RegistryObject<SoundEvent> WAR_WON = register("war_won");
    public static final RegistryObject<SoundEvent> WAR_LOST = register("war_lost");
    public static final RegistryObject<SoundEvent> WAR_DOMINATION = register("war_domination");
    public static final RegistryObject<SoundEvent> NUCLEAR_WAR = register("nuclear_war");
    public static final RegistryObject<SoundEvent> NUCLEAR_LAMENT = register("nuclear_lament");

    private ModSounds() {
    }

    /**
     * The id uses the same "diplomacy" namespace as the register, so the registry name and the
     * sound id match; for example, "war_won" becomes diplomacy:war_won. The supplier delays
     * creating the event until registration runs.
     */
    private static RegistryObject<SoundEvent> register(String path) {
        return SOUND_EVENTS.register(path,
                () -> SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("diplomacy", path)));
    }

    public static void register(IEventBus bus) {
        SOUND_EVENTS.register(bus);
    }
}
