/*
 * Shows the war-terms screen from one PacketWarTerms snapshot, covering both sides' fronts, a
 * terms console, war chat and a row of actions. The Prev/Next selectors step raw indices over
 * three lists: the fixed offer types, the declare targets narrowed by the filter box, and the war
 * type ids. wrap turns each index into a valid position before the list is read. syncButtonState
 * shows and enables widgets from the snapshot's active, in-war and can-act flags. It runs after
 * init and again on every frame, as does updateLayout. Most actions send a packet to the server
 * and then call m_7379_, which swaps this screen for a new WarScreen.
 */
package com.ralrora.client.gui.war;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.WarScreen;
import com.ralrora.client.war.ClientWarChat;
import com.ralrora.data.client.ClientWarOutcomeData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketWarChatSend;
import com.ralrora.network.PacketWarDeclare;
import com.ralrora.network.PacketWarTerms;
import com.ralrora.network.PacketWarTermsAction;
import com.ralrora.network.PacketWarTermsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Full-screen modal for war terms.
 * Press ESC to return to WarScreen.
 */
public class WarTermsScreen extends Screen {
    /**
     * Never null after construction. The screen never replaces it, and the Refresh button only
     * sends a request packet.
     */
    private final PacketWarTerms data;
    private Button offerButton;
    private Button acceptButton;
    private Button rejectButton;
    private Button declareButton;
    private Button escalateButton;
    private Button refreshButton;
    private Button outcomeButton;
    private Button closeButton;
    private Button offerPrev;
    private Button offerNext;
    private Button targetPrev;
    private Button targetNext;
    private Button typePrev;
    private Button typeNext;
    private EditBox chatInput;
    private EditBox targetFilter;

    /**
     * Panel geometry is recomputed by updateLayout in init and on every render, so the panels
     * follow the current window size.
     */
    private int leftX;
    private int rightX;
    private int topY;
    private int panelW;
    private int panelH;
    private int centerX;
    private int centerY;
    private int centerW;
    private int centerH;
    private int chatX;
    private int chatY;
    private int chatW;
    private int chatH;

    /**
     * Raw selector indices that may drift out of range or go negative. They are always passed
     * through wrap before a list lookup. targetIndex points into the filtered target list, not the
     * full one.
     */
    private int offerIndex;
    private int targetIndex;
    private int typeIndex;

    public WarTermsScreen(PacketWarTerms data) {
        super(Component.m_237113_("War Terms"));
        // A null packet is replaced by an empty one, so later calls on data need no null check.
        this.data = data == null ? PacketWarTerms.empty() : data;
    }

    /**
     * Opens the WarTermsScreen with the supplied war terms data.
     */
    public static void open(PacketWarTerms data) {
        Minecraft mc = Minecraft.m_91087_();
        // Unlike the constructor, open does nothing for null data instead of substituting an empty
        // snapshot.
        if (mc == null || data == null) return;
        mc.m_91152_(new WarTermsScreen(data));
    }

    @Override
    protected void m_7856_() {
        // Must run before any widget is built, because button and edit box positions are derived
        // from chatY, chatH and centerX.
        updateLayout();

        int btnW = 80;
        int btnH = 20;
        int gap = 6;
        int actionsY = chatY + chatH + 8;
        // Five 80-wide buttons with four 6-pixel gaps span 424 pixels. On a 640-wide screen they
        // start at (640 - 424) / 2 = 108.
        int actionsStart = (this.f_96543_ - (btnW * 5 + gap * 4)) / 2;

        offerButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Offer"), b -> sendOffer())
                .m_252794_(actionsStart, actionsY)
                .m_253046_(btnW, btnH)
                .m_253136_()
        );

        acceptButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Accept"), b -> {
                // Accept and Reject send the action and then leave through m_7379_, which opens a
                // fresh WarScreen.
                ModNetwork.CHANNEL.sendToServer(new PacketWarTermsAction(PacketWarTermsAction.Action.ACCEPT));
                m_7379_();
            }).m_252794_(actionsStart + btnW + gap, actionsY).m_253046_(btnW, btnH).m_253136_()
        );

        rejectButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Reject"), b -> {
                ModNetwork.CHANNEL.sendToServer(new PacketWarTermsAction(PacketWarTermsAction.Action.REJECT));
                m_7379_();
            }).m_252794_(actionsStart + (btnW + gap) * 2, actionsY).m_253046_(btnW, btnH).m_253136_()
        );

        declareButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Declare"), b -> onDeclare())
                .m_252794_(actionsStart + (btnW + gap) * 3, actionsY)
                .m_253046_(btnW, btnH)
                .m_253136_()
        );

        closeButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(actionsStart + (btnW + gap) * 4, actionsY)
                .m_253046_(btnW, btnH)
                .m_253136_()
        );

        // Refresh only sends a request and keeps this screen open.
        refreshButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Refresh"), b ->
                ModNetwork.CHANNEL.sendToServer(new PacketWarTermsRequest())
            ).m_252794_(this.f_96543_ - 104, 8).m_253046_(92, 18).m_253136_()
        );

        outcomeButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Last Result"), b -> {
                // Does nothing when no outcome is stored. Otherwise it passes this screen along
                // with the outcome snapshot.
                if (ClientWarOutcomeData.hasOutcome()) {
                    WarOutcomeScreen.open(ClientWarOutcomeData.snapshot(), this);
                }
            }).m_252794_(this.f_96543_ - 122, 32).m_253046_(110, 18).m_253136_()
        );

        escalateButton = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Escalate"), b -> onEscalate())
                .m_252794_(this.f_96543_ - 122, 56)
                .m_253046_(110, 18)
                .m_253136_()
        );

        // The selector row sits 58 pixels below the top of the terms console. Its x offsets are
        // fixed and reach centerX + 442 whatever centerW is.
        int selectorsY = centerY + 58;
        offerPrev = this.m_142416_(
            Button.m_253074_(Component.m_237113_("< Offer"), b -> {
                // wrap keeps the index in range: with four offer types, stepping back from 0 gives
                // wrap(-1, 4) = 3.
                offerIndex = wrap(offerIndex - 1, offerTypes().size());
            }).m_252794_(centerX + 8, selectorsY).m_253046_(66, 16).m_253136_()
        );
        offerNext = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Offer >"), b -> {
                offerIndex = wrap(offerIndex + 1, offerTypes().size());
            }).m_252794_(centerX + 78, selectorsY).m_253046_(66, 16).m_253136_()
        );

        targetPrev = this.m_142416_(
            Button.m_253074_(Component.m_237113_("< Target"), b -> {
                // The size is read on each click, because the filtered list shrinks or grows as
                // the filter text changes.
                targetIndex = wrap(targetIndex - 1, filteredTargets().size());
            }).m_252794_(centerX + 158, selectorsY).m_253046_(72, 16).m_253136_()
        );
        targetNext = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Target >"), b -> {
                targetIndex = wrap(targetIndex + 1, filteredTargets().size());
            }).m_252794_(centerX + 234, selectorsY).m_253046_(72, 16).m_253136_()
        );

        typePrev = this.m_142416_(
            Button.m_253074_(Component.m_237113_("< Type"), b -> {
                typeIndex = wrap(typeIndex - 1, typeIds().size());
            }).m_252794_(centerX + 314, selectorsY).m_253046_(62, 16).m_253136_()
        );
        typeNext = this.m_142416_(
            Button.m_253074_(Component.m_237113_("Type >"), b -> {
                typeIndex = wrap(typeIndex + 1, typeIds().size());
            }).m_252794_(centerX + 380, selectorsY).m_253046_(62, 16).m_253136_()
        );

        targetFilter = new EditBox(this.f_96547_, centerX + 158, selectorsY + 18, 148, 14, Component.m_237113_("Filter target"));
        targetFilter.m_94199_(64);
        // Any edit resets targetIndex to 0, so the selection jumps to the first match of the new
        // filter and the Declare state is recomputed.
        targetFilter.m_94151_(v -> {
            targetIndex = 0;
            syncButtonState();
        });
        this.m_142416_(targetFilter);

        // Sits along the bottom inside the chat panel. renderChatPanel stops 24 pixels above the
        // panel bottom to leave room for it.
        chatInput = new EditBox(this.f_96547_, chatX + 6, chatY + chatH - 18, chatW - 12, 14, Component.m_237113_("War chat"));
        chatInput.m_94199_(200);
        this.m_142416_(chatInput);

        // Sets the initial states. render repeats this each frame, so changes to the filter or
        // stored outcome show up without reopening.
        syncButtonState();
    }

    private void updateLayout() {
        int pad = 16;
        int gap = 12;

        // Two side panels share the width left after the outer pads and the middle gap. Width 640
        // gives (640 - 32 - 12) / 2 = 298, so rightX = 16 + 298 + 12 = 326.
        panelW = (this.f_96543_ - pad * 2 - gap) / 2;
        // Capped at 124 or 30% of the height. Height 360 gives 108.
        panelH = Math.min(124, (int) (this.f_96544_ * 0.30f));
        leftX = pad;
        rightX = pad + panelW + gap;
        topY = 30;

        centerW = this.f_96543_ - pad * 2;
        // Height 360 gives min(98, 79) = 79, and centerY = 30 + 108 + 12 = 150.
        centerH = Math.min(98, (int) (this.f_96544_ * 0.22f));
        centerX = pad;
        centerY = topY + panelH + gap;

        chatW = centerW;
        int chatTop = centerY + centerH + gap;
        // Clamped between 64 and 98. With height 360, chatTop = 241 and 360 - 241 - 60 = 59, so
        // chatH becomes 64 and the action row lands at 241 + 64 + 8 = 313.
        chatH = Math.min(98, Math.max(64, this.f_96544_ - chatTop - 60));
        chatX = pad;
        chatY = chatTop;
    }

    /**
     * Each widget is null-checked before use. The f_93624_ flags follow which mode the screen is
     * in, while the f_93623_ flags also need canAct and the data each action uses.
     */
    private void syncButtonState() {
        boolean active = data.isActive();
        boolean inWar = data.isInWar();
        boolean canAct = data.canAct();

        if (chatInput != null) {
            chatInput.f_93624_ = active && inWar;
            chatInput.f_93623_ = active && inWar;
        }

        if (offerButton != null) {
            offerButton.f_93624_ = active && inWar;
            // Offer appears during a war, but it is only enabled when the player may act.
            offerButton.f_93623_ = active && inWar && canAct;
        }
        if (acceptButton != null) {
            acceptButton.f_93624_ = active && inWar;
            // Accept and Reject also need a pending offer to answer.
            acceptButton.f_93623_ = active && inWar && canAct && data.hasOffer();
        }
        if (rejectButton != null) {
            rejectButton.f_93624_ = active && inWar;
            rejectButton.f_93623_ = active && inWar && canAct && data.hasOffer();
        }
        if (declareButton != null) {
            declareButton.f_93624_ = active && !inWar;
            // Declare appears only outside a war. It needs at least one target surviving the
            // filter and at least one war type.
            declareButton.f_93623_ = active && !inWar && canAct && !filteredTargets().isEmpty() && !typeIds().isEmpty();
        }
        if (escalateButton != null) {
            escalateButton.f_93624_ = active && inWar;
            escalateButton.f_93623_ = active && inWar && canAct && !typeIds().isEmpty();
        }
        if (outcomeButton != null) {
            boolean hasOutcome = ClientWarOutcomeData.hasOutcome();
            outcomeButton.f_93624_ = hasOutcome;
            outcomeButton.f_93623_ = hasOutcome;
        }

        // The target selectors and filter are limited to the out-of-war mode and the offer
        // selectors to the in-war mode. The type selectors serve both, for declaring and for
        // escalating.
        boolean showSelectors = active && canAct;
        if (offerPrev != null) {
            // One null check covers all eight selector buttons, since init creates them together.
            offerPrev.f_93624_ = showSelectors && inWar;
            offerNext.f_93624_ = showSelectors && inWar;
            // A selector is enabled only with two or more options. The offer list always has four
            // entries, so these two are always enabled.
            offerPrev.f_93623_ = offerTypes().size() > 1;
            offerNext.f_93623_ = offerTypes().size() > 1;
            targetPrev.f_93624_ = showSelectors && !inWar;
            targetNext.f_93624_ = showSelectors && !inWar;
            typePrev.f_93624_ = showSelectors;
            typeNext.f_93624_ = showSelectors;
            targetPrev.f_93623_ = filteredTargets().size() > 1;
            targetNext.f_93623_ = filteredTargets().size() > 1;
            typePrev.f_93623_ = typeIds().size() > 1;
            typeNext.f_93623_ = typeIds().size() > 1;
        }
        if (targetFilter != null) {
            targetFilter.f_93624_ = active && !inWar && canAct;
            targetFilter.f_93623_ = active && !inWar && canAct;
        }
    }

    private void sendOffer() {
        String selected = selectedOfferType();
        // Guards against an empty option list, though the fixed offer list always yields a value.
        if (selected.isBlank()) return;
        ModNetwork.CHANNEL.sendToServer(new PacketWarTermsAction(PacketWarTermsAction.Action.OFFER, selected));
        m_7379_();
    }

    private void onDeclare() {
        String target = selectedTarget();
        String type = selectedType();
        // Declares against the target chosen from the filtered list, so the filter text affects
        // who is targeted.
        if (target.isBlank() || type.isBlank()) return;
        ModNetwork.CHANNEL.sendToServer(new PacketWarDeclare(target, type));
        m_7379_();
    }

    /**
     * Escalation re-declares against the current opponent using the selected type. Unlike the
     * other actions it leaves the screen open.
     */
    private void onEscalate() {
        String opponent = data.getOpponent();
        String type = selectedType();
        if (opponent == null || opponent.isBlank() || type.isBlank()) return;
        ModNetwork.CHANNEL.sendToServer(new PacketWarDeclare(opponent, type));
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // ESC is handled first, so it leaves through m_7379_ to WarScreen even while a text box
        // has focus.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            m_7379_();
            return true;
        }
        // Enter sends chat only when chatInput.m_93696_() is true. Otherwise the key falls through
        // to the filter and then to the superclass.
        if (chatInput != null && chatInput.m_93696_() && (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)) {
            sendChat();
            return true;
        }
        // The filter box gets the key before the superclass, but only when its m_93696_() is true.
        if (targetFilter != null && targetFilter.m_93696_() && targetFilter.m_7933_(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters are offered to the filter box first and to the chat box only if the
        // filter does not take them.
        if (targetFilter != null && targetFilter.m_5534_(codePoint, modifiers)) {
            return true;
        }
        if (chatInput != null && chatInput.m_5534_(codePoint, modifiers)) {
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    private void sendChat() {
        if (chatInput == null) return;
        // Only non-blank text is sent, with surrounding spaces trimmed, and the box is cleared in
        // every case.
        String msg = chatInput.m_94155_();
        if (msg != null && !msg.isBlank()) {
            ModNetwork.CHANNEL.sendToServer(new PacketWarChatSend(msg.trim()));
        }
        chatInput.m_94144_("");
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // Layout and widget states are refreshed before drawing. Button positions, however, are
        // set only in init.
        this.m_280273_(gfx);
        updateLayout();
        syncButtonState();
        UiTheme.drawFrame(gfx, this.f_96547_, 8, 6, this.f_96543_ - 16, this.f_96544_ - 12, this.f_96539_);

        drawPanel(gfx, leftX, topY, panelW, panelH, "Your Front");
        drawPanel(gfx, rightX, topY, panelW, panelH, "Opponent Front");
        drawPanel(gfx, centerX, centerY, centerW, centerH, "Terms Console");
        drawPanel(gfx, chatX, chatY, chatW, chatH, "War Chat");

        // Without an active nation the four panels are drawn as empty frames, apart from this hint
        // in the console.
        if (!data.isActive()) {
            gfx.m_280488_(this.f_96547_, "Join a nation to view war terms.", centerX + 8, centerY + 18, -6642510);
        } else {
            renderSidePanel(gfx, leftX, topY, panelW, true);
            renderSidePanel(gfx, rightX, topY, panelW, false);
            renderCenterPanel(gfx);
            renderChatPanel(gfx);
        }

        // Called last so the widgets are drawn over the panels.
        super.m_88315_(gfx, mouseX, mouseY, partialTicks);
    }

    /**
     * Draws the player's side when isLeft is true and the opponent's side otherwise, choosing the
     * name, captured count and points for that side.
     */
    private void renderSidePanel(GuiGraphics gfx, int x, int y, int w, boolean isLeft) {
        int lineY = y + 16;
        String name = isLeft ? data.getYouName() : data.getOpponent();
        String captured = isLeft ? String.valueOf(data.getYouContested()) : String.valueOf(data.getThemContested());
        int points = isLeft ? data.getPointsGain() : data.getPointsLoss();
        gfx.m_280488_(this.f_96547_, name, x + 8, lineY, -1906448);
        lineY += 12;

        if (data.isInWar()) {
            String warTypeLabel = labelForType(data.getWarType());
            gfx.m_280488_(this.f_96547_, "Type: " + warTypeLabel, x + 8, lineY, -4603184);
            lineY += 12;
            String warTypeDesc = descriptionForType(data.getWarType());
            if (!warTypeDesc.isBlank()) {
                UiTheme.drawClamped(gfx, this.f_96547_, warTypeDesc, x + 8, lineY, w - 16, -7035976);
                // A description gets 22 pixels of height instead of the usual 12.
                lineY += 22;
            }
            gfx.m_280488_(this.f_96547_, "Captured: " + captured, x + 8, lineY, -6642510);
            lineY += 12;
            // Points appear only when positive. The left panel shows the gain with a plus sign and
            // the right panel the loss with a minus, so a loss of 5 reads "Points: -5".
            if (points > 0) {
                String pts = (isLeft ? "+" : "-") + points;
                gfx.m_280488_(this.f_96547_, "Points: " + pts, x + 8, lineY, isLeft ? -4721254 : -495247);
            }
        } else if (!isLeft) {
            String target = selectedTarget();
            String type = selectedType();
            gfx.m_280488_(this.f_96547_, "Target: " + (target.isBlank() ? "(none)" : target), x + 8, lineY, -6642510);
            lineY += 12;
            gfx.m_280488_(this.f_96547_, "Type: " + (type.isBlank() ? "(none)" : labelForType(type)), x + 8, lineY, -6642510);
            lineY += 12;
            String desc = descriptionForType(type);
            if (!desc.isBlank()) {
                UiTheme.drawClamped(gfx, this.f_96547_, desc, x + 8, lineY, w - 16, -7035976);
            }
        }
    }

    private void renderCenterPanel(GuiGraphics gfx) {
        int lineY = centerY + 16;

        // Outside a war the console shows a declare summary and returns early, skipping the war
        // timers and the offer details.
        if (!data.isInWar()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "No active war. Select target/type and press Declare.", centerX + 8, lineY, centerW - 16, -6642510);
            lineY += 14;
            UiTheme.drawClamped(gfx, this.f_96547_, "Selected target: " + (selectedTarget().isBlank() ? "(none)" : selectedTarget()), centerX + 8, lineY, centerW - 16, -3418655);
            lineY += 12;
            // Shows how many targets pass the filter out of all targets, for example "3 / 10".
            UiTheme.drawClamped(gfx, this.f_96547_, "Filtered targets: " + filteredTargets().size() + " / " + targets().size(), centerX + 8, lineY, centerW - 16, -7035976);
            lineY += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Selected type: " + (selectedType().isBlank() ? "(none)" : labelForType(selectedType())), centerX + 8, lineY, centerW - 16, -3418655);
            return;
        }

        // The prep timer takes precedence. The capture time is shown only when no prep time
        // remains.
        if (data.getPrepSeconds() > 0) {
            gfx.m_280488_(this.f_96547_, "Prep: " + formatSeconds(data.getPrepSeconds()), centerX + 8, lineY, -4603184);
            lineY += 12;
        } else if (data.getCaptureSeconds() > 0) {
            gfx.m_280488_(this.f_96547_, "Capture: " + formatSeconds(data.getCaptureSeconds()) + " per target", centerX + 8, lineY, -4603184);
            lineY += 12;
        }

        if (data.getCapitalStatus() != null && !data.getCapitalStatus().isBlank()) {
            gfx.m_280488_(this.f_96547_, data.getCapitalStatus(), centerX + 8, lineY, -3418655);
            lineY += 12;
        }

        String selectedOffer = "Offer type: " + labelForOffer(selectedOfferType());
        // Offer type and escalation type share one line, in fixed widths of 200 and 210 starting
        // 202 pixels apart.
        UiTheme.drawClamped(gfx, this.f_96547_, selectedOffer, centerX + 8, lineY, 200, -7092739);
        String escalation = "Escalation type: " + labelForType(selectedType());
        UiTheme.drawClamped(gfx, this.f_96547_, escalation, centerX + 210, lineY, 210, -7092739);
        lineY += 14;

        // The gain, lose and warn lines are stacked by passing the y value each drawLines call
        // returns to the next one.
        if (data.hasOffer()) {
            String offerLine = "Offer: " + data.getOfferType() + " from " + data.getOfferFrom() + " (" + data.getOfferExpiresSeconds() + "s)";
            UiTheme.drawClamped(gfx, this.f_96547_, offerLine, centerX + 8, lineY, centerW - 16, -1906448);
            lineY += 12;
            lineY = drawLines(gfx, data.getOfferGainLines(), lineY, -4721254);
            lineY = drawLines(gfx, data.getOfferLoseLines(), lineY, -495247);
            drawLines(gfx, data.getOfferWarnLines(), lineY, -278748);
        } else {
            UiTheme.drawClamped(gfx, this.f_96547_, "No active offer.", centerX + 8, lineY, centerW - 16, -6642510);
        }
    }

    /**
     * Skips null or blank lines. It stops once the next y passes 12 pixels above the console
     * bottom; with centerY 150 and centerH 79 that limit is 217. It returns the y below the last
     * drawn line.
     */
    private int drawLines(GuiGraphics gfx, List<String> lines, int y, int color) {
        if (lines == null) return y;
        int lineY = y;
        for (String line : lines) {
            if (line == null || line.isBlank()) continue;
            UiTheme.drawClamped(gfx, this.f_96547_, line, centerX + 8, lineY, centerW - 16, color);
            lineY += 12;
            if (lineY > centerY + centerH - 12) break;
        }
        return lineY;
    }

    private void renderChatPanel(GuiGraphics gfx) {
        int lineY = chatY + 12;
        // Lines are drawn top down in list order, stopping before they reach the band kept free
        // for the chat input.
        for (Component line : ClientWarChat.getLines()) {
            gfx.m_280430_(this.f_96547_, line, chatX + 8, lineY, -3025445);
            lineY += 12;
            if (lineY > chatY + chatH - 24) break;
        }
    }

    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h, String title) {
        UiTheme.drawPanel(gfx, x, y, w, h);
        if (title != null && !title.isBlank()) {
            UiTheme.drawSectionTitle(gfx, this.f_96547_, title, x + 8, y + 4);
        }
    }

    /**
     * Fixed on the client rather than read from data, so the offer selector always cycles these
     * four ids.
     */
    private List<String> offerTypes() {
        // Fixed list of offer types shown on the client
        return List.of("skirmish", "annexation", "tribute", "puppet");
    }

    private String selectedOfferType() {
        List<String> options = offerTypes();
        if (options.isEmpty()) return "";
        // offerIndex is wrapped on read, so an index left at any value still selects a valid
        // entry.
        return options.get(wrap(offerIndex, options.size()));
    }

    private List<String> targets() {
        List<String> raw = data.getDeclareTargets();
        // A null target list is treated as empty.
        return raw == null ? List.of() : raw;
    }

    /**
     * Built afresh on each call. Entries are kept whose lower-cased text contains the lower-cased
     * query, so "ra" matches "Ralor". With a blank query the original list is returned unchanged,
     * null entries included.
     */
    private List<String> filteredTargets() {
        List<String> options = targets();
        if (options.isEmpty()) return options;
        String query = targetFilter == null ? "" : targetFilter.m_94155_();
        if (query == null || query.isBlank()) return options;
        String q = query.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option != null && option.toLowerCase(Locale.ROOT).contains(q)) {
                out.add(option);
            }
        }
        return out;
    }

    private String selectedTarget() {
        List<String> options = filteredTargets();
        if (options == null || options.isEmpty()) return "";
        // Returns "" when nothing passes the filter, which the callers show as "(none)" and
        // Declare refuses.
        return options.get(wrap(targetIndex, options.size()));
    }

    private List<String> typeIds() {
        return data.getDeclareTypeIds();
    }

    private String selectedType() {
        List<String> options = typeIds();
        if (options == null || options.isEmpty()) return "";
        return options.get(wrap(typeIndex, options.size()));
    }

    private String labelForOffer(String offerId) {
        // Offers have no label list, so the label is derived from the id
        return formatType(offerId);
    }

    /**
     * Ids and labels are matched by position, and ids are compared ignoring case. A missing or
     * blank label, or an unknown id, falls back to formatType.
     */
    private String labelForType(String typeId) {
        if (typeId == null || typeId.isBlank()) return "Unknown";
        List<String> ids = data.getDeclareTypeIds();
        List<String> labels = data.getDeclareTypeLabels();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equalsIgnoreCase(typeId)) {
                return i < labels.size() && labels.get(i) != null && !labels.get(i).isBlank()
                    ? labels.get(i)
                    : formatType(typeId);
            }
        }
        return formatType(typeId);
    }

    private String descriptionForType(String typeId) {
        if (typeId == null || typeId.isBlank()) return "";
        List<String> ids = data.getDeclareTypeIds();
        List<String> descriptions = data.getDeclareTypeDescriptions();
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equalsIgnoreCase(typeId)) {
                // Uses the same positional pairing as labelForType, but any miss yields "" instead
                // of a formatted id.
                return i < descriptions.size() && descriptions.get(i) != null ? descriptions.get(i) : "";
            }
        }
        return "";
    }

    /**
     * Returns a non-negative remainder: wrap(-1, 4) = 3 and wrap(5, 4) = 1. A size of zero or less
     * gives 0, which callers that return "" on empty lists never use as an index.
     */
    private static int wrap(int raw, int size) {
        if (size <= 0) return 0;
        int mod = raw % size;
        if (mod < 0) mod += size;
        return mod;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Every close path, including ESC, Close, Accept, Reject, Offer and Declare, ends on a new
        // WarScreen rather than the screen that opened this one.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            mc.m_91152_(new WarScreen());
        } else {
            super.m_7379_();
        }
    }

    /**
     * Negative input clamps to zero: 125 gives "2:05" and -3 gives "0:00".
     */
    private static String formatSeconds(int seconds) {
        int s = Math.max(0, seconds);
        int m = s / 60;
        int rem = s % 60;
        return String.format(Locale.ROOT, "%d:%02d", m, rem);
    }

    /**
     * Drops everything up to the first colon when text follows it. It then splits on runs of
     * dashes, underscores or whitespace and capitalizes each part, so "x:total_war" becomes "Total
     * War". If no part remains, as for "__", the id is returned unchanged.
     */
    private static String formatType(String id) {
        if (id == null || id.isBlank()) return "Unknown";
        String token = id;
        int sep = token.indexOf(':');
        if (sep >= 0 && sep + 1 < token.length()) {
            token = token.substring(sep + 1);
        }
        String[] parts = token.split("[-_\\s]+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        return out.length() == 0 ? id : out.toString();
    }
}
