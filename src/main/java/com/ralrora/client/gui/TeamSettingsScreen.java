/*
 * Settings screen that holds only a Back button and a line of placeholder text under the title; it
 * sends nothing to the server and reads no team state.
 */
package com.ralrora.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TeamSettingsScreen extends Screen {
    public TeamSettingsScreen() {
        super(Component.m_237115_("screen.diplomacy.settings"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Back opens a new main screen instead of restoring the one that opened this screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.f_96541_.m_91152_(new DiplomacyMainScreen()))
                .m_252987_(cx - 40, this.f_96544_ - 30, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        // The placeholder is centred horizontally, 40 pixels down, below the title drawn at 15.
        g.m_280137_(this.f_96547_, "Settings coming soon (visual toggles, PvP rules, etc.)", this.f_96543_ / 2, 40, 0xAAAAAA);
        super.m_88315_(g, mouseX, mouseY, partial);
    }
    
    @Override
    public boolean m_7043_() { return false; }
}
