/*
 * Shows a nation's ideology status and its policy tenets, taken from the ClientPolicyData
 * snapshot, and sends the player's choices to the server. A PacketPolicyRequest goes out when the
 * widgets are built, when Refresh is pressed, every 100 calls of m_86600_, and after each vote.
 * Each draw recomputes the layout, groups nodes by ideology, and picks a window of three columns
 * from ideologyScrollNorm. It then draws the cards and records their rectangles in policyRects.
 * Clicks and hover hit-test those rectangles, so selection depends on the most recent draw. The
 * slider, the mouse wheel and the draw all share ideologyScrollNorm.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientPolicyData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketPolicyActivate;
import com.ralrora.network.PacketPolicyCharterGrant;
import com.ralrora.network.PacketPolicyDeactivate;
import com.ralrora.network.PacketPolicyRequest;
import com.ralrora.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * The left panel lists nation stats and the selected tenet. The right panel shows one column per
 * ideology. The bottom row holds the adopt/revoke buttons, the column scroll slider and the three
 * vote buttons.
 */
public class PolicyScreen extends BaseDiplomacyScreen {
    private static final ResourceLocation POLICY_BG = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/policy_tree_bg.png");
    private static final ResourceLocation POLICY_ICON = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/policy.png");
    private static final ResourceLocation ICON_ECONOMY = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/economy.png");
    private static final ResourceLocation ICON_MILITARY = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/military.png");
    private static final ResourceLocation ICON_SECURITY = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/security.png");
    private static final ResourceLocation ICON_FOREIGN = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/foreign.png");
    private static final ResourceLocation ICON_CULTURE = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/culture.png");
    /**
     * Number of ideology columns drawn side by side; any further columns are reached through
     * ideologyScrollNorm.
     */
    private static final int CATEGORIES_VISIBLE = 3;
    /**
     * Width of the left info panel; the tree panel takes the remaining content width after an 8 px
     * gap.
     */
    private static final int INFO_W = 220;
    /**
     * Cards are placed 48 px apart, so this height leaves a 6 px gap between them.
     */
    private static final int CARD_H = 42;

    /**
     * Rebuilt on every branch draw and keyed by node id, holding only the cards actually drawn;
     * hoveredNode and clicks read it.
     */
    private final Map<String, PolicyRect> policyRects = new HashMap<>();
    /**
     * Starts at 0, so the first m_86600_ call sends a request at once and then resets the
     * countdown.
     */
    private int refreshTicks;
    /**
     * Empty means nothing is chosen. It is compared case-insensitively, and the draw replaces it
     * with the first node's id when no node matches.
     */
    private String selectedId = "";
    private Button activateButton;
    private Button deactivateButton;
    private Button voteFreedomButton;
    private Button voteOrderButton;
    private Button voteAutocracyButton;
    private IdeologyScrollSlider ideologySlider;
    /**
     * Scroll position as a fraction from 0 to 1 of the furthest starting column.
     */
    private float ideologyScrollNorm;
    /**
     * The tree bounds from the last draw, kept for mouse hit-testing; all are zero before the
     * first draw.
     */
    private int treePanelX;
    private int treePanelY;
    private int treePanelW;
    private int treePanelH;

