/*
 * Main team screen, with tabs that switch to the roster, claims and settings screens, an invite
 * field, claim and unclaim buttons, and a header showing the player's team. Invites and claim
 * changes only go to the server as packets over ModNetwork.CHANNEL. The header is redrawn from
 * ClientTeamState on every frame, so it shows whatever that state currently holds.
 */
package com.ralrora.client.gui;

import com.ralrora.client.state.ClientTeamState;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.packet.C2SClaimPacket;
import com.ralrora.network.packet.C2SInvitePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class DiplomacyMainScreen extends Screen {
    /**
     * Kept as a field because the Invite button reads its text when clicked, after m_7856_ has
     * returned.
     */
    private EditBox inviteBox;

    public DiplomacyMainScreen() {
        super(Component.m_237115_("screen.diplomacy.main"));
    }

    @Override
    protected void m_7856_() {
        // Layout is relative to the screen centre and a quarter of the height; the four 80-wide
        // tabs start at cx-160, cx-70, cx+20 and cx+110, leaving 10 pixels between them.
        int cx = this.f_96543_ / 2;
        int y = this.f_96544_ / 4;

        // Tabs
        this.m_142416_(Button.m_253074_(Component.m_237113_("Overview"), b -> {})
                .m_252987_(cx - 160, y, 80, 20).m_253136_());
        // Each tab replaces this screen with a new instance of the target screen.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Roster"), b -> {
                    this.f_96541_.m_91152_(new TeamMembersScreen());
                })
                .m_252987_(cx - 70, y, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Claims"), b -> {
                    this.f_96541_.m_91152_(new TeamClaimsScreen());
                })
                .m_252987_(cx + 20, y, 80, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Settings"), b -> {
                    this.f_96541_.m_91152_(new TeamSettingsScreen());
                })
                .m_252987_(cx + 110, y, 80, 20).m_253136_());

        // Invite Box
        inviteBox = new EditBox(this.f_96547_, cx - 100, y + 40, 120, 20, Component.m_237113_("Callsign"));
        this.m_142416_(inviteBox);

        // Invite Button
        this.m_142416_(Button.m_253074_(Component.m_237113_("Invite"), b -> {
                    // The callsign is trimmed, and a blank one is dropped without sending
                    // anything; no other check is made here.
                    String name = inviteBox.m_94155_().trim();
                    if (!name.isEmpty()) {
                        ModNetwork.CHANNEL.sendToServer(new C2SInvitePacket(name));
                    }
                })
                .m_252987_(cx + 25, y + 40, 60, 20).m_253136_());

        // Actions
        this.m_142416_(Button.m_253074_(Component.m_237113_("Claim"), b -> {
                    // The packet carries only true for claim (false for unclaim below), so the
                    // client sends no chunk position.
                    ModNetwork.CHANNEL.sendToServer(new C2SClaimPacket(true));
                })
                .m_252987_(cx - 60, y + 70, 50, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Unclaim"), b -> {
                    ModNetwork.CHANNEL.sendToServer(new C2SClaimPacket(false));
                })
                .m_252987_(cx + 10, y + 70, 60, 20).m_253136_());

        // Footer
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(cx - 40, this.f_96544_ - 30, 80, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partial) {
        this.m_280273_(gfx);
        int cx = this.f_96543_ / 2;
        
        gfx.m_280137_(this.f_96547_, "DIPLOMACY COMMAND CENTER", cx, 15, 0xFFD700);
        
        String teamName = ClientTeamState.getDisplayName();
        String tag = ClientTeamState.getTag();
        
        // A null display name is taken to mean the player has no team.
        if (teamName != null) {
            gfx.m_280137_(this.f_96547_, "Unit: " + teamName + " [" + tag + "]", cx, 40, 0xFFFFFF);
        } else {
            gfx.m_280137_(this.f_96547_, "You are currently unassigned.", cx, 40, 0xAAAAAA);
        }
        
        // The superclass draw comes after the header text, so anything it draws lands over that
        // text.
        super.m_88315_(gfx, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
