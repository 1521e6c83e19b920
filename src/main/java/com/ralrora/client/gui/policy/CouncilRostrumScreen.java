/*
 * Shows a read-only summary of a nation's council state and links to three sub-screens. Setting up
 * the screen builds the buttons and sends a PacketCouncilInfoRequest to the server. Whatever
 * PacketCouncilInfo later reaches applyInfo is stored in the fields, and each render pass draws
 * only from those stored fields. Until the first applyInfo call the fields keep their defaults, so
 * inNation is false and only the not-in-a-nation message appears.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCouncilInfo;
import com.ralrora.network.PacketCouncilInfoRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Unified council hub with dedicated motions/roles/opposition sub-screens.
 */
public class CouncilRostrumScreen extends Screen implements CouncilInfoAware {
    /**
     * Panel size in pixels; the panel is centered, so its top-left is half the screen size minus
     * half of these, e.g. a screen width of 854 gives x = 427 - 260 = 167.
     */
    private static final int PANEL_W = 520;
    private static final int PANEL_H = 300;

    private boolean inNation;
    private String nationName = "";
    private int legitimacy;
    private boolean emergency;
    private boolean hasMotion;
    private String motionType = "";
    private String motionSubject = "";
    private String motionNotes = "";
    private long motionTicks;
    private int yesVotes;
    private int noVotes;
    private int abstainVotes;
    private int requiredPercent;
    /**
     * Lists start as empty immutable lists so rendering works before any info arrives; applyInfo
     * replaces them with mutable copies.
     */
    private List<String> activeLaws = List.of();
    private List<String> roleLines = List.of();
    private List<String> memberNames = List.of();

    public CouncilRostrumScreen() {
        super(Component.m_237113_("Council Rostrum"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The same centering math is repeated in the render method; the buttons are placed from
        // these values, so both computations must stay identical for the buttons to sit inside the
        // drawn frame.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        // Each navigation button passes this screen to the sub-screen's constructor and does
        // nothing when f_96541_ is null.
        m_142416_(Button.m_253074_(Component.m_237113_("Motions Screen"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new CouncilRostrumMotionsScreen(this));
        }).m_252794_(x + 14, y + 142).m_253046_(110, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Roles Screen"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new CouncilRostrumRolesScreen(this));
        }).m_252794_(x + 130, y + 142).m_253046_(100, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Opposition Screen"), b -> {
            if (this.f_96541_ != null) this.f_96541_.m_91152_(new CouncilRostrumOppositionScreen(this));
        }).m_252794_(x + 236, y + 142).m_253046_(124, 20).m_253136_());

        // The bottom row sits 20 pixels above the panel's lower edge, at y + 280 for the 300-pixel
        // panel.
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + 14, y + PANEL_H - 20).m_253046_(76, 14).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 84, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());
        // The request is sent each time this method runs, so the data is fetched again whenever
        // the screen is set up; nothing from the server is shown until a reply reaches applyInfo.
        requestRefresh();
    }

    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        // Overwrites every stored field from the packet in one call; the three lists go through
        // new ArrayList, which throws on a null list and otherwise detaches the screen from the
        // packet's own lists.
        this.inNation = msg.inNation();
        this.nationName = msg.nationName();
        this.legitimacy = msg.legitimacy();
        this.emergency = msg.emergencyActive();
        this.hasMotion = msg.hasActiveMotion();
        this.motionType = msg.motionType();
        this.motionSubject = msg.motionSubject();
        this.motionNotes = msg.motionNotes();
        this.motionTicks = msg.motionTicksRemaining();
        this.yesVotes = msg.yesVotes();
        this.noVotes = msg.noVotes();
        this.abstainVotes = msg.abstainVotes();
        this.requiredPercent = msg.requiredPercent();
        this.activeLaws = new ArrayList<>(msg.activeLaws());
        this.roleLines = new ArrayList<>(msg.roleLines());
        this.memberNames = new ArrayList<>(msg.memberNames());
    }

    /**
     * Only sends the request; no reply is awaited here, and the display changes on the next
     * applyInfo call.
     */
    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        // Outside a nation only the frame, this message and the buttons are drawn; the super call
        // still runs so the buttons appear.
        if (!inNation) {
            UiTheme.drawClamped(gfx, f_96547_, "You must be in a nation to use the council rostrum.", x + 14, y + 26, PANEL_W - 28, -219739);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }

        // A null or blank nation name falls back to Unknown; the motion strings below are not
        // null-checked and would print as null, except motionNotes, which is skipped when null or
        // blank.
        UiTheme.drawClamped(gfx, f_96547_, "Nation: " + (nationName == null || nationName.isBlank() ? "Unknown" : nationName), x + 14, y + 24, PANEL_W - 28, -1906448);
        UiTheme.drawClamped(gfx, f_96547_, "Legitimacy: " + legitimacy + " | Emergency: " + (emergency ? "ACTIVE" : "inactive"), x + 14, y + 38, PANEL_W - 28, -7092739);

        if (hasMotion) {
            UiTheme.drawClamped(gfx, f_96547_, "Active Motion: " + motionType + " | Required: " + requiredPercent + "%", x + 14, y + 62, PANEL_W - 28, -208051);
            UiTheme.drawClamped(gfx, f_96547_, "Subject: " + motionSubject, x + 14, y + 76, PANEL_W - 28, -3418655);
            if (motionNotes != null && !motionNotes.isBlank()) {
                UiTheme.drawClamped(gfx, f_96547_, "Notes: " + motionNotes, x + 14, y + 90, PANEL_W - 28, -6311220);
            }
            // The remaining time is printed as a raw tick count with no conversion.
            UiTheme.drawClamped(gfx, f_96547_, "Votes Y/N/A: " + yesVotes + "/" + noVotes + "/" + abstainVotes + " | Ends in " + motionTicks + " ticks", x + 14, y + 104, PANEL_W - 28, -4799016);
        } else {
            UiTheme.drawClamped(gfx, f_96547_, "No active motion.", x + 14, y + 62, PANEL_W - 28, -7035976);
        }

        // At most four entries are joined, e.g. laws a, b, c, d, e give a | b | c | d; the line
        // width PANEL_W - 28 is passed on to drawClamped.
        String laws = activeLaws.isEmpty() ? "none" : String.join(" | ", activeLaws.stream().limit(4).toList());
        String roles = roleLines.isEmpty() ? "none" : String.join(" | ", roleLines.stream().limit(4).toList());
        UiTheme.drawClamped(gfx, f_96547_, "Active laws: " + laws, x + 14, y + 182, PANEL_W - 28, -4799016);
        UiTheme.drawClamped(gfx, f_96547_, "Government roles: " + roles, x + 14, y + 198, PANEL_W - 28, -4799016);
        // Only the number of member names is shown, not the names.
        UiTheme.drawClamped(gfx, f_96547_, "Members tracked: " + memberNames.size() + " | Use dedicated screens for actions.", x + 14, y + 214, PANEL_W - 28, -6311220);

        // The super call comes after the panel text, so the buttons are drawn on top of it.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // With f_96541_ present this passes null to its m_91152_ and returns without running the
        // superclass version, which runs only when f_96541_ is null; the Close button calls this
        // same method.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }
}
