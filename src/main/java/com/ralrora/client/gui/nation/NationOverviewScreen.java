/*
 * Read-only screen showing a centred title and the player's nation id, or "(none)" when
 * ClientDataBridge has none.
 */
package com.ralrora.client.gui.nation;

import com.ralrora.client.data.ClientDataBridge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**  国家概览（占位） */
public class NationOverviewScreen extends Screen {
    public NationOverviewScreen() {
        super(Component.m_237113_("Nation Overview"));
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partial);

        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        // The nation line sits 14 pixels below the title at 15% of the height, e.g. 36 and 50 on a
        // 240-high screen, and starts at x 20.
        int y = (int) (this.f_96544_ * 0.15f);
        gfx.m_280488_(this.f_96547_, title, tx, y, 0xFFFFFF);

        String nation = ClientDataBridge.myNationId();
        gfx.m_280488_(this.f_96547_, "Nation: " + (nation == null ? "(none)" : nation), 20, y + 14, 0xDDDDDD);
    }
}
