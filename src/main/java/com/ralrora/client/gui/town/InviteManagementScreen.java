/*
 * Lets the player type a name or UUID and send a town invite command that names their own team.
 * The setup method stacks a text box and two buttons in one 180-pixel column. The invite button
 * reads the box only when clicked, and closing goes through the overridden m_7379_.
 */
package com.ralrora.client.gui.town;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.main.DiplomacyMainScreen;
import com.ralrora.client.util.ClientCommandUtil;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InviteManagementScreen extends Screen {
    private EditBox playerBox;

    public InviteManagementScreen() {
        super(Component.m_237113_("Town Invites"));
    }

    @Override
    protected void m_7856_() {
        // Rows are 28 pixels apart and start at 24% of f_96544_. With f_96544_ = 250 they sit at y
        // 60, 88 and 116.
        int w = 180, h = 20, gap = 8;
        int x = (this.f_96543_ - w) / 2;
        int y = (int)(this.f_96544_ * 0.24f);

        this.playerBox = new EditBox(this.f_96547_, x, y, w, h, Component.m_237113_("Player name or UUID"));
        this.m_142416_(this.playerBox);

        y += h + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Invite to My Town"), b -> onInvite())
                .m_252794_(x, y).m_253046_(w, h).m_253136_());

        y += h + gap;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                .m_252794_(x, y).m_253046_(w, h).m_253136_());
    }

    private void onInvite() {
        String token = this.playerBox.m_94155_().trim();
        // Whitespace-only input sends nothing, and the team id is looked up at click time rather
        // than at setup.
        if (token.isEmpty()) return;
        String teamId = ClientDataBridge.myTeamId();
        ClientCommandUtil.sendCommand("/town invite " + token + " " + teamId);
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        int frameW = 240;
        int frameH = 140;
        int fx = (this.f_96543_ - frameW) / 2;
        int fy = (int) (this.f_96544_ * 0.18F);
        UiTheme.drawFrame(gfx, this.f_96547_, fx, fy, frameW, frameH, this.f_96539_);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
    }

    @Override
    public void m_7379_() {
        // With f_96541_ set, the diplomacy main screen opens in place of this one and
        // super.m_7379_ never runs.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new DiplomacyMainScreen());
            return;
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() { return false; }
}
