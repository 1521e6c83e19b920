/*
 * Town policy screen that, during setup, hands the client straight over to a new
 * TownCulturePolicyScreen whenever the client field is set. Its render override still draws a
 * two-panel notice with the player's team id and text that separates town policies from nation
 * ideologies.
 */
package com.ralrora.client.gui.town;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.components.UnifiedLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class TownPolicyScreen extends BaseDiplomacyScreen {
    public TownPolicyScreen() {
        super(Component.m_237113_("Town Policies"));
        this.desiredGuiWidth = 720;
        this.desiredGuiHeight = 380;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Guarded because the client reference may be unset. Without it, the screen stays up and
        // shows the static notice drawn below.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(new TownCulturePolicyScreen());
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(this.leftPos, this.topPos, this.guiWidth, this.guiHeight);
        UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Town Policies", "Status");

        int lx = c.leftX() + 10;
        int y = c.panelY() + 24;
        // The team id is passed through safe() so a missing id never prints as "null" or an empty
        // label.
        UiTheme.drawClamped(gfx, this.f_96547_, "Town: " + safe(ClientDataBridge.myTeamId()), lx, y, c.textMax(), 0xFFD8E5F7);
        y += 14;
        UiTheme.drawClamped(gfx, this.f_96547_, "Town policies are local governance rules.", lx, y, c.textMax(), 0xFFB9C2D0);
        y += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Nation ideologies are managed in Nation Ideology.", lx, y, c.textMax(), 0xFF9AA4B2);

        int rx = c.rightX() + 10;
        int ry = c.panelY() + 24;
        UiTheme.drawClamped(gfx, this.f_96547_, "This panel separates town and nation policy layers.", rx, ry, c.textMax(), 0xFFB9C2D0);
        ry += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Use Nation tab for ideology tenets and slots.", rx, ry, c.textMax(), 0xFF9AA4B2);
    }

    /**
     * Null or blank input becomes "--", and any other string is returned unchanged.
     */
    private static String safe(String value) {
        return value == null || value.isBlank() ? "--" : value;
    }
}
