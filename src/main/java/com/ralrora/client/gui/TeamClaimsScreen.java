/*
 * Claims screen, with two buttons that ask the server to claim or unclaim through C2SClaimPacket.
 * It also lists the claimed chunks held in ClientTeamState, reading them again on every frame so
 * the list follows that state.
 */
package com.ralrora.client.gui;

import com.ralrora.client.state.ClientTeamState;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.packet.C2SClaimPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

public class TeamClaimsScreen extends Screen {
    public TeamClaimsScreen() {
        super(Component.m_237115_("screen.diplomacy.claims"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        // Back opens a new main screen instead of restoring the one that opened this screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.f_96541_.m_91152_(new DiplomacyMainScreen()))
                .m_252987_(cx - 40, this.f_96544_ - 30, 80, 20).m_253136_());

        // These buttons send the same packets as the main screen's Claim and Unclaim buttons.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Claim current"), b -> ModNetwork.CHANNEL.sendToServer(new C2SClaimPacket(true)))
                .m_252987_(cx - 90, 40, 80, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Unclaim current"), b -> ModNetwork.CHANNEL.sendToServer(new C2SClaimPacket(false)))
                .m_252987_(cx + 10, 40, 100, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);

        // Rows start at y=70 and step down 12 pixels each, with no paging or limit, so the fifth
        // claim is drawn at y=118.
        int y = 70;
        for (ChunkPos cp : ClientTeamState.getClaims()) {
            g.m_280056_(this.f_96547_, "Sector: [" + cp.f_45578_ + ", " + cp.f_45579_ + "]", 20, y, 0xAAAAAA, false);
            y += 12;
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }
    
    @Override
    public boolean m_7043_() { return false; }
}
