/*
 * Read-only screen with no widgets that shows the player's nation id and a fixed line saying
 * member sync is not available.
 */
package com.ralrora.client.gui.nation;

import com.ralrora.client.data.ClientDataBridge;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**  国家成员列表 — Members占位 */
public class NationMembersScreen extends Screen {
    public NationMembersScreen() {
        super(Component.m_237113_("Nation Members"));
    }

    @Override public boolean m_7043_() { return false; }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partial);

        String title = this.m_96636_().getString();
        int tx = (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2;
        int y = (int) (this.f_96544_ * 0.15f);
        gfx.m_280488_(this.f_96547_, title, tx, y, 0xFFFFFF);

        y += 14; // 下移一行
        String nation = ClientDataBridge.myNationId();
        gfx.m_280488_(this.f_96547_, "Nation: " + (nation == null ? "(none)" : nation), 20, y, 0xDDDDDD);

        y += 12;
        gfx.m_280488_(this.f_96547_, "Members: (sync not available yet)", 20, y, 0x888888);
    }
}
