/*
 * Shows the current motion of the player's nation and sends YES, NO or ABSTAIN votes on it; the
 * screen's own text points to the Council Rostrum for proposing. State comes only through
 * applyInfo, which overwrites every displayed field from a PacketCouncilInfo. Requests for that
 * state go over ModNetwork.CHANNEL at the end of button setup, when Refresh is pressed, and on a
 * countdown in m_86600_. Rendering picks one of three bodies: a not-in-nation line, the motion
 * with its tallies, or a no-motion line.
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

public class CouncilDeskScreen extends Screen implements CouncilInfoAware {
    private static final int PANEL_W = 460;
    private static final int PANEL_H = 242;

    /**
     * Countdown for automatic refresh; because it starts at 0, the first m_86600_ call already
     * sends a request.
     */
    private int refreshTicks;
    private boolean inNation;
    private String nationName = "";
    private boolean hasMotion;
    private String motionType = "";
    private String motionSubject = "";
    /**
     * Remaining ticks as last reported; the value is shown as-is and only changes when a new reply
     * arrives.
     */
    private long motionTicks;
    private int yesVotes;
    private int noVotes;
    private int abstainVotes;

    public CouncilDeskScreen() {
        super(Component.m_237113_("Council Desk"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        // The vote buttons send their action unconditionally; they are not disabled when inNation
        // or hasMotion is false.
        m_142416_(Button.m_253074_(Component.m_237113_("Vote YES"), b -> sendVote(PacketCouncilAction.Action.VOTE_YES))
                .m_252794_(x + 12, y + PANEL_H - 56)
                .m_253046_(104, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vote NO"), b -> sendVote(PacketCouncilAction.Action.VOTE_NO))
                .m_252794_(x + 124, y + PANEL_H - 56)
                .m_253046_(104, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Abstain"), b -> sendVote(PacketCouncilAction.Action.VOTE_ABSTAIN))
                .m_252794_(x + 236, y + PANEL_H - 56)
                .m_253046_(96, 18)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + PANEL_W - 152, y + PANEL_H - 34)
                .m_253046_(64, 18)
                .m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 84, y + PANEL_H - 34)
                .m_253046_(72, 18)
                .m_253136_());

        requestRefresh();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // After each request the countdown restarts at 80, so a request goes out on every 80th
        // call of this method.
        refreshTicks--;
        if (refreshTicks <= 0) {
            requestRefresh();
            refreshTicks = 80;
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        UiTheme.drawClamped(gfx, this.f_96547_, "Council Desk is vote-only.", x + 12, y + 30, PANEL_W - 24, 0xFFE2E8F0);
        UiTheme.drawClamped(gfx, this.f_96547_, "Nation: " + label(nationName, "none"), x + 12, y + 46, PANEL_W - 24, 0xFFCBD5E1);

        // inNation is checked first, so motion details appear only for a player inside a nation.
        if (!inNation) {
            UiTheme.drawClamped(gfx, this.f_96547_, "You are not in a nation.", x + 12, y + 74, PANEL_W - 24, 0xFFFCA5A5);
        } else if (hasMotion) {
            UiTheme.drawClamped(gfx, this.f_96547_,
                    "Active motion: " + motionType + " | " + motionSubject,
                    x + 12, y + 74, PANEL_W - 24, 0xFFFCA5A5);
            UiTheme.drawClamped(gfx, this.f_96547_,
                    "Votes Y/N/A: " + yesVotes + "/" + noVotes + "/" + abstainVotes + " | Ends in " + motionTicks + " ticks",
                    x + 12, y + 90, PANEL_W - 24, 0xFF93C5FD);
        } else {
            UiTheme.drawClamped(gfx, this.f_96547_, "No active motion to vote on.", x + 12, y + 74, PANEL_W - 24, 0xFF94A3B8);
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Use Council Rostrum to propose motions.", x + 12, y + 116, PANEL_W - 24, 0xFF9FB2CC);
        UiTheme.drawClamped(gfx, this.f_96547_, "Vote buttons submit YES/NO/ABSTAIN to the current motion.", x + 12, y + 132, PANEL_W - 24, 0xFF9FB2CC);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Hands null to m_91152_ on f_96541_ and returns; the superclass version runs only when
        // f_96541_ is null.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    /**
     * Overwrites all fields from the message without merging, so each reply fully replaces the
     * displayed state.
     */
    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        this.inNation = msg.inNation();
        this.nationName = msg.nationName();
        this.hasMotion = msg.hasActiveMotion();
        this.motionType = msg.motionType();
        this.motionSubject = msg.motionSubject();
        this.motionTicks = msg.motionTicksRemaining();
        this.yesVotes = msg.yesVotes();
        this.noVotes = msg.noVotes();
        this.abstainVotes = msg.abstainVotes();
    }

    private void sendVote(PacketCouncilAction.Action action) {
        // The three string arguments are left empty; only the action differs between the vote
        // buttons.
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(action, "", "", ""));
    }

    /**
     * Returns preferred unless it is null or blank; a null fallback becomes "None".
     */
    private static String label(String preferred, String fallback) {
        if (preferred == null || preferred.isBlank()) {
            return fallback == null ? "None" : fallback;
        }
        return preferred;
    }
}
