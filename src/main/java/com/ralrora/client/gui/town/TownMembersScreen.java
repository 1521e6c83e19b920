/*
 * Draws a read-only list of the player's town residents, taken from ClientDataBridge on every
 * frame. A "(none)" line appears when that list is null or empty; the screen adds no buttons.
 */
package com.ralrora.client.gui.town;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Members list screen (uses ClientDataBridge).
 */
public class TownMembersScreen extends Screen {

    public TownMembersScreen() {
        super(Component.m_237113_("Town Members"));
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int y = (int)(this.f_96544_ * 0.15F);
        gfx.m_280488_(this.f_96547_, title, tx, y, 0xFFFFFF);
        // Title, heading and entries step down 14, 12 and 10 pixels in turn. Entries are indented
        // from the heading's x of 20 to 28.
        y += 14;

        List<String> members = com.ralrora.client.data.ClientDataBridge.myTeamMembers();
        gfx.m_280488_(this.f_96547_, "Residents:", 20, y, 0xFFFFFF);
        y += 12;

        if (members != null && !members.isEmpty()) {
            for (String m : members) {
                gfx.m_280488_(this.f_96547_, "- " + m, 28, y, 0xCCCCCC);
                y += 10;
            }
        } else {
            gfx.m_280488_(this.f_96547_, "(none)", 28, y, 0x888888);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
