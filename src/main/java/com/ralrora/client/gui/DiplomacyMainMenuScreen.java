/*
 * A centred menu screen with three buttons, each of which replaces the current screen with the
 * team, nation or claim map screen.
 */
package com.ralrora.client.gui;

import com.ralrora.client.gui.claims.ClaimMapScreen;
import com.ralrora.client.gui.nation.NationManagementScreen;
import com.ralrora.client.gui.team.TeamManagementScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**  总菜单(示意) — MVP版 */
public class DiplomacyMainMenuScreen extends Screen {
    public DiplomacyMainMenuScreen() {
        super(Component.m_237113_("Diplomacy"));
    }

    /**
     * Buttons are 120 wide and start at cx - 60, so they centre horizontally; their tops at cy -
     * 40, cy - 10 and cy + 20 with height 20 leave a 10-pixel gap, e.g. for a 200-high screen cy
     * is 100 and the tops are 60, 90 and 120.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        int cx = this.f_96543_ / 2;
        int cy = this.f_96544_ / 2;

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Team Management"),
                                btn -> Minecraft.m_91087_().m_91152_(new TeamManagementScreen()))
                        .m_252987_(cx - 60, cy - 40, 120, 20)
                        .m_253136_()
        );
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Nation Management"),
                                btn -> Minecraft.m_91087_().m_91152_(new NationManagementScreen()))
                        .m_252987_(cx - 60, cy - 10, 120, 20)
                        .m_253136_()
        );
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Claim Map"),
                                btn -> Minecraft.m_91087_().m_91152_(new ClaimMapScreen()))
                        .m_252987_(cx - 60, cy + 20, 120, 20)
                        .m_253136_()
        );
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // The background and heading are drawn before super.m_88315_, so the buttons are painted
        // over them; the heading is centred on half the width at y 20.
        this.m_280273_(gfx);
        gfx.m_280137_(this.f_96547_, "Diplomacy Menu", this.f_96543_ / 2, 20, 0xFFFFFF);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
    }
}
