/*
 * Declares the mod's three client key mappings and registers them when Forge fires
 * RegisterKeyMappingsEvent on the mod event bus.
 */
package com.ralrora.client.input;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Subscribes the static register method on the MOD bus for the client side only, so the key
 * mappings are registered only in a client.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class KeyBindings {
    private KeyBindings() {}

    /**
     * The first argument is a translation key and the third is the shared controls category; G is
     * only the default.
     */
    public static final KeyMapping OPEN_MENU = new KeyMapping(
            "key.diplomacy.open_menu",
            GLFW.GLFW_KEY_G,
            "key.categories.diplomacy"
    );

    public static final KeyMapping TOGGLE_HUD = new KeyMapping(
            "key.diplomacy.toggle_hud",
            GLFW.GLFW_KEY_H,
            "key.categories.diplomacy"
    );

    public static final KeyMapping OPEN_HELP = new KeyMapping(
            "key.diplomacy.open_help",
            GLFW.GLFW_KEY_P,
            "key.categories.diplomacy"
    );

    /**
     * Mappings must be registered during this event, or they don't show up or work.
     */
    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent e) {
        e.register(OPEN_MENU);
        e.register(TOGGLE_HUD);
        e.register(OPEN_HELP);
    }
}
