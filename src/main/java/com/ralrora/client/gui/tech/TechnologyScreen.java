/*
 * Client screen that shows a nation or town technology web beside an info panel and lets the
 * player pick what to research next. Each frame reads the latest ClientTechnologyData snapshot,
 * lays its nodes out on a zoomable grid and records their on-screen rectangles in nodeRects; hover
 * tooltips and click selection then use those rectangles until the next frame. Scroll position is
 * held as 0–1 fractions of the overflow, shared with the horizontal slider, so it survives zoom
 * and resize. The view for each scope is saved to a static map on close and restored on init, and
 * a tick countdown re-requests server data every 100 ticks.
 */
package com.ralrora.client.gui.tech;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.hud.ClientNationHud;
import com.ralrora.data.client.ClientTechnologyData;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketTechnologyCharterGrant;
import com.ralrora.network.PacketTechnologyChoose;
import com.ralrora.network.PacketTechnologyRequest;
import com.ralrora.registry.ModItems;
import com.ralrora.technology.TechScope;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class TechnologyScreen extends BaseDiplomacyScreen {
    private static final ResourceLocation TECH_BG_ANCIENT = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_ancient.png");
    private static final ResourceLocation TECH_BG_CLASSICAL = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_classical.png");
    private static final ResourceLocation TECH_BG_MEDIEVAL = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_medieval.png");
    private static final ResourceLocation TECH_BG_RENAISSANCE = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_renaissance.png");
    private static final ResourceLocation TECH_BG_INDUSTRIAL = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_industrial.png");
    private static final ResourceLocation TECH_BG_MODERN = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/tech_tree_bg_modern.png");
    /**
     * Drawn in the top-right corner of both panels.
     */
    private static final ResourceLocation TECH_ICON = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/technology.png");

    /**
     * Fixed width of the left info panel; the tree panel takes the remaining content width.
     */
    private static final int INFO_W = 214;
    /**
     * Node size and grid spacing at zoom 1.0; drawTree multiplies them by treeZoom and applies
     * minimums, e.g. at zoom 0.6 the step is round(138*0.6)=83 px.
     */
    private static final int NODE_W = 116;
    private static final int NODE_H = 46;
    private static final int GRID_STEP_X = 138;
    private static final int GRID_STEP_Y = 88;
    /**
     * Insets of the visible tree area inside its panel; the larger top inset keeps nodes below the
     * panel's title bar.
     */
    private static final int TREE_LEFT_PADDING = 10;
    private static final int TREE_RIGHT_PADDING = 10;
    private static final int TREE_TOP_PADDING = 24;
    private static final int TREE_BOTTOM_PADDING = 8;
    /**
     * Zoom is clamped to this range; each wheel notch changes zoom by TREE_ZOOM_STEP and scrolls
     * by TREE_SCROLL_STEP, a fraction of the overflow rather than a pixel count.
     */
    private static final float TREE_ZOOM_MIN = 0.6f;
    private static final float TREE_ZOOM_MAX = 1.8f;
    private static final float TREE_ZOOM_STEP = 0.08f;
    private static final float TREE_SCROLL_STEP = 0.09f;
    /**
     * Static, so the saved zoom and scroll outlive this screen instance; keyed by scope so nation
     * and town trees each remember their own view.
     */
    private static final Map<TechScope, TreeViewState> LAST_VIEW = new HashMap<>();

    /**
     * Rebuilt on every drawTree call and keyed by exact node id; hover and click tests read it
     * between frames, so it always reflects the last drawn layout.
     */
    private final Map<String, NodeRect> nodeRects = new HashMap<>();
    private final TechScope scope;
    /**
     * Starts at 0, so the first tick sends a request and then resets it to 100.
     */
    private int refreshTicks;
    /**
     * Empty means nothing selected; render falls back to current research, then the first node.
     */
    private String selectedId = "";
    private Button chooseButton;
    private HorizontalTreeSlider treeSlider;
    /**
     * Fractions of the maximum scroll offset, not pixels, so the same value stays meaningful when
     * content size changes with zoom.
     */
    private float treeScrollXNorm;
    private float treeScrollYNorm;
    private boolean treeScrollableX;
    private boolean treeScrollableY;
    /**
     * Cached by drawTree so the scroll, drag and zoom handlers can convert between fractions and
     * pixels outside rendering.
     */
    private int treeVisibleWidth;
    private int treeVisibleHeight;
    private int treeContentWidth;
    private int treeContentHeight;
    /**
     * Tree panel bounds from the last render; isInsideTree uses them, and they stay zero until the
     * first frame is drawn.
     */
    private int treePanelX;
    private int treePanelY;
    private int treePanelW;
    private int treePanelH;
    private float treeZoom = 1.0f;
    /**
     * -1 means unknown; counted down locally each tick and corrected from the HUD so the ETA keeps
     * moving between server updates.
     */
    private int localUpkeepTicksRemaining = -1;
    /**
     * Default upkeep cycle length until the HUD reports a positive value.
     */
    private int localUpkeepCycleTicks = 24000;
    /**
     * While false, the next drawTree scrolls to the leftmost node; restoreTreeView sets it true
     * when a saved view exists.
     */
    private boolean treeViewInitialized;

    public TechnologyScreen() {
        this(TechScope.NATION);
    }

    public TechnologyScreen(TechScope scope) {
        // A null scope still gets the nation title, matching the fallback on the next line.
        super(Component.m_237113_(scope == TechScope.TOWN ? "Town Tech Tree" : "Nation Tech Tree"));
        this.scope = scope == null ? TechScope.NATION : scope;
        // Preferred GUI size; the base class turns it into guiWidth/guiHeight used by every layout
        // calculation here.
        this.desiredGuiWidth = 740;
        this.desiredGuiHeight = 390;
    }

    @Override
    protected void m_7856_() {
        // Base setup runs first because leftPos, topPos, guiWidth and guiHeight are read below;
        // the saved view is restored before any drawing.
        super.m_7856_();
        restoreTreeView();
        int refreshW = 84;
        int refreshH = 18;
        // Right-aligned, leaving a 45+8 px margin at the panel's right edge.
        int refreshX = this.leftPos + this.guiWidth - 45 - 8 - refreshW;
        int refreshY = this.topPos + 4;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), button -> this.requestUpdate())
                .m_252794_(refreshX, refreshY)
                .m_253046_(refreshW, refreshH)
                .m_253136_());

        int bottomY = this.topPos + this.guiHeight - 26;
        this.chooseButton = this.m_142416_(Button.m_253074_(Component.m_237113_("Set Research"), button -> this.chooseSelected())
                .m_252794_(this.leftPos + 12, bottomY)
                .m_253046_(120, 18)
                .m_253136_());
        // Initial slider position only; updateTreeSlider moves and resizes it over the tree panel
        // every frame.
        int sliderX = this.leftPos + INFO_W + 18;
        int sliderW = this.guiWidth - INFO_W - 34;
        this.treeSlider = this.m_142416_(new HorizontalTreeSlider(sliderX, bottomY, sliderW, 18));
        // Hidden and inactive until a render shows the tree overflows horizontally.
        this.treeSlider.f_93624_ = false;
        this.treeSlider.f_93623_ = false;
        // Asks the server for fresh data as soon as the screen opens.
        this.requestUpdate();
    }

    @Override
    public void m_7861_() {
        // Saved before the base close so the same scope reopens at this zoom and scroll.
        saveTreeView();
        super.m_7861_();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Stops at 0; a negative value marks the timer as unknown and is left untouched.
        if (this.localUpkeepTicksRemaining > 0) {
            this.localUpkeepTicksRemaining--;
        }
        // Pre-decrement means the first tick after opening (refreshTicks 0 → -1) sends a request,
        // then every 100 ticks after.
        if (--this.refreshTicks <= 0) {
            this.requestUpdate();
            this.refreshTicks = 100;
        }
    }

    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketTechnologyRequest(this.scope));
    }

    /**
     * Sends nothing with no selection. A charter held in either hand switches the request to a
     * grant packet; otherwise the selection is sent as the research choice.
     */
    private void chooseSelected() {
        if (this.selectedId == null || this.selectedId.isBlank()) {
            return;
        }
        if (hasFreeTechCharterInHand()) {
            ModNetwork.CHANNEL.sendToServer(new PacketTechnologyCharterGrant(this.selectedId, this.scope));
            return;
        }
        ModNetwork.CHANNEL.sendToServer(new PacketTechnologyChoose(this.selectedId, this.scope));
    }

    /**
     * Checks both held item stacks of the local player; returns false when no client or player is
     * available.
     */
    private boolean hasFreeTechCharterInHand() {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) {
            return false;
        }
        return this.f_96541_.f_91074_.m_21205_().m_150930_(ModItems.FREE_TECH_GRANT.get())
            || this.f_96541_.f_91074_.m_21206_().m_150930_(ModItems.FREE_TECH_GRANT.get());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        ClientTechnologyData.Snapshot data = ClientTechnologyData.get();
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
        this.treePanelX = treeX;
        this.treePanelY = treeY;
        this.treePanelW = treeW;
        this.treePanelH = treeH;
        // Looked up in the unsorted list only to pick the era background, before group membership
        // is checked.
        ClientTechnologyData.TechNode selected = findNode(data.nodes(), this.selectedId);
        ResourceLocation eraBg = backgroundForEra(selected == null ? "" : selected.era());
        drawTexturedPanel(gfx, eraBg, infoX, infoY, INFO_W, infoH);
        drawTexturedPanel(gfx, eraBg, treeX, treeY, treeW, treeH);
        drawCivilizationChrome(gfx, infoX, infoY, INFO_W, infoH);
        drawCivilizationChrome(gfx, treeX, treeY, treeW, treeH);
        gfx.m_280163_(TECH_ICON, infoX + 190, infoY + 4, 0, 0, 16, 16, 16, 16);
        gfx.m_280163_(TECH_ICON, treeX + treeW - 22, treeY + 4, 0, 0, 16, 16, 16, 16);

        String leftTitle = this.scope == TechScope.TOWN ? "Town Technology" : "Nation Technology";
        UiTheme.drawSectionTitle(gfx, this.f_96547_, leftTitle, infoX + 10, infoY + 8);
        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Tech Web", treeX + 10, treeY + 8);
        UiTheme.drawClamped(
            gfx,
            this.f_96547_,
            "Zoom " + Math.round(this.treeZoom * 100.0f) + "% (Ctrl + Wheel)",
            treeX + 92,
            treeY + 8,
            Math.max(40, treeW - 132),
            0xFFB9C5D8
        );

        // Data for another scope or for no group shows a message and disables the button;
        // returning early skips the tree, so the slider and nodeRects are not refreshed this
        // frame.
        if (!data.inGroup() || !this.scope.id().equalsIgnoreCase(data.scope())) {
            String req = this.scope == TechScope.TOWN ? "You are not in a town." : "You are not in a nation.";
            UiTheme.drawClamped(gfx, this.f_96547_, req, infoX + 12, infoY + 28, 190, 0xFFB8C6D9);
            this.chooseButton.f_93623_ = false;
            return;
        }

        // Sorted copy by grid x, then y, then id, giving a stable draw and hover order independent
        // of server ordering.
        List<ClientTechnologyData.TechNode> nodes = new ArrayList<>(data.nodes());
        nodes.sort(Comparator
            .comparingInt(ClientTechnologyData.TechNode::x)
            .thenComparingInt(ClientTechnologyData.TechNode::y)
            .thenComparing(ClientTechnologyData.TechNode::id));
        // An empty selection defaults to the current research; if that id is not found, the first
        // sorted node is chosen and stored.
        if (this.selectedId.isBlank() && !data.currentResearchId().isBlank()) {
            this.selectedId = data.currentResearchId();
        }
        selected = findNode(nodes, this.selectedId);
        if (selected == null && !nodes.isEmpty()) {
            selected = nodes.get(0);
            this.selectedId = selected.id();
        }

        drawInfoPanel(gfx, data, selected, infoX, infoY, INFO_W, infoH);

        // Clips tree drawing to the panel, one pixel inside its border, so scrolled nodes do not
        // spill out.
        gfx.m_280588_(treeX + 1, treeY + 1, treeX + treeW - 1, treeY + treeH - 1);
        drawTree(gfx, nodes, treeX, treeY, treeW, treeH);
        gfx.m_280618_();
        // Runs after drawTree because drawTree decides whether horizontal scrolling is possible.
        updateTreeSlider(treeX, treeW);

        ClientTechnologyData.TechNode hovered = hoveredNode(nodes, mouseX, mouseY);
        if (hovered != null) {
            renderNodeTooltip(gfx, hovered, mouseX, mouseY);
        }
        boolean hasCharter = hasFreeTechCharterInHand();
        // Enabled only for a node not yet unlocked that is either researchable or can be granted
        // with a held charter.
        boolean canChoose = selected != null && !selected.unlocked() && (selected.researchable() || hasCharter);
        this.chooseButton.f_93623_ = canChoose;
        this.chooseButton.m_93666_(Component.m_237113_(hasCharter ? "Grant Tech (Charter)" : "Set Research"));
    }

    /**
     * Stacks text downward from y+28, advancing 12 px per line and 16 px after a group; the
     * description fills what space remains.
     */
    private void drawInfoPanel(GuiGraphics gfx, ClientTechnologyData.Snapshot data, ClientTechnologyData.TechNode selected, int x, int y, int w, int h) {
        int max = w - 24;
        int textY = y + 28;
        String ownerLabel = this.scope == TechScope.TOWN ? "Town" : "Nation";
        UiTheme.drawClamped(gfx, this.f_96547_, ownerLabel + ": " + label(data.ownerName(), data.ownerId()), x + 12, textY, max, 0xFFE6E8EE);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Science/Day: " + data.sciencePerDay(), x + 12, textY, max, 0xFF95DAB0);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Stored Science: " + data.storedScience(), x + 12, textY, max, 0xFF9CC6F8);
        textY += 16;
        // The ideology line and its warning appear only for the nation scope.
        if (this.scope == TechScope.NATION) {
            String ideology = data.ideology();
            boolean ideologyReady = ideology != null && !ideology.isBlank();
            String ideologyLabel = ideologyReady ? ideology.toUpperCase() : "NOT ADOPTED";
            int ideologyColor = ideologyReady ? 0xFF8EE6B2 : 0xFFE7C98E;
            UiTheme.drawClamped(gfx, this.f_96547_, "Ideology: " + ideologyLabel, x + 12, textY, max, ideologyColor);
            textY += 16;
            if (!ideologyReady) {
                UiTheme.drawClamped(gfx, this.f_96547_, "Adopt ideology in Nation Ideology to unlock tech.", x + 12, textY, max, 0xFFE4B4B4);
                textY += 14;
            }
        }
        String currentLabel = data.currentResearchId().isBlank() ? "None" : data.currentResearchId();
        UiTheme.drawClamped(gfx, this.f_96547_, "Current Research", x + 12, textY, max, 0xFFC6B57A);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, currentLabel, x + 12, textY, max, 0xFFD9E3F0);
        textY += 12;
        // Uses the unsorted snapshot list; the HUD timer is synced before buildEtaLabel reads it.
        ClientTechnologyData.TechNode currentNode = findNode(data.nodes(), data.currentResearchId());
        if (currentNode != null) {
            syncUpkeepTimerFromHud();
            // A cost of 0 is floored to 1 so the bar's ratio never divides by zero.
            drawProgressBar(gfx, x + 12, textY, max, 6, currentNode.progress(), Math.max(1, currentNode.cost()), 0xFF34D399, 0xFF36546F);
            textY += 10;
            UiTheme.drawClamped(gfx, this.f_96547_, "Research Progress: " + currentNode.progress() + "/" + currentNode.cost(), x + 12, textY, max, 0xFF9CC6F8);
            textY += 12;
            UiTheme.drawClamped(gfx, this.f_96547_, "ETA: " + buildEtaLabel(currentNode, data.sciencePerDay(), data.storedScience()), x + 12, textY, max, 0xFF8EE6B2);
        } else {
            // With no current research an empty bar still reserves the same vertical space.
            drawProgressBar(gfx, x + 12, textY, max, 6, 0, 1, 0xFF34D399, 0xFF36546F);
            textY += 10;
            UiTheme.drawClamped(gfx, this.f_96547_, "Research Progress: 0/0", x + 12, textY, max, 0xFF8FA4BF);
        }
        textY += 16;
        UiTheme.drawClamped(gfx, this.f_96547_, "Selected Tech", x + 12, textY, max, 0xFFC6B57A);
        textY += 12;
        if (selected == null) {
            UiTheme.drawClamped(gfx, this.f_96547_, "None", x + 12, textY, max, 0xFF9AA4B2);
            return;
        }
        int statusColor = selected.unlocked()
            ? 0xFF8EE6B2
            : (selected.researchable() ? 0xFF9CC6F8 : 0xFFA7B1C0);
        UiTheme.drawClamped(gfx, this.f_96547_, selected.name(), x + 12, textY, max, 0xFFE6E8EE);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, selected.id(), x + 12, textY, max, 0xFF90A7C4);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Progress: " + selected.progress() + "/" + selected.cost(), x + 12, textY, max, 0xFFCEE3FF);
        textY += 12;
        UiTheme.drawClamped(gfx, this.f_96547_, "Status: " + statusLabel(selected), x + 12, textY, max, statusColor);
        textY += 16;
        // Wraps to the panel width; lines stop once textY comes within 14 px of the panel bottom,
        // so long text is cut off, not overflowed.
        List<FormattedCharSequence> wrapped = this.f_96547_.m_92923_(Component.m_237113_(selected.description()), max);
        for (FormattedCharSequence line : wrapped) {
            if (textY > y + h - 14) {
                break;
            }
            gfx.m_280648_(this.f_96547_, line, x + 12, textY, 0xFFB9C5D8);
            textY += 10;
        }
    }

    /**
     * Fill width is the clamped value/max ratio of the inner width, e.g. value 30, max 120, w 100
     * gives round(98*0.25)=25 px; max below 1 is treated as 1.
     */
    private static void drawProgressBar(GuiGraphics gfx, int x, int y, int w, int h, int value, int max, int fillColor, int borderColor) {
        int safeMax = Math.max(1, max);
        double ratio = Math.max(0.0, Math.min(1.0, (double) value / (double) safeMax));
        int fillW = (int) Math.round((w - 2) * ratio);
        gfx.m_280509_(x, y, x + w, y + h, 0xFF111827);
        if (fillW > 0) {
            gfx.m_280509_(x + 1, y + 1, x + 1 + fillW, y + h - 1, fillColor);
        }
        gfx.m_280637_(x, y, w, h, borderColor);
    }

    /**
     * Maps node grid coordinates to pixels: the bounding box of all x/y values sets the content
     * size, scroll fractions pick the offset, and rectangles are stored before lines and boxes are
     * drawn.
     */
    private void drawTree(GuiGraphics gfx, List<ClientTechnologyData.TechNode> nodes, int x, int y, int w, int h) {
        this.nodeRects.clear();
        if (nodes.isEmpty()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "No technology nodes in this scope yet.", x + 12, y + 30, w - 24, 0xFF9AA4B2);
            return;
        }

        // Node coordinates may start anywhere; subtracting minX/minY later puts the smallest
        // column and row at the content origin.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (ClientTechnologyData.TechNode node : nodes) {
            minX = Math.min(minX, node.x());
            minY = Math.min(minY, node.y());
            maxX = Math.max(maxX, node.x());
            maxY = Math.max(maxY, node.y());
        }
        // Inclusive span, e.g. x values from 2 to 7 give 6 columns and a width of 6*stepX.
        int cols = (maxX - minX) + 1;
        int rows = (maxY - minY) + 1;
        // Minimums keep nodes legible and non-overlapping at low zoom; at zoom 0.6 the node is 70
        // px wide on an 83 px step.
        int stepX = Math.max(42, Math.round(GRID_STEP_X * this.treeZoom));
        int stepY = Math.max(34, Math.round(GRID_STEP_Y * this.treeZoom));
        int nodeW = Math.max(52, Math.round(NODE_W * this.treeZoom));
        int nodeH = Math.max(26, Math.round(NODE_H * this.treeZoom));
        int totalW = Math.max(1, cols * stepX);
        int totalH = Math.max(1, rows * stepY);
        int viewW = Math.max(60, w - TREE_LEFT_PADDING - TREE_RIGHT_PADDING);
        int viewH = Math.max(50, h - TREE_TOP_PADDING - TREE_BOTTOM_PADDING);
        this.treeContentWidth = totalW;
        this.treeContentHeight = totalH;
        this.treeVisibleWidth = viewW;
        this.treeVisibleHeight = viewH;
        // Scrolling on an axis is possible only when content exceeds the visible area on that
        // axis.
        this.treeScrollableX = totalW > viewW;
        this.treeScrollableY = totalH > viewH;
        if (!this.treeViewInitialized) {
            centerOnFirstNodes(nodes, minX, minY, viewW, viewH, totalW, totalH, stepX, stepY, nodeW, nodeH);
            this.treeViewInitialized = true;
        }
        // Resets fractions on axes that cannot scroll, so a stale value never offsets content that
        // fits.
        if (!this.treeScrollableX) {
            this.treeScrollXNorm = 0.0f;
        }
        if (!this.treeScrollableY) {
            this.treeScrollYNorm = 0.0f;
        }

        // Example: content 828 px wide in a 474 px view gives maxOffsetX 354; a fraction of 0.5
        // shifts content left by 177 px.
        int maxOffsetX = Math.max(0, totalW - viewW);
        int maxOffsetY = Math.max(0, totalH - viewH);
        int scrollOffsetX = this.treeScrollableX ? Math.round(maxOffsetX * this.treeScrollXNorm) : 0;
        int scrollOffsetY = this.treeScrollableY ? Math.round(maxOffsetY * this.treeScrollYNorm) : 0;
        // Content that fits is centered instead, e.g. 300 px content in a 474 px view gets an 87
        // px inset.
        int centeredInsetX = this.treeScrollableX ? 0 : Math.max(0, (viewW - totalW) / 2);
        int centeredInsetY = this.treeScrollableY ? 0 : Math.max(0, (viewH - totalH) / 2);
        int startX = x + TREE_LEFT_PADDING + centeredInsetX - scrollOffsetX;
        int startY = y + TREE_TOP_PADDING + centeredInsetY - scrollOffsetY;

        // First pass stores every rectangle so the connector pass can find both ends of a link.
        for (ClientTechnologyData.TechNode node : nodes) {
            int nx = startX + (node.x() - minX) * stepX;
            int ny = startY + (node.y() - minY) * stepY;
            this.nodeRects.put(node.id(), new NodeRect(nx, ny, nodeW, nodeH));
        }

        // Connectors are drawn before node boxes so boxes cover the line ends at their centers.
        for (ClientTechnologyData.TechNode node : nodes) {
            NodeRect target = this.nodeRects.get(node.id());
            if (target == null) {
                continue;
            }
            for (String pre : node.prerequisites()) {
                NodeRect source = this.nodeRects.get(pre);
                // Prerequisites absent from this list are skipped, so links to other scopes or
                // unknown ids draw nothing.
                if (source == null) {
                    continue;
                }
                int sx = source.centerX();
                int sy = source.centerY();
                int tx = target.centerX();
                int ty = target.centerY();
                drawConnector(gfx, sx, sy, tx, ty, 0xFF4D6685);
            }
        }

        for (ClientTechnologyData.TechNode node : nodes) {
            NodeRect rect = this.nodeRects.get(node.id());
            if (rect == null) {
                continue;
            }

            // Background and border follow the same precedence as statusLabel: unlocked, then
            // researchable, then locked.
            int bg = node.unlocked() ? 0xB0225137 : (node.researchable() ? 0xB0213459 : 0xB0202433);
            int border = node.unlocked() ? 0xFF7CCFA1 : (node.researchable() ? 0xFF7AA7DF : 0xFF5F6E84);
            // Selection compares ids case-insensitively, unlike the exact-key nodeRects lookups.
            if (node.id().equalsIgnoreCase(this.selectedId)) {
                border = blendColor(0xFFB98A2A, 0xFFF5DD99, pulse01(190.0D));
            }

            gfx.m_280509_(rect.x, rect.y, rect.x + rect.w, rect.y + rect.h, bg);
            gfx.m_280637_(rect.x, rect.y, rect.w, rect.h, border);
            if (node.id().equalsIgnoreCase(this.selectedId)) {
                // The selected node gets a pulsing strip above its top edge and a 14 px highlight
                // that slides across it every 18 ms, wrapping over width-18 px.
                int glow = alphaColor(65 + (int) (70.0D * pulse01(250.0D)), 0x00F0D08A);
                gfx.m_280509_(rect.x - 2, rect.y - 2, rect.x + rect.w + 2, rect.y, glow);
                int shimmerOffset = (int) ((System.currentTimeMillis() / 18L) % Math.max(1, rect.w - 18));
                int sx = rect.x + shimmerOffset;
                gfx.m_280509_(sx, rect.y + 1, Math.min(rect.x + rect.w - 1, sx + 14), rect.y + 3, alphaColor(115, 0x00FFF4CB));
            }

            UiTheme.drawClamped(gfx, this.f_96547_, node.name(), rect.x + 6, rect.y + 6, rect.w - 12, 0xFFE6E8EE);
            UiTheme.drawClamped(gfx, this.f_96547_, node.era().toUpperCase(), rect.x + 6, rect.y + 18, rect.w - 12, 0xFFCAB57B);
            UiTheme.drawClamped(gfx, this.f_96547_, node.progress() + "/" + node.cost(), rect.x + 6, rect.y + 30, rect.w - 12, 0xFFB9CEE9);
        }
    }

    /**
     * Tooltip lines: name with status, cost and progress, an era-lock note for locked nodes,
     * prerequisite ids, then the description if present.
     */
    private void renderNodeTooltip(GuiGraphics gfx, ClientTechnologyData.TechNode node, int mouseX, int mouseY) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.m_237113_(node.name() + " [" + statusLabel(node) + "]").m_7532_());
        lines.add(Component.m_237113_("Cost: " + node.cost() + "  Progress: " + node.progress()).m_7532_());
        if (!node.unlocked() && isEraLocked(node)) {
            lines.add(Component.m_237113_("Era locked: unlock a " + previousEraName(node.era()) + " technology first.").m_7532_());
        }
        if (node.prerequisites() != null && !node.prerequisites().isEmpty()) {
            lines.add(Component.m_237113_("Requires: " + String.join(", ", node.prerequisites())).m_7532_());
        }
        if (node.description() != null && !node.description().isBlank()) {
            lines.add(Component.m_237113_(node.description()).m_7532_());
        }
        gfx.m_280245_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Returns the first node in sorted order whose last-drawn rectangle contains the cursor, or
     * null outside the tree panel.
     */
    private ClientTechnologyData.TechNode hoveredNode(List<ClientTechnologyData.TechNode> nodes, int mouseX, int mouseY) {
        if (!isInsideTree(mouseX, mouseY)) {
            return null;
        }
        for (ClientTechnologyData.TechNode node : nodes) {
            NodeRect rect = this.nodeRects.get(node.id());
            if (rect != null && rect.contains(mouseX, mouseY)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Semi-transparent gradient with a border, a darker header strip of 18 px and a one-pixel
     * divider under it.
     */
    private static void drawCivilizationChrome(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.m_280024_(x, y, x + w, y + h, 0xDD111B2B, 0xDD0C1220);
        gfx.m_280637_(x, y, w, h, 0xFF2E3F5E);
        gfx.m_280509_(x + 1, y + 1, x + w - 1, y + 18, 0xCC1B273D);
        gfx.m_280509_(x + 2, y + 19, x + w - 2, y + 20, 0xFF8F7A48);
    }

    /**
     * Samples the texture from its top-left corner at panel size, treating it as 256x256, without
     * scaling.
     */
    private static void drawTexturedPanel(GuiGraphics gfx, ResourceLocation texture, int x, int y, int w, int h) {
        gfx.m_280163_(texture, x, y, 0, 0, w, h, 256, 256);
    }

    /**
     * Substring match on the lowercased era, so e.g. "late medieval" still picks the medieval
     * background; null or unmatched eras fall back to classical.
     */
    private static ResourceLocation backgroundForEra(String era) {
        if (era == null) {
            return TECH_BG_CLASSICAL;
        }
        String e = era.toLowerCase();
        if (e.contains("ancient")) {
            return TECH_BG_ANCIENT;
        }
        if (e.contains("classical")) {
            return TECH_BG_CLASSICAL;
        }
        if (e.contains("medieval")) {
            return TECH_BG_MEDIEVAL;
        }
        if (e.contains("renaissance")) {
            return TECH_BG_RENAISSANCE;
        }
        if (e.contains("industrial")) {
            return TECH_BG_INDUSTRIAL;
        }
        if (e.contains("modern") || e.contains("atomic") || e.contains("information") || e.contains("future")) {
            return TECH_BG_MODERN;
        }
        return TECH_BG_CLASSICAL;
    }

    /**
     * Oscillates between 0 and 1 with a period of 2π·speedDivisor ms, e.g. a divisor of 190 gives
     * about 1.19 s per cycle.
     */
    private static double pulse01(double speedDivisor) {
        return (Math.sin(System.currentTimeMillis() / speedDivisor) + 1.0D) * 0.5D;
    }

    /**
     * Linear per-channel blend from a (t=0) to b (t=1); the result is always fully opaque,
     * whatever the inputs' alpha.
     */
    private static int blendColor(int a, int b, double t) {
        int aR = (a >> 16) & 0xFF;
        int aG = (a >> 8) & 0xFF;
        int aB = a & 0xFF;
        int bR = (b >> 16) & 0xFF;
        int bG = (b >> 8) & 0xFF;
        int bB = b & 0xFF;
        int r = (int) Math.round(aR + (bR - aR) * t);
        int g = (int) Math.round(aG + (bG - aG) * t);
        int bl = (int) Math.round(aB + (bB - aB) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /**
     * Combines a clamped 0–255 alpha with the low 24 bits of rgb, so out-of-range alphas cannot
     * corrupt the colour.
     */
    private static int alphaColor(int alpha, int rgb) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Elbow line: horizontal from the source at its height to the midpoint column, vertical there,
     * then horizontal to the target, e.g. sx 50 and tx 190 turn at x 120.
     */
    private static void drawConnector(GuiGraphics gfx, int sx, int sy, int tx, int ty, int color) {
        int midX = sx + ((tx - sx) / 2);
        drawH(gfx, Math.min(sx, midX), Math.max(sx, midX), sy, color);
        drawV(gfx, Math.min(sy, ty), Math.max(sy, ty), midX, color);
        drawH(gfx, Math.min(midX, tx), Math.max(midX, tx), ty, color);
    }

    /**
     * The +1 makes both endpoints inclusive and gives the line a one-pixel thickness.
     */
    private static void drawH(GuiGraphics gfx, int x1, int x2, int y, int color) {
        gfx.m_280509_(x1, y, x2 + 1, y + 1, color);
    }

    private static void drawV(GuiGraphics gfx, int y1, int y2, int x, int color) {
        gfx.m_280509_(x, y1, x + 1, y2 + 1, color);
    }

    /**
     * Unlocked takes precedence over researchable, so an unlocked node never shows as available.
     */
    private static String statusLabel(ClientTechnologyData.TechNode node) {
        if (node.unlocked()) {
            return "Unlocked";
        }
        if (node.researchable()) {
            return "Available";
        }
        return "Locked";
    }

    /**
     * Returns name when it has non-blank text, otherwise fallback, and an empty string if both are
     * missing.
     */
    private static String label(String name, String fallback) {
        if (name != null && !name.isBlank()) {
            return name;
        }
        return fallback == null ? "" : fallback;
    }

    /**
     * Case-insensitive match returning the first hit; a null or blank id, or a null list, gives
     * null.
     */
    private static ClientTechnologyData.TechNode findNode(List<ClientTechnologyData.TechNode> nodes, String id) {
        if (id == null || id.isBlank() || nodes == null) {
            return null;
        }
        for (ClientTechnologyData.TechNode node : nodes) {
            if (id.equalsIgnoreCase(node.id())) {
                return node;
            }
        }
        return null;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (!isInsideTree(mouseX, mouseY)) {
                return super.m_6375_(mouseX, mouseY, button);
            }
            ClientTechnologyData.Snapshot data = ClientTechnologyData.get();
            // Uses rectangles from the last frame, so a click hits what the player saw drawn.
            for (Map.Entry<String, NodeRect> entry : this.nodeRects.entrySet()) {
                if (entry.getValue().contains(mouseX, mouseY)) {
                    this.selectedId = entry.getKey();
                    ClientTechnologyData.TechNode clicked = findNode(data.nodes(), this.selectedId);
                    if (clicked != null && !clicked.unlocked() && (clicked.researchable() || hasFreeTechCharterInHand())) {
                        chooseSelected();
                    }
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (isInsideTree(mouseX, mouseY)) {
            if (Screen.m_96637_()) {
                adjustZoom(mouseX, mouseY, delta);
                return true;
            }
            if (Screen.m_96638_() && this.treeScrollableX) {
                // Positive delta (wheel up) lowers the fraction, moving toward the start; one
                // notch moves 9% of the overflow.
                this.treeScrollXNorm = clamp01(this.treeScrollXNorm - (float) (delta * TREE_SCROLL_STEP));
                syncSliderFromScroll();
                return true;
            }
            if (this.treeScrollableY) {
                this.treeScrollYNorm = clamp01(this.treeScrollYNorm - (float) (delta * TREE_SCROLL_STEP));
                return true;
            }
            if (this.treeScrollableX) {
                this.treeScrollXNorm = clamp01(this.treeScrollXNorm - (float) (delta * TREE_SCROLL_STEP));
                syncSliderFromScroll();
                return true;
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 2 && isInsideTree(mouseX, mouseY) && (this.treeScrollableX || this.treeScrollableY)) {
            int maxOffsetX = Math.max(0, this.treeContentWidth - this.treeVisibleWidth);
            int maxOffsetY = Math.max(0, this.treeContentHeight - this.treeVisibleHeight);
            if (maxOffsetX > 0) {
                // Subtracting makes the content follow the cursor; the slider is updated to match.
                this.treeScrollXNorm = clamp01(this.treeScrollXNorm - (float) (dragX / (double) maxOffsetX));
                syncSliderFromScroll();
            }
            if (maxOffsetY > 0) {
                this.treeScrollYNorm = clamp01(this.treeScrollYNorm - (float) (dragY / (double) maxOffsetY));
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Places the slider along the bottom of the tree panel, shows it only with horizontal
     * overflow, and pushes the current fraction into it without triggering its apply callback.
     */
    private void updateTreeSlider(int treeX, int treeW) {
        if (this.treeSlider == null) {
            return;
        }
        int sliderX = treeX + 2;
        int sliderY = this.topPos + this.guiHeight - 26;
        int sliderW = Math.max(80, treeW - 4);
        this.treeSlider.m_264152_(sliderX, sliderY);
        this.treeSlider.m_93674_(sliderW);
        this.treeSlider.f_93624_ = this.treeScrollableX;
        this.treeSlider.f_93623_ = this.treeScrollableX;
        if (!this.treeScrollableX) {
            this.treeScrollXNorm = 0.0f;
            this.treeSlider.setValueDirect(0.0D);
        } else {
            this.treeSlider.setValueDirect(this.treeScrollXNorm);
        }
    }

    private void syncSliderFromScroll() {
        if (this.treeSlider != null) {
            this.treeSlider.setValueDirect(this.treeScrollXNorm);
        }
    }

    /**
     * Changes zoom by one step per wheel notch and rescrolls so the content point under the cursor
     * stays under it; no-op when zoom is already at a limit.
     */
    private void adjustZoom(double mouseX, double mouseY, double delta) {
        float previousZoom = this.treeZoom;
        this.treeZoom = clamp(this.treeZoom + (float) (delta * TREE_ZOOM_STEP), TREE_ZOOM_MIN, TREE_ZOOM_MAX);
        if (Math.abs(this.treeZoom - previousZoom) < 1.0e-4f) {
            return;
        }

        // Keep the point under the cursor fixed while zooming.
        int maxOffsetX = Math.max(0, this.treeContentWidth - this.treeVisibleWidth);
        int maxOffsetY = Math.max(0, this.treeContentHeight - this.treeVisibleHeight);
        int oldOffsetX = Math.round(maxOffsetX * this.treeScrollXNorm);
        int oldOffsetY = Math.round(maxOffsetY * this.treeScrollYNorm);
        // Cursor position as a 0–1 fraction of the visible area, clamped so a cursor on the
        // padding anchors at an edge.
        float anchorX = this.treeVisibleWidth <= 0 ? 0.5f : clamp01((float) ((mouseX - (this.treePanelX + TREE_LEFT_PADDING)) / Math.max(1, this.treeVisibleWidth)));
        float anchorY = this.treeVisibleHeight <= 0 ? 0.5f : clamp01((float) ((mouseY - (this.treePanelY + TREE_TOP_PADDING)) / Math.max(1, this.treeVisibleHeight)));

        // Content coordinate under the cursor expressed at zoom 1, e.g. offset 200 with anchor 0.5
        // in a 400 px view at zoom 1 gives 400.
        double logicalX = (oldOffsetX + anchorX * this.treeVisibleWidth) / Math.max(0.001D, previousZoom);
        double logicalY = (oldOffsetY + anchorY * this.treeVisibleHeight) / Math.max(0.001D, previousZoom);
        // Estimates the new content size by scaling the last drawn size; drawTree's minimums can
        // make the real size differ slightly at low zoom.
        int newContentW = Math.max(1, Math.round(this.treeContentWidth * (this.treeZoom / Math.max(0.001f, previousZoom))));
        int newContentH = Math.max(1, Math.round(this.treeContentHeight * (this.treeZoom / Math.max(0.001f, previousZoom))));
        int newMaxOffsetX = Math.max(0, newContentW - this.treeVisibleWidth);
        int newMaxOffsetY = Math.max(0, newContentH - this.treeVisibleHeight);
        // Continuing the example, zoom 1.08 gives 400*1.08-200 = 232 px, converted to a fraction
        // of the new overflow.
        double desiredOffsetX = logicalX * this.treeZoom - anchorX * this.treeVisibleWidth;
        double desiredOffsetY = logicalY * this.treeZoom - anchorY * this.treeVisibleHeight;
        this.treeScrollXNorm = newMaxOffsetX <= 0 ? 0.0f : clamp01((float) (desiredOffsetX / newMaxOffsetX));
        this.treeScrollYNorm = newMaxOffsetY <= 0 ? 0.0f : clamp01((float) (desiredOffsetY / newMaxOffsetY));
        syncSliderFromScroll();
    }

    /**
     * Edges are inclusive; before the first render the bounds are zero, so almost nothing counts
     * as inside.
     */
    private boolean isInsideTree(double mouseX, double mouseY) {
        return mouseX >= this.treePanelX
            && mouseX <= this.treePanelX + this.treePanelW
            && mouseY >= this.treePanelY
            && mouseY <= this.treePanelY + this.treePanelH;
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * With nothing saved, zoom and scroll reset and the next drawTree centers on the first node; a
     * saved view is clamped to valid ranges and used as is.
     */
    private void restoreTreeView() {
        TreeViewState state = LAST_VIEW.get(this.scope);
        if (state == null) {
            this.treeZoom = 1.0f;
            this.treeScrollXNorm = 0.0f;
            this.treeScrollYNorm = 0.0f;
            this.treeViewInitialized = false;
            return;
        }
        this.treeZoom = clamp(state.zoom, TREE_ZOOM_MIN, TREE_ZOOM_MAX);
        this.treeScrollXNorm = clamp01(state.scrollX);
        this.treeScrollYNorm = clamp01(state.scrollY);
        this.treeViewInitialized = true;
    }

    private void saveTreeView() {
        LAST_VIEW.put(this.scope, new TreeViewState(this.treeZoom, this.treeScrollXNorm, this.treeScrollYNorm));
    }

    /**
     * Picks the node with the smallest x, then y, then id, and sets scroll fractions so its center
     * sits mid-view, clamped to valid offsets.
     */
    private void centerOnFirstNodes(List<ClientTechnologyData.TechNode> nodes, int minX, int minY, int viewW, int viewH, int totalW, int totalH, int stepX, int stepY, int nodeW, int nodeH) {
        if (nodes == null || nodes.isEmpty()) {
            this.treeScrollXNorm = 0.0f;
            this.treeScrollYNorm = 0.0f;
            return;
        }
        ClientTechnologyData.TechNode first = nodes.stream()
            .min(Comparator
                .comparingInt(ClientTechnologyData.TechNode::x)
                .thenComparingInt(ClientTechnologyData.TechNode::y)
                .thenComparing(ClientTechnologyData.TechNode::id))
            .orElse(nodes.get(0));
        // The chosen node has the smallest x, so its column is 0 and the horizontal offset stays 0
        // unless the view is narrower than a node; its row may still be below minY.
        int targetCenterX = (first.x() - minX) * stepX + nodeW / 2;
        int targetCenterY = (first.y() - minY) * stepY + nodeH / 2;
        int desiredOffsetX = Math.max(0, targetCenterX - viewW / 2);
        int desiredOffsetY = Math.max(0, targetCenterY - viewH / 2);
        int maxOffsetX = Math.max(0, totalW - viewW);
        int maxOffsetY = Math.max(0, totalH - viewH);
        this.treeScrollXNorm = maxOffsetX <= 0 ? 0.0f : clamp01((float) desiredOffsetX / (float) maxOffsetX);
        this.treeScrollYNorm = maxOffsetY <= 0 ? 0.0f : clamp01((float) desiredOffsetY / (float) maxOffsetY);
    }

    /**
     * Immutable zoom and scroll fractions stored per scope in LAST_VIEW.
     */
    private static final class TreeViewState {
        private final float zoom;
        private final float scrollX;
        private final float scrollY;

        private TreeViewState(float zoom, float scrollX, float scrollY) {
            this.zoom = zoom;
            this.scrollX = scrollX;
            this.scrollY = scrollY;
        }
    }

    /**
     * Copies the HUD's cycle length when positive and its remaining ticks when known; a negative
     * HUD value leaves the local countdown unchanged.
     */
    private void syncUpkeepTimerFromHud() {
        ClientNationHud.State hud = ClientNationHud.get();
        if (hud.upkeepCycleTicks > 0) {
            this.localUpkeepCycleTicks = hud.upkeepCycleTicks;
        }
        if (hud.upkeepTicksRemaining >= 0) {
            // Only resync when the local countdown has drifted noticeably.
            if (this.localUpkeepTicksRemaining < 0 || Math.abs(hud.upkeepTicksRemaining - this.localUpkeepTicksRemaining) > 40) {
                this.localUpkeepTicksRemaining = hud.upkeepTicksRemaining;
            }
        }
    }

    /**
     * Estimates completion time from the current upkeep countdown plus whole cycles, e.g. cost
     * 500, progress 200, stored 50, 40 science/day on a 24000-tick cycle with 6000 ticks left
     * gives ceil(250/40)=7 upkeeps and 6000+6*24000=150000 ticks, "2:05:00 (7 upkeeps)".
     */
    private String buildEtaLabel(ClientTechnologyData.TechNode currentNode, int sciencePerDay, int storedScience) {
        int remaining = Math.max(0, currentNode.cost() - currentNode.progress());
        if (remaining <= 0) {
            return "Complete";
        }
        if (sciencePerDay <= 0) {
            return "No science production";
        }

        // The cycle length is floored at 20 ticks; an unknown countdown assumes a full cycle until
        // the next upkeep.
        int cycleTicks = Math.max(20, this.localUpkeepCycleTicks > 0 ? this.localUpkeepCycleTicks : 24000);
        int ticksToNextUpkeep = this.localUpkeepTicksRemaining >= 0 ? this.localUpkeepTicksRemaining : cycleTicks;
        // Per-day science is scaled by the cycle's share of 24000 ticks and floored at 1 so the
        // division below cannot be by zero.
        int gainPerUpkeep = Math.max(1, (int) Math.round(sciencePerDay * (cycleTicks / 24000.0D)));
        int remainingAfterStored = Math.max(0, remaining - Math.max(0, storedScience));
        // At least one upkeep is counted even when stored science already covers the rest.
        int cyclesToComplete = Math.max(1, (int) Math.ceil(remainingAfterStored / (double) gainPerUpkeep));
        long totalTicks = ticksToNextUpkeep + (long) (cyclesToComplete - 1) * (long) cycleTicks;
        return formatDurationTicks(totalTicks) + " (" + cyclesToComplete + (cyclesToComplete == 1 ? " upkeep" : " upkeeps") + ")";
    }

    /**
     * Converts ticks at 20 per second to m:ss or h:mm:ss, e.g. 1500 ticks is 75 s, "01:15";
     * negative input shows "00:00".
     */
    private static String formatDurationTicks(long ticks) {
        long totalSeconds = Math.max(0L, ticks / 20L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * A node above the first rank is era-locked unless some unlocked node in the snapshot has
     * exactly the rank before it; first-rank and unknown eras never lock.
     */
    private boolean isEraLocked(ClientTechnologyData.TechNode node) {
        int targetRank = eraRank(node == null ? "" : node.era());
        if (targetRank <= 1) {
            return false;
        }
        ClientTechnologyData.Snapshot data = ClientTechnologyData.get();
        for (ClientTechnologyData.TechNode candidate : data.nodes()) {
            if (!candidate.unlocked()) {
                continue;
            }
            if (eraRank(candidate.era()) == targetRank - 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Trimmed, lowercased exact match; unknown eras rank 1, and modern and atomic share rank 6.
     */
    private static int eraRank(String era) {
        String token = era == null ? "" : era.trim().toLowerCase();
        return switch (token) {
            case "ancient" -> 1;
            case "classical" -> 2;
            case "medieval" -> 3;
            case "renaissance" -> 4;
            case "industrial" -> 5;
            case "modern", "atomic" -> 6;
            case "information" -> 7;
            case "future" -> 8;
            default -> 1;
        };
    }

    /**
     * Names the era one rank below, floored at Ancient, e.g. "medieval" gives "Classical" and
     * "information" gives "Modern".
     */
    private static String previousEraName(String era) {
        int rank = Math.max(1, eraRank(era) - 1);
        return switch (rank) {
            case 1 -> "Ancient";
            case 2 -> "Classical";
            case 3 -> "Medieval";
            case 4 -> "Renaissance";
            case 5 -> "Industrial";
            case 6 -> "Modern";
            case 7 -> "Information";
            case 8 -> "Future";
            default -> "Ancient";
        };
    }

    /**
     * Screen-space rectangle of a drawn node; contains includes all four edges and centers use
     * integer division.
     */
    private record NodeRect(int x, int y, int w, int h) {
        int centerX() {
            return this.x + this.w / 2;
        }

        int centerY() {
            return this.y + this.h / 2;
        }

        boolean contains(double px, double py) {
            return px >= this.x && px <= this.x + this.w && py >= this.y && py <= this.y + this.h;
        }
    }

    /**
     * Slider bound to the horizontal scroll fraction: moving it writes treeScrollXNorm through the
     * apply callback, while setValueDirect sets its value from the screen without calling back.
     */
    private final class HorizontalTreeSlider extends AbstractSliderButton {
        private HorizontalTreeSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.m_237113_("Tree Scroll"), 0.0D);
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            // Keeps a fixed label rather than showing the numeric value.
            this.m_93666_(Component.m_237113_("Tree Scroll"));
        }

        @Override
        protected void m_5697_() {
            TechnologyScreen.this.treeScrollXNorm = clamp01((float) this.f_93577_);
        }

        /**
         * Clamps to 0–1 and updates only the slider's own value, so syncing from the screen does
         * not feed back into treeScrollXNorm.
         */
        private void setValueDirect(double value) {
            this.f_93577_ = Math.max(0.0D, Math.min(1.0D, value));
            this.m_5695_();
        }
    }
}
