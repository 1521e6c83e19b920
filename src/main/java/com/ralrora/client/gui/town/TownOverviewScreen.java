/*
 * Shows the player's town id, nation id and residents, read from ClientDataBridge on every frame.
 * One Settings button replaces this screen with a new TownSettingsScreen. Town and nation ids pass
 * through safe, so an empty string prints as "(none)" just like a missing one.
 */
package com.ralrora.client.gui.town;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Overview for the player's current Town (team).
 * Mirrors known server data via ClientDataBridge and has a button to open settings.
 */
public class TownOverviewScreen extends Screen {

    public TownOverviewScreen() {
        super(Component.m_237113_("Town Overview"));
    }

    @Override
    protected void m_7856_() {
        int btnW = 140;
        int btnH = 20;
        int gap = 6;
        int x = (this.f_96543_ - btnW) / 2;
        // Places the single button at 22% of f_96544_, centred on a 140-pixel width. With 240 that
        // gives y 52.
        int y = (int)(this.f_96544_ * 0.22F);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Settings"), b -> this.f_96541_.m_91152_(new TownSettingsScreen()))
            .m_252794_(x, y).m_253046_(btnW, btnH).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int top = (int)(this.f_96544_ * 0.15F);
        gfx.m_280488_(this.f_96547_, title, tx, top, 0xFFFFFF);

        String town = safe(com.ralrora.client.data.ClientDataBridge.myTeamId());
        String nation = safe(com.ralrora.client.data.ClientDataBridge.myNationId());
        int y = top + 14;

        gfx.m_280488_(this.f_96547_, "Town: " + (town == null ? "(none)" : town), 20, y, 0xDDDDDD);
        y += 12;
        gfx.m_280488_(this.f_96547_, "Nation: " + (nation == null ? "(none)" : nation), 20, y, 0xDDDDDD);
        y += 12;

        java.util.List<String> members = com.ralrora.client.data.ClientDataBridge.myTeamMembers();
        gfx.m_280488_(this.f_96547_, "Residents:", 20, y, 0xFFFFFF);
        y += 12;
        // A null list prints "(none)". An empty list prints only the heading with nothing beneath
        // it.
        if (members != null) {
            for (String m : members) {
                gfx.m_280488_(this.f_96547_, "- " + m, 26, y, 0xCCCCCC);
                y += 10;
            }
        } else {
            gfx.m_280488_(this.f_96547_, "(none)", 26, y, 0x888888);
        }
    }

    /**
     * Collapses null and "" to null so the caller needs one check. For example "" becomes null and
     * prints "(none)", while "abc" passes through unchanged.
     */
    private static String safe(String s) {
        return (s == null || s.isEmpty()) ? null : s;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
