/*
 * Builds a town menu with a centred column of three buttons (Nation, Treasury, Close) and a small
 * back button in the lower-left corner. Each frame it draws the title, the player's town id or a
 * hint for joining one, and the residents. All town data is read from ClientDataBridge while
 * drawing, so the text shows whatever the bridge reports at that moment.
 */
package com.ralrora.client.gui.team;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Town management screen.
 *
 * Shows your town id + residents and shortcuts to the nation and
 * treasury screens.
 */
public class TeamManagementScreen extends Screen {

    public TeamManagementScreen() {
        super(Component.m_237113_("Town Management"));
    }

    @Override
    protected void m_7856_() {
        int btnW = 110;
        int btnH = 20;
        int gap = 6;

        // Three 20-high buttons and two 6-pixel gaps make a 72-pixel column. With f_96544_ at 240,
        // y starts at (240 - 72) / 2 + 20 = 104, which is 20 pixels below true centre.
        int totalH = btnH * 3 + gap * 2;
        int x = (this.f_96543_ - btnW) / 2;
        int y = (this.f_96544_ - totalH) / 2 + 20;

        m_142416_(Button.m_253074_(Component.m_237113_("Nation"), b -> this.f_96541_.m_91152_(new com.ralrora.client.gui.nation.NationManagementScreen()))
                .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_());
        y += btnH + gap;

        m_142416_(Button.m_253074_(Component.m_237113_("Treasury"), b -> this.f_96541_.m_91152_(new com.ralrora.client.gui.economy.DiplomacyTreasuryScreen()))
                .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_());
        y += btnH + gap;

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
                .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_());

        // Calls the same method as Close, but it sits 28 pixels above the bottom edge at x 8
        // instead of in the column.
        m_142416_(Button.m_253074_(Component.m_237113_("↩ Back"), b -> this.m_7379_())
                .m_252794_(8, this.f_96544_ - 28).m_253046_(60, 20).m_253136_());

    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // The background is drawn first and the inherited call draws the buttons, so the text
        // drawn afterwards lies on top of both.
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);

        String title = this.m_96636_().getString();
        int tx = (f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int top = (int)(this.f_96544_ * 0.18F);
        gfx.m_280488_(this.f_96547_, title, tx, top, 0xFFFFFF);

        String teamId = com.ralrora.client.data.ClientDataBridge.myTeamId();
        // Only a null id gives the hint text. Any other id, even an empty one, gets the "Town: "
        // prefix.
        String tip = teamId == null ? "Not in a town. /town create|invite|join. Press G to open the Diplomacy Menu." : "Town: " + teamId;
        int tipX = (this.f_96543_ - this.f_96547_.m_92895_(tip)) / 2;
        gfx.m_280488_(this.f_96547_, tip, tipX, top + 12, 0xAAAAAA);

        
        // render team members when in a town
        if (teamId != null) {
            java.util.List<String> members = com.ralrora.client.data.ClientDataBridge.myTeamMembers();
            int y = top + 30;
            // The heading and entries share a left edge at (f_96543_ - 200) / 2, and each entry
            // moves 10 pixels down.
            gfx.m_280488_(this.f_96547_, "Residents:", (f_96543_ - 200) / 2, y, 0xFFFFFF);
            y += 10;
            for (String m : members) {
                gfx.m_280488_(this.f_96547_, "- " + m, (f_96543_ - 200) / 2, y, 0xDDDDDD);
                y += 10;
            }
        }
}


    @Override
    public boolean m_7043_() {
        return false;
    }
}
