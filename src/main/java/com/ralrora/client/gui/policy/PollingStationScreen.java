/*
 * Lets a player cast ideology and war votes as chat commands and shows the current vote state.
 * Setting up the screen adds the vote, Refresh and Close buttons and sends a PacketPolicyRequest,
 * and the tick method resends that request on a fixed interval. Rendering reads
 * ClientPolicyData.get() for the ideology vote and ClientDataBridge for the nation id and war
 * proposals. The screen holds no vote data itself and shows whatever those caches contain at each
 * frame.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientPolicyData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketPolicyRequest;

import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Polling station for voting.
 * Uses shared server policy snapshot for ideology votes and local warProposals cache for pending war votes.
 */
public class PollingStationScreen extends Screen {
    /**
     * Panel centered the same way here and in the render method; the two button rows sit 56 and 34
     * pixels above its bottom edge.
     */
    private static final int PANEL_W = 420;
    private static final int PANEL_H = 222;
    /**
     * Countdown between periodic refresh requests; it starts at 0, so the first tick already sends
     * a request and resets it to 80.
     */
    private int refreshTicks;

    public PollingStationScreen() {
        super(Component.m_237113_("Polling Station"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        m_142416_(Button.m_253074_(Component.m_237113_("Vote Freedom"), b -> voteIdeology("freedom"))
                .m_252794_(x + 12, y + PANEL_H - 56).m_253046_(98, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vote Order"), b -> voteIdeology("order"))
                .m_252794_(x + 114, y + PANEL_H - 56).m_253046_(90, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vote Autocracy"), b -> voteIdeology("autocracy"))
                .m_252794_(x + 208, y + PANEL_H - 56).m_253046_(108, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Vote War: Yes"), b -> voteWar(true))
                .m_252794_(x + 12, y + PANEL_H - 34).m_253046_(118, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Vote War: No"), b -> voteWar(false))
                .m_252794_(x + 134, y + PANEL_H - 34).m_253046_(110, 18).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + PANEL_W - 152, y + PANEL_H - 34).m_253046_(64, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 84, y + PANEL_H - 34).m_253046_(72, 18).m_253136_());

        requestRefresh();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Decrement first, then test: from 80, the 80th following tick brings it to 0 and triggers
        // the next request, so after the first tick a request goes out every 80 ticks.
        if (--refreshTicks <= 0) {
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

        ClientPolicyData.Snapshot policy = ClientPolicyData.get();
        String nationId = ClientDataBridge.myNationId();
        Map<String, Map<String, Boolean>> proposals = ClientDataBridge.warProposals();
        // The synced proposals are the ones the player's nation started, keyed by target nation id,
        // so any of them is a war vote for the player's nation. A null nationId counts as no war
        // vote.
        boolean hasWarVote = nationId != null && !proposals.isEmpty();
        // The ideology vote state comes only from the server snapshot, independent of the war-vote
        // check above.
        boolean hasIdeologyVote = policy.voteActive();

        UiTheme.drawClamped(gfx, this.f_96547_, "Nation: " + label(policy.nationName(), nationId), x + 12, y + 28, PANEL_W - 24, -1906448);

        // With neither vote active only the two guidance lines are shown; the vote buttons remain
        // present and clickable.
        if (!hasIdeologyVote && !hasWarVote) {
            UiTheme.drawClamped(gfx, this.f_96547_, "There is currently nothing to vote on.", x + 12, y + 58, PANEL_W - 24, -208051);
            UiTheme.drawClamped(gfx, this.f_96547_, "Check back later when a nation vote opens.", x + 12, y + 72, PANEL_W - 24, -4667687);
        } else {
            String ideologyLine = hasIdeologyVote
                    ? "Ideology vote active: " + policy.voteDaysRemaining() + " day(s) left"
                    : "Ideology vote: inactive";
            UiTheme.drawClamped(gfx, this.f_96547_, ideologyLine, x + 12, y + 58, PANEL_W - 24, hasIdeologyVote ? -7092739 : -7035976);
            // Tallies are printed even while the ideology vote is inactive, as long as a war vote
            // is active.
            UiTheme.drawClamped(gfx, this.f_96547_, "Votes F:" + policy.votesFreedom() + " O:" + policy.votesOrder() + " A:" + policy.votesAutocracy() + " (" + policy.votesCast() + "/" + policy.votesTotalTowns() + ")", x + 12, y + 72, PANEL_W - 24, -3418655);

            String warLine = hasWarVote ? "War vote active for your nation. Cast your vote now." : "War vote: inactive";
            UiTheme.drawClamped(gfx, this.f_96547_, warLine, x + 12, y + 96, PANEL_W - 24, hasWarVote ? -219739 : -7035976);
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Polling booth handles public nation voting.", x + 12, y + 122, PANEL_W - 24, -6311220);
        UiTheme.drawClamped(gfx, this.f_96547_, "Leader station (war/admin/regime) can be added when modeled.", x + 12, y + 136, PANEL_W - 24, -6311220);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) {
            // With f_96541_ present this passes null to its m_91152_ and skips the superclass
            // version, which runs only when f_96541_ is null.
            this.f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }

    /**
     * Returns preferred unless it is null or blank, else fallback, else None; e.g. a blank nation
     * name with nation id x gives x, and both null gives None.
     */
    private static String label(String preferred, String fallback) {
        if (preferred != null && !preferred.isBlank()) return preferred;
        return fallback == null ? "None" : fallback;
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketPolicyRequest());
    }

    private void voteIdeology(String ideology) {
        // After sending the vote command, a fresh policy snapshot is requested right away rather
        // than waiting for the 80-tick timer.
        ClientCommandUtil.sendCommand("/nation ideology vote " + ideology);
        requestRefresh();
    }

    private void voteWar(boolean yes) {
        // The boolean becomes the text true or false in the command; unlike voteIdeology no
        // refresh is requested, and the war vote display comes from ClientDataBridge rather than
        // the policy snapshot.
        ClientCommandUtil.sendCommand("/nation war vote " + yes);
    }
}