    public PolicyScreen() {
        super(Component.m_237113_("Nation Ideology"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    /**
     * Adds the Refresh button at the top right and the bottom row of controls, then asks the
     * server for data. The slider starts with f_93624_ and f_93623_ false; updateIdeologySlider
     * sets both only when there are more than three columns.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        int refreshW = 84;
        int refreshH = 18;
        // The button's right edge sits 53 px in from the panel's right side; for leftPos 0 and
        // guiWidth 760 this gives 760 - 45 - 8 - 84 = 623.
        int refreshX = this.leftPos + this.guiWidth - 45 - 8 - refreshW;
        int refreshY = this.topPos + 4;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> this.requestUpdate()).m_252794_(refreshX, refreshY).m_253046_(refreshW, refreshH).m_253136_());

        int bottomY = this.topPos + this.guiHeight - 26;
        this.activateButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Adopt Tenet"), b -> this.activateSelected()).m_252794_(this.leftPos + 12, bottomY).m_253046_(92, 18).m_253136_());
        this.deactivateButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Revoke"), b -> this.deactivateSelected()).m_252794_(this.leftPos + 108, bottomY).m_253046_(72, 18).m_253136_());
        this.ideologySlider = this.m_142416_(new IdeologyScrollSlider(this.leftPos + 184, bottomY, 172, 18));
        this.ideologySlider.f_93624_ = false;
        this.ideologySlider.f_93623_ = false;
        int voteY = bottomY;
        this.voteFreedomButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Vote Freedom"), b -> this.castVote("freedom")).m_252794_(this.leftPos + 364, voteY).m_253046_(98, 18).m_253136_());
        this.voteOrderButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Vote Order"), b -> this.castVote("order")).m_252794_(this.leftPos + 466, voteY).m_253046_(90, 18).m_253136_());
        this.voteAutocracyButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Vote Autocracy"), b -> this.castVote("autocracy")).m_252794_(this.leftPos + 560, voteY).m_253046_(108, 18).m_253136_());

        this.requestUpdate();
    }

    /**
     * Counts down on each call and sends a refresh request every 100 calls, so the snapshot stays
     * current while the screen is open.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (--this.refreshTicks <= 0) {
            this.requestUpdate();
            this.refreshTicks = 100;
        }
    }

    /**
     * The screen reads ClientPolicyData.get() on every draw, so it simply shows whatever snapshot
     * is current when the frame is drawn.
     */
    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketPolicyRequest());
    }

    /**
     * Does nothing without a selection. While a policy charter is held, it sends a NATION-scope
     * grant in place of the normal activation; the early return keeps the two packets exclusive.
     */
    private void activateSelected() {
        if (this.selectedId == null || this.selectedId.isBlank()) {
            return;
        }
        if (this.hasPolicyCharterInHand()) {
            ModNetwork.CHANNEL.sendToServer(new PacketPolicyCharterGrant(this.selectedId, PacketPolicyCharterGrant.Scope.NATION));
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new PacketPolicyActivate(this.selectedId));
    }

    /**
     * Checks the stacks from both m_21205_ and m_21206_ against POLICY_CHARTER; it returns false
     * while f_96541_ or its f_91074_ is null.
     */
    private boolean hasPolicyCharterInHand() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }
        return this.f_96541_.f_91074_.m_21205_().m_150930_(ModItems.POLICY_CHARTER.get())
            || this.f_96541_.f_91074_.m_21206_().m_150930_(ModItems.POLICY_CHARTER.get());
    }

    private void deactivateSelected() {
        if (this.selectedId == null || this.selectedId.isBlank()) {
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new PacketPolicyDeactivate(this.selectedId));
    }

    /**
     * Sends the vote as a chat command rather than a packet. It then requests a fresh snapshot so
     * the tallies on screen can update.
     */
    private void castVote(String ideology) {
        ClientCommandUtil.sendCommand("/nation ideology vote " + ideology);
        this.requestUpdate();
    }

    /**
     * Draw order matters here: base chrome, then panels, then the info text, then the tree cards.
     * Hover hit-testing comes after the cards so it uses the rectangles built this frame. Button
     * states are set last.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        ClientPolicyData.Snapshot data = ClientPolicyData.get();
        int contentX = this.leftPos + 8;
        int contentY = this.topPos + 26;
        int contentW = this.guiWidth - 16;
        int contentH = this.guiHeight - 58;
        int infoX = contentX;
        int infoY = contentY;
        int infoH = contentH;
        int treeX = infoX + INFO_W + 8;
        int treeY = contentY;
        int treeW = contentW - INFO_W - 8;
        int treeH = contentH;
        // These are stored for isInsideTree, which runs in the mouse handlers between frames.
        this.treePanelX = treeX;
        this.treePanelY = treeY;
        this.treePanelW = treeW;
        this.treePanelH = treeH;

        drawTexturedPanel(gfx, POLICY_BG, infoX, infoY, INFO_W, infoH);
        drawTexturedPanel(gfx, POLICY_BG, treeX, treeY, treeW, treeH);
        drawCivilizationChrome(gfx, infoX, infoY, INFO_W, infoH);
        drawCivilizationChrome(gfx, treeX, treeY, treeW, treeH);
        gfx.m_280163_(POLICY_ICON, infoX + INFO_W - 24, infoY + 4, 0.0F, 0.0F, 16, 16, 16, 16);
        gfx.m_280163_(POLICY_ICON, treeX + treeW - 22, treeY + 4, 0.0F, 0.0F, 16, 16, 16, 16);

        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Nation Ideology", infoX + 10, infoY + 8);
        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Ideology Tenets", treeX + 10, treeY + 8);

        // Returns before any tenet drawing, with adopt and revoke disabled.
        if (!data.inNation()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "You are not in a nation.", infoX + 12, infoY + 30, INFO_W - 24, -4667687);
            this.activateButton.f_93623_ = false;
            this.deactivateButton.f_93623_ = false;
            return;
        }

        // The sort ranks the known ideologies first; List.sort is stable, so categories that share
        // a rank keep the first-seen order from the LinkedHashMap.
        Map<String, List<ClientPolicyData.PolicyNode>> byCategory = groupByIdeology(data.nodes());
        List<String> categories = new ArrayList<>(byCategory.keySet());
        categories.sort(this::compareCategory);
        if (categories.isEmpty()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "No policy definitions loaded.", treeX + 12, treeY + 30, treeW - 24, -6642510);
            this.activateButton.f_93623_ = false;
            this.deactivateButton.f_93623_ = false;
            return;
        }

        // With 5 columns, maxStart is 2. A norm of 0.5 gives round(1.0) = 1, so indices 1 to 3 are
        // shown; a norm of 0.74 gives round(1.48) = 1 as well. With three or fewer columns the
        // start is always 0.
        int maxStart = Math.max(0, categories.size() - CATEGORIES_VISIBLE);
        int startCategory = Math.round(maxStart * this.ideologyScrollNorm);
        int endCategory = Math.min(categories.size(), startCategory + CATEGORIES_VISIBLE);
        List<String> visibleCategories = categories.subList(startCategory, endCategory);
        this.updateIdeologySlider(maxStart);

        // The selection falls back to the first node in snapshot order. The draw writes that id
        // back, so it persists across later draws; with no nodes, selected stays null.
        ClientPolicyData.PolicyNode selected = findNode(data.nodes(), this.selectedId);
        if (selected == null && !data.nodes().isEmpty()) {
            selected = data.nodes().get(0);
            this.selectedId = selected.id();
        }

        this.drawInfoPanel(gfx, data, selected, categories, infoX, infoY, INFO_W, infoH);

        // The branches are drawn between the paired m_280588_ and m_280618_ calls, bounded one
        // pixel inside the tree panel; the two calls must stay paired around the drawing.
        gfx.m_280588_(treeX + 1, treeY + 1, treeX + treeW - 1, treeY + treeH - 1);
        this.drawPolicyBranches(gfx, byCategory, visibleCategories, treeX, treeY, treeW, treeH);
        gfx.m_280618_();

        ClientPolicyData.PolicyNode hovered = this.hoveredNode(data.nodes(), mouseX, mouseY);
        if (hovered != null) {
            this.renderPolicyTooltip(gfx, hovered, mouseX, mouseY);
        }

        // Adopt is enabled only for an existing, not-yet-active tenet that either can be activated
        // or can be granted with a held charter. Its label switches to match the packet
        // activateSelected will send.
        boolean hasCharter = this.hasPolicyCharterInHand();
        this.activateButton.f_93623_ = selected != null && !selected.active() && (selected.canActivate() || hasCharter);
        this.activateButton.m_93666_(Component.m_237113_(hasCharter ? "Grant (Charter)" : "Adopt Tenet"));
        this.deactivateButton.f_93623_ = selected != null && selected.active();
        // By this point inNation is true, since the not-in-nation case returned earlier, so the
        // vote buttons end up enabled here.
        boolean canVote = data.inNation();
        if (this.voteFreedomButton != null) {
            this.voteFreedomButton.f_93623_ = canVote;
        }
        if (this.voteOrderButton != null) {
            this.voteOrderButton.f_93623_ = canVote;
        }
        if (this.voteAutocracyButton != null) {
            this.voteAutocracyButton.f_93623_ = canVote;
        }
    }

    private void drawInfoPanel(GuiGraphics gfx, ClientPolicyData.Snapshot data, ClientPolicyData.PolicyNode selected, List<String> categories, int x, int y, int w, int h) {
        int max = w - 24;
        int textY = y + 28;
        UiTheme.drawClamped(gfx, this.f_96547_, "Nation: " + label(data.nationName(), data.nationId()), x + 12, textY, max, -1644306);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Influence: " + data.influence(), x + 12, textY, max, -6502664);
        textY += 12;
        // Three colour bands: 70 and above, 40 to 69, and below 40. For example, an unrest of 55
        // takes the middle colour.
        int unrestColor = data.unrest() >= 70 ? -1535856 : (data.unrest() >= 40 ? -1650803 : -6956368);
        UiTheme.drawClamped(gfx, this.f_96547_, "Unrest: " + data.unrest() + "%", x + 12, textY, max, unrestColor);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Slots: " + data.slotsUsed() + "/" + data.slotsTotal(), x + 12, textY, max, -3153672);
        textY += 16;

        UiTheme.drawClamped(gfx, this.f_96547_, "Ideologies", x + 12, textY, max, -3754630);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, String.join(" | ", categories), x + 12, textY, max, -6311220);
        textY += 12;
        String ideologyLabel = data.activeIdeology() != null && !data.activeIdeology().isBlank() ? data.activeIdeology().toUpperCase() : "Unaligned";
        UiTheme.drawClamped(gfx, this.f_96547_, "Current Ideology: " + ideologyLabel, x + 12, textY, max, -2562569);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Votes " + data.votesCast() + "/" + data.votesTotalTowns() + "  F:" + data.votesFreedom() + " O:" + data.votesOrder() + " A:" + data.votesAutocracy(), x + 12, textY, max, -6311220);
        textY += 12;
        // The max passed in is at least 1, so a nation with zero towns shows an empty bar rather
        // than dividing by zero.
        drawProgressBar(gfx, x + 12, textY, max, 6, data.votesCast(), Math.max(1, data.votesTotalTowns()), -13315175, -13282961);
        textY += 10;
        String votePhase = data.voteActive()
            ? "Vote period active: " + data.voteDaysRemaining() + " day(s) left"
            : "Vote period idle";
        UiTheme.drawClamped(gfx, this.f_96547_, votePhase, x + 12, textY, max, data.voteActive() ? -6502664 : -7363393);
        textY += 18;

        UiTheme.drawClamped(gfx, this.f_96547_, "Selected Tenet", x + 12, textY, max, -3754630);
        textY += 12;
        if (selected == null) {
            UiTheme.drawClamped(gfx, this.f_96547_, "None", x + 12, textY, max, -6642510);
            return;
        }
        // Colour priority matches policyStateLabel: an active tenet wins over an available one.
        int statusColor = selected.active() ? -7412046 : (selected.canActivate() ? -6502664 : -5787200);
        UiTheme.drawClamped(gfx, this.f_96547_, selected.name(), x + 12, textY, max, -1644306);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, selected.id(), x + 12, textY, max, -7297084);
        textY += 12;
        String ideology = selected.ideology() != null && !selected.ideology().isBlank() ? selected.ideology() : "unaligned";
        UiTheme.drawClamped(gfx, this.f_96547_, "Ideology: " + ideology.toUpperCase(), x + 12, textY, max, -2562569);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Category: " + selected.category(), x + 12, textY, max, -2562569);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Cost: " + selected.cost(), x + 12, textY, max, -2562569);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "State: " + policyStateLabel(selected), x + 12, textY, max, statusColor);
        if (selected.cooldownDaysRemaining() > 0) {
            textY += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "Cooldown: " + selected.cooldownDaysRemaining() + "d", x + 12, textY, max, -1586802);
        }
        // A block reason is shown only for tenets that are not active, matching the tooltip.
        if (selected.blockReason() != null && !selected.blockReason().isBlank() && !selected.active()) {
            textY += 14;
            UiTheme.drawClamped(gfx, this.f_96547_, selected.blockReason(), x + 12, textY, max, -4667687);
        }
    }

    /**
     * The fill sits inside a 1 px border, and the ratio is clamped to 0..1. For w = 196, value 3
     * and max 4, the fill is round(194 * 0.75) = 146 px. A zero or negative value draws no fill
     * rectangle at all.
     */
    private static void drawProgressBar(GuiGraphics gfx, int x, int y, int w, int h, int value, int max, int fillColor, int borderColor) {
        int safeMax = Math.max(1, max);
        double ratio = Math.max(0.0, Math.min(1.0, (double)value / (double)safeMax));
        int fillW = (int)Math.round((w - 2) * ratio);
        gfx.m_280509_(x, y, x + w, y + h, -15656921);
        if (fillW > 0) {
            gfx.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, fillColor);
        }
        gfx.m_280637_(x, y, w, h, borderColor);
    }

    /**
     * Clears policyRects first, so only cards drawn in this pass can be hovered or clicked.
     */
    private void drawPolicyBranches(GuiGraphics gfx, Map<String, List<ClientPolicyData.PolicyNode>> byCategory, List<String> visibleCategories, int x, int y, int w, int h) {
        this.policyRects.clear();
        if (visibleCategories.isEmpty()) {
            return;
        }
        int gap = 10;
        // Equal gaps sit on both sides of every column. For w = 516 and three columns, (516 - 40)
        // / 3 = 158; the remainder of the integer division is left unused on the right.
        int branchW = (w - gap * (visibleCategories.size() + 1)) / visibleCategories.size();
        int branchY = y + 24;
        int branchH = h - 34;
        for (int i = 0; i < visibleCategories.size(); ++i) {
            String category = visibleCategories.get(i);
            List<ClientPolicyData.PolicyNode> nodes = new ArrayList<>(byCategory.getOrDefault(category, List.of()));
            // Within a column the cards are ordered by name, which is independent of snapshot
            // order.
            nodes.sort(Comparator.comparing(ClientPolicyData.PolicyNode::name));
            int bx = x + gap + i * (branchW + gap);
            gfx.m_280509_(bx, branchY, bx + branchW, branchY + branchH, -1340792266);
            gfx.m_280637_(bx, branchY, branchW, branchH, -11769973);
            gfx.m_280509_(bx + 1, branchY + 1, bx + branchW - 1, branchY + 18, -870239665);
            gfx.m_280163_(iconForCategory(category), bx + branchW - 20, branchY + 2, 0.0F, 0.0F, 16, 16, 16, 16);
            UiTheme.drawClamped(gfx, this.f_96547_, category, bx + 6, branchY + 6, branchW - 12, -1912934);
            int centerX = bx + branchW / 2;
            gfx.m_280509_(centerX, branchY + 28, centerX + 1, branchY + branchH - 8, -12033146);
            int cardY = branchY + 30;
            // Each card takes a 48 px slot, with 44 px reserved above and below, and at least one
            // card is always shown. For branchH 308, (308 - 44) / 48 = 5 cards.
            int maxCards = Math.max(1, (branchH - 44) / 48);
            int shown = Math.min(maxCards, nodes.size());
            for (int n = 0; n < shown; ++n) {
                ClientPolicyData.PolicyNode node = nodes.get(n);
                int cardX = bx + 8;
                int cardW = branchW - 16;
                int cy = cardY + n * 48;
                int bg = node.active() ? -1339928265 : (node.canActivate() ? -1340001191 : -1340070861);
                int border = node.active() ? -8597599 : (node.canActivate() ? -8738849 : -10523004);
                // Uses the same case-insensitive match as findNode. The border of the selected
                // card pulses between two colours.
                if (node.id().equalsIgnoreCase(this.selectedId)) {
                    border = blendColor(-4617686, -664167, pulse01(180.0));
                }
                gfx.m_280509_(cardX, cy, cardX + cardW, cy + CARD_H, bg);
                gfx.m_280637_(cardX, cy, cardW, CARD_H, border);
                if (node.id().equalsIgnoreCase(this.selectedId)) {
                    int glow = alphaColor(55 + (int)(65.0 * pulse01(230.0)), 15782026);
                    gfx.m_280509_(cardX - 1, cy - 1, cardX + cardW + 1, cy, glow);
                    // The highlight slides 1 px every 20 ms and wraps after cardW - 18 px.
                    // Math.max keeps the modulus at least 1 on very narrow cards.
                    int shimmerOffset = (int)((System.currentTimeMillis() / 20L) % Math.max(1, cardW - 18));
                    int sx = cardX + shimmerOffset;
                    gfx.m_280509_(sx, cy + 1, Math.min(cardX + cardW - 1, sx + 12), cy + 3, alphaColor(110, 16774347));
                }
                UiTheme.drawClamped(gfx, this.f_96547_, node.name(), cardX + 6, cy + 6, cardW - 12, -1644306);
                UiTheme.drawClamped(gfx, this.f_96547_, "Cost " + node.cost(), cardX + 6, cy + 18, cardW - 12, -3492485);
                UiTheme.drawClamped(gfx, this.f_96547_, policyStateLabel(node), cardX + 6, cy + 30, cardW - 12, -4600087);
                // Only shown cards get a rectangle, so tenets counted in "+N more" cannot be
                // selected from the tree.
                this.policyRects.put(node.id(), new PolicyRect(cardX, cy, cardW, CARD_H));
            }
            if (shown < nodes.size()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "+" + (nodes.size() - shown) + " more", bx + 10, branchY + branchH - 12, branchW - 20, -7231804);
            }
        }
    }

    /**
     * Keys are the upper-cased ideology, or UNALIGNED for a null or blank one. The LinkedHashMap
     * keeps first-seen order. A null list yields an empty map, which the draw reports as no
     * definitions.
     */
    private static Map<String, List<ClientPolicyData.PolicyNode>> groupByIdeology(List<ClientPolicyData.PolicyNode> nodes) {
        Map<String, List<ClientPolicyData.PolicyNode>> out = new LinkedHashMap<>();
        if (nodes == null) {
            return out;
        }
        for (ClientPolicyData.PolicyNode node : nodes) {
            String category = node.ideology() == null || node.ideology().isBlank()
                ? "UNALIGNED"
                : node.ideology().toUpperCase();
            out.computeIfAbsent(category, ignored -> new ArrayList<>()).add(node);
        }
        return out;
    }

    /**
     * Compares rank only, so any two unknown categories compare as equal.
     */
    private int compareCategory(String a, String b) {
        return Integer.compare(categoryRank(a), categoryRank(b));
    }

    /**
     * Null and unknown names get 99, which places them after the four known ideologies.
     */
    private static int categoryRank(String category) {
        if (category == null) {
            return 99;
        }
        return switch (category.toUpperCase()) {
            case "FREEDOM" -> 0;
            case "ORDER" -> 1;
            case "AUTOCRACY" -> 2;
            case "UNALIGNED" -> 3;
            default -> 99;
        };
    }

    /**
     * Draws a gradient fill, a border, an 18 px header strip and a 1 px divider line under it.
     */
    private static void drawCivilizationChrome(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280024_(x, y, x + w, y + h, -586081493, -586411488);
        gfx.m_280637_(x, y, w, h, -13746338);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 18, -870635715);
        gfx.m_280509_(x + 2, y + 19, x + w - 2, y + 20, -7374264);
    }

    private static void drawTexturedPanel(GuiGraphics gfx, ResourceLocation texture, int x, int y, int w, int h) {
        gfx.m_280163_(texture, x, y, 0.0F, 0.0F, w, h, 256, 256);
    }

    /**
     * Null and unrecognised categories fall back to the culture icon.
     */
    private static ResourceLocation iconForCategory(String category) {
        if (category == null) {
            return ICON_CULTURE;
        }
        return switch (category.toUpperCase()) {
            case "FREEDOM" -> ICON_ECONOMY;
            case "ORDER" -> ICON_CULTURE;
            case "AUTOCRACY" -> ICON_MILITARY;
            case "UNALIGNED" -> ICON_SECURITY;
            default -> ICON_CULTURE;
        };
    }

    /**
     * Maps a sine of wall-clock milliseconds from [-1, 1] into [0, 1]. The period is 2π times the
     * divisor; for 180 that is about 1131 ms.
     */
    private static double pulse01(double speedDivisor) {
        return (Math.sin((double)System.currentTimeMillis() / speedDivisor) + 1.0) * 0.5;
    }

    /**
     * Interpolates each RGB channel linearly and forces full alpha, ignoring the alpha of both
     * inputs. A t of 0 returns a's colour and a t of 1 returns b's.
     */
    private static int blendColor(int a, int b, double t) {
        int aR = (a >> 16) & 0xFF;
        int aG = (a >> 8) & 0xFF;
        int aB = a & 0xFF;
        int bR = (b >> 16) & 0xFF;
        int bG = (b >> 8) & 0xFF;
        int bB = b & 0xFF;
        int r = (int)Math.round((double)aR + ((double)bR - (double)aR) * t);
        int g = (int)Math.round((double)aG + ((double)bG - (double)aG) * t);
        int bl = (int)Math.round((double)aB + ((double)bB - (double)aB) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Clamps alpha to 0..255 and keeps only the low 24 bits of rgb. The glow passes 55 + 65 *
     * pulse, which ranges from 55 to 120.
     */
    private static int alphaColor(int alpha, int rgb) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Returns the first node in snapshot order whose recorded rectangle holds the pointer. Nodes
     * without a rectangle, because they are scrolled out or overflowed, are skipped.
     */
    private ClientPolicyData.PolicyNode hoveredNode(List<ClientPolicyData.PolicyNode> nodes, int mouseX, int mouseY) {
        if (!this.isInsideTree(mouseX, mouseY)) {
            return null;
        }
        for (ClientPolicyData.PolicyNode node : nodes) {
            PolicyRect rect = this.policyRects.get(node.id());
            if (rect == null || !rect.contains(mouseX, mouseY)) continue;
            return node;
        }
        return null;
    }

    /**
     * Builds one line each for the name with its state and for cost with ideology. Cooldown,
     * description and block reason follow only when present; a block reason is again hidden for
     * active tenets.
     */
    private void renderPolicyTooltip(GuiGraphics gfx, ClientPolicyData.PolicyNode node, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.m_237113_(node.name() + " [" + PolicyScreen.policyStateLabel(node) + "]").m_7532_());
        String ideology = node.ideology() == null || node.ideology().isBlank() ? "unaligned" : node.ideology();
        lines.add(Component.m_237113_("Cost: " + node.cost() + "  Ideology: " + ideology).m_7532_());
        if (node.cooldownDaysRemaining() > 0) {
            lines.add(Component.m_237113_("Cooldown: " + node.cooldownDaysRemaining() + " day(s)").m_7532_());
        }
        if (node.description() != null && !node.description().isBlank()) {
            lines.add(Component.m_237113_(node.description()).m_7532_());
        }
        if (node.blockReason() != null && !node.blockReason().isBlank() && !node.active()) {
            lines.add(Component.m_237113_("Blocked: " + node.blockReason()).m_7532_());
        }
        gfx.m_280245_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * An active tenet is always "Adopted", even when canActivate is also true.
     */
    private static String policyStateLabel(ClientPolicyData.PolicyNode node) {
        if (node.active()) {
            return "Adopted";
        }
        if (node.canActivate()) {
            return "Available";
        }
        return "Locked";
    }

    /**
     * Falls back to the id when the name is null or blank, and to an empty string when both are
     * null.
     */
    private static String label(String name, String fallback) {
        if (name == null || name.isBlank()) {
            return fallback == null ? "" : fallback;
        }
        return name;
    }

    /**
     * A null or blank id returns null, which makes the draw fall back to the first node.
     */
    private static ClientPolicyData.PolicyNode findNode(List<ClientPolicyData.PolicyNode> nodes, String id) {
        if (id == null || id.isBlank() || nodes == null) {
            return null;
        }
        for (ClientPolicyData.PolicyNode node : nodes) {
            if (!id.equalsIgnoreCase(node.id())) continue;
            return node;
        }
        return null;
    }

    /**
     * A left click inside the tree selects the card under the pointer and consumes the event.
     * Clicks on empty tree space, other buttons and clicks outside all go to the base handler.
     * Cards never overlap, so HashMap iteration order does not change the result.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (!this.isInsideTree(mouseX, mouseY)) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            for (Map.Entry<String, PolicyRect> entry : this.policyRects.entrySet()) {
                if (!entry.getValue().contains(mouseX, mouseY)) continue;
                this.selectedId = entry.getKey();
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Works only while the slider's f_93623_ is set and the pointer is over the tree. A wheel
     * delta of 1 moves the norm by 0.15, and a positive delta scrolls toward earlier columns. With
     * 5 columns, a norm of 0.15 still rounds to start 0, so a shift of about 0.25 is needed per
     * column.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.ideologySlider != null && this.ideologySlider.f_93623_ && this.isInsideTree(mouseX, mouseY)) {
            this.ideologyScrollNorm = PolicyScreen.clamp01(this.ideologyScrollNorm - (float)(delta * 0.15));
            this.ideologySlider.setValueDirect(this.ideologyScrollNorm);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Runs on every draw. When all columns fit, it resets the norm to 0, so if the column count
     * later shrinks the view returns to the first column.
     */
    private void updateIdeologySlider(int maxStart) {
        if (this.ideologySlider == null) {
            return;
        }
        boolean scrollable = maxStart > 0;
        this.ideologySlider.f_93624_ = scrollable;
        this.ideologySlider.f_93623_ = scrollable;
        if (!scrollable) {
            this.ideologyScrollNorm = 0.0f;
            this.ideologySlider.setValueDirect(0.0);
        } else {
            this.ideologySlider.setValueDirect(this.ideologyScrollNorm);
        }
    }

    /**
     * The bounds are inclusive on all four edges.
     */
    private boolean isInsideTree(double mouseX, double mouseY) {
        return mouseX >= this.treePanelX && mouseX <= this.treePanelX + this.treePanelW && mouseY >= this.treePanelY && mouseY <= this.treePanelY + this.treePanelH;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * m_5697_ copies the slider's f_93577_, clamped, into ideologyScrollNorm. setValueDirect
     * writes f_93577_ and calls only m_5695_, so pushing the norm into the slider does not feed
     * back into it.
     */
    private final class IdeologyScrollSlider extends AbstractSliderButton {
        private IdeologyScrollSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237113_("Ideology Scroll"), 0.0);
            this.m_5695_();
        }

        protected void m_5695_() {
            this.m_93666_(Component.m_237113_("Ideology Scroll"));
        }

        protected void m_5697_() {
            PolicyScreen.this.ideologyScrollNorm = PolicyScreen.clamp01((float)this.f_93577_);
        }

        private void setValueDirect(double value) {
            this.f_93577_ = Math.max(0.0, Math.min(1.0, value));
            this.m_5695_();
        }
    }

    /**
     * The edges are inclusive; the 6 px spacing between cards keeps neighbouring rectangles from
     * sharing a point.
     */
    private record PolicyRect(int x, int y, int w, int h) {
        boolean contains(double px, double py) {
            return px >= (double)this.x && px <= (double)(this.x + this.w) && py >= (double)this.y && py <= (double)(this.y + this.h);
        }
    }
}
