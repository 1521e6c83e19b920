/*
 * Nation counterpart of the treasury screen: the same three-button stack, here linking to the team
 * and treasury screens, plus a corner button, and a render step that shows either the player's
 * nation id from ClientDataBridge or a hint on how to join one.
 */
package com.ralrora.client.gui.nation;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.economy.DiplomacyTreasuryScreen;
import com.ralrora.client.gui.team.TeamManagementScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** 国家总览 — MVP 版 */
public class NationManagementScreen extends Screen {
    public NationManagementScreen() {
        super(Component.m_237113_("Nation Management"));
    }

    @Override
    protected void m_7856_() {
        int btnW = 110;
        int btnH = 20;
        int gap  = 6;
        // Same geometry as the treasury screen: a 72-pixel stack starting 20 pixels below centre,
        // with buttons at y, y + 26 and y + 52.
        int totalH = btnH * 3 + gap * 2;

        int x = (this.f_96543_ - btnW) / 2;
        int y = (this.f_96544_ - totalH) / 2 + 20;

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Team"), b -> this.f_96541_.m_91152_(new TeamManagementScreen()))
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );
        y += gap + btnH;

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Treasury"), b -> this.f_96541_.m_91152_(new DiplomacyTreasuryScreen()))
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );
        y += gap + btnH;

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );

        this.m_142416_(
                Button.m_253074_(Component.m_237113_("\u21a9 Back"), b -> this.m_7379_())
                        .m_252794_(8, this.f_96544_ - 28).m_253046_(60, 20).m_253136_()
        );
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        // Text is drawn after super.m_88315_, so it paints over the buttons rather than under
        // them.
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);

        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int top = (int) (this.f_96544_ * 0.18f);
        gfx.m_280488_(this.f_96547_, title, tx, top, 0xFFFFFF);

        String nationId = ClientDataBridge.myNationId();
        String tip = (nationId == null)
                ? "No nation affiliation. Use /nation create|inviteTeam|join. Press I to open this screen."
                : ("Nation: " + nationId);
        // Centred on its own width, which differs a lot between the two messages.
        int tipX = (this.f_96543_ - this.f_96547_.m_92895_(tip)) / 2;
        gfx.m_280488_(this.f_96547_, tip, tipX, top + 12, 0xAAAAAA);
    }

    @Override
    public boolean m_7043_() { return false; }
}
