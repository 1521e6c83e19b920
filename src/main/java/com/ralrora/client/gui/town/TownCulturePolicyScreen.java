/*
 * Shows a town's culture policies as columns of cards grouped by track, beside a detail panel for
 * the selected policy, and sends adopt, charter-grant or revoke packets to the server. All
 * displayed data is read from the ClientTownCulturePolicyData snapshot on each frame.
 * requestUpdate asks the server for fresh data at setup, from the Refresh header action, and every
 * 100 ticks. Each render rebuilds policyRects from the cards it draws, and tooltips and click
 * selection both look nodes up there. The slider writes trackScrollNorm, which render maps to the
 * first visible track.
 */
package com.ralrora.client.gui.town;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.culture.TownCulturePolicyService;
import com.ralrora.data.client.ClientTownCulturePolicyData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketPolicyCharterGrant;
import com.ralrora.network.PacketTownCulturePolicyActivate;
import com.ralrora.network.PacketTownCulturePolicyDeactivate;
import com.ralrora.network.PacketTownCulturePolicyRequest;
import com.ralrora.registry.ModItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TownCulturePolicyScreen extends BaseDiplomacyScreen {
    private static final ResourceLocation POLICY_BG =
            ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/policy_tree_bg.png");
    private static final ResourceLocation ICON_CULTURE =
            ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/culture.png");
    /**
     * At most three track columns are drawn at once, and any extra tracks turn the slider on.
     */
    private static final int TRACKS_VISIBLE = 3;
    private static final int INFO_W = 220;
    private static final int CARD_H = 42;

    /**
     * Card bounds keyed by policy id, cleared and refilled on every tree draw. Only cards actually
     * drawn are present, so tracks scrolled out of view and cards past a column's capacity cannot
     * be hovered or clicked.
     */
    private final Map<String, PolicyRect> policyRects = new LinkedHashMap<>();
    /**
     * Countdown to the next periodic request. It starts at zero, so the first tick after setup
     * fires a request at once, and later requests come every 100 ticks.
     */
    private int refreshTicks;
    /**
     * Compared case-insensitively. When it matches no node, render replaces it with the id of the
     * first node in snapshot order.
     */
    private String selectedId = "";
    private Button adoptButton;
    private Button revokeButton;
    private TrackScrollSlider trackSlider;
    /**
     * Slider fraction that render multiplies by the largest valid start index. It is reset to 0
     * whenever the slider is hidden.
     */
    private float trackScrollNorm;

    public TownCulturePolicyScreen() {
        super(Component.m_237113_("Town Culture Policies"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 84, b -> requestUpdate());
        // The button row sits 26 pixels above the bottom edge, below the content area, which ends
        // 32 pixels above it.
        int bottomY = this.topPos + this.guiHeight - 26;
        this.adoptButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Adopt Policy"), b -> adoptSelected())
                .m_252794_(this.leftPos + 12, bottomY)
                .m_253046_(96, 18)
                .m_253136_());
        this.revokeButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Revoke"), b -> revokeSelected())
                .m_252794_(this.leftPos + 112, bottomY)
                .m_253046_(74, 18)
                .m_253136_());
        this.trackSlider = this.m_142416_(new TrackScrollSlider(this.leftPos + 192, bottomY, 168, 18));
        // Both flags start false and are switched on together by updateTrackSlider only when there
        // are more than three tracks.
        this.trackSlider.f_93624_ = false;
        this.trackSlider.f_93623_ = false;
        requestUpdate();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The counter is decremented before the test, so any value of 1 or less triggers a request
        // and resets it to 100.
        if (--this.refreshTicks <= 0) {
            requestUpdate();
            this.refreshTicks = 100;
        }
    }

    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketTownCulturePolicyRequest());
    }

    private void adoptSelected() {
        if (this.selectedId == null || this.selectedId.isBlank()) return;
        // A charter held in either hand turns adoption into a town-scoped charter grant instead of
        // a plain activation. Exactly one packet is sent either way.
        if (hasPolicyCharterInHand()) {
            ModNetwork.CHANNEL.sendToServer(
                    new PacketPolicyCharterGrant(this.selectedId, PacketPolicyCharterGrant.Scope.TOWN));
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new PacketTownCulturePolicyActivate(this.selectedId));
    }

    private boolean hasPolicyCharterInHand() {
        // Returns false while f_96541_ or its player f_91074_ is null. Otherwise it tests the
        // stacks from m_21205_ and m_21206_ against the charter item.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return false;
        return this.f_96541_.f_91074_.m_21205_().m_150930_(ModItems.POLICY_CHARTER.get())
                || this.f_96541_.f_91074_.m_21206_().m_150930_(ModItems.POLICY_CHARTER.get());
    }

    private void revokeSelected() {
        if (this.selectedId == null || this.selectedId.isBlank()) return;
        // Only the id is sent. Render enables this button only when the selected node is active.
        ModNetwork.CHANNEL.sendToServer(new PacketTownCulturePolicyDeactivate(this.selectedId));
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        ClientTownCulturePolicyData.Snapshot data = ClientTownCulturePolicyData.get();
        int contentX = this.leftPos + 8;
        int contentY = this.topPos + 26;
        // The content area leaves 26 pixels above and 32 below. The info panel is a fixed 220
        // pixels wide and the tree takes the rest. For example, guiWidth 760 gives contentW 744
        // and treeW 744 - 220 - 8 = 516.
        int contentW = this.guiWidth - 16;
        int contentH = this.guiHeight - 58;
        int infoX = contentX;
        int infoY = contentY;
        int infoH = contentH;
        int treeX = infoX + INFO_W + 8;
        int treeY = contentY;
        int treeW = contentW - INFO_W - 8;
        int treeH = contentH;

        drawTexturedPanel(gfx, POLICY_BG, infoX, infoY, INFO_W, infoH);
        drawTexturedPanel(gfx, POLICY_BG, treeX, treeY, treeW, treeH);
        drawChrome(gfx, infoX, infoY, INFO_W, infoH);
        drawChrome(gfx, treeX, treeY, treeW, treeH);
        gfx.m_280163_(ICON_CULTURE, infoX + INFO_W - 24, infoY + 4, 0, 0, 16, 16, 16, 16);
        gfx.m_280163_(ICON_CULTURE, treeX + treeW - 22, treeY + 4, 0, 0, 16, 16, 16, 16);

        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Town Culture Doctrine", infoX + 10, infoY + 8);
        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Culture Tracks", treeX + 10, treeY + 8);

        // Outside a town, both action buttons get f_93623_ cleared and nothing past the message is
        // drawn this frame.
        if (!data.inTown()) {
            UiTheme.drawClamped(gfx,
                    this.f_96547_,
                    "You are not in a town.",
                    infoX + 12,
                    infoY + 30,
                    INFO_W - 24,
                    0xFFB8C6D9);
            adoptButton.f_93623_ = false;
            revokeButton.f_93623_ = false;
            return;
        }

        Map<String, List<ClientTownCulturePolicyData.PolicyNode>> byTrack = groupByTrack(data.nodes());
        List<String> tracks = new ArrayList<>(byTrack.keySet());
        // Group keys are already uppercase, so this case-insensitive sort gives plain alphabetical
        // order.
        tracks.sort(String::compareToIgnoreCase);
        if (tracks.isEmpty()) {
            UiTheme.drawClamped(gfx,
                    this.f_96547_,
                    "No culture policies loaded yet.",
                    treeX + 12,
                    treeY + 30,
                    treeW - 24,
                    0xFFE4B4B4);
            UiTheme.drawClamped(gfx,
                    this.f_96547_,
                    "Try Refresh. If this persists, re-open the menu.",
                    treeX + 12,
                    treeY + 44,
                    treeW - 24,
                    0xFF9AA4B2);
            adoptButton.f_93623_ = false;
            revokeButton.f_93623_ = false;
            return;
        }

        // With five tracks, maxStart is 2. A slider at 0.6 gives round(1.2) = 1, so tracks 1 to 3
        // are shown. With three or fewer tracks, maxStart is 0 and the view always starts at track
        // 0.
        int maxStart = Math.max(0, tracks.size() - TRACKS_VISIBLE);
        int startTrack = Math.round(maxStart * trackScrollNorm);
        int endTrack = Math.min(tracks.size(), startTrack + TRACKS_VISIBLE);
        List<String> visibleTracks = tracks.subList(startTrack, endTrack);
        updateTrackSlider(maxStart);

        ClientTownCulturePolicyData.PolicyNode selected = findNode(data.nodes(), this.selectedId);
        // The fallback picks the first node in snapshot order, not the first card on screen, and
        // stores its id so the choice sticks across frames.
        if (selected == null && !data.nodes().isEmpty()) {
            selected = data.nodes().get(0);
            this.selectedId = selected.id();
        }

        drawInfoPanel(gfx, data, selected, tracks, infoX, infoY, INFO_W, infoH);

        // Tree drawing is bracketed by m_280588_ and m_280618_, with bounds inset one pixel inside
        // the tree panel.
        gfx.m_280588_(treeX + 1, treeY + 1, treeX + treeW - 1, treeY + treeH - 1);
        drawTrackBranches(gfx, byTrack, visibleTracks, treeX, treeY, treeW, treeH);
        gfx.m_280618_();

        // The hover test runs after drawTrackBranches, so it uses the rectangles rebuilt in this
        // same frame.
        ClientTownCulturePolicyData.PolicyNode hovered = hoveredNode(data.nodes(), mouseX, mouseY);
        if (hovered != null) {
            renderPolicyTooltip(gfx, hovered, mouseX, mouseY);
        }

        boolean hasCharter = hasPolicyCharterInHand();
        // Adopt needs an inactive selection that is either available or backed by a held charter.
        // The label switches to match the packet adoptSelected would send.
        adoptButton.f_93623_ = selected != null && !selected.active() && (selected.canActivate() || hasCharter);
        adoptButton.m_93666_(Component.m_237113_(hasCharter ? "Grant (Charter)" : "Adopt Policy"));
        revokeButton.f_93623_ = selected != null && selected.active();
    }

    private void drawInfoPanel(
            GuiGraphics gfx,
            ClientTownCulturePolicyData.Snapshot data,
            ClientTownCulturePolicyData.PolicyNode selected,
            List<String> tracks,
            int x,
            int y,
            int w,
            int h
    ) {
        // Text is clamped to the panel width minus 24. Lines step 12 pixels, with 16 before each
        // heading.
        int max = w - 24;
        int textY = y + 28;
        // A blank or null town name falls back to the id alone. A named town shows as name
        // followed by id in parentheses.
        String townLabel = data.townName() != null && !data.townName().isBlank()
                ? data.townName() + " (" + data.townId() + ")"
                : data.townId();
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Town: " + townLabel,
                x + 12,
                textY,
                max,
                0xFFE6E8EE);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Culture Level: " + data.cultureLevel(),
                x + 12,
                textY,
                max,
                0xFF9CC6F8);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Policy Points: " + data.pointsSpent() + "/" + data.pointsTotal(),
                x + 12,
                textY,
                max,
                0xFFCFE0F8);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Free Points: " + data.pointsFree(),
                x + 12,
                textY,
                max,
                data.pointsFree() > 0 ? 0xFF8EE6B2 : 0xFF9AA4B2);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Tech Era: " + TownCulturePolicyService.prettyEra(data.townEra()),
                x + 12,
                textY,
                max,
                0xFF9CC6F8);
        textY += 16;
        UiTheme.drawClamped(gfx, this.f_96547_, "Tracks", x + 12, textY, max, 0xFFC6B57A);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, String.join(" | ", tracks), x + 12, textY, max, 0xFF9FB2CC);
        textY += 16;
        UiTheme.drawClamped(gfx, this.f_96547_, "Selected Policy", x + 12, textY, max, 0xFFC6B57A);
        textY += 12;
        // With no selection, the section ends after "None".
        if (selected == null) {
            UiTheme.drawClamped(gfx, this.f_96547_, "None", x + 12, textY, max, 0xFF9AA4B2);
            return;
        }
        // Active takes precedence over available, and locked is the remaining case. The same order
        // is used for the state text below.
        int statusColor = selected.active()
                ? 0xFF8EE6B2
                : selected.canActivate() ? 0xFF9CC6F8 : 0xFFA7B1C0;
        UiTheme.drawClamped(gfx, this.f_96547_, selected.name(), x + 12, textY, max, 0xFFE6E8EE);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, selected.id(), x + 12, textY, max, 0xFF90A7C4);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Track: " + selected.track(), x + 12, textY, max, 0xFFD8E5F7);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Era: " + TownCulturePolicyService.prettyEra(selected.requiredEra()),
                x + 12,
                textY,
                max,
                0xFFD8E5F7);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Cost: " + selected.pointCost() + " point(s)", x + 12, textY, max, 0xFFD8E5F7);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "Requires Culture Lv " + selected.requiredCultureLevel(),
                x + 12,
                textY,
                max,
                0xFFD8E5F7);
        textY += 12;
        UiTheme.drawClamped(gfx,
                this.f_96547_,
                "State: " + (selected.active() ? "Active" : selected.canActivate() ? "Available" : "Locked"),
                x + 12,
                textY,
                max,
                statusColor);
        // A block reason is shown only for inactive policies, after a slightly larger 14-pixel
        // gap.
        if (selected.blockReason() != null && !selected.blockReason().isBlank() && !selected.active()) {
            textY += 14;
            UiTheme.drawClamped(gfx, this.f_96547_, selected.blockReason(), x + 12, textY, max, 0xFFB8C6D9);
        }
    }

    private void drawTrackBranches(
            GuiGraphics gfx,
            Map<String, List<ClientTownCulturePolicyData.PolicyNode>> byTrack,
            List<String> visibleTracks,
            int x,
            int y,
            int w,
            int h
    ) {
        // Clearing first drops rectangles from earlier frames, so cards scrolled out of view stop
        // responding.
        this.policyRects.clear();
        if (visibleTracks.isEmpty()) return;

        int gap = 10;
        // Column width shares what is left after gaps on both sides and between columns. For w =
        // 516 and three tracks, (516 - 40) / 3 = 158.
        int branchW = (w - gap * (visibleTracks.size() + 1)) / visibleTracks.size();
        int branchY = y + 24;
        int branchH = h - 34;
        for (int i = 0; i < visibleTracks.size(); i++) {
            String track = visibleTracks.get(i);
            List<ClientTownCulturePolicyData.PolicyNode> nodes = new ArrayList<>(byTrack.getOrDefault(track, List.of()));
            // Cards are ordered by name with a case-sensitive comparison, unlike the
            // case-insensitive track order.
            nodes.sort(Comparator.comparing(ClientTownCulturePolicyData.PolicyNode::name));

            int bx = x + gap + i * (branchW + gap);
            gfx.m_280509_(bx, branchY, bx + branchW, branchY + branchH, 0xB0152236);
            gfx.m_280637_(bx, branchY, branchW, branchH, 0xFF4C678B);
            gfx.m_280509_(bx + 1, branchY + 1, bx + branchW - 1, branchY + 18, 0xCC21324F);
            gfx.m_280163_(ICON_CULTURE, bx + branchW - 20, branchY + 2, 0, 0, 16, 16, 16, 16);
            UiTheme.drawClamped(gfx, this.f_96547_, track, bx + 6, branchY + 6, branchW - 12, 0xFFE2CF9A);

            int cardY = branchY + 30;
            // Cards occupy 48 pixels each including spacing. With guiHeight 400, branchH is 308
            // and (308 - 44) / 48 = 5 cards. The minimum of 1 keeps one card even in a very short
            // column.
            int maxCards = Math.max(1, (branchH - 44) / (CARD_H + 6));
            int shown = Math.min(maxCards, nodes.size());
            for (int n = 0; n < shown; n++) {
                ClientTownCulturePolicyData.PolicyNode node = nodes.get(n);
                int cardX = bx + 8;
                int cardW = branchW - 16;
                int cy = cardY + n * (CARD_H + 6);
                int bg = node.active() ? 0xB0225137 : (node.canActivate() ? 0xB0213459 : 0xB0202433);
                int border = node.active() ? 0xFF7CCFA1 : (node.canActivate() ? 0xFF7AA7DF : 0xFF5F6E84);
                // The selection highlight replaces the status border colour, so a selected card's
                // state is read only from its fill.
                if (node.id().equalsIgnoreCase(this.selectedId)) {
                    border = 0xFFF5DD99;
                }

                gfx.m_280509_(cardX, cy, cardX + cardW, cy + CARD_H, bg);
                gfx.m_280637_(cardX, cy, cardW, CARD_H, border);
                UiTheme.drawClamped(gfx, this.f_96547_, node.name(), cardX + 6, cy + 6, cardW - 12, 0xFFE6E8EE);
                UiTheme.drawClamped(gfx,
                        this.f_96547_,
                        "Cost " + node.pointCost() + " | Lv " + node.requiredCultureLevel(),
                        cardX + 6,
                        cy + 18,
                        cardW - 12,
                        0xFFCAB57B);
                // Era text is clamped into the rightmost 54 pixels of the card's first row.
                UiTheme.drawClamped(gfx,
                        this.f_96547_,
                        TownCulturePolicyService.prettyEra(node.requiredEra()),
                        cardX + cardW - 54,
                        cy + 6,
                        48,
                        0xFF9FB2CC);
                if (isBranchLocked(node)) {
                    UiTheme.drawClamped(gfx, this.f_96547_, "Branch Lock", cardX + cardW - 72, cy + 18, 66, 0xFFF6D88A);
                }
                UiTheme.drawClamped(gfx,
                        this.f_96547_,
                        node.active() ? "Active" : (node.canActivate() ? "Available" : "Locked"),
                        cardX + 6,
                        cy + 30,
                        cardW - 12,
                        0xFFB9CEE9);

                // A rectangle is recorded only for each card drawn here, which is what makes it
                // hoverable and clickable.
                this.policyRects.put(node.id(), new PolicyRect(cardX, cy, cardW, CARD_H));
            }
        }
    }

    private static void drawChrome(GuiGraphics gfx, int x, int y, int w, int h) {
        // Four layers: a two-colour fill, an outline, a header strip down to y + 18, and a
        // one-pixel rule at y + 19 beneath the section title drawn at y + 8.
        gfx.m_280024_(x, y, x + w, y + h, 0xDD111B2B, 0xDD0C1220);
        gfx.m_280637_(x, y, w, h, 0xFF2E3F5E);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 18, 0xCC1B273D);
        gfx.m_280509_(x + 2, y + 19, x + w - 2, y + 20, 0xFF8F7A48);
    }

    private static void drawTexturedPanel(GuiGraphics gfx, ResourceLocation texture, int x, int y, int w, int h) {
        // Passes 256 by 256 as the texture dimensions, with the panel's own size as the drawn
        // region.
        gfx.m_280163_(texture, x, y, 0.0F, 0.0F, w, h, 256, 256);
    }

    private static Map<String, List<ClientTownCulturePolicyData.PolicyNode>> groupByTrack(
            List<ClientTownCulturePolicyData.PolicyNode> nodes
    ) {
        Map<String, List<ClientTownCulturePolicyData.PolicyNode>> out = new LinkedHashMap<>();
        if (nodes == null) return out;
        for (ClientTownCulturePolicyData.PolicyNode node : nodes) {
            // A null or blank track becomes "GENERAL". Keys are uppercased, so "Arts" and "ARTS"
            // merge into one column. A null list yields an empty map.
            String key = node.track() == null || node.track().isBlank()
                    ? "GENERAL"
                    : node.track().toUpperCase();
            out.computeIfAbsent(key, ignored -> new ArrayList<>()).add(node);
        }
        return out;
    }

    private void updateTrackSlider(int maxStart) {
        if (trackSlider == null) return;
        // The slider is shown only when tracks overflow. Hiding it resets the scroll to 0, which
        // takes effect from the next frame, when startTrack is computed again.
        boolean show = maxStart > 0;
        trackSlider.f_93624_ = show;
        trackSlider.f_93623_ = show;
        if (!show) {
            trackScrollNorm = 0.0F;
        }
    }

    private ClientTownCulturePolicyData.PolicyNode hoveredNode(
            List<ClientTownCulturePolicyData.PolicyNode> nodes,
            int mouseX,
            int mouseY
    ) {
        // Nodes are scanned in snapshot order and the first whose drawn rectangle contains the
        // cursor wins. The result is null when the cursor is off every card.
        for (ClientTownCulturePolicyData.PolicyNode node : nodes) {
            PolicyRect rect = this.policyRects.get(node.id());
            if (rect != null && rect.contains(mouseX, mouseY)) {
                return node;
            }
        }
        return null;
    }

    private static ClientTownCulturePolicyData.PolicyNode findNode(
            List<ClientTownCulturePolicyData.PolicyNode> nodes,
            String id
    ) {
        // Null or blank ids and a null list all return null, and the id match ignores case.
        if (id == null || id.isBlank() || nodes == null) return null;
        for (ClientTownCulturePolicyData.PolicyNode n : nodes) {
            if (id.equalsIgnoreCase(n.id())) {
                return n;
            }
        }
        return null;
    }

    private void renderPolicyTooltip(
            GuiGraphics gfx,
            ClientTownCulturePolicyData.PolicyNode node,
            int mouseX,
            int mouseY
    ) {
        // Lines go from name, track, era and cost to state, then the optional branch-lock note and
        // block reason, with the description always last when present.
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237113_(node.name()));
        lines.add(Component.m_237113_("Track: " + node.track()));
        lines.add(Component.m_237113_("Era: " + TownCulturePolicyService.prettyEra(node.requiredEra())));
        lines.add(Component.m_237113_("Cost: " + node.pointCost() + " | Req Lv: " + node.requiredCultureLevel()));
        lines.add(Component.m_237113_(node.active() ? "Active" : (node.canActivate() ? "Available" : "Locked")));
        if (isBranchLocked(node)) {
            lines.add(Component.m_237113_("Locked by branch choice."));
        }
        if (node.blockReason() != null && !node.blockReason().isBlank() && !node.active()) {
            lines.add(Component.m_237113_(node.blockReason()));
        }
        if (node.description() != null && !node.description().isBlank()) {
            lines.add(Component.m_237113_(node.description()));
        }
        gfx.m_280666_(this.f_96547_, lines, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 selects a card. A hit consumes the click. Any other click falls through to
        // the superclass, which still reaches the buttons and slider below the tree area.
        if (button == 0) {
            ClientTownCulturePolicyData.Snapshot data = ClientTownCulturePolicyData.get();
            for (ClientTownCulturePolicyData.PolicyNode node : data.nodes()) {
                PolicyRect rect = this.policyRects.get(node.id());
                if (rect != null && rect.contains(mouseX, mouseY)) {
                    this.selectedId = node.id();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private static boolean isBranchLocked(ClientTownCulturePolicyData.PolicyNode node) {
        // True only for nodes that are neither active nor available and whose block reason
        // mentions "track conflict" or "branch" in any case. For example, "Branch already chosen"
        // counts.
        if (node == null || node.active() || node.canActivate()) return false;
        String reason = node.blockReason();
        if (reason == null || reason.isBlank()) return false;
        String key = reason.toLowerCase();
        return key.contains("track conflict") || key.contains("branch");
    }

    /**
     * Its label stays fixed as "Tracks". It reaches the screen through
     * Minecraft.m_91087_().f_91080_ rather than holding a reference, and writes only when that
     * screen is a TownCulturePolicyScreen.
     */
    private static final class TrackScrollSlider extends AbstractSliderButton {
        private TrackScrollSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237113_("Tracks"), 0.0D);
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            m_93666_(Component.m_237113_("Tracks"));
        }

        @Override
        protected void m_5697_() {
            if (Minecraft.m_91087_().f_91080_ instanceof TownCulturePolicyScreen screen) {
                screen.trackScrollNorm = (float) this.f_93577_;
            }
        }
    }

    private record PolicyRect(int x, int y, int w, int h) {
        boolean contains(double px, double py) {
            // All four edges count as inside. Cards in a column are 6 pixels apart, so two
            // rectangles never claim the same point.
            return px >= x && px <= x + w && py >= y && py <= y + h;
        }
    }
}
