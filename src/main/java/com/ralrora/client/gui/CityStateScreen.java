/*
 * Builds a two-panel screen for a nearby city-state. The left panel shows its stats above a gift
 * amount field and two gift buttons. The right panel shows mission, request and suzerain task
 * boxes above an action amount field and five action buttons. All shown data comes from
 * ClientCityStateData.snapshot(), which is refreshed by sending PacketCityStateRequest to the
 * server when widgets are built and again every 40 calls of m_86600_; each of those calls also
 * recomputes the buttons' f_93623_ flags from the same snapshot. Button presses read the edit
 * boxes, cap the amounts against the snapshot, and send /citystate commands through
 * ClientCommandUtil.
 */
package com.ralrora.client.gui;

import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientCityStateData;
import com.ralrora.data.client.ClientEconomyData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCityStateRequest;
import com.ralrora.network.PacketCityStateUpdate;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class CityStateScreen extends BaseDiplomacyScreen {
    private EditBox giftAmount;
    private EditBox actionAmount;
    private Button giftBankButton;
    private Button giftPhysicalButton;
    private Button deliverMissionButton;
    private Button deliverRequestButton;
    private Button payTributeButton;
    private Button shipmentButton;
    private Button levyButton;
    private Button refreshButton;
    private Button detailsButton;
    /**
     * Countdown of m_86600_ calls until the next update request. Starting at 0 makes the first
     * call send a request at once.
     */
    private int refreshTicks = 0;
    /**
     * Flipped by the details button. When true, the drawing code adds the traits line, the mission
     * target and reward lines, and the request target, reward and bonus lines.
     */
    private boolean showDetails = false;

    public CityStateScreen() {
        super(Component.m_237113_("City-State"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 84, b -> requestUpdate());

        // Two panels sit side by side with 10-pixel gaps at both edges and between them, so panelW
        // = (guiWidth - 30) / 2. For guiWidth 300 each panel is 135 wide, with the left one at
        // leftPos + 10 and the right one at leftPos + 155.
        int panelGap = 10;
        int panelW = (guiWidth - panelGap * 3) / 2;
        int leftX = leftPos + panelGap;
        int rightX = leftX + panelW + panelGap;
        int panelY = topPos + 26;
        int panelH = guiHeight - 36;

        int innerW = panelW - 20;
        int leftInnerX = leftX + 10;
        int rightInnerX = rightX + 10;
        int panelBottom = panelY + panelH - 10;

        int fieldH = 18;
        int btnH = 18;
        int gap = 4;

        // The gift block is anchored to the panel bottom: one field plus two buttons with 4-pixel
        // gaps, 18 + 4 + 18 + 4 + 18 = 62 pixels. m_88315_ repeats this arithmetic to stop the
        // left-side text above giftY, so both places must change together.
        int giftBlockHeight = fieldH + gap + btnH + gap + btnH;
        int giftY = panelBottom - giftBlockHeight;
        giftAmount = new EditBox(f_96547_, leftInnerX, giftY, innerW, fieldH, Component.m_237113_("Gift amount"));
        giftAmount.m_94144_("100");
        m_142416_(giftAmount);
        giftBankButton = m_142416_(Button.m_253074_(Component.m_237113_("Gift (Bank)"), b -> sendGift(true))
                .m_252794_(leftInnerX, giftY + fieldH + gap).m_253046_(innerW, btnH).m_253136_());
        giftPhysicalButton = m_142416_(Button.m_253074_(Component.m_237113_("Gift (Physical)"), b -> sendGift(false))
                .m_252794_(leftInnerX, giftY + fieldH + gap + btnH + gap).m_253046_(innerW, btnH).m_253136_());

        // The action block is one field plus five buttons, each preceded by a 4-pixel gap: 18 + 90
        // + 20 = 128 pixels above panelBottom. The button at index i sits at actionY + fieldH +
        // gap + (btnH + gap) * i, so index 0 is 22 pixels below actionY.
        int actionBlockHeight = fieldH + (btnH * 5) + (gap * 5);
        int actionY = panelBottom - actionBlockHeight;
        actionAmount = new EditBox(f_96547_, rightInnerX, actionY, innerW, fieldH, Component.m_237113_("Action amount"));
        actionAmount.m_94144_("10");
        m_142416_(actionAmount);
        deliverMissionButton = m_142416_(Button.m_253074_(Component.m_237113_("Deliver Mission"), b -> sendMissionDelivery())
                .m_252794_(rightInnerX, actionY + fieldH + gap).m_253046_(innerW, btnH).m_253136_());
        deliverRequestButton = m_142416_(Button.m_253074_(Component.m_237113_("Deliver Request"), b -> sendRequestDelivery())
                .m_252794_(rightInnerX, actionY + fieldH + gap + btnH + gap).m_253046_(innerW, btnH).m_253136_());
        payTributeButton = m_142416_(Button.m_253074_(Component.m_237113_("Pay Tribute"), b -> sendTribute())
                .m_252794_(rightInnerX, actionY + fieldH + gap + (btnH + gap) * 2).m_253046_(innerW, btnH).m_253136_());

        shipmentButton = m_142416_(Button.m_253074_(Component.m_237113_("Request Shipment"), b -> sendSuzerainAction("shipment"))
                .m_252794_(rightInnerX, actionY + fieldH + gap + (btnH + gap) * 3).m_253046_(innerW, btnH).m_253136_());
        levyButton = m_142416_(Button.m_253074_(Component.m_237113_("Levy Supplies"), b -> sendSuzerainAction("levy"))
                .m_252794_(rightInnerX, actionY + fieldH + gap + (btnH + gap) * 4).m_253046_(innerW, btnH).m_253136_());

        // Placed 22 pixels above the action block. The lambda flips showDetails and relabels the
        // same button through the detailsButton field, which is already assigned by the time a
        // press can happen.
        detailsButton = m_142416_(Button.m_253074_(Component.m_237113_("Details: OFF"), b -> {
            showDetails = !showDetails;
            detailsButton.m_93666_(Component.m_237113_("Details: " + (showDetails ? "ON" : "OFF")));
        }).m_252794_(rightInnerX, actionY - 22).m_253046_(innerW, btnH).m_253136_());

        // Asks for fresh data as soon as the widgets exist, without waiting for the countdown in
        // m_86600_.
        requestUpdate();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The pre-decrement takes refreshTicks from 0 to -1 on the first call, so a request goes
        // out immediately. It then resets to 40, which gives one request every 40 calls.
        if (--refreshTicks <= 0) {
            requestUpdate();
            refreshTicks = 40;
        }
        // Runs on every call, not only on refresh calls, so the flags follow whatever snapshot
        // arrived most recently.
        updateButtons();
    }

    /**
     * Sets each action button's f_93623_ flag from the snapshot. The delivery and tribute buttons
     * need the matching task type and progress below target. The shipment and levy buttons need
     * isSuzerain and a cooldown of zero or less. With no city-state all five flags are false.
     */
    private void updateButtons() {
        PacketCityStateUpdate data = ClientCityStateData.snapshot();
        boolean hasState = data.exists();
        boolean hasMission = hasState && data.hasMission();
        boolean hasRequest = hasState && data.hasRequest();

        // Mission delivery applies only to type DELIVERY. The request slot holds a single type, so
        // at most one of the AID_REQUEST and TRIBUTE_REQUEST buttons can be set at a time.
        deliverMissionButton.f_93623_ = hasMission
                && "DELIVERY".equals(data.missionType())
                && data.missionProgress() < data.missionTarget();
        deliverRequestButton.f_93623_ = hasRequest
                && "AID_REQUEST".equals(data.requestType())
                && data.requestProgress() < data.requestTarget();
        payTributeButton.f_93623_ = hasRequest
                && "TRIBUTE_REQUEST".equals(data.requestType())
                && data.requestProgress() < data.requestTarget();

        boolean isSuzerain = hasState && data.isSuzerain();
        shipmentButton.f_93623_ = isSuzerain && data.shipmentCooldownDays() <= 0;
        levyButton.f_93623_ = isSuzerain && data.levyCooldownDays() <= 0;
    }

    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketCityStateRequest());
    }

    /**
     * A fallback of 1 is used only for a blank or unparsable field. A typed 0 or negative number
     * parses to 0 and stops the send.
     */
    private void sendGift(boolean bank) {
        int amount = parseAmount(giftAmount, 1);
        if (amount <= 0) {
            return;
        }
        String mode = bank ? "bank" : "physical";
        sendCommand("/citystate gift " + mode + " " + amount);
    }

    private void sendMissionDelivery() {
        PacketCityStateUpdate data = ClientCityStateData.snapshot();
        // Remaining is target minus progress, floored at 0. A blank or invalid field delivers the
        // whole remaining amount, and a larger entry is capped. For example, target 50, progress
        // 30 and entry 100 give remaining 20, so 20 is sent. Zero remaining sends nothing.
        int remaining = Math.max(0, data.missionTarget() - data.missionProgress());
        int amount = Math.min(parseAmount(actionAmount, remaining), remaining);
        if (amount <= 0) {
            return;
        }
        sendCommand("/citystate mission deliver " + amount);
    }

    private void sendRequestDelivery() {
        PacketCityStateUpdate data = ClientCityStateData.snapshot();
        // Uses the same capping as mission delivery, but against request progress and target.
        int remaining = Math.max(0, data.requestTarget() - data.requestProgress());
        int amount = Math.min(parseAmount(actionAmount, remaining), remaining);
        if (amount <= 0) {
            return;
        }
        sendCommand("/citystate request deliver " + amount);
    }

    private void sendTribute() {
        PacketCityStateUpdate data = ClientCityStateData.snapshot();
        // Tribute shares the request progress and target with aid delivery and differs only in the
        // pay subcommand.
        int remaining = Math.max(0, data.requestTarget() - data.requestProgress());
        int amount = Math.min(parseAmount(actionAmount, remaining), remaining);
        if (amount <= 0) {
            return;
        }
        sendCommand("/citystate request pay " + amount);
    }

    /**
     * Sends no amount; action is the literal word passed by the button lambdas, "shipment" or
     * "levy".
     */
    private void sendSuzerainAction(String action) {
        sendCommand("/citystate suzerain " + action);
    }

    private void sendCommand(String command) {
        ClientCommandUtil.sendCommand(command);
    }

    /**
     * Returns fallback for a null box, blank text, or text that Integer.parseInt rejects,
     * including numbers beyond int range. Otherwise it returns the trimmed number floored at 0, so
     * "-5" becomes 0 and " 12 " becomes 12.
     */
    private int parseAmount(EditBox box, int fallback) {
        if (box == null) {
            return fallback;
        }
        try {
            String raw = box.m_94155_();
            if (raw == null || raw.isBlank()) {
                return fallback;
            }
            return Math.max(0, Integer.parseInt(raw.trim()));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(g, mouseX, mouseY, partialTick);
        PacketCityStateUpdate data = ClientCityStateData.snapshot();

        // Panel geometry comes from UnifiedLayout.twoColumn here, while the widget positions were
        // computed inline when the widgets were placed.
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int panelW = c.panelW();
        int leftX = c.leftX();
        int rightX = c.rightX();
        int panelY = c.panelY();
        int panelH = c.panelH();
        int innerW = panelW - 20;
        int panelBottom = panelY + panelH - 10;
        UnifiedLayout.drawTwoPanels(g, this.f_96547_, c, "City-State", "Tasks & Actions");

        int textMax = panelW - 20;
        int fieldH = 18;
        int btnH = 18;
        int gap = 4;
        int giftBlockHeight = fieldH + gap + btnH + gap + btnH;
        int giftY = panelBottom - giftBlockHeight;
        // Left-side text should end 8 pixels above the gift field. Only the bank line is checked
        // against this limit.
        int leftTextMaxY = giftY - 8;

        int y = panelY + 22;
        // Without a city-state, two hint lines are drawn and the method returns before any task
        // boxes are drawn.
        if (!data.exists()) {
            UiTheme.drawClamped(g, this.f_96547_, "No City-State nearby.", leftX + 10, y, textMax, 0xFFB0B0B0);
            UiTheme.drawClamped(g, this.f_96547_, "Right-click a bell to create one.", leftX + 10, y + 12, textMax, 0xFF888888);
            return;
        }

        UnifiedLayout.drawStatusChip(g, this.f_96547_, leftX + 10, y, data.status(), 0xAA1E293B, 0xFF60A5FA, 0xFFDCE8FF);
        y += 16;
        // drawKeyValue returns the y for the next row, so each row stacks below the previous one.
        y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Name", data.name(), 0xFFE2E8F0);
        y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Type", data.type() + " (" + data.size() + ")", 0xFFE2E8F0);
        y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Influence", String.valueOf(data.influence()), 0xFFB7F59A);
        y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Favour", String.valueOf(data.favour()), 0xFFFFD28A);
        y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Suzerain", data.suzerainName(), 0xFFC9B5FF);
        if (showDetails) {
            y = UnifiedLayout.drawKeyValue(g, this.f_96547_, leftX + 10, y, textMax, "Traits", data.traitA() + ", " + data.traitB(), 0xFFB9C2D0);
        }
        y += 4;
        // The bank balance is drawn only if it still fits above the gift block.
        if (y <= leftTextMaxY) {
            UiTheme.drawClamped(g, this.f_96547_, "Bank: " + ClientEconomyData.getBankBalance(), leftX + 10, y, textMax, 0xFF98F0FF);
        }

        int actionBlockHeight = fieldH + (btnH * 5) + (gap * 5);
        int actionY = panelBottom - actionBlockHeight;
        int rightY = panelY + 22;
        int sectionW = innerW;

        List<String> missionLines = new ArrayList<>();
        if (data.hasMission()) {
            missionLines.add("Type: " + data.missionType());
            missionLines.add("Progress: " + data.missionProgress() + "/" + data.missionTarget());
            missionLines.add("Expires: " + data.missionDaysLeft() + " days");
            if (showDetails) {
                missionLines.add("Target: " + data.missionTag());
                missionLines.add("Reward: +" + data.missionRewardInfluence() + " inf, +" + data.missionRewardMoney() + " money");
            }
        } else {
            missionLines.add("No active mission.");
        }
        // drawTaskBox returns the box's bottom edge, and the added 6 pixels space the next box
        // below it.
        rightY = drawTaskBox(g, rightX + 10, rightY, sectionW, "Mission", missionLines) + 6;

        List<String> requestLines = new ArrayList<>();
        if (data.hasRequest()) {
            requestLines.add("Type: " + data.requestType());
            requestLines.add("Progress: " + data.requestProgress() + "/" + data.requestTarget());
            requestLines.add("Assigned: " + data.requestTargetOwner());
            requestLines.add("Expires: " + data.requestDaysLeft() + " days");
            if (showDetails) {
                // An empty request tag adds no Target line; the mission tag is shown even when
                // empty.
                if (!data.requestTag().isEmpty()) {
                    requestLines.add("Target: " + data.requestTag());
                }
                requestLines.add("Reward: +" + data.requestRewardInfluence() + " inf, +" + data.requestRewardFavour() + " fav");
                if (data.requestRewardMoney() > 0) {
                    requestLines.add("Bonus: +" + data.requestRewardMoney() + " money");
                }
            }
        } else {
            requestLines.add("No active request.");
        }
        rightY = drawTaskBox(g, rightX + 10, rightY, sectionW, "Request", requestLines) + 6;

        List<String> suzerainLines = new ArrayList<>();
        // The shipment and levy lines each show influence, favour and money costs. A cooldown line
        // is added only while that cooldown is above zero.
        if (data.isSuzerain()) {
            suzerainLines.add("Shipment: -" + data.shipmentInfluenceCost() + " inf, -" + data.shipmentFavourCost() + " fav, -" + data.shipmentMoneyCost() + " money");
            if (data.shipmentCooldownDays() > 0) {
                suzerainLines.add("Shipment cooldown: " + data.shipmentCooldownDays() + " days");
            }
            suzerainLines.add("Levy: -" + data.levyInfluenceCost() + " inf, -" + data.levyFavourCost() + " fav, -" + data.levyMoneyCost() + " money");
            if (data.levyCooldownDays() > 0) {
                suzerainLines.add("Levy cooldown: " + data.levyCooldownDays() + " days");
            }
        } else {
            suzerainLines.add("Suzerain actions unlock at 90+ influence.");
        }
        int suzerainBottom = drawTaskBox(g, rightX + 10, rightY, sectionW, "Suzerain", suzerainLines);

        // When the suzerain box reaches within 8 pixels of the action block, a hint line is drawn
        // 16 pixels above actionY.
        if (suzerainBottom > actionY - 8) {
            UiTheme.drawClamped(g, this.f_96547_, "Enable details to expand mission/request info.", rightX + 10, actionY - 16, textMax, 0xFF9AA4B2);
        }
    }

    /**
     * The height is 18 for the title plus 12 per line plus 8 padding, counting at least one line;
     * three lines give 18 + 36 + 8 = 62. A null or empty list draws a single "-". The method
     * returns y + height so callers can stack boxes.
     */
    private int drawTaskBox(GuiGraphics g, int x, int y, int width, String title, List<String> lines) {
        int lineCount = Math.max(1, lines == null ? 0 : lines.size());
        int height = 18 + lineCount * 12 + 8;
        UiTheme.drawPanel(g, x, y, width, height);
        UiTheme.drawSectionTitle(g, this.f_96547_, title, x + 8, y + 6);
        int textY = y + 20;
        if (lines != null && !lines.isEmpty()) {
            for (String line : lines) {
                UiTheme.drawClamped(g, this.f_96547_, line, x + 8, textY, width - 16, 0xFFD1D9E6);
                textY += 12;
            }
        } else {
            UiTheme.drawClamped(g, this.f_96547_, "-", x + 8, textY, width - 16, 0xFF9AA4B2);
        }
        return y + height;
    }
}
