/*
 * Offers buttons that each send one opposition, coup or civil-war action to the server as a
 * PacketCouncilAction carrying no other data. Setup builds the buttons and sends a
 * PacketCouncilInfoRequest; of the reply, applyInfo keeps only the inNation flag, which decides
 * whether the draw method shows the explanatory text or a not-in-nation notice. The navigation
 * buttons hand the shared parent on to the sibling Motions and Roles screens, and Close and
 * Overview both lead back to it.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCouncilAction;
import com.ralrora.network.PacketCouncilInfo;
import com.ralrora.network.PacketCouncilInfoRequest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Opposition, coup and civil war status screen.
 */
public class CouncilRostrumOppositionScreen extends Screen implements CouncilInfoAware {

    private static final int PANEL_W = 520;
    private static final int PANEL_H = 290;

    private final Screen parent;
    /**
     * False until the first info reply reaches applyInfo, so the notice shows until that reply
     * arrives.
     */
    private boolean inNation;

    public CouncilRostrumOppositionScreen(Screen parent) {
        super(Component.m_237113_("Rostrum: Opposition"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Same centring arithmetic as the draw method; both must stay in step so the buttons line
        // up with the frame.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        // The action buttons are built whether or not the player is in a nation; inNation only
        // changes the text the draw method shows.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Form"),
            b -> send(PacketCouncilAction.Action.OPPOSITION_FORM))
            .m_252794_(x + 14, y + 58).m_253046_(70, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Join"),
            b -> send(PacketCouncilAction.Action.OPPOSITION_JOIN))
            .m_252794_(x + 88, y + 58).m_253046_(56, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Leave"),
            b -> send(PacketCouncilAction.Action.OPPOSITION_LEAVE))
            .m_252794_(x + 148, y + 58).m_253046_(56, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Status"),
            b -> send(PacketCouncilAction.Action.OPPOSITION_STATUS))
            .m_252794_(x + 208, y + 58).m_253046_(64, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Coup Attempt"),
            b -> send(PacketCouncilAction.Action.COUP_ATTEMPT))
            .m_252794_(x + 276, y + 58).m_253046_(100, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Civil War Status"),
            b -> send(PacketCouncilAction.Action.CIVIL_WAR_STATUS))
            .m_252794_(x + 380, y + 58).m_253046_(126, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Overview"), b -> openParent())
            .m_252794_(x + 14, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());
        // Passes this screen's parent, not this screen, so Overview on the Motions tab returns to
        // the original parent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Motions"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumMotionsScreen(parent));
            }
        }).m_252794_(x + 90, y + PANEL_H - 20).m_253046_(62, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Roles"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumRolesScreen(parent));
            }
        }).m_252794_(x + 158, y + PANEL_H - 20).m_253046_(56, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
            .m_252794_(x + 220, y + PANEL_H - 20).m_253046_(66, 14).m_253136_());
        // Close goes through m_7379_, overridden below to call openParent, so it behaves like
        // Overview.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252794_(x + PANEL_W - 84, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());

        requestRefresh();
    }

    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        // Only the nation flag is kept; every other field of the reply is ignored by this screen.
        this.inNation = msg.inNation();
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    private void send(PacketCouncilAction.Action action) {
        // Every action here carries four empty strings, so the packet names only the action
        // itself.
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(action, "", "", "", ""));
    }

    private void openParent() {
        if (this.f_96541_ != null) {
            // A null parent falls back to a new CouncilRostrumScreen.
            this.f_96541_.m_91152_(parent == null ? new CouncilRostrumScreen() : parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);
        // Outside a nation only the frame and notice are drawn, but super is still called before
        // returning so the buttons are rendered.
        if (!inNation) {
            UiTheme.drawClamped(gfx, f_96547_, "You must be in a nation to manage opposition.", x + 14, y + 28, PANEL_W - 28, 0xFFFCA5A5);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }

        UiTheme.drawClamped(gfx, f_96547_, "Civil war outcomes are automatic based on leadership casualties.", x + 14, y + 30, PANEL_W - 28, 0xFFB6C5D8);
        UiTheme.drawClamped(gfx, f_96547_, "Use this screen for opposition formation, status checks, and coup attempts.",
            x + 14, y + 44, PANEL_W - 28, 0xFF9FB2CC);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        openParent();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
