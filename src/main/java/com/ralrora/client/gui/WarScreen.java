/*
 * Builds the war screen: a left panel summarising the player's nation's current war and a right
 * panel that pages through war council proposals and their votes. m_7856_ creates the buttons
 * once. m_88315_ recomputes the same two-column layout every frame from ClientWarData and
 * ClientDataBridge. It then clamps the selected proposal index and sets the paging and vote
 * buttons' flags to match the data. Clicks only send packets or change local view state, so the
 * shown war data comes solely from those client-side stores.
 */
package com.ralrora.client.gui;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.data.client.ClientWarData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketWarProposalVote;
import com.ralrora.network.PacketWarTermsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class WarScreen extends BaseDiplomacyScreen {
    private Button openTermsButton;
    private Button voteYesButton;
    private Button voteNoButton;
    private Button proposalPrevButton;
    private Button proposalNextButton;
    private Button detailsButton;
    /**
     * Toggled by the details button; when true, the render pass lists each individual vote under
     * the selected proposal.
     */
    private boolean showDetails;
    /**
     * Zero-based index into the proposal list; the buttons can push it out of range, and each
     * render clamps it back to 0..size-1.
     */
    private int selectedProposal;

    public WarScreen() {
        super(Component.m_237113_("War Management"));
    }

    /**
     * The desired size is assigned before super.m_7856_() so that call already sees it. The
     * buttons are then placed from UnifiedLayout.twoColumn, the same computation m_88315_ repeats,
     * so buttons and drawn panels line up.
     */
    @Override
    protected void m_7856_() {
        desiredGuiWidth = 440;
        desiredGuiHeight = 264;
        super.m_7856_();
        // Refresh and Open War Desk send the same PacketWarTermsRequest; neither changes anything
        // on the screen directly.
        addHeaderAction("Refresh", 78, b -> ModNetwork.CHANNEL.sendToServer(new PacketWarTermsRequest()));

        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX();
        int rightX = c.rightX();
        int panelY = c.panelY();
        int panelH = c.panelH();

        this.openTermsButton = m_142416_(Button
                .m_253074_(Component.m_237113_("Open War Desk"), b -> ModNetwork.CHANNEL.sendToServer(new PacketWarTermsRequest()))
                .m_252794_(leftX + 12, panelY + 24)
                .m_253046_(c.panelW() - 24, 20)
                .m_253136_());

        // The label starts as OFF to match showDetails' default of false, and the handler rewrites
        // it after each toggle so the text tracks the flag.
        this.detailsButton = m_142416_(Button
                .m_253074_(Component.m_237113_("Details: OFF"), b -> {
                    this.showDetails = !this.showDetails;
                    this.detailsButton.m_93666_(Component.m_237113_("Details: " + (this.showDetails ? "ON" : "OFF")));
                })
                .m_252794_(leftX + 12, panelY + 48)
                .m_253046_(c.panelW() - 24, 18)
                .m_253136_());

        // Decrementing stops at 0 here, but the next button increments without bound; the upper
        // clamp happens in m_88315_.
        this.proposalPrevButton = m_142416_(Button
                .m_253074_(Component.m_237113_("< Proposal"), b -> this.selectedProposal = Math.max(0, this.selectedProposal - 1))
                .m_252794_(rightX + 12, panelY + panelH - 58)
                .m_253046_(86, 18)
                .m_253136_());
        this.proposalNextButton = m_142416_(Button
                .m_253074_(Component.m_237113_("Proposal >"), b -> this.selectedProposal++)
                .m_252794_(rightX + c.panelW() - 98, panelY + panelH - 58)
                .m_253046_(86, 18)
                .m_253136_());

        // The two vote buttons share the panel width minus 30 px: a 12 px left inset, a 6 px gap
        // between them, and the rest on the right. For a 205 px panel, voteW = 175 / 2 = 87, so NO
        // starts at rightX + 105.
        int voteY = panelY + panelH - 34;
        int voteW = (c.panelW() - 30) / 2;
        this.voteYesButton = m_142416_(Button
                .m_253074_(Component.m_237113_("Vote YES"), b -> vote(true))
                .m_252794_(rightX + 12, voteY)
                .m_253046_(voteW, 20)
                .m_253136_());
        this.voteNoButton = m_142416_(Button
                .m_253074_(Component.m_237113_("Vote NO"), b -> vote(false))
                .m_252794_(rightX + 18 + voteW, voteY)
                .m_253046_(voteW, 20)
                .m_253136_());
    }

    /**
     * Sends the yes/no choice, then the same terms request the refresh button uses.
     */
    private void vote(boolean approve) {
        ModNetwork.CHANNEL.sendToServer(new PacketWarProposalVote(approve));
        ModNetwork.CHANNEL.sendToServer(new PacketWarTermsRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX();
        int panelY = c.panelY();
        int panelH = c.panelH();
        int rightX = c.rightX();
        UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "War Brief", "War Council Proposals");

        String nationId = ClientDataBridge.myNationId();
        // Without a nation only a centred notice is drawn. The early return also skips the button
        // updates at the end, so the paging and vote buttons keep whatever flags the last full
        // frame gave them.
        if (nationId == null) {
            gfx.m_280137_(this.f_96547_, "Not in a nation.", this.leftPos + this.guiWidth / 2, this.topPos + 60,
                    0xFF9AA4B2);
            return;
        }

        int x = leftX + 10;
        int textMax = c.textMax();
        int y = panelY + 76;

        // The brief starts at panelY + 76, below the two left-panel buttons, which end at panelY +
        // 66. Each drawn line advances y by its own height, so rows stack without overlap.
        if (ClientWarData.isActive()) {
            UnifiedLayout.drawStatusChip(gfx, this.f_96547_, x, y, "ACTIVE", 0xAA7F1D1D, 0xFFF87171, 0xFFFECACA);
            y += 12;
            y = UnifiedLayout.drawKeyValue(gfx, this.f_96547_, x, y, textMax, "Type", safe(ClientWarData.getWarMode()),
                    0xFF93C5FD);
            y = UnifiedLayout.drawKeyValue(gfx, this.f_96547_, x, y, textMax, "Attacker",
                    safe(ClientWarData.getAttackerName()), 0xFFE2E8F0);
            y = UnifiedLayout.drawKeyValue(gfx, this.f_96547_, x, y, textMax, "Defender",
                    safe(ClientWarData.getDefenderName()), 0xFFE2E8F0);
            int aScore = ClientWarData.getAttackerScore();
            int dScore = ClientWarData.getDefenderScore();
            UiTheme.drawClamped(gfx, this.f_96547_, "Score: " + aScore + " - " + dScore, x, y, textMax, 0xFFB7F59A);
            y += 14;
            // The score bar spans the full text width and is 8 px high, drawn below the score
            // line.
            drawScoreBar(gfx, x, y, textMax, 8, aScore, dScore);
            y += 14;
            // Example: scores 12 and 20 give diff = -8, shown as "Defender advantage +8"; equal
            // scores show "Frontline even".
            int diff = aScore - dScore;
            String adv = diff == 0 ? "Frontline even" : (diff > 0 ? "Attacker advantage +" + diff : "Defender advantage +" + (-diff));
            UiTheme.drawClamped(gfx, this.f_96547_, adv, x, y, textMax, 0xFFB9C2D0);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Use War Desk for terms, declarations, and escalation.", x, y, textMax, 0xFF9AA4B2);
        } else {
            UnifiedLayout.drawStatusChip(gfx, this.f_96547_, x, y, "STANDBY", 0xAA1F2937, 0xFF64748B, 0xFFCBD5E1);
            y += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "No active war. Open War Desk to propose/declare.", x, y, textMax, 0xFF9AA4B2);
        }

        // Proposals are keyed by target, each holding a per-voter YES/NO map. The list copy allows
        // access by index, in the map's iteration order.
        Map<String, Map<String, Boolean>> proposals = ClientDataBridge.warProposals();
        List<Map.Entry<String, Map<String, Boolean>>> proposalList = new ArrayList<>(proposals.entrySet());
        int maxIndex = Math.max(0, proposalList.size() - 1);
        // Clamping every frame keeps the index valid when proposals disappear or the next button
        // overshoots. With 3 proposals and selectedProposal 5, maxIndex = 2 and the index becomes
        // 2. An empty map gives maxIndex 0, so the index rests at 0 and both paging buttons get
        // false.
        this.selectedProposal = Math.min(Math.max(0, this.selectedProposal), maxIndex);
        this.proposalPrevButton.f_93623_ = this.selectedProposal > 0;
        this.proposalNextButton.f_93623_ = this.selectedProposal < maxIndex;

        int rightY = panelY + 54;
        if (proposalList.isEmpty()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "No active proposals.", rightX + 10, rightY, textMax, 0xFF9AA4B2);
        } else {
            Map.Entry<String, Map<String, Boolean>> selected = proposalList.get(this.selectedProposal);
            UiTheme.drawClamped(gfx, this.f_96547_, "Proposal " + (this.selectedProposal + 1) + " / " + proposalList.size(),
                    rightX + 10, rightY, textMax, 0xFF93C5FD);
            rightY += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Target: " + selected.getKey(), rightX + 10, rightY, textMax, 0xFFE2E8F0);
            rightY += 14;
            // Only a Boolean.TRUE value counts as yes; any other value, including null, counts as
            // no.
            int yes = 0;
            int no = 0;
            for (Map.Entry<String, Boolean> vote : selected.getValue().entrySet()) {
                if (Boolean.TRUE.equals(vote.getValue())) {
                    yes++;
                } else {
                    no++;
                }
                // Counting continues even when details are hidden or the listing is full, so the
                // totals always include every vote. The listing stops before the rows reach the
                // totals line at panelH - 74.
                if (!this.showDetails || rightY > panelY + panelH - 70) {
                    continue;
                }
                String status = Boolean.TRUE.equals(vote.getValue()) ? "YES" : "NO";
                UiTheme.drawClamped(gfx, this.f_96547_, "- " + vote.getKey() + ": " + status, rightX + 14, rightY,
                        textMax - 4, 0xFFCBD5E1);
                rightY += 10;
            }
            // The totals sit on a fixed row above the paging buttons at panelH - 58, however many
            // vote rows were listed.
            UiTheme.drawClamped(gfx, this.f_96547_, "Totals: " + yes + " yes / " + no + " no", rightX + 10,
                    panelY + panelH - 74, textMax, 0xFF9AA4B2);
        }

        // Both flags on each vote button follow whether any proposal exists. They are re-evaluated
        // every frame, so they switch as proposals arrive or clear.
        boolean hasProposal = !proposalList.isEmpty();
        this.voteYesButton.f_93624_ = hasProposal;
        this.voteNoButton.f_93624_ = hasProposal;
        this.voteYesButton.f_93623_ = hasProposal;
        this.voteNoButton.f_93623_ = hasProposal;
    }

    /**
     * Replaces null war fields with "Unknown"; drawKeyValue alone would print "--".
     */
    private static String safe(String value) {
        return value == null ? "Unknown" : value;
    }

    /**
     * Splits the bar into red for the first score's share and blue for the rest. Example: w = 185
     * with scores 30 and 10 gives total 40 and aW = round(185 × 0.75) = round(138.75) = 139.
     */
    private void drawScoreBar(GuiGraphics gfx, int x, int y, int w, int h, int attackerScore, int defenderScore) {
        // Flooring total at 1 keeps the division defined when both scores are 0.
        int total = Math.max(1, attackerScore + defenderScore);
        int aW = (int) Math.round((w * (attackerScore / (double) total)));
        gfx.m_280509_(x, y, x + w, y + h, 0xFF0F172A);
        // With no positive score, the bar is drawn flat grey instead of split.
        if (attackerScore <= 0 && defenderScore <= 0) {
            gfx.m_280509_(x, y, x + w, y + h, 0xFF1F2937);
        } else {
            gfx.m_280509_(x, y, x + aW, y + h, 0xffEF4444);
            gfx.m_280509_(x + aW, y, x + w, y + h, 0xff3B82F6);
        }
        // Two 1 px translucent dark lines shade the bar's top and bottom edges.
        gfx.m_280509_(x, y, x + w, y + 1, 0x33000000);
        gfx.m_280509_(x, y + h - 1, x + w, y + h, 0x33000000);
    }
}
