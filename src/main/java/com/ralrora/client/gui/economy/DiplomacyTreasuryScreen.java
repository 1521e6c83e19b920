/*
 * Shows the team and nation balances, read from ClientDataBridge on every render, with buttons
 * that switch to the team or nation screen and two that call m_7379_. m_7856_ lays out a vertical
 * stack of three buttons plus a corner button, and m_88315_ draws the title and balance lines over
 * the background and widgets.
 */
package com.ralrora.client.gui.economy;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.nation.NationManagementScreen;
import com.ralrora.client.gui.team.TeamManagementScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Treasury overview (MVP, ASCII只).
 * Shows current team/nation treasury balance and navigation shortcuts.
 */
public class DiplomacyTreasuryScreen extends Screen {

    public DiplomacyTreasuryScreen() {
        super(Component.m_237113_("Treasury"));
    }

    @Override
    protected void m_7856_() {
        int btnW = 110;
        int btnH = 20;
        int gap  = 6;
        // Height of the stack is three 20-pixel buttons and two 6-pixel gaps, 72 in all; on a
        // 240-high screen the first top is (240 - 72) / 2 + 20 = 104, then 130 and 156.
        int totalH = btnH * 3 + gap * 2;

        int x = (this.f_96543_ - btnW) / 2;
        int y = (this.f_96544_ - totalH) / 2 + 20; // 下移一点，避免顶部

        // 跳转到 Team 界面
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Team"), b -> this.f_96541_.m_91152_(new TeamManagementScreen()))
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );
        // Each step moves down one button plus one gap, 26 pixels.
        y += gap + btnH;

        // 跳转到 Nation 界面
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Nation"), b ->this.f_96541_.m_91152_(new NationManagementScreen()))
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );
        y += gap + btnH;

        // 关闭
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                        .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_()
        );

        // 返回按钮
        this.m_142416_(
                Button.m_253074_(Component.m_237113_("\u21a9 Back"), b -> this.m_7379_())
                        .m_252794_(8, this.f_96544_ - 28).m_253046_(60, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);

        // 标题
        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int top = (int) (this.f_96544_ * 0.18f);
        gfx.m_280488_(this.f_96547_, title, tx, top, 0xFFFFFF);

        // 主区域：两行文本（团队 + 国家余额）
        Integer tb = ClientDataBridge.teamBalance();
        Integer nb = ClientDataBridge.nationBalance();

        String line1 = "Team Balance: " + (tb == null ? "?" : tb);
        String line2 = "Nation Balance: " + (nb == null ? "?" : nb);

        // Both lines share one left edge, centred on the wider line, so they stay aligned even
        // when the numbers differ in length.
        int x = (this.f_96543_ - Math.max(this.f_96547_.m_92895_(line1), this.f_96547_.m_92895_(line2))) / 2;
        gfx.m_280488_(this.f_96547_, line1, x, top + 12, 0xAAAAAA);
        gfx.m_280488_(this.f_96547_, line2, x, top + 22, 0xAAAAAA);
    }

    @Override
    public boolean m_7043_() { return false; }
}
