/*
 * Declares the team, nation and treasury key mappings, registers them on the mod bus, and handles
 * key input on the Forge bus in the nested ForgeClient class, which needs its own subscriber
 * annotation because it listens on a different bus. On each key event it polls those three
 * mappings plus three from KeyBindings, and opens screens or toggles the HUD.
 */
package com.ralrora.client;

import com.ralrora.client.gui.economy.DiplomacyTreasuryScreen;
import com.ralrora.client.gui.help.DiplomacyHelpScreen;
import com.ralrora.client.gui.main.DiplomacyMainScreen;
import com.ralrora.client.gui.nation.NationManagementScreen;
import com.ralrora.client.gui.team.TeamManagementScreen;
import com.ralrora.client.input.KeyBindings;
import com.ralrora.client.overlay.DiplomacyHudOverlay;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端按键绑定
 * - 注册按键映射
 * - 监听按键输入事件并打开对应界面
 * - 打开界面时在动作栏显示提示
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientKeybinds {

    /** 默认 O */
    public static KeyMapping OPEN_TEAM = new KeyMapping(
            "Diplomacy: Open Team Screen", 79, "Diplomacy"
    );
    /** 默认 I */
    public static KeyMapping OPEN_NATION = new KeyMapping(
            "Diplomacy: Open Nation Screen", 73, "Diplomacy"
    );

    /** 默认 P */
    public static KeyMapping OPEN_TREASURY = new KeyMapping(
            "Diplomacy: Open Treasury Screen", 80, "Diplomacy"
    );

    private ClientKeybinds() {}

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        event.register(OPEN_TEAM);
        event.register(OPEN_NATION);
        event.register(OPEN_TREASURY);
    }

    @Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class ForgeClient {

        @SubscribeEvent
        public static void onKeyInput(InputEvent.Key event) {
            Minecraft mc = Minecraft.m_91087_();
            // Returns before polling any key when f_91074_ is null; open dereferences that field
            // to send its message, so this check is what keeps that call from failing.
            if (mc.f_91074_ == null) return;

            // The checks are independent; if two keys fire in one event, the later screen
            // replaces the earlier one.
            if (KeyBindings.OPEN_MENU.m_90859_()) mc.m_91152_(new DiplomacyMainScreen());
            if (KeyBindings.TOGGLE_HUD.m_90859_()) DiplomacyHudOverlay.toggleHud();
            if (KeyBindings.OPEN_HELP.m_90859_()) mc.m_91152_(new DiplomacyHelpScreen());
            // Team, nation and treasury go through open so they also show a toast; the menu, HUD
            // and help keys above act without one.
            if (OPEN_TEAM.m_90859_()) {
                open(mc, new TeamManagementScreen(), "Opened Team screen");
            }
            if (OPEN_NATION.m_90859_()) {
                open(mc, new NationManagementScreen(), "Opened Nation screen");
            }
            if (OPEN_TREASURY.m_90859_()){
                open(mc, new DiplomacyTreasuryScreen(), "Opened Treasury screen");
            }
        }

        /**
         * Sets the screen first, then sends "[Diplomacy] " plus toast to f_91074_ with the flag
         * true, which the class comment describes as the action bar; e.g. the team key yields
         * "[Diplomacy] Opened Team screen".
         */
        private static void open(Minecraft mc, Screen screen, String toast) {
            mc.m_91152_(screen);
            mc.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] " + toast), true);
        }
    }
}
