/*
 * Draws a chunk grid around a camera chunk that the user can pan and zoom, and runs in one of two
 * modes chosen at construction: a claim and plot editor, or an overlay for infrastructure routes
 * and markers. The map only reads client-side caches (ClientClaimViews, ClientClaimData,
 * ClientPlotData, ClientTeamData, ClientInfrastructureData). Actions leave as text commands
 * through ClientCommandUtil, or open a ChatScreen prefilled with a command. Mouse and key handlers
 * change shared state: camera, zoom, selected chunk, drag rectangle and open panels. The render
 * method reads that state, draws the layers, then calls updateButtonState or updateOverlayButtons
 * to reset every widget's flags and labels before the superclass draws the widgets. Those update
 * methods dereference buttons built in m_7856_, so that method has to have run first; in overlay
 * mode only the overlay buttons exist, and the infraOverlay flag guards every claim-mode path.
 */
package com.ralrora.client.gui.claims;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.PlotAction;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotType;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.infra.InfrastructureScreen;
import com.ralrora.client.gui.main.DiplomacyMainScreen;
import com.ralrora.client.map.ClaimColors;
import com.ralrora.client.map.ClientClaimViews;
import com.ralrora.client.map.ClientTerrainTint;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TownRegion;
import com.ralrora.data.client.ClientClaimData;
import com.ralrora.data.client.ClientInfrastructureData;
import com.ralrora.data.client.ClientPlotData;
import com.ralrora.data.client.ClientTeamData;
import com.ralrora.data.view.ClaimView;
import com.ralrora.data.view.InfrastructureMarkerView;
import com.ralrora.data.view.InfrastructureRouteView;
import com.ralrora.data.view.PlotView;
import com.ralrora.data.view.RegionKind;
import com.ralrora.infrastructure.InfrastructureVisibility;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketInfrastructureRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.ChunkPos;
import org.lwjgl.glfw.GLFW;

public class ClaimMapScreen extends Screen {
    /**
     * Side length of one chunk cell in pixels. setChunkPx keeps it within
     * MIN_CHUNK_PX..MAX_CHUNK_PX, and the render method switches to lowDetail at 8 px or less and
     * to veryLowDetail at 7 px or less.
     */
    private static final int DEFAULT_CHUNK_PX = 10;
    private static final int MIN_CHUNK_PX = 6;
    private static final int MAX_CHUNK_PX = 20;
    private static final int PANEL_W = 260;
    private static final int BTN_H = 18;
    private static final int GAP = 6;

    private static final int PAD = 12;
    /**
     * A rail tab's drawn width is interpolated between the collapsed and expanded widths by its
     * animation progress, but hit testing in tryClickControlTab always uses the full expanded
     * width.
     */
    private static final int CTRL_TAB_COLLAPSED_W = 34;
    private static final int CTRL_TAB_EXPANDED_W = 112;
    private static final int CTRL_TAB_H = 26;
    private static final int CTRL_TAB_GAP = 6;
    /**
     * Tabs sit at CTRL_TOP + index * (CTRL_TAB_H + CTRL_TAB_GAP), which gives 46, 78 and 110.
     * Panel buttons start 58 px lower, at 104.
     */
    private static final int CTRL_TOP = 46;
    private static final int CONTEXT_W = 154;
    private static final int EDITOR_W = 280;
    private static final int EDITOR_H = 208;
    /**
     * A second left press on the same chunk within this many milliseconds of the previous press
     * counts as a double click and claims.
     */
    private static final long DOUBLE_CLICK_MS = 250L;
    private static final int OVERLAY_EDITOR_W = 260;
    private static final int OVERLAY_EDITOR_H = 148;
    /**
     * Both hit radii are compared as squared screen distances, 64 for markers and 36 for routes,
     * measured from the cell-centre points the overlay draws.
     */
    private static final int MARKER_HIT_RADIUS = 8;
    private static final int ROUTE_HIT_RADIUS = 6;
    private static final int MARKER_LABEL_MAX_W = 140;

    private int selectedChunkX;
    private int selectedChunkZ;
    private int cameraChunkX;
    private int cameraChunkZ;
    private int chunkPx = DEFAULT_CHUNK_PX;
    private PlotType selectedType = PlotType.DEFAULT;
    private PlotGroup selectedGroup = PlotGroup.OUTSIDER;
    private PlotAction selectedAction = PlotAction.BUILD;
    private boolean desiredPermValue = true;
    /**
     * Starts at Long.MIN_VALUE so that the first syncSelectionFromPlot call finds a different key
     * and loads the plot type of the starting chunk.
     */
    private long lastSelectedKey = Long.MIN_VALUE;
    /**
     * lastClickAt and lastClickChunkX/Z hold the previous left press on the map, which is the
     * reference point for double-click detection.
     */
    private long lastClickAt;
    private int lastClickChunkX;
    private int lastClickChunkZ;
    /**
     * While editorOpen is true, the plot editor buttons are shown and every side-panel button has
     * f_93623_ set to false.
     */
    private boolean editorOpen;
    private int editorX;
    private int editorY;
    /**
     * selectingArea is true from a left press on the map until the button is released.
     * hasAreaSelection is true only when the start and end chunks differ, so a press with no drag
     * leaves every action working on selectedChunkX/Z alone.
     */
    private boolean selectingArea;
    private int selectionStartChunkX;
    private int selectionStartChunkZ;
    private int selectionEndChunkX;
    private int selectionEndChunkZ;
    private boolean hasAreaSelection;

    /**
     * Declaration order sets each tab's vertical slot in controlTabY and the order in which the
     * rail is drawn and hit-tested.
     */
    private enum ControlTab {
        ACTIONS,
        PLOT,
        PERMS
    }

    private Button claimButton;
    private Button unclaimButton;
    private Button typeButton;
    private Button applyTypeButton;
    private Button groupButton;
    private Button actionButton;
    private Button allowButton;
    private Button applyPermButton;
    private Button resetPermButton;
    private Button editorCloseButton;
    private Button editorTypeButton;
    private Button editorApplyTypeButton;
    private Button editorGroupButton;
    private Button editorActionButton;
    private Button editorAllowButton;
    private Button editorApplyPermButton;
    private Button editorResetPermButton;
    private Button centerOnPlayerButton;
    private Button clearSelectionButton;
    private Button requestOwnershipButton;
    private Button buyForSaleButton;
    private Button mayorAssignOwnerButton;
    private Button mayorSellPlotButton;

    private Button mapBackButton;

    private Button overlayBackButton;
    private Button overlayCloseButton;
    private Button overlayVisibilityButton;
    private Button overlayApplyButton;
    private Button overlayRemoveButton;
    private Button contextClaimButton;
    private Button contextUnclaimButton;
    private Button contextCycleTypeButton;
    private Button contextTypeButton;
    private Button contextCloseButton;
    /**
     * contextChunkX/Z keep the chunk that was right-clicked, so the context actions target that
     * chunk even if the selection changes while the menu is open.
     */
    private boolean contextMenuOpen;
    private int contextMenuX;
    private int contextMenuY;
    private int contextChunkX;
    private int contextChunkZ;
    /**
     * controlsPanelAnim eases toward 1 when controlsPanelOpen is true and toward 0 when it is
     * false. Both the panel width and the rail position follow it.
     */
    private ControlTab controlTab = ControlTab.ACTIONS;
    private boolean controlsPanelOpen = true;
    private float controlsPanelAnim = 1.0f;
    /**
     * Per-tab and per-button animation progress in the range 0..1. Hover accent entries are
     * removed once they fade out, so the button map only holds buttons that are currently
     * animating.
     */
    private final Map<ControlTab, Float> controlTabAnim = new HashMap<>();
    private final Map<Button, Float> buttonHoverAnim = new HashMap<>();

    /**
     * Fixed at construction. It selects the title, which widgets m_7856_ builds, how the input
     * handlers branch, and which screen m_7379_ switches to.
     */
    private final boolean infraOverlay;
    /**
     * overlayEditId being null means no route or marker is selected. overlayVisibility is never
     * loaded from the target and is not reset on close, so it carries over from one edited item to
     * the next.
     */
    private boolean overlayEditorOpen;
    private boolean overlayEditRoute;
    private String overlayEditId;
    private String overlayEditLabel;
    private String overlayEditType;
    private InfrastructureVisibility overlayVisibility = InfrastructureVisibility.PUBLIC;
    private int overlayEditorX;
    private int overlayEditorY;

    /**
     * Region overlay cache that regionMapFor rebuilds when the dimension changes, when more than
     * 40 ticks have passed, or when the cached map is empty.
     */
    private String cachedRegionDim = "";
    private Map<Long, RegionKind> cachedRegionMap = Map.of();
    private long cachedRegionTick = -1L;

    /**
     * The no-argument form opens the claim editor mode.
     */
    public ClaimMapScreen() {
        this(false);
    }

    /**
     * The flag only switches the title text here. Everything else branches on the stored field.
     */
    public ClaimMapScreen(boolean infraOverlay) {
        super(Component.m_237113_(infraOverlay ? "Infrastructure Map" : "Claim Map"));
        this.infraOverlay = infraOverlay;
    }

    /**
     * Puts the camera and the selection on the player's chunk, collapses the drag rectangle onto
     * it, loads its plot type, and builds the widgets. Overlay mode sends one
     * PacketInfrastructureRequest, builds the back button and the overlay editor buttons, and
     * returns early. Claim mode builds the side panel, the plot editor and the context menu
     * buttons.
     */
    @Override
    protected void m_7856_() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player, the selection and camera keep their current values, which are 0 on a
        // new instance.
        if (mc.f_91074_ != null) {
            var pos = mc.f_91074_.m_146902_();
            this.selectedChunkX = pos.f_45578_;
            this.selectedChunkZ = pos.f_45579_;
            this.cameraChunkX = pos.f_45578_;
            this.cameraChunkZ = pos.f_45579_;
        }
        this.selectionStartChunkX = this.selectedChunkX;
        this.selectionStartChunkZ = this.selectedChunkZ;
        this.selectionEndChunkX = this.selectedChunkX;
        this.selectionEndChunkZ = this.selectedChunkZ;
        syncSelectionFromPlot();
        // putIfAbsent keeps any tab animation progress already stored on this instance, while the
        // panel itself is always forced back to fully open.
        controlTabAnim.putIfAbsent(ControlTab.ACTIONS, 1.0f);
        controlTabAnim.putIfAbsent(ControlTab.PLOT, 0.0f);
        controlTabAnim.putIfAbsent(ControlTab.PERMS, 0.0f);
        this.controlsPanelOpen = true;
        this.controlsPanelAnim = 1.0f;

        if (infraOverlay) {
            // The overlay draws from whatever ClientInfrastructureData holds; this screen only
            // asks the server once per build and does not fill that data itself.
            ModNetwork.CHANNEL.sendToServer(new PacketInfrastructureRequest());
            this.overlayBackButton = Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                    .m_252794_(12, 12)
                    .m_253046_(72, BTN_H)
                    .m_253136_();
            m_142416_(this.overlayBackButton);
            // The editor box is centred from f_96543_ and f_96544_. For example, with f_96543_ =
            // 480 the box starts at x = (480 - 260) / 2 = 110.
            this.overlayEditorX = (this.f_96543_ - OVERLAY_EDITOR_W) / 2;
            this.overlayEditorY = (this.f_96544_ - OVERLAY_EDITOR_H) / 2;
            // The overlay editor rows are 24 px apart, starting 32 px below the box top, below the
            // title and label text drawn by drawOverlayEditor.
            int oy = this.overlayEditorY + 32;
            this.overlayCloseButton = Button.m_253074_(Component.m_237113_("X"), b -> closeOverlayEditor())
                    .m_252794_(this.overlayEditorX + OVERLAY_EDITOR_W - 26, this.overlayEditorY + 8)
                    .m_253046_(18, BTN_H)
                    .m_253136_();
            this.overlayVisibilityButton = Button.m_253074_(Component.m_237113_("Visibility: " + overlayVisibility.label()), b -> cycleOverlayVisibility())
                    .m_252794_(this.overlayEditorX + 16, oy)
                    .m_253046_(OVERLAY_EDITOR_W - 32, BTN_H)
                    .m_253136_();
            oy += 24;
            this.overlayApplyButton = Button.m_253074_(Component.m_237113_("Apply"), b -> applyOverlayVisibility())
                    .m_252794_(this.overlayEditorX + 16, oy)
                    .m_253046_(OVERLAY_EDITOR_W - 32, BTN_H)
                    .m_253136_();
            oy += 24;
            this.overlayRemoveButton = Button.m_253074_(Component.m_237113_("Remove"), b -> removeOverlayTarget())
                    .m_252794_(this.overlayEditorX + 16, oy)
                    .m_253046_(OVERLAY_EDITOR_W - 32, BTN_H)
                    .m_253136_();

            m_142416_(this.overlayCloseButton);
            m_142416_(this.overlayVisibilityButton);
            m_142416_(this.overlayApplyButton);
            m_142416_(this.overlayRemoveButton);
            return;
        }

        // These positions are provisional. layoutControlButtons moves all sixteen panel buttons
        // every frame from updateButtonState, so only the sizes set here (controlsPanelW(), 140
        // px) last.
        int panelX = controlsPanelX();
        int panelW = controlsPanelW();
        // Content starts at CTRL_TOP + 58 = 104, the same row layoutControlButtons uses.
        int y = CTRL_TOP + 58;
        this.mapBackButton = Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                .m_252794_(panelX, 80)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        m_142416_(this.mapBackButton);
        this.centerOnPlayerButton = Button.m_253074_(Component.m_237113_("Center On Player"), b -> centerCameraOnPlayer())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.clearSelectionButton = Button.m_253074_(Component.m_237113_("Clear Selection"), b -> clearAreaSelection())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.claimButton = Button.m_253074_(Component.m_237113_("Claim Here"), b -> sendClaim(true))
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.unclaimButton = Button.m_253074_(Component.m_237113_("Unclaim Here"), b -> sendClaim(false))
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.requestOwnershipButton = Button.m_253074_(Component.m_237113_("Request Ownership"), b -> requestOwnership())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.buyForSaleButton = Button.m_253074_(Component.m_237113_("Buy If For Sale"), b -> buyIfForSale())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP + 4;
        this.mayorAssignOwnerButton = Button.m_253074_(Component.m_237113_("Assign Owner..."), b -> promptMayorAssignOwner())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.mayorSellPlotButton = Button.m_253074_(Component.m_237113_("Sell Plot..."), b -> promptMayorSellPlot())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP + 4;
        this.typeButton = Button.m_253074_(Component.m_237113_("Type: " + selectedType.name()), b -> cycleType())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.applyTypeButton = Button.m_253074_(Component.m_237113_("Apply Type"), b -> applyType())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP + 4;
        this.groupButton = Button.m_253074_(Component.m_237113_("Group: " + labelGroup(selectedGroup)), b -> cycleGroup())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.actionButton = Button.m_253074_(Component.m_237113_("Action: " + labelAction(selectedAction)), b -> cycleAction())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.allowButton = Button.m_253074_(Component.m_237113_("Allow: " + (desiredPermValue ? "ON" : "OFF")), b -> toggleAllow())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.applyPermButton = Button.m_253074_(Component.m_237113_("Apply Perm"), b -> applyPerm())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();
        y += BTN_H + GAP;
        this.resetPermButton = Button.m_253074_(Component.m_237113_("Reset Perms"), b -> resetPerms())
                .m_252794_(panelX, y)
                .m_253046_(panelW, BTN_H)
                .m_253136_();

        m_142416_(this.centerOnPlayerButton);
        m_142416_(this.clearSelectionButton);
        m_142416_(this.claimButton);
        m_142416_(this.unclaimButton);
        m_142416_(this.requestOwnershipButton);
        m_142416_(this.buyForSaleButton);
        m_142416_(this.mayorAssignOwnerButton);
        m_142416_(this.mayorSellPlotButton);
        m_142416_(this.typeButton);
        m_142416_(this.applyTypeButton);
        m_142416_(this.groupButton);
        m_142416_(this.actionButton);
        m_142416_(this.allowButton);
        m_142416_(this.applyPermButton);
        m_142416_(this.resetPermButton);

        // The plot editor is centred the same way. Its buttons are inset 16 px on each side,
        // giving EDITOR_W - 32 = 248 px, and are stacked with the same row spacing as the panel.
        this.editorX = (this.f_96543_ - EDITOR_W) / 2;
        this.editorY = (this.f_96544_ - EDITOR_H) / 2;
        int ey = this.editorY + 32;
        this.editorCloseButton = Button.m_253074_(Component.m_237113_("X"), b -> closeEditor())
                .m_252794_(this.editorX + EDITOR_W - 26, this.editorY + 8)
                .m_253046_(18, BTN_H)
                .m_253136_();
        this.editorTypeButton = Button.m_253074_(Component.m_237113_("Type: " + selectedType.name()), b -> cycleType())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP;
        this.editorApplyTypeButton = Button.m_253074_(Component.m_237113_("Apply Type"), b -> applyType())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP + 4;
        this.editorGroupButton = Button.m_253074_(Component.m_237113_("Group: " + labelGroup(selectedGroup)), b -> cycleGroup())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP;
        this.editorActionButton = Button.m_253074_(Component.m_237113_("Action: " + labelAction(selectedAction)), b -> cycleAction())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP;
        this.editorAllowButton = Button.m_253074_(Component.m_237113_("Allow: " + (desiredPermValue ? "ON" : "OFF")), b -> toggleAllow())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP;
        this.editorApplyPermButton = Button.m_253074_(Component.m_237113_("Apply Perm"), b -> applyPerm())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();
        ey += BTN_H + GAP;
        this.editorResetPermButton = Button.m_253074_(Component.m_237113_("Reset Perms"), b -> resetPerms())
                .m_252794_(this.editorX + 16, ey)
                .m_253046_(EDITOR_W - 32, BTN_H)
                .m_253136_();

        m_142416_(this.editorCloseButton);
        m_142416_(this.editorTypeButton);
        m_142416_(this.editorApplyTypeButton);
        m_142416_(this.editorGroupButton);
        m_142416_(this.editorActionButton);
        m_142416_(this.editorAllowButton);
        m_142416_(this.editorApplyPermButton);
        m_142416_(this.editorResetPermButton);

        // Context buttons are built at the origin and moved by openContextMenu. Claim, Unclaim and
        // Apply Plot Type close the menu right after sending their command.
        this.contextClaimButton = Button.m_253074_(Component.m_237113_("Claim"), b -> {
                    applyClaimToContext(true);
                    closeContextMenu();
                })
                .m_252794_(0, 0)
                .m_253046_(CONTEXT_W, BTN_H)
                .m_253136_();
        this.contextUnclaimButton = Button.m_253074_(Component.m_237113_("Unclaim"), b -> {
                    applyClaimToContext(false);
                    closeContextMenu();
                })
                .m_252794_(0, 0)
                .m_253046_(CONTEXT_W, BTN_H)
                .m_253136_();
        // Cycling the type leaves the menu open, so the user can step to the wanted type before
        // pressing Apply Plot Type.
        this.contextCycleTypeButton = Button.m_253074_(Component.m_237113_("Type: " + selectedType.name()), b -> cycleType())
                .m_252794_(0, 0)
                .m_253046_(CONTEXT_W, BTN_H)
                .m_253136_();
        this.contextTypeButton = Button.m_253074_(Component.m_237113_("Apply Plot Type"), b -> {
                    applyTypeToContext();
                    closeContextMenu();
                })
                .m_252794_(0, 0)
                .m_253046_(CONTEXT_W, BTN_H)
                .m_253136_();
        this.contextCloseButton = Button.m_253074_(Component.m_237113_("Close"), b -> closeContextMenu())
                .m_252794_(0, 0)
                .m_253046_(CONTEXT_W, BTN_H)
                .m_253136_();

        m_142416_(this.contextClaimButton);
        m_142416_(this.contextUnclaimButton);
        m_142416_(this.contextCycleTypeButton);
        m_142416_(this.contextTypeButton);
        m_142416_(this.contextCloseButton);

        // The menu starts closed. The matching button flags are set on the next updateButtonState
        // call.
        closeContextMenu();
    }

    /**
     * Handles a press in priority order: the tab rail (claim mode, left button), then the widgets
     * via the superclass, then dismissing an open context menu, plot editor or overlay editor, and
     * finally the map itself. A press inside an open panel that hit no widget returns false, so it
     * never reaches the map underneath.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The rail is tested before the widgets, so a tab press is never taken by a button that
        // overlaps the rail.
        if (!infraOverlay && button == 0 && tryClickControlTab(mouseX, mouseY)) {
            return true;
        }
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        // A press outside the open menu closes it. A right press is consumed so that it does not
        // at once open a new menu, while a left press goes on to select a chunk.
        if (!infraOverlay && contextMenuOpen) {
            if (isInsideContextMenu(mouseX, mouseY)) return false;
            closeContextMenu();
            if (button == 1) return true;
        }
        // Only a left press outside the editor closes it. A right press falls through and can open
        // the context menu in claim mode.
        if (editorOpen) {
            if (isInsideEditor(mouseX, mouseY)) return false;
            if (button == 0) {
                closeEditor();
                return true;
            }
        }
        if (infraOverlay) {
            if (overlayEditorOpen) {
                if (isInsideOverlayEditor(mouseX, mouseY)) return false;
                if (button == 0) {
                    closeOverlayEditor();
                    return true;
                }
            }
            // In overlay mode only a left press does anything: it selects the marker or route
            // under the cursor.
            if (button != 0) return false;
            return tryOpenOverlayEditor(mouseX, mouseY);
        }
        // The middle button and any other buttons are ignored on the claim map.
        if (button != 0 && button != 1) return false;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return false;
        // Presses over the rail and the side panel are outside the map box and are ignored here.
        if (!isInsideMap(mouseX, mouseY)) return false;
        int[] chunk = chunkAt(mouseX, mouseY);
        int hoverCx = chunk[0];
        int hoverCz = chunk[1];
        // Both buttons move the selection to the pressed chunk before branching, so the info panel
        // and syncSelectionFromPlot follow right-clicks as well.
        this.selectedChunkX = hoverCx;
        this.selectedChunkZ = hoverCz;

        if (button == 1) {
            openContextMenu((int) mouseX, (int) mouseY, hoverCx, hoverCz);
            return true;
        }

        // Example: a press on chunk (3, 5) at t = 1000 ms followed by another on (3, 5) at t =
        // 1200 ms gives 200 <= 250, which is a double click. sendClaim then claims the marked area
        // if a drag left one, otherwise the single chunk.
        long now = System.currentTimeMillis();
        boolean isDoubleClick = hoverCx == lastClickChunkX
                && hoverCz == lastClickChunkZ
                && (now - lastClickAt) <= DOUBLE_CLICK_MS;
        if (isDoubleClick) {
            sendClaim(true);
            // Zeroing lastClickAt makes now - lastClickAt very large, so a third quick press
            // starts a fresh selection instead of claiming again.
            lastClickAt = 0L;
            selectingArea = false;
            hasAreaSelection = false;
            return true;
        }

        // A single press anchors a new drag at this chunk. It becomes an area only once the drag
        // reaches a different chunk.
        selectingArea = true;
        selectionStartChunkX = hoverCx;
        selectionStartChunkZ = hoverCz;
        selectionEndChunkX = hoverCx;
        selectionEndChunkZ = hoverCz;
        hasAreaSelection = false;
        lastClickAt = now;
        lastClickChunkX = hoverCx;
        lastClickChunkZ = hoverCz;
        return true;
    }

    /**
     * Escape closes the innermost open layer in this order: overlay editor, context menu, plot
     * editor; if none is open it leaves through m_7379_. In claim mode, C recentres the camera,
     * +/- zoom, and the arrow keys or WASD pan by 2 chunks, or 8 with Shift. Other keys go to the
     * superclass.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            if (infraOverlay && overlayEditorOpen) {
                closeOverlayEditor();
                return true;
            }
            if (!infraOverlay && contextMenuOpen) {
                closeContextMenu();
                return true;
            }
            if (editorOpen) {
                closeEditor();
            } else {
                m_7379_();
            }
            return true;
        }
        if (!infraOverlay) {
            if (keyCode == GLFW.GLFW_KEY_C) {
                centerCameraOnPlayer();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_EQUAL || keyCode == GLFW.GLFW_KEY_KP_ADD) {
                setChunkPx(chunkPx + 1);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_MINUS || keyCode == GLFW.GLFW_KEY_KP_SUBTRACT) {
                setChunkPx(chunkPx - 1);
                return true;
            }
            // Panning moves only the camera. The selected chunk and the drag rectangle stay on
            // their chunk coordinates.
            int panStep = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? 8 : 2;
            if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_A) {
                cameraChunkX -= panStep;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_D) {
                cameraChunkX += panStep;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_W) {
                cameraChunkZ -= panStep;
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_S) {
                cameraChunkZ += panStep;
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Extends the drag rectangle while a claim-mode selection is in progress. If the cursor leaves
     * the map, the event is still consumed but the last end chunk inside the map is kept.
     */
    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!infraOverlay && button == 0 && selectingArea) {
            if (!isInsideMap(mouseX, mouseY)) return true;
            int[] chunk = chunkAt(mouseX, mouseY);
            selectionEndChunkX = chunk[0];
            selectionEndChunkZ = chunk[1];
            // Recomputed on every move, so dragging back onto the start chunk cancels the area.
            hasAreaSelection = selectionStartChunkX != selectionEndChunkX || selectionStartChunkZ != selectionEndChunkZ;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Ends the drag and settles hasAreaSelection from the final end chunk. In overlay mode this
     * only passes the event on.
     */
    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (!infraOverlay && button == 0) {
            selectingArea = false;
            hasAreaSelection = selectionStartChunkX != selectionEndChunkX || selectionStartChunkZ != selectionEndChunkZ;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    /**
     * Outside overlay mode, a scroll over the map zooms one pixel step per event whatever the
     * magnitude of delta; a delta of exactly 0 counts as zooming out.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (infraOverlay) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        if (!isInsideMap(mouseX, mouseY)) return super.m_6050_(mouseX, mouseY, delta);
        setChunkPx(chunkPx + (delta > 0 ? 1 : -1));
        return true;
    }

    /**
     * Each frame this eases the panel animation, fills every grid cell around the camera chunk
     * with terrain, claims, regions and selection outlines, and draws the overlay or the claim
     * info and menus. It then refreshes widget state and draws the widgets last so they sit on
     * top. Without a level or a player only the background and the widgets are drawn.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }
        // Moves 24% of the remaining distance each frame. From 1 toward 0 this gives 0.76, 0.578,
        // 0.439 and so on, so the speed depends on frame rate.
        if (!infraOverlay) {
            float targetPanel = controlsPanelOpen ? 1.0f : 0.0f;
            controlsPanelAnim += (targetPanel - controlsPanelAnim) * 0.24f;
        }

        // This one dimension string keys the tint, claim, region and infrastructure lookups, so
        // every layer shows the same dimension.
        String dim = level.m_46472_().m_135782_().toString();
        int centerX = mapCenterX();
        int centerY = mapCenterY();
        int baseChunkX = cameraChunkX;
        int baseChunkZ = cameraChunkZ;
        // Example: mapWidth 300 and chunkPx 10 give 300 / 10 / 2 + 1 = 16, so dx runs from -16 to
        // 16 (33 columns). The extra column on each side covers partial cells at the edges.
        int radiusX = (mapWidth() / chunkPx) / 2 + 1;
        int radiusZ = (mapHeight() / chunkPx) / 2 + 1;
        Map<Long, RegionKind> regionMap = regionMapFor(dim);
        boolean lowDetail = chunkPx <= 8;
        boolean veryLowDetail = chunkPx <= 7;
        for (int dz = -radiusZ; dz <= radiusZ; dz++) {
            for (int dx = -radiusX; dx <= radiusX; dx++) {
                int cx = baseChunkX + dx;
                int cz = baseChunkZ + dz;
                int left = centerX + dx * chunkPx;
                int top = centerY + dz * chunkPx;
                int right = left + chunkPx;
                int bottom = top + chunkPx;

                // At very low detail the terrain lookup is skipped. A tint of 0 means no terrain
                // colour, and the fixed per-chunk fallbackTint pattern is used instead.
                int tint = veryLowDetail ? 0 : ClientTerrainTint.getTintArgb(dim, cx, cz);
                if (tint != 0) {
                    gfx.m_280509_(left, top, right, bottom, tint);
                } else {
                    gfx.m_280509_(left, top, right, bottom, fallbackTint(cx, cz));
                }

                // At low detail a claimed cell is only filled with the claim colour inset 1 px.
                // Otherwise it gets a 1 px ring in the derived border colour, a fill inset 2 px,
                // edges against other owners, and the plot badge.
                ClaimView claim = ClientClaimViews.get(dim, cx, cz);
                if (claim != null) {
                    int border = ClaimColors.borderColorFromFill(claim.colorArgb());
                    if (lowDetail) {
                        gfx.m_280509_(left + 1, top + 1, right - 1, bottom - 1, claim.colorArgb());
                    } else {
                        gfx.m_280509_(left + 1, top + 1, right - 1, bottom - 1, border);
                        gfx.m_280509_(left + 2, top + 2, right - 2, bottom - 2, claim.colorArgb());
                        drawOwnerBorders(gfx, dim, cx, cz, left, top, right, bottom, border, claim.ownerId());
                        drawPlotBadge(gfx, cx, cz, left, top, right, bottom);
                    }
                }

                // The region marker is an inset square. max(2, chunkPx / 4) gives an inset of 5 at
                // 20 px and 2 at 10 px.
                RegionKind region = regionMap.get(ChunkPos.m_45589_(cx, cz));
                if (region != null && !veryLowDetail) {
                    int color = regionColor(region);
                    int inset = Math.max(2, chunkPx / 4);
                    gfx.m_280509_(left + inset, top + inset, right - inset, bottom - inset, color);
                }

                // Every cell within one chunk of the selection on both axes gets an outline, so
                // the selection shows as a 3x3 block of outlined cells.
                if (Math.abs(cx - selectedChunkX) <= 1 && Math.abs(cz - selectedChunkZ) <= 1) {
                    gfx.m_280509_(left, top, right, top + 1, 0x3355DDFF);
                    gfx.m_280509_(left, bottom - 1, right, bottom, 0x3355DDFF);
                    gfx.m_280509_(left, top, left + 1, bottom, 0x3355DDFF);
                    gfx.m_280509_(right - 1, top, right, bottom, 0x3355DDFF);
                }
                // Skipped at very low detail. Each cell draws its own top and left edges, and its
                // neighbours supply the other two.
                if (!veryLowDetail) {
                    // Grid lines: top and left edges only.
                    gfx.m_280509_(left, top, right, top + 1, 0x33111111);
                    gfx.m_280509_(left, top, left + 1, bottom, 0x33111111);
                }
            }
        }

        // The overlay is drawn after all cells, so routes and markers appear above claims and
        // regions.
        if (infraOverlay) {
            drawInfrastructureOverlay(gfx, dim, baseChunkX, baseChunkZ, centerX, centerY);
        }

        // The player marker is a 5x5 square centred on the middle of the player's chunk cell,
        // drawn after the overlay so it stays visible.
        int[] playerScreen = chunkToScreen(
                mc.f_91074_.m_146902_().f_45578_,
                mc.f_91074_.m_146902_().f_45579_
        );
        gfx.m_280509_(playerScreen[0] - 2, playerScreen[1] - 2, playerScreen[0] + 3, playerScreen[1] + 3, 0xFFFFCC00);

        // The hover chunk is worked out from the cursor even when it is outside the map. Unclaimed
        // chunks report "Wilderness".
        int[] hoverChunk = chunkAt(mouseX, mouseY);
        int hoverCx = hoverChunk[0];
        int hoverCz = hoverChunk[1];
        ClaimView hover = ClientClaimViews.get(dim, hoverCx, hoverCz);
        String hoverOwner = hover == null ? "Wilderness" : hover.ownerId();

        if (infraOverlay) {
            drawInfrastructureInfo(gfx);
            if (overlayEditorOpen) {
                drawOverlayEditor(gfx);
            }
        } else {
            drawControlsChrome(gfx, mouseX, mouseY);
            drawControlButtonHoverAccents(gfx);
            int infoX = PAD;
            int infoY = this.f_96544_ - 94;
            UiTheme.drawPanel(gfx, infoX, infoY, 360, 84);
            String line1 = "Chunk: [" + hoverCx + ", " + hoverCz + "]";
            String line2 = "Owner: " + hoverOwner;
            String line3 = "Selected: [" + selectedChunkX + ", " + selectedChunkZ + "]";
            // The plot and permission lines describe the selected chunk, not the hovered one.
            var plot = ClientPlotData.get(selectedChunkX, selectedChunkZ);
            String plotLine = plot == null
                    ? "Plot: none"
                    : "Plot: " + plot.type().name()
                    + (plot.customPermissions() ? " (custom)" : "");
            String permLine = buildPermLine(plot);
            gfx.m_280488_(this.f_96547_, line1, infoX + 10, infoY + 10, 0xFFE2E8F0);
            gfx.m_280488_(this.f_96547_, line2, infoX + 10, infoY + 22, 0xFFD1D5DB);
            gfx.m_280488_(this.f_96547_, line3, infoX + 10, infoY + 34, 0xFFB9C2D0);
            gfx.m_280488_(this.f_96547_, plotLine, infoX + 10, infoY + 46, 0xFFB9C2D0);
            gfx.m_280488_(this.f_96547_, permLine, infoX + 10, infoY + 58, 0xFF9AA4B2);
            String selection = hasAreaSelection
                    ? "Selection: " + selectionWidth() + "x" + selectionHeight()
                    : "Selection: single chunk";
            gfx.m_280488_(this.f_96547_, selection, infoX + 10, infoY + 72, 0xFF9AA4B2);
            gfx.m_280488_(this.f_96547_, "L-Drag area, Double-L claim, R-Click actions, Wheel zoom, C center",
                    infoX + 10, infoY + 84, 0xFF6B7280);

            // The selection overlay is drawn first, then the context menu backdrop, and the
            // preview tooltip last so it covers both.
            drawSelectionOverlay(gfx);
            drawContextMenu(gfx);
            if (hasAreaSelection || selectingArea) {
                drawDragPreviewTooltip(gfx, mouseX, mouseY);
            }
        }

        // Only the editor's backdrop and title are drawn here. Its buttons are drawn on top by the
        // superclass call below.
        if (editorOpen) {
            UiTheme.drawPanel(gfx, this.editorX, this.editorY, EDITOR_W, EDITOR_H);
            gfx.m_280488_(this.f_96547_, "Plot Editor", this.editorX + 14, this.editorY + 10, 0xFFE2E8F0);
            gfx.m_280488_(this.f_96547_, "Chunk: [" + selectedChunkX + ", " + selectedChunkZ + "]",
                    this.editorX + 14, this.editorY + 22, 0xFFB9C2D0);
        }

        // Widget flags are refreshed after the layers are drawn and just before the superclass
        // draws the widgets, so each frame's widgets match the current state.
        if (!infraOverlay) {
            updateButtonState();
        } else {
            updateOverlayButtons();
        }
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Both Back buttons and Escape end here. Instead of closing, it switches to
     * InfrastructureScreen in overlay mode or DiplomacyMainScreen otherwise, and defers to the
     * superclass only when f_96541_ is null.
     */
    @Override
    public void m_7379_() {
        if (f_96541_ == null) {
            super.m_7379_();
            return;
        }
        if (infraOverlay) {
            f_96541_.m_91152_(new InfrastructureScreen());
        } else {
            f_96541_.m_91152_(new DiplomacyMainScreen());
        }
    }

    /**
     * Recomputes every claim-mode widget each frame from the player's team and rank and the owner
     * of the selected chunk. f_93623_ follows permissions: claiming needs a mayor in a town, most
     * plot actions also need the selected chunk to be owned by the player's team, and every
     * side-panel button drops out while the plot editor is open. f_93624_ follows the active tab
     * and the panel animation. The method also lays out the panel, refreshes labels and forces
     * non-mayors onto the Actions tab.
     */
    private void updateButtonState() {
        Minecraft mc = Minecraft.m_91087_();
        Team team = mc.f_91074_ == null ? null : ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
        boolean inTown = team != null;
        boolean isMayor = isCurrentPlayerMayor(team);
        String owner = ClientClaimData.getOwner(selectedChunkX, selectedChunkZ);
        // Ownership is a case-insensitive match between the chunk owner and the team id; an
        // unclaimed chunk or a player without a team never matches.
        boolean ownedByTown = team != null && owner != null && owner.equalsIgnoreCase(team.getId());
        // Runs every frame, so a newly clicked chunk loads its plot type into selectedType on the
        // next frame. It does nothing while the selected chunk is unchanged, so a type the user
        // has cycled to is not overwritten.
        syncSelectionFromPlot();

        boolean panelActive = !editorOpen;
        this.centerOnPlayerButton.f_93623_ = panelActive;
        this.mapBackButton.f_93623_ = panelActive;
        this.clearSelectionButton.f_93623_ = panelActive;
        this.claimButton.f_93623_ = inTown && isMayor && panelActive;
        this.unclaimButton.f_93623_ = ownedByTown && isMayor && panelActive;
        this.requestOwnershipButton.f_93623_ = inTown && !isMayor && ownedByTown && panelActive;
        this.buyForSaleButton.f_93623_ = inTown && !isMayor && ownedByTown && panelActive;
        this.mayorAssignOwnerButton.f_93623_ = inTown && isMayor && ownedByTown && panelActive;
        this.mayorSellPlotButton.f_93623_ = inTown && isMayor && ownedByTown && panelActive;
        this.typeButton.f_93623_ = panelActive && isMayor;
        this.applyTypeButton.f_93623_ = ownedByTown && panelActive && isMayor;
        this.groupButton.f_93623_ = panelActive && isMayor;
        this.actionButton.f_93623_ = panelActive && isMayor;
        this.allowButton.f_93623_ = panelActive && isMayor;
        this.applyPermButton.f_93623_ = ownedByTown && panelActive && isMayor;
        this.resetPermButton.f_93623_ = ownedByTown && panelActive && isMayor;
        layoutControlButtons();
        boolean actionsTab = controlTab == ControlTab.ACTIONS;
        boolean plotTab = controlTab == ControlTab.PLOT;
        boolean permsTab = controlTab == ControlTab.PERMS;
        // Buttons appear only once the panel has slid more than 96% open, and they disappear as
        // soon as closing starts because controlsPanelOpen is already false.
        boolean panelVisible = controlsPanelOpen && controlsPanelAnim > 0.96f;

        // The Back button is shown on every tab. The mayor-only and non-mayor-only buttons in the
        // Actions tab share rows, and these flags keep the two sets exclusive.
        this.centerOnPlayerButton.f_93624_ = panelVisible && actionsTab;
        this.mapBackButton.f_93624_ = panelVisible;
        this.clearSelectionButton.f_93624_ = panelVisible && actionsTab;
        this.claimButton.f_93624_ = panelVisible && actionsTab && isMayor;
        this.unclaimButton.f_93624_ = panelVisible && actionsTab && isMayor;
        this.requestOwnershipButton.f_93624_ = panelVisible && actionsTab && !isMayor;
        this.buyForSaleButton.f_93624_ = panelVisible && actionsTab && !isMayor;
        this.mayorAssignOwnerButton.f_93624_ = panelVisible && actionsTab && isMayor;
        this.mayorSellPlotButton.f_93624_ = panelVisible && actionsTab && isMayor;
        this.typeButton.f_93624_ = panelVisible && plotTab && isMayor;
        this.applyTypeButton.f_93624_ = panelVisible && plotTab && isMayor;
        this.groupButton.f_93624_ = panelVisible && permsTab && isMayor;
        this.actionButton.f_93624_ = panelVisible && permsTab && isMayor;
        this.allowButton.f_93624_ = panelVisible && permsTab && isMayor;
        this.applyPermButton.f_93624_ = panelVisible && permsTab && isMayor;
        this.resetPermButton.f_93624_ = panelVisible && permsTab && isMayor;

        this.typeButton.m_93666_(Component.m_237113_("Type: " + selectedType.name()));
        this.groupButton.m_93666_(Component.m_237113_("Group: " + labelGroup(selectedGroup)));
        this.actionButton.m_93666_(Component.m_237113_("Action: " + labelAction(selectedAction)));
        this.allowButton.m_93666_(Component.m_237113_("Allow: " + (desiredPermValue ? "ON" : "OFF")));

        this.editorCloseButton.f_93624_ = editorOpen;
        this.editorTypeButton.f_93624_ = editorOpen;
        this.editorApplyTypeButton.f_93624_ = editorOpen;
        this.editorGroupButton.f_93624_ = editorOpen;
        this.editorActionButton.f_93624_ = editorOpen;
        this.editorAllowButton.f_93624_ = editorOpen;
        this.editorApplyPermButton.f_93624_ = editorOpen;
        this.editorResetPermButton.f_93624_ = editorOpen;
        this.editorCloseButton.f_93623_ = editorOpen;
        // The editor buttons only test that the editor is open and that the chunk is owned by the
        // player's team; unlike the side panel, these flags do not check the mayor rank.
        this.editorTypeButton.f_93623_ = editorOpen && ownedByTown;
        this.editorApplyTypeButton.f_93623_ = editorOpen && ownedByTown;
        this.editorGroupButton.f_93623_ = editorOpen && ownedByTown;
        this.editorActionButton.f_93623_ = editorOpen && ownedByTown;
        this.editorAllowButton.f_93623_ = editorOpen && ownedByTown;
        this.editorApplyPermButton.f_93623_ = editorOpen && ownedByTown;
        this.editorResetPermButton.f_93623_ = editorOpen && ownedByTown;
        if (editorOpen) {
            this.editorTypeButton.m_93666_(Component.m_237113_("Type: " + selectedType.name()));
            this.editorGroupButton.m_93666_(Component.m_237113_("Group: " + labelGroup(selectedGroup)));
            this.editorActionButton.m_93666_(Component.m_237113_("Action: " + labelAction(selectedAction)));
            this.editorAllowButton.m_93666_(Component.m_237113_("Allow: " + (desiredPermValue ? "ON" : "OFF")));
        }

        // Non-mayors see only the Close entry of the context menu.
        this.contextClaimButton.f_93624_ = contextMenuOpen && isMayor;
        this.contextUnclaimButton.f_93624_ = contextMenuOpen && isMayor;
        this.contextCycleTypeButton.f_93624_ = contextMenuOpen && isMayor;
        this.contextTypeButton.f_93624_ = contextMenuOpen && isMayor;
        this.contextCloseButton.f_93624_ = contextMenuOpen;
        this.contextClaimButton.f_93623_ = contextMenuOpen && inTown && isMayor;
        this.contextUnclaimButton.f_93623_ = contextMenuOpen && inTown && isMayor;
        this.contextCycleTypeButton.f_93623_ = contextMenuOpen && inTown && isMayor;
        this.contextTypeButton.f_93623_ = contextMenuOpen && inTown && isMayor;
        this.contextCloseButton.f_93623_ = contextMenuOpen;
        if (contextMenuOpen) {
            // The count is used only when the right-clicked chunk lies inside the marked area,
            // matching applyClaimToContext. For example, a 3x2 drag labels the button "Claim Area
            // (6)".
            int areaCount = selectedAreaContains(contextChunkX, contextChunkZ) ? selectionChunkCount() : 1;
            this.contextClaimButton.m_93666_(Component.m_237113_(
                    areaCount > 1 ? "Claim Area (" + areaCount + ")" : "Claim Chunk"
            ));
            this.contextUnclaimButton.m_93666_(Component.m_237113_(
                    areaCount > 1 ? "Unclaim Area (" + areaCount + ")" : "Unclaim Chunk"
            ));
            this.contextCycleTypeButton.m_93666_(Component.m_237113_("Type: " + selectedType.name()));
            this.contextTypeButton.m_93666_(Component.m_237113_("Apply Type: " + selectedType.name()));
        }

        // Because this reopens the panel every frame, a non-mayor cannot keep it collapsed by
        // clicking the Actions tab.
        if (!isMayor) {
            controlTab = ControlTab.ACTIONS;
            controlsPanelOpen = true;
        }
    }

    /**
     * Clicking the active tab toggles the panel open or closed. Clicking another tab switches to
     * it and opens the panel. A null tab is treated as ACTIONS.
     */
    private void switchControlTab(ControlTab tab) {
        ControlTab target = tab == null ? ControlTab.ACTIONS : tab;
        if (target == controlTab) {
            controlsPanelOpen = !controlsPanelOpen;
            return;
        }
        controlTab = target;
        controlsPanelOpen = true;
    }

    /**
     * The rail follows the animated panel edge. Example with f_96543_ = 480: fully open, panelX =
     * 480 - 12 - 140 = 328 and the rail is at 328 - 120 = 208; fully closed, panelX = 468 and the
     * rail slides to 348.
     */
    private int controlRailX() {
        return controlsPanelX() - CTRL_TAB_EXPANDED_W - 8;
    }

    private int controlsPanelX() {
        return this.f_96543_ - PAD - currentControlsPanelW();
    }

    private int controlsPanelW() {
        return 140;
    }

    /**
     * The animated panel width. For example, an animation value of 0.5 gives round(140 * 0.5) = 70
     * px, clamped at 0.
     */
    private int currentControlsPanelW() {
        return Math.max(0, Math.round(controlsPanelW() * controlsPanelAnim));
    }

    /**
     * ACTIONS, PLOT and PERMS map to y = 46, 78 and 110.
     */
    private int controlTabY(ControlTab tab) {
        int idx = switch (tab) {
            case ACTIONS -> 0;
            case PLOT -> 1;
            case PERMS -> 2;
        };
        return CTRL_TOP + idx * (CTRL_TAB_H + CTRL_TAB_GAP);
    }

    /**
     * Looks up the team and rank on every press. Non-mayors can only hit the ACTIONS tab. The hit
     * box always uses the expanded width, even while a tab is drawn collapsed.
     */
    private boolean tryClickControlTab(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        Team team = mc.f_91074_ == null ? null : ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
        boolean isMayor = isCurrentPlayerMayor(team);
        for (ControlTab tab : ControlTab.values()) {
            if (!isMayor && tab != ControlTab.ACTIONS) continue;
            int x = controlRailX();
            int y = controlTabY(tab);
            int w = CTRL_TAB_EXPANDED_W;
            if (mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + CTRL_TAB_H) {
                switchControlTab(tab);
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the panel frame while its animated width is above zero, then the tab rail. Each tab's
     * animation progress is advanced here as a side effect of drawing. The frame runs from y = 38
     * to 12 px above the bottom and extends 4 px past the buttons on each side.
     */
    private void drawControlsChrome(GuiGraphics gfx, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        Team team = mc.f_91074_ == null ? null : ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
        boolean isMayor = isCurrentPlayerMayor(team);

        int panelY = 38;
        int panelH = this.f_96544_ - panelY - 12;
        int currentW = currentControlsPanelW();
        if (currentW > 0) {
            int panelX = controlsPanelX() - 4;
            int panelW = currentW + 8;
            UiTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
            UiTheme.drawSectionTitle(gfx, this.f_96547_, "Map Controls", panelX + 8, panelY + 6);
            String tabLabel = switch (controlTab) {
                case ACTIONS -> "Actions";
                case PLOT -> "Plot Type";
                case PERMS -> "Permissions";
            };
            UiTheme.drawClamped(gfx, this.f_96547_, "Active: " + tabLabel, panelX + 8, panelY + 24, panelW - 16, 0xFFBFD1E6);
            String selection = hasAreaSelection
                    ? "Selection " + selectionWidth() + "x" + selectionHeight() + " (" + selectionChunkCount() + ")"
                    : "Selection single chunk";
            UiTheme.drawClamped(gfx, this.f_96547_, selection, panelX + 8, panelY + panelH - 22, panelW - 16, 0xFF89A2BE);
            UiTheme.drawClamped(gfx, this.f_96547_, "R-click map for quick actions", panelX + 8, panelY + panelH - 12, panelW - 16, 0xFF6F86A3);
        }

        int railX = controlRailX();
        for (ControlTab tab : ControlTab.values()) {
            if (!isMayor && tab != ControlTab.ACTIONS) continue;
            int y = controlTabY(tab);
            boolean active = tab == controlTab;
            boolean hover = mouseX >= railX && mouseX <= railX + CTRL_TAB_EXPANDED_W && mouseY >= y && mouseY <= y + CTRL_TAB_H;
            // A hovered tab eases toward 1, the idle active tab toward 0.35, and the others toward
            // 0, at 22% per frame. An idle active tab settles near 34 + (int) (78 * 0.35) = 61 px
            // wide.
            float target = hover ? 1.0f : (active ? 0.35f : 0.0f);
            float progress = controlTabAnim.getOrDefault(tab, 0.0f);
            progress += (target - progress) * 0.22f;
            controlTabAnim.put(tab, progress);

            int w = CTRL_TAB_COLLAPSED_W + (int) ((CTRL_TAB_EXPANDED_W - CTRL_TAB_COLLAPSED_W) * progress);
            int fill = active ? 0xCC1F3B60 : 0xA018273D;
            int border = active ? 0xFF7AA7DF : 0xFF3D506F;
            gfx.m_280509_(railX, y, railX + w, y + CTRL_TAB_H, fill);
            gfx.m_280637_(railX, y, w, CTRL_TAB_H, border);
            String shortLabel = switch (tab) {
                case ACTIONS -> "A";
                case PLOT -> "P";
                case PERMS -> "R";
            };
            String fullLabel = switch (tab) {
                case ACTIONS -> "Actions";
                case PLOT -> "Plot Type";
                case PERMS -> "Permissions";
            };
            gfx.m_280488_(this.f_96547_, shortLabel, railX + 12, y + 9, 0xFFE2E8F0);
            if (progress > 0.05f) {
                // The full label fades in once progress passes 0.1. For example, progress 0.55
                // gives (0.45 / 0.9) * 255 = 127.5, truncated to an alpha of 127. Below 0.05 only
                // the one-letter label is drawn.
                int alpha = Math.min(255, (int) (255 * Math.max(0.0f, (progress - 0.1f) / 0.9f)));
                UiTheme.drawClamped(gfx, this.f_96547_, fullLabel, railX + 28, y + 9, w - 32, withAlpha(0xE2E8F0, alpha));
            }
        }
    }

    /**
     * For each accent button whose f_93624_ is set, eases a progress value toward 1 while
     * m_198029_ reports true and toward 0 otherwise, then draws a glow with alpha 20..58 and an
     * outline with alpha 72..168. Entries that have faded below 0.01 with target 0 are dropped
     * from the map instead of drawn.
     */
    private void drawControlButtonHoverAccents(GuiGraphics gfx) {
        for (Button button : accentButtons()) {
            if (button == null || !button.f_93624_) continue;
            float progress = buttonHoverAnim.getOrDefault(button, 0.0f);
            float target = button.m_198029_() ? 1.0f : 0.0f;
            progress += (target - progress) * 0.22f;
            if (progress < 0.01f && target == 0.0f) {
                buttonHoverAnim.remove(button);
                continue;
            }
            buttonHoverAnim.put(button, progress);
            int x = button.m_252754_();
            int y = button.m_252907_();
            int w = button.m_5711_();
            int h = button.m_93694_();
            int glowAlpha = 20 + (int) (38 * progress);
            int borderAlpha = 72 + (int) (96 * progress);
            gfx.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, withAlpha(0x4A7FB8, glowAlpha));
            gfx.m_280637_(x - 1, y - 1, w + 2, h + 2, withAlpha(0xB9D7F7, borderAlpha));
        }
    }

    /**
     * Builds a new list on each call. Claim mode covers the panel and context buttons but not the
     * editor buttons or Back; overlay mode covers the editor buttons but not Back. Entries still
     * null before m_7856_ has run are skipped by the caller.
     */
    private List<Button> accentButtons() {
        List<Button> out = new ArrayList<>();
        if (!infraOverlay) {
            out.add(centerOnPlayerButton);
            out.add(clearSelectionButton);
            out.add(claimButton);
            out.add(unclaimButton);
            out.add(requestOwnershipButton);
            out.add(buyForSaleButton);
            out.add(mayorAssignOwnerButton);
            out.add(mayorSellPlotButton);
            out.add(typeButton);
            out.add(applyTypeButton);
            out.add(groupButton);
            out.add(actionButton);
            out.add(allowButton);
            out.add(applyPermButton);
            out.add(resetPermButton);
            out.add(contextClaimButton);
            out.add(contextUnclaimButton);
            out.add(contextCycleTypeButton);
            out.add(contextTypeButton);
            out.add(contextCloseButton);
        } else {
            out.add(overlayVisibilityButton);
            out.add(overlayApplyButton);
            out.add(overlayRemoveButton);
            out.add(overlayCloseButton);
        }
        return out;
    }

    /**
     * Places buttons against the animated panel X in rows of BTN_H + GAP = 24 px from y = 104.
     * Tabs reuse the same rows because only one tab's buttons are shown at a time. In Actions,
     * Claim and Request Ownership share y = 152 and Unclaim and Buy share 176, since mayors see
     * one of each pair and non-mayors the other. Assign and Sell sit at 200 and 224.
     */
    private void layoutControlButtons() {
        // Returns before m_7856_ has built the claim-mode buttons, and always in overlay mode.
        if (infraOverlay || mapBackButton == null) {
            return;
        }
        int panelX = controlsPanelX();
        int contentTop = CTRL_TOP + 58;
        int y = contentTop;
        centerOnPlayerButton.m_264152_(panelX, y);
        y += BTN_H + GAP;
        clearSelectionButton.m_264152_(panelX, y);

        claimButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 2);
        unclaimButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 3);
        requestOwnershipButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 2);
        buyForSaleButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 3);
        mayorAssignOwnerButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 4);
        mayorSellPlotButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 5);

        typeButton.m_264152_(panelX, contentTop);
        applyTypeButton.m_264152_(panelX, contentTop + BTN_H + GAP);

        groupButton.m_264152_(panelX, contentTop);
        actionButton.m_264152_(panelX, contentTop + BTN_H + GAP);
        allowButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 2);
        applyPermButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 3);
        resetPermButton.m_264152_(panelX, contentTop + (BTN_H + GAP) * 4);

        int panelY = 38;
        int panelH = this.f_96544_ - panelY - 12;
        // Back is pinned 8 px above the panel bottom. For example, f_96544_ = 270 gives panelH 220
        // and y = 38 + 220 - 18 - 8 = 232.
        mapBackButton.m_264152_(panelX, panelY + panelH - BTN_H - 8);
    }

    /**
     * Draws a 2 px edge on each side whose neighbour is unclaimed or has a different ownerId. An
     * area held by one owner therefore shows a single outer outline instead of one box per chunk.
     */
    private void drawOwnerBorders(GuiGraphics gfx, String dim, int cx, int cz, int left, int top, int right, int bottom,
                                  int borderColor, String self) {
        ClaimView north = ClientClaimViews.get(dim, cx, cz - 1);
        ClaimView south = ClientClaimViews.get(dim, cx, cz + 1);
        ClaimView west = ClientClaimViews.get(dim, cx - 1, cz);
        ClaimView east = ClientClaimViews.get(dim, cx + 1, cz);
        if (north == null || !self.equals(north.ownerId())) {
            gfx.m_280509_(left, top, right, top + 2, borderColor);
        }
        if (south == null || !self.equals(south.ownerId())) {
            gfx.m_280509_(left, bottom - 2, right, bottom, borderColor);
        }
        if (west == null || !self.equals(west.ownerId())) {
            gfx.m_280509_(left, top, left + 2, bottom, borderColor);
        }
        if (east == null || !self.equals(east.ownerId())) {
            gfx.m_280509_(right - 2, top, right, bottom, borderColor);
        }
    }

    /**
     * Chunks with a non-DEFAULT plot type get a coloured square in the top-right corner, max(2,
     * chunkPx / 3) px wide (3 px at zoom 10, 6 px at 20). Custom permissions add a 2x2 mark in the
     * bottom-right corner.
     */
    private void drawPlotBadge(GuiGraphics gfx, int cx, int cz, int left, int top, int right, int bottom) {
        var plot = ClientPlotData.get(cx, cz);
        if (plot == null || plot.type() == PlotType.DEFAULT) {
            return;
        }
        int color = plotTypeColor(plot.type());
        int size = Math.max(2, chunkPx / 3);
        gfx.m_280509_(right - size - 2, top + 2, right - 2, top + 2 + size, color);
        if (plot.customPermissions()) {
            gfx.m_280509_(right - 4, bottom - 4, right - 2, bottom - 2, 0xFF1F2937);
        }
    }

    /**
     * A marked area is sent as one command with normalised corners. For example, a drag from (5,
     * 2) to (3, 4) sends "claim area 3 2 5 4". Otherwise one chunk command goes for the selected
     * chunk.
     */
    private void sendClaim(boolean claim) {
        if (hasAreaSelection) {
            ClientCommandUtil.sendCommand("claim " + (claim ? "area " : "unclaimarea ")
                    + selectionMinX() + " " + selectionMinZ() + " " + selectionMaxX() + " " + selectionMaxZ());
            return;
        }
        ClientCommandUtil.sendCommand("claim " + (claim ? "chunk " : "unclaim ") + selectedChunkX + " " + selectedChunkZ);
    }

    /**
     * Unlike claiming, an area here sends one command per chunk through forEachSelectedChunk; a
     * 4x4 area sends 16 commands.
     */
    private void requestOwnership() {
        if (hasAreaSelection) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand("town plot requestowner " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot requestowner " + selectedChunkX + " " + selectedChunkZ);
    }

    private void buyIfForSale() {
        if (hasAreaSelection) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand("town plot buy " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot buy " + selectedChunkX + " " + selectedChunkZ);
    }

    /**
     * Opens chat with a command that has a <player> placeholder for the user to fill in. It always
     * uses the selected chunk, never the area. The prefilled text carries a leading slash, while
     * the strings passed to ClientCommandUtil.sendCommand do not.
     */
    private void promptMayorAssignOwner() {
        if (f_96541_ == null) return;
        String cmd = "/town plot assign <player> " + selectedChunkX + " " + selectedChunkZ;
        f_96541_.m_91152_(new ChatScreen(cmd));
    }

    /**
     * Same pattern as assigning an owner, with a <price> placeholder to replace before sending.
     */
    private void promptMayorSellPlot() {
        if (f_96541_ == null) return;
        String cmd = "/town plot forsale <price> " + selectedChunkX + " " + selectedChunkZ;
        f_96541_.m_91152_(new ChatScreen(cmd));
    }

    /**
     * Steps to the next enum constant and wraps from the last back to the first. Only the local
     * choice changes; applyType sends it.
     */
    private void cycleType() {
        PlotType[] values = PlotType.values();
        int idx = (selectedType.ordinal() + 1) % values.length;
        selectedType = values[idx];
    }

    /**
     * The type token is the lower-cased enum name, for example TOWN_HALL becomes "town_hall".
     * Areas are sent chunk by chunk.
     */
    private void applyType() {
        if (hasAreaSelection) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand(
                    "town plot type " + selectedType.name().toLowerCase() + " " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot type " + selectedType.name().toLowerCase() + " " + selectedChunkX + " " + selectedChunkZ);
    }

    /**
     * Cycles the same way as the plot type, feeding applyPerm and the permission line in the info
     * panel.
     */
    private void cycleGroup() {
        PlotGroup[] values = PlotGroup.values();
        int idx = (selectedGroup.ordinal() + 1) % values.length;
        selectedGroup = values[idx];
    }

    private void cycleAction() {
        PlotAction[] values = PlotAction.values();
        int idx = (selectedAction.ordinal() + 1) % values.length;
        selectedAction = values[idx];
    }

    private void toggleAllow() {
        desiredPermValue = !desiredPermValue;
    }

    /**
     * Builds commands such as "town plot perm set outsider build true 4 7". The boolean is written
     * as "true" or "false".
     */
    private void applyPerm() {
        if (hasAreaSelection) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand("town plot perm set "
                    + selectedGroup.name().toLowerCase() + " "
                    + selectedAction.name().toLowerCase() + " "
                    + desiredPermValue + " " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot perm set " + selectedGroup.name().toLowerCase() + " "
                + selectedAction.name().toLowerCase() + " " + desiredPermValue
                + " " + selectedChunkX + " " + selectedChunkZ);
    }

    /**
     * Resetting follows the same chunk-or-area rule as the other plot commands.
     */
    private void resetPerms() {
        if (hasAreaSelection) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand("town plot perm reset " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot perm reset " + selectedChunkX + " " + selectedChunkZ);
    }

    /**
     * Shows the editor and, if the selected chunk changed since the last sync, loads its plot type
     * into selectedType.
     */
    private void openEditor() {
        editorOpen = true;
        syncSelectionFromPlot();
    }

    private void closeEditor() {
        editorOpen = false;
    }

    /**
     * Bounds are inclusive on all four sides, matching the other panel hit tests.
     */
    private boolean isInsideEditor(double mouseX, double mouseY) {
        return mouseX >= editorX && mouseX <= editorX + EDITOR_W
                && mouseY >= editorY && mouseY <= editorY + EDITOR_H;
    }

    /**
     * In claim mode the map centre is half of mapWidth, measured from x = 0. With the rail at 208,
     * mapWidth is max(160, 196) = 196 and the centre is at 98.
     */
    private int mapCenterX() {
        return infraOverlay ? this.f_96543_ / 2 : mapWidth() / 2;
    }

    private int mapCenterY() {
        return this.f_96544_ / 2;
    }

    private int mapWidth() {
        if (infraOverlay) {
            return this.f_96543_;
        }
        // The map ends 12 px left of the rail but is never narrower than 160 px. Since the rail
        // slides with the panel animation, the map centre moves while the panel opens or closes.
        int mapRight = controlRailX() - 12;
        return Math.max(160, mapRight);
    }

    private int mapHeight() {
        return this.f_96544_;
    }

    /**
     * A band mapWidth pixels wide around the map centre, at full height, with inclusive bounds.
     */
    private boolean isInsideMap(double mouseX, double mouseY) {
        int left = mapCenterX() - (mapWidth() / 2);
        int right = mapCenterX() + (mapWidth() / 2);
        return mouseX >= left && mouseX <= right && mouseY >= 0 && mouseY <= this.f_96544_;
    }

    /**
     * The camera chunk's cell starts at the centre point, and floor division gives correct
     * negative offsets. With chunkPx 10, a cursor 1 px left of centre gives floor(-0.1) = -1,
     * which is cameraChunkX - 1.
     */
    private int[] chunkAt(double mouseX, double mouseY) {
        int centerX = mapCenterX();
        int centerY = mapCenterY();
        int cx = cameraChunkX + (int) Math.floor((mouseX - centerX) / (double) chunkPx);
        int cz = cameraChunkZ + (int) Math.floor((mouseY - centerY) / (double) chunkPx);
        return new int[]{cx, cz};
    }

    /**
     * Returns the middle pixel of the chunk's cell. The half-cell offset uses integer division, so
     * a 7 px cell adds 3.
     */
    private int[] chunkToScreen(int chunkX, int chunkZ) {
        int centerX = mapCenterX();
        int centerY = mapCenterY();
        int sx = centerX + (chunkX - cameraChunkX) * chunkPx + (chunkPx / 2);
        int sy = centerY + (chunkZ - cameraChunkZ) * chunkPx + (chunkPx / 2);
        return new int[]{sx, sy};
    }

    /**
     * Clamps into 6..20, so 21 becomes 20 and 5 becomes 6.
     */
    private void setChunkPx(int px) {
        chunkPx = Math.max(MIN_CHUNK_PX, Math.min(MAX_CHUNK_PX, px));
    }

    private void centerCameraOnPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        var pos = mc.f_91074_.m_146902_();
        cameraChunkX = pos.f_45578_;
        cameraChunkZ = pos.f_45579_;
    }

    /**
     * Collapses the rectangle onto the selected chunk, so every action goes back to targeting that
     * one chunk.
     */
    private void clearAreaSelection() {
        hasAreaSelection = false;
        selectingArea = false;
        selectionStartChunkX = selectedChunkX;
        selectionStartChunkZ = selectedChunkZ;
        selectionEndChunkX = selectedChunkX;
        selectionEndChunkZ = selectedChunkZ;
    }

    /**
     * The min/max helpers normalise the rectangle whatever the drag direction.
     */
    private int selectionMinX() {
        return Math.min(selectionStartChunkX, selectionEndChunkX);
    }

    private int selectionMaxX() {
        return Math.max(selectionStartChunkX, selectionEndChunkX);
    }

    private int selectionMinZ() {
        return Math.min(selectionStartChunkZ, selectionEndChunkZ);
    }

    private int selectionMaxZ() {
        return Math.max(selectionStartChunkZ, selectionEndChunkZ);
    }

    private int selectionWidth() {
        return selectionMaxX() - selectionMinX() + 1;
    }

    private int selectionHeight() {
        return selectionMaxZ() - selectionMinZ() + 1;
    }

    /**
     * Example: start (2, -1) and end (-1, 3) give a width of 4, a height of 5, and 20 chunks.
     */
    private int selectionChunkCount() {
        return selectionWidth() * selectionHeight();
    }

    /**
     * Always false without an area, which sends context actions to the right-clicked chunk alone.
     */
    private boolean selectedAreaContains(int cx, int cz) {
        if (!hasAreaSelection) return false;
        return cx >= selectionMinX() && cx <= selectionMaxX()
                && cz >= selectionMinZ() && cz <= selectionMaxZ();
    }

    /**
     * Visits the area row by row (Z outer, X inner), or only the selected chunk when there is no
     * area. A null visitor does nothing.
     */
    private void forEachSelectedChunk(ChunkVisitor visitor) {
        if (visitor == null) return;
        if (!hasAreaSelection) {
            visitor.visit(selectedChunkX, selectedChunkZ);
            return;
        }
        for (int cz = selectionMinZ(); cz <= selectionMaxZ(); cz++) {
            for (int cx = selectionMinX(); cx <= selectionMaxX(); cx++) {
                visitor.visit(cx, cz);
            }
        }
    }

    @FunctionalInterface
    private interface ChunkVisitor {
        void visit(int cx, int cz);
    }

    /**
     * Draws only when an area is marked, covering every cell in it even if some lie off screen.
     * Each cell's top-left corner is found by subtracting half a cell from the centre that
     * chunkToScreen returns, which lines up with the grid for odd cell sizes too.
     */
    private void drawSelectionOverlay(GuiGraphics gfx) {
        if (!hasAreaSelection) return;
        forEachSelectedChunk((cx, cz) -> {
            int[] screen = chunkToScreen(cx, cz);
            int left = screen[0] - chunkPx / 2;
            int top = screen[1] - chunkPx / 2;
            int right = left + chunkPx;
            int bottom = top + chunkPx;
            gfx.m_280509_(left, top, right, bottom, 0x2A67E8F9);
            gfx.m_280509_(left, top, right, top + 1, 0xAA67E8F9);
            gfx.m_280509_(left, bottom - 1, right, bottom, 0xAA67E8F9);
            gfx.m_280509_(left, top, left + 1, bottom, 0xAA67E8F9);
            gfx.m_280509_(right - 1, top, right, bottom, 0xAA67E8F9);
        });
    }

    /**
     * Clamps the menu so it stays on screen: x between 8 and f_96543_ - 164, y between 8 and
     * f_96544_ - 120. The five buttons are 24 px apart, 5 * 24 - 6 = 114 px tall, which fits
     * inside the 120 px margin.
     */
    private void openContextMenu(int mouseX, int mouseY, int chunkX, int chunkZ) {
        contextMenuOpen = true;
        contextChunkX = chunkX;
        contextChunkZ = chunkZ;
        contextMenuX = Math.min(this.f_96543_ - CONTEXT_W - 10, Math.max(8, mouseX));
        contextMenuY = Math.min(this.f_96544_ - 120, Math.max(8, mouseY));

        int y = contextMenuY;
        contextClaimButton.m_264152_(contextMenuX, y);
        y += BTN_H + 6;
        contextUnclaimButton.m_264152_(contextMenuX, y);
        y += BTN_H + 6;
        contextCycleTypeButton.m_264152_(contextMenuX, y);
        y += BTN_H + 6;
        contextTypeButton.m_264152_(contextMenuX, y);
        y += BTN_H + 6;
        contextCloseButton.m_264152_(contextMenuX, y);
    }

    /**
     * Only clears the flag. The buttons are hidden by the next updateButtonState call.
     */
    private void closeContextMenu() {
        contextMenuOpen = false;
    }

    /**
     * The hit box matches the button stack: CONTEXT_W by 114 px, starting at the first button.
     */
    private boolean isInsideContextMenu(double mouseX, double mouseY) {
        if (!contextMenuOpen) return false;
        int w = CONTEXT_W;
        int h = (BTN_H + 6) * 5 - 6;
        return mouseX >= contextMenuX && mouseX <= contextMenuX + w
                && mouseY >= contextMenuY && mouseY <= contextMenuY + h;
    }

    /**
     * Draws only the backdrop, with an 18 px title strip above the buttons. The superclass draws
     * the buttons.
     */
    private void drawContextMenu(GuiGraphics gfx) {
        if (!contextMenuOpen) return;
        int w = CONTEXT_W;
        int h = (BTN_H + 6) * 5 - 6;
        UiTheme.drawPanel(gfx, contextMenuX - 2, contextMenuY - 18, w + 4, h + 20);
        UiTheme.drawSectionTitle(gfx, this.f_96547_, "Chunk Actions", contextMenuX + 4, contextMenuY - 14);
    }

    /**
     * Shown while dragging or while an area is marked, and only for a player in a team. Cost and
     * refund show "--" when there is nothing to claim or refund.
     */
    private void drawDragPreviewTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Team team = ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
        if (team == null) return;

        SelectionEstimate estimate = estimateSelection(team.getId());
        List<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.m_237113_("Selection Preview").m_7532_());
        lines.add(Component.m_237113_("Chunks: " + estimate.totalChunks
                + " (" + selectionWidth() + "x" + selectionHeight() + ")").m_7532_());
        lines.add(Component.m_237113_("Owned by town: " + estimate.ownedByTown
                + " | Wilderness: " + estimate.wilderness).m_7532_());
        if (estimate.blockedByOthers > 0) {
            lines.add(Component.m_237113_("Blocked by other owners: " + estimate.blockedByOthers).m_7532_());
        }
        if (estimate.claimableCount > 0) {
            lines.add(Component.m_237113_("Est. claim cost: " + estimate.estimatedClaimCost).m_7532_());
        } else {
            lines.add(Component.m_237113_("Est. claim cost: --").m_7532_());
        }
        if (estimate.ownedByTown > 0) {
            lines.add(Component.m_237113_("Est. unclaim refund: " + estimate.estimatedRefund).m_7532_());
        } else {
            lines.add(Component.m_237113_("Est. unclaim refund: --").m_7532_());
        }
        gfx.m_280245_(this.f_96547_, lines, mouseX, mouseY);
    }

    /**
     * Sorts each chunk in the area (or the single selected chunk) into three groups: wilderness
     * when the owner is null or blank, owned when it matches the team id ignoring case, or
     * blocked. Each wilderness chunk is priced at the team's growing claim count. Example with
     * base 10 and per 5 for a team holding 3 claims: two wilderness chunks cost
     * calculateClaimCost(3) + calculateClaimCost(4) = 25 + 30 = 55.
     */
    private SelectionEstimate estimateSelection(String teamId) {
        SelectionEstimate estimate = new SelectionEstimate();
        if (teamId == null || teamId.isBlank()) {
            return estimate;
        }
        // Scans the whole client claim map on every call, and the tooltip calls this every frame
        // while shown.
        int currentTeamClaims = countClaimsOwnedBy(teamId);
        forEachSelectedChunk((cx, cz) -> {
            estimate.totalChunks++;
            String owner = ClientClaimData.getOwner(cx, cz);
            if (owner == null || owner.isBlank()) {
                estimate.wilderness++;
                estimate.claimableCount++;
                return;
            }
            if (owner.equalsIgnoreCase(teamId)) {
                estimate.ownedByTown++;
            } else {
                estimate.blockedByOthers++;
            }
        });

        int claimCost = 0;
        for (int i = 0; i < estimate.claimableCount; i++) {
            claimCost += calculateClaimCost(currentTeamClaims + i);
        }
        // A sum that wrapped below zero is reported as 0.
        estimate.estimatedClaimCost = Math.max(0, claimCost);

        int refund = 0;
        // Refunds count down from the current total. With the same config, 3 claims, 2 of them
        // selected and a 50 percent rate: calculateRefund(3) + calculateRefund(2) = 20 * 50 / 100
        // + 15 * 50 / 100 = 10 + 7 = 17.
        for (int i = 0; i < estimate.ownedByTown; i++) {
            refund += calculateRefund(Math.max(0, currentTeamClaims - i));
        }
        estimate.estimatedRefund = Math.max(0, refund);
        return estimate;
    }

    /**
     * Case-insensitive count. Null owner values never match because equalsIgnoreCase(null) is
     * false.
     */
    private int countClaimsOwnedBy(String teamId) {
        if (teamId == null || teamId.isBlank()) return 0;
        int count = 0;
        for (String owner : ClientClaimData.getAll().values()) {
            if (teamId.equalsIgnoreCase(owner)) count++;
        }
        return count;
    }

    /**
     * The cost is base + existingClaims * per, worked out in long so the product cannot overflow
     * before it is clamped to Integer.MAX_VALUE. When both config values are zero or negative the
     * result is 0.
     */
    private static int calculateClaimCost(int currentTeamClaims) {
        int base = DiplomacyConfig.CLAIM_BASE_COST;
        int per = DiplomacyConfig.CLAIM_PER_EXISTING_COST;
        if (base <= 0 && per <= 0) return 0;
        long cost = (long) base + ((long) currentTeamClaims * (long) per);
        if (cost < 0L) cost = Integer.MAX_VALUE;
        return (int) Math.min((long) Integer.MAX_VALUE, cost);
    }

    /**
     * Prices the team's most recent claim, at count - 1 existing claims, then applies
     * REFUND_ON_UNCLAIM_PERCENT with truncating integer division: a cost of 25 at 50 percent gives
     * 12.
     */
    private static int calculateRefund(int currentTeamClaims) {
        int cost = calculateClaimCost(Math.max(0, currentTeamClaims - 1));
        // Refund is half the claim cost.
        long refund = (long) cost * DiplomacyConfig.REFUND_ON_UNCLAIM_PERCENT / 100L;
        if (refund < 0L) return 0;
        return (int) Math.min((long) Integer.MAX_VALUE, refund);
    }

    /**
     * A mutable holder, because the counting lambda in estimateSelection cannot assign to captured
     * local variables but can change this object's fields.
     */
    private static final class SelectionEstimate {
        private int totalChunks;
        private int wilderness;
        private int ownedByTown;
        private int blockedByOthers;
        private int claimableCount;
        private int estimatedClaimCost;
        private int estimatedRefund;
    }

    /**
     * Acts on the whole area only when the right-clicked chunk lies inside it, so right-clicking
     * outside a marked area affects just that chunk and leaves the area alone.
     */
    private void applyClaimToContext(boolean claim) {
        if (selectedAreaContains(contextChunkX, contextChunkZ)) {
            ClientCommandUtil.sendCommand("claim " + (claim ? "area " : "unclaimarea ")
                    + selectionMinX() + " " + selectionMinZ() + " " + selectionMaxX() + " " + selectionMaxZ());
            return;
        }
        ClientCommandUtil.sendCommand("claim " + (claim ? "chunk " : "unclaim ") + contextChunkX + " " + contextChunkZ);
    }

    /**
     * The same inside-area rule as the context claim, but type changes are sent one command per
     * chunk.
     */
    private void applyTypeToContext() {
        if (selectedAreaContains(contextChunkX, contextChunkZ)) {
            forEachSelectedChunk((cx, cz) -> ClientCommandUtil.sendCommand(
                    "town plot type " + selectedType.name().toLowerCase() + " " + cx + " " + cz));
            return;
        }
        ClientCommandUtil.sendCommand("town plot type " + selectedType.name().toLowerCase() + " " + contextChunkX + " " + contextChunkZ);
    }

    /**
     * Null falls back to the field defaults, OUTSIDER and BUILD.
     */
    private static String labelGroup(PlotGroup group) {
        return group == null ? "OUTSIDER" : group.name();
    }

    private static String labelAction(PlotAction action) {
        return action == null ? "BUILD" : action.name();
    }

    /**
     * Clamps alpha to 0..255, puts it above the low 24 bits of rgb, and discards rgb's own top
     * byte. For example, an alpha of 300 is stored as 255.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Collects every team's regions in the viewed dimension, keyed by chunk; a blank dimension on
     * either side counts as the overworld. Ordinary regions use putIfAbsent, so the first one seen
     * for a chunk wins. A capital uses put and overwrites whatever was stored for its chunk.
     */
    private static Map<Long, RegionKind> buildRegionMap(String dim) {
        Map<Long, RegionKind> out = new HashMap<>();
        String viewDim = dim == null || dim.isBlank() ? "minecraft:overworld" : dim;
        for (Team team : ClientTeamData.getAll().values()) {
            for (TownRegion region : team.getRegions()) {
                if (region == null) continue;
                String regionDim = region.getDimension();
                if (regionDim == null || regionDim.isBlank()) {
                    regionDim = "minecraft:overworld";
                }
                if (!regionDim.equals(viewDim)) continue;
                out.putIfAbsent(ChunkPos.m_45589_(region.getChunkX(), region.getChunkZ()), region.getKind());
            }
            TownRegion capital = team.getCapitalRegion();
            if (capital != null) {
                String capDim = capital.getDimension();
                if (capDim == null || capDim.isBlank()) {
                    capDim = "minecraft:overworld";
                }
                if (capDim.equals(viewDim)) {
                    out.put(ChunkPos.m_45589_(capital.getChunkX(), capital.getChunkZ()), capital.getKind());
                }
            }
        }
        return out;
    }

    /**
     * CAPITAL, OUTPOST and CITY get their own colours and every other kind shares the default.
     * Null returns a value with zero alpha.
     */
    private static int regionColor(RegionKind kind) {
        if (kind == null) return 0x00FFFFFF;
        return switch (kind) {
            case CAPITAL -> 0xBFFFCC33;
            case OUTPOST -> 0xBF33CCFF;
            case CITY -> 0xBF66FF66;
            default -> 0x80FFFFFF;
        };
    }

    /**
     * Draws routes first and markers on top, then a highlight for the item being edited. The route
     * type string chooses the style: containing "air" gives the dotted air style (checked before
     * "sea"), containing "sea" gives the sea style, and anything else is drawn as a road bent
     * through nearby road markers. Routes whose bounding box is off screen are skipped; markers
     * are not culled.
     */
    private void drawInfrastructureOverlay(GuiGraphics gfx, String dim, int baseChunkX, int baseChunkZ,
                                           int centerX, int centerY) {
        for (InfrastructureRouteView route : ClientInfrastructureData.getRoutes()) {
            if (route.dimension() == null || !route.dimension().equals(dim)) continue;
            int x1 = centerX + (route.fromChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y1 = centerY + (route.fromChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            int x2 = centerX + (route.toChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y2 = centerY + (route.toChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            if (!lineVisible(x1, y1, x2, y2)) continue;
            String type = route.type().toLowerCase();
            if (type.contains("air")) {
                drawDottedLine(gfx, x1, y1, x2, y2, 0xFF93C5FD, 2, 4);
                drawEndpoint(gfx, x1, y1, 0xFFBFDBFE);
                drawEndpoint(gfx, x2, y2, 0xFFBFDBFE);
            } else if (type.contains("sea")) {
                drawDottedLine(gfx, x1, y1, x2, y2, 0xFF38BDF8, 2, 4);
                drawEndpoint(gfx, x1, y1, 0xFF7DD3FC);
                drawEndpoint(gfx, x2, y2, 0xFF7DD3FC);
            } else {
                drawRoadRouteShaped(gfx, route, dim, x1, y1, x2, y2, baseChunkX, baseChunkZ, centerX, centerY);
                drawEndpoint(gfx, x1, y1, 0xFFCBD5E1);
                drawEndpoint(gfx, x2, y2, 0xFFCBD5E1);
            }
        }
        for (InfrastructureMarkerView marker : ClientInfrastructureData.getMarkers()) {
            if (marker.dimension() == null || !marker.dimension().equals(dim)) continue;
            // Shifting right by 4 is floor division by 16, so -1 maps to -1 and 31 maps to 1. The
            // result is placed on the grid as a chunk coordinate.
            int chunkX = marker.x() >> 4;
            int chunkZ = marker.z() >> 4;
            int x = centerX + (chunkX - baseChunkX) * chunkPx + (chunkPx / 2);
            int y = centerY + (chunkZ - baseChunkZ) * chunkPx + (chunkPx / 2);
            drawMarker(gfx, x, y, marker);
        }
        if (overlayEditorOpen && overlayEditId != null) {
            if (overlayEditRoute) {
                highlightRoute(gfx, dim, baseChunkX, baseChunkZ, centerX, centerY, overlayEditId);
            } else {
                highlightMarker(gfx, dim, baseChunkX, baseChunkZ, centerX, centerY, overlayEditId);
            }
        }
    }

    /**
     * Compares the segment's bounding box with the screen rectangle. A diagonal whose box overlaps
     * the screen still counts as visible even if the line itself misses it.
     */
    private boolean lineVisible(int x1, int y1, int x2, int y2) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minY = Math.min(y1, y2);
        int maxY = Math.max(y1, y2);
        return !(maxX < 0 || minX > this.f_96543_ || maxY < 0 || minY > this.f_96544_);
    }

    /**
     * Places dotSize squares every dotSize + gap pixels along the unit direction, from t = 0 up to
     * and including the full length. For example, length 20 with dot 2 and gap 4 gives a step of 6
     * and dots at 0, 6, 12 and 18. Segments shorter than 0.5 px draw nothing.
     */
    private void drawDottedLine(GuiGraphics gfx, int x1, int y1, int x2, int y2, int color, int dotSize, int gap) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist <= 0.5) return;
        double step = Math.max(1, dotSize + gap);
        double ux = dx / dist;
        double uy = dy / dist;
        for (double t = 0; t <= dist; t += step) {
            int cx = (int) Math.round(x1 + ux * t);
            int cy = (int) Math.round(y1 + uy * t);
            gfx.m_280509_(cx - dotSize / 2, cy - dotSize / 2, cx - dotSize / 2 + dotSize, cy - dotSize / 2 + dotSize, color);
        }
    }

    /**
     * Chains dotted segments from the start point through each control marker in sorted order and
     * then on to the end point. With no control markers this is a single straight dotted line.
     */
    private void drawRoadRouteShaped(GuiGraphics gfx, InfrastructureRouteView route, String dimension,
                                     int x1, int y1, int x2, int y2, int baseChunkX, int baseChunkZ,
                                     int centerX, int centerY) {
        List<InfrastructureMarkerView> controls = collectRoadControlMarkers(route, dimension);
        int prevX = x1;
        int prevY = y1;
        for (InfrastructureMarkerView marker : controls) {
            int markerChunkX = marker.x() >> 4;
            int markerChunkZ = marker.z() >> 4;
            int mx = centerX + (markerChunkX - baseChunkX) * chunkPx + (chunkPx / 2);
            int my = centerY + (markerChunkZ - baseChunkZ) * chunkPx + (chunkPx / 2);
            drawDottedLine(gfx, prevX, prevY, mx, my, 0xFF94A3B8, 4, 2);
            prevX = mx;
            prevY = my;
        }
        drawDottedLine(gfx, prevX, prevY, x2, y2, 0xFF94A3B8, 4, 2);
    }

    /**
     * Keeps road markers in the route's dimension that lie within 6 chunks of the segment,
     * measured between cell centres, and sorts them by their position along it. The 8-chunk box
     * test is a cheap prefilter; it is wider than 6, so it never drops a marker the distance test
     * would keep. Example: route (0, 0) to (10, 0) with a marker in chunk (5, 3) gives distance 3
     * and t = 0.5, so the marker is kept.
     */
    private List<InfrastructureMarkerView> collectRoadControlMarkers(InfrastructureRouteView route, String dimension) {
        List<InfrastructureMarkerView> controls = new ArrayList<>();
        double fromX = route.fromChunkX() + 0.5d;
        double fromZ = route.fromChunkZ() + 0.5d;
        double toX = route.toChunkX() + 0.5d;
        double toZ = route.toChunkZ() + 0.5d;
        int minX = Math.min(route.fromChunkX(), route.toChunkX()) - 8;
        int maxX = Math.max(route.fromChunkX(), route.toChunkX()) + 8;
        int minZ = Math.min(route.fromChunkZ(), route.toChunkZ()) - 8;
        int maxZ = Math.max(route.fromChunkZ(), route.toChunkZ()) + 8;

        for (InfrastructureMarkerView marker : ClientInfrastructureData.getMarkers()) {
            if (marker.dimension() == null || !marker.dimension().equals(dimension)) continue;
            if (!isRoadMarkerType(marker.type())) continue;
            int chunkX = marker.x() >> 4;
            int chunkZ = marker.z() >> 4;
            if (chunkX < minX || chunkX > maxX || chunkZ < minZ || chunkZ > maxZ) continue;
            double markerX = chunkX + 0.5d;
            double markerZ = chunkZ + 0.5d;
            double dist = distanceToSegment(markerX, markerZ, fromX, fromZ, toX, toZ);
            if (dist > 6.0d) continue;
            controls.add(marker);
        }

        controls.sort((first, second) -> Double.compare(
                projectionOnSegment((first.x() >> 4) + 0.5d, (first.z() >> 4) + 0.5d, fromX, fromZ, toX, toZ),
                projectionOnSegment((second.x() >> 4) + 0.5d, (second.z() >> 4) + 0.5d, fromX, fromZ, toX, toZ)
        ));
        return controls;
    }

    /**
     * After trimming and lower-casing, only "road", "road marker" and "road_marker" count as road
     * markers.
     */
    private boolean isRoadMarkerType(String markerType) {
        if (markerType == null) return false;
        String key = markerType.trim().toLowerCase();
        return key.equals("road") || key.equals("road marker") || key.equals("road_marker");
    }

    /**
     * Returns t along the segment, where 0 is the start and 1 is the end. Values beyond 0..1 are
     * allowed. A near-zero segment, with squared length of 1e-6 or less, returns 0 to avoid
     * dividing by zero.
     */
    private double projectionOnSegment(double px, double pz, double x1, double z1, double x2, double z2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        double lenSq = dx * dx + dz * dz;
        if (lenSq <= 1.0e-6d) {
            return 0.0d;
        }
        return ((px - x1) * dx + (pz - z1) * dz) / lenSq;
    }

    /**
     * Clamps t into 0..1, so points beyond an end are measured to that end point.
     */
    private double distanceToSegment(double px, double pz, double x1, double z1, double x2, double z2) {
        double t = projectionOnSegment(px, pz, x1, z1, x2, z2);
        if (t < 0.0d) t = 0.0d;
        else if (t > 1.0d) t = 1.0d;
        double qx = x1 + (x2 - x1) * t;
        double qz = z1 + (z2 - z1) * t;
        double dx = px - qx;
        double dz = pz - qz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Draws a 12x12 dark square with a 10x10 fill and a glyph chosen by type: "mooring" ignoring
     * case, a road marker type, or anything else. The name is trimmed to 140 px and placed right
     * of the marker. If that would run within 4 px of the right edge it moves to the left side,
     * and it is never placed left of x = 4. Blank names draw no label.
     */
    private void drawMarker(GuiGraphics gfx, int x, int y, InfrastructureMarkerView marker) {
        boolean isMooring = marker.type().equalsIgnoreCase("mooring");
        boolean isRoadMarker = isRoadMarkerType(marker.type());
        int size = 6;
        int fill = isMooring ? 0xFF22D3EE : (isRoadMarker ? 0xFFA3E635 : 0xFFFBBF24);
        int accent = 0xCC0F172A;
        gfx.m_280509_(x - size, y - size, x + size, y + size, 0xAA000000);
        gfx.m_280509_(x - size + 1, y - size + 1, x + size - 1, y + size - 1, fill);
        if (isMooring) {
            // Anchor glyph.
            gfx.m_280509_(x - 2, y - 1, x + 3, y + 1, accent);
            gfx.m_280509_(x - 0, y - 3, x + 1, y + 4, accent);
        } else if (isRoadMarker) {
            // Road marker glyph.
            gfx.m_280509_(x - 3, y - 1, x + 4, y + 1, accent);
            gfx.m_280509_(x - 1, y - 3, x + 1, y + 4, accent);
        } else {
            // Flag glyph.
            gfx.m_280509_(x - 3, y - 2, x - 1, y + 4, accent);
            gfx.m_280509_(x + 1, y - 2, x + 3, y + 4, accent);
            gfx.m_280509_(x - 3, y - 3, x + 3, y - 1, accent);
        }

        String label = marker.name();
        if (label == null || label.isBlank()) return;
        int textColor = isMooring ? 0xFFBAE6FD : (isRoadMarker ? 0xFFD9F99D : 0xFFFDE68A);
        String trimmed = UiTheme.trimToWidth(this.f_96547_, label, MARKER_LABEL_MAX_W);
        int labelX = x + size + 4;
        int labelY = y - this.f_96547_.f_92710_ / 2;
        int labelW = this.f_96547_.m_92895_(trimmed);
        if (labelX + labelW > this.f_96543_ - 4) {
            labelX = x - size - 4 - labelW;
        }
        if (labelX < 4) labelX = 4;
        gfx.m_280488_(this.f_96547_, trimmed, labelX, labelY, textColor);
    }

    /**
     * A 7x7 dark square with a 5x5 coloured core centred on the point.
     */
    private void drawEndpoint(GuiGraphics gfx, int x, int y, int color) {
        int size = 3;
        gfx.m_280509_(x - size, y - size, x + size + 1, y + size + 1, 0xAA000000);
        gfx.m_280509_(x - size + 1, y - size + 1, x + size, y + size, color);
    }

    /**
     * The route and marker counts cover every dimension, since the lists are not filtered here.
     */
    private void drawInfrastructureInfo(GuiGraphics gfx) {
        int infoX = PAD;
        int infoY = this.f_96544_ - 74;
        UiTheme.drawPanel(gfx, infoX, infoY, 360, 64);
        int routes = ClientInfrastructureData.getRoutes().size();
        int markers = ClientInfrastructureData.getMarkers().size();
        gfx.m_280488_(this.f_96547_, "Routes: " + routes + " | Markers: " + markers, infoX + 10, infoY + 10, 0xFFE2E8F0);
        gfx.m_280488_(this.f_96547_, "Air/Sea are dotted, road follows nearby road markers.", infoX + 10, infoY + 24, 0xFFB9C2D0);
        gfx.m_280488_(this.f_96547_, "Route endpoints are shown as dots.", infoX + 10, infoY + 38, 0xFF9AA4B2);
        gfx.m_280488_(this.f_96547_, "Click a route or marker to edit.", infoX + 10, infoY + 50, 0xFF9AA4B2);
    }

    /**
     * The editor buttons are shown whenever the editor is open, but Visibility, Apply and Remove
     * only get f_93623_ once an item id is set. The visibility label is refreshed every frame.
     */
    private void updateOverlayButtons() {
        boolean active = overlayEditorOpen && overlayEditId != null;
        overlayCloseButton.f_93624_ = overlayEditorOpen;
        overlayVisibilityButton.f_93624_ = overlayEditorOpen;
        overlayApplyButton.f_93624_ = overlayEditorOpen;
        overlayRemoveButton.f_93624_ = overlayEditorOpen;

        overlayCloseButton.f_93623_ = overlayEditorOpen;
        overlayVisibilityButton.f_93623_ = active;
        overlayApplyButton.f_93623_ = active;
        overlayRemoveButton.f_93623_ = active;
        if (overlayVisibilityButton != null) {
            overlayVisibilityButton.m_93666_(Component.m_237113_("Visibility: " + overlayVisibility.label()));
        }
    }

    /**
     * The title depends on whether a route or a marker is being edited. The label and type lines
     * are clamped to OVERLAY_EDITOR_W - 28 = 232 px.
     */
    private void drawOverlayEditor(GuiGraphics gfx) {
        UiTheme.drawPanel(gfx, overlayEditorX, overlayEditorY, OVERLAY_EDITOR_W, OVERLAY_EDITOR_H);
        String title = overlayEditRoute ? "Route Editor" : "Marker Editor";
        gfx.m_280488_(this.f_96547_, title, overlayEditorX + 14, overlayEditorY + 10, 0xFFE2E8F0);
        if (overlayEditLabel != null) {
            UiTheme.drawClamped(gfx, this.f_96547_, overlayEditLabel, overlayEditorX + 14, overlayEditorY + 24,
                    OVERLAY_EDITOR_W - 28, 0xFFB9C2D0);
        }
        if (overlayEditType != null) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Type: " + overlayEditType, overlayEditorX + 14, overlayEditorY + 36,
                    OVERLAY_EDITOR_W - 28, 0xFF94A3B8);
        }
    }

    private boolean isInsideOverlayEditor(double mouseX, double mouseY) {
        return mouseX >= overlayEditorX && mouseX <= overlayEditorX + OVERLAY_EDITOR_W
                && mouseY >= overlayEditorY && mouseY <= overlayEditorY + OVERLAY_EDITOR_H;
    }

    /**
     * The label joins both endpoint names with an arrow. The visibility shown is the last chosen
     * value, not the route's current one.
     */
    private void openOverlayEditorForRoute(InfrastructureRouteView route) {
        overlayEditorOpen = true;
        overlayEditRoute = true;
        overlayEditId = route.id();
        overlayEditLabel = route.fromName() + " -> " + route.toName();
        overlayEditType = route.type();
    }

    /**
     * A marker with a blank name is shown as "(Unnamed marker)".
     */
    private void openOverlayEditorForMarker(InfrastructureMarkerView marker) {
        overlayEditorOpen = true;
        overlayEditRoute = false;
        overlayEditId = marker.id();
        String label = marker.name();
        overlayEditLabel = label == null || label.isBlank() ? "(Unnamed marker)" : label;
        overlayEditType = marker.type();
    }

    /**
     * Clears the target but keeps overlayVisibility for the next item.
     */
    private void closeOverlayEditor() {
        overlayEditorOpen = false;
        overlayEditId = null;
        overlayEditLabel = null;
        overlayEditType = null;
    }

    /**
     * Cycles PUBLIC, ALLIES, NATION, TOWN and back to PUBLIC. A switch expression over an enum
     * without a default must cover every constant, so adding a constant to
     * InfrastructureVisibility stops this from compiling until the constant is handled here.
     */
    private void cycleOverlayVisibility() {
        overlayVisibility = switch (overlayVisibility) {
            case PUBLIC -> InfrastructureVisibility.ALLIES;
            case ALLIES -> InfrastructureVisibility.NATION;
            case NATION -> InfrastructureVisibility.TOWN;
            case TOWN -> InfrastructureVisibility.PUBLIC;
        };
    }

    /**
     * Sends the lower-cased enum name, for example "infra route visibility <id> allies", and
     * leaves the editor open.
     */
    private void applyOverlayVisibility() {
        if (overlayEditId == null) return;
        String token = overlayVisibility.name().toLowerCase();
        if (overlayEditRoute) {
            ClientCommandUtil.sendCommand("infra route visibility " + overlayEditId + " " + token);
        } else {
            ClientCommandUtil.sendCommand("infra marker visibility " + overlayEditId + " " + token);
        }
    }

    /**
     * Sends the remove command and closes the editor at once, without waiting for the server to
     * answer.
     */
    private void removeOverlayTarget() {
        if (overlayEditId == null) return;
        if (overlayEditRoute) {
            ClientCommandUtil.sendCommand("infra route remove " + overlayEditId);
        } else {
            ClientCommandUtil.sendCommand("infra marker remove " + overlayEditId);
        }
        closeOverlayEditor();
    }

    /**
     * Markers win over routes: a click within 8 px of any marker opens that marker even if a route
     * is closer. Returns false when nothing is hit, so the press is not consumed.
     */
    private boolean tryOpenOverlayEditor(double mouseX, double mouseY) {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) return false;
        String dim = level.m_46472_().m_135782_().toString();
        int centerX = mapCenterX();
        int centerY = mapCenterY();
        int baseChunkX = cameraChunkX;
        int baseChunkZ = cameraChunkZ;

        InfrastructureMarkerView marker = findClosestMarker(mouseX, mouseY, dim, baseChunkX, baseChunkZ, centerX, centerY);
        if (marker != null) {
            openOverlayEditorForMarker(marker);
            return true;
        }
        InfrastructureRouteView route = findClosestRoute(mouseX, mouseY, dim, baseChunkX, baseChunkZ, centerX, centerY);
        if (route != null) {
            openOverlayEditorForRoute(route);
            return true;
        }
        return false;
    }

    /**
     * Starting best at the squared radius means only markers within 8 px qualify. Using <= lets a
     * later marker at the same distance replace an earlier one.
     */
    private InfrastructureMarkerView findClosestMarker(double mouseX, double mouseY, String dim,
                                                       int baseChunkX, int baseChunkZ, int centerX, int centerY) {
        double bestSq = (double) MARKER_HIT_RADIUS * MARKER_HIT_RADIUS;
        InfrastructureMarkerView best = null;
        for (InfrastructureMarkerView marker : ClientInfrastructureData.getMarkers()) {
            if (marker.dimension() == null || !marker.dimension().equals(dim)) continue;
            int chunkX = marker.x() >> 4;
            int chunkZ = marker.z() >> 4;
            int x = centerX + (chunkX - baseChunkX) * chunkPx + (chunkPx / 2);
            int y = centerY + (chunkZ - baseChunkZ) * chunkPx + (chunkPx / 2);
            double dx = mouseX - x;
            double dy = mouseY - y;
            double dsq = dx * dx + dy * dy;
            if (dsq <= bestSq) {
                bestSq = dsq;
                best = marker;
            }
        }
        return best;
    }

    /**
     * Measures the distance to the straight segment between the two endpoints in screen pixels,
     * with the same 6 px radius and tie rule as markers.
     */
    private InfrastructureRouteView findClosestRoute(double mouseX, double mouseY, String dim,
                                                     int baseChunkX, int baseChunkZ, int centerX, int centerY) {
        double bestSq = (double) ROUTE_HIT_RADIUS * ROUTE_HIT_RADIUS;
        InfrastructureRouteView best = null;
        for (InfrastructureRouteView route : ClientInfrastructureData.getRoutes()) {
            if (route.dimension() == null || !route.dimension().equals(dim)) continue;
            int x1 = centerX + (route.fromChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y1 = centerY + (route.fromChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            int x2 = centerX + (route.toChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y2 = centerY + (route.toChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            double dsq = distanceToSegmentSq(mouseX, mouseY, x1, y1, x2, y2);
            if (dsq <= bestSq) {
                bestSq = dsq;
                best = route;
            }
        }
        return best;
    }

    /**
     * Squared distance from a point to a clamped segment. Example: segment (0, 0) to (10, 0) and
     * point (4, 3) give t = 0.4, projection (4, 0) and a result of 9. A zero-length segment
     * returns the squared distance to its single point.
     */
    private static double distanceToSegmentSq(double px, double py, double x1, double y1, double x2, double y2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        if (dx == 0 && dy == 0) {
            double ddx = px - x1;
            double ddy = py - y1;
            return ddx * ddx + ddy * ddy;
        }
        double t = ((px - x1) * dx + (py - y1) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        double projX = x1 + t * dx;
        double projY = y1 + t * dy;
        double ddx = px - projX;
        double ddy = py - projY;
        return ddx * ddx + ddy * ddy;
    }

    /**
     * Overdraws the first route with a matching id in the viewed dimension as a thicker dotted
     * line with a shorter gap, then stops. A route in another dimension is not highlighted.
     */
    private void highlightRoute(GuiGraphics gfx, String dim, int baseChunkX, int baseChunkZ, int centerX, int centerY, String routeId) {
        for (InfrastructureRouteView route : ClientInfrastructureData.getRoutes()) {
            if (!route.id().equals(routeId) || route.dimension() == null || !route.dimension().equals(dim)) continue;
            int x1 = centerX + (route.fromChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y1 = centerY + (route.fromChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            int x2 = centerX + (route.toChunkX() - baseChunkX) * chunkPx + (chunkPx / 2);
            int y2 = centerY + (route.toChunkZ() - baseChunkZ) * chunkPx + (chunkPx / 2);
            drawDottedLine(gfx, x1, y1, x2, y2, 0xFFFDE047, 3, 2);
            return;
        }
    }

    /**
     * Puts an 18x18 translucent square over the first matching marker in the viewed dimension.
     */
    private void highlightMarker(GuiGraphics gfx, String dim, int baseChunkX, int baseChunkZ, int centerX, int centerY, String markerId) {
        for (InfrastructureMarkerView marker : ClientInfrastructureData.getMarkers()) {
            if (!marker.id().equals(markerId) || marker.dimension() == null || !marker.dimension().equals(dim)) continue;
            int chunkX = marker.x() >> 4;
            int chunkZ = marker.z() >> 4;
            int x = centerX + (chunkX - baseChunkX) * chunkPx + (chunkPx / 2);
            int y = centerY + (chunkZ - baseChunkZ) * chunkPx + (chunkPx / 2);
            gfx.m_280509_(x - 9, y - 9, x + 9, y + 9, 0x55FDE047);
            return;
        }
    }

    /**
     * Acts only when the selected chunk differs from the last synced one. It then loads that
     * chunk's plot type into selectedType, or DEFAULT when the chunk has no plot. Group, action
     * and the allow value are left unchanged.
     */
    private void syncSelectionFromPlot() {
        long key = ChunkPos.m_45589_(selectedChunkX, selectedChunkZ);
        if (key == lastSelectedKey) return;
        lastSelectedKey = key;
        var plot = ClientPlotData.get(selectedChunkX, selectedChunkZ);
        if (plot != null) {
            selectedType = plot.type();
        } else {
            selectedType = PlotType.DEFAULT;
        }
    }

    /**
     * Types without a case here, including DEFAULT, get the fallback value. drawPlotBadge never
     * draws a DEFAULT plot.
     */
    private static int plotTypeColor(PlotType type) {
        return switch (type) {
            case SHOP -> 0xFF3B82F6;
            case TOWN_HALL -> 0xFFEAB308;
            case INN -> 0xFFA855F7;
            case MILITARY_BASE -> 0xFFDC2626;
            case JAIL -> 0xFF6B7280;
            case PUBLIC -> 0xFF14B8A6;
            case SPAWN -> 0xFFF97316;
            case EMBASSY -> 0xFF22C55E;
            case ARENA -> 0xFFEF4444;
            case FARM -> 0xFFF59E0B;
            case FACTORY -> 0xFF64748B;
            case LAB -> 0xFF8B5CF6;
            case HOTEL -> 0xFF7C3AED;
            case AIRPORT -> 0xFF0EA5E9;
            case SEAPORT -> 0xFF0284C7;
            default -> 0xFFFFFFFF;
        };
    }

    /**
     * Shows the plot's stored answer for the currently chosen group and action, for example
     * "Perms: outsider build = allow". Cycling the group or action changes the line without
     * sending anything.
     */
    private String buildPermLine(PlotView plot) {
        if (plot == null) {
            return "Perms: none";
        }
        boolean allowed = plot.isAllowed(selectedGroup, selectedAction);
        return "Perms: " + labelGroup(selectedGroup).toLowerCase()
                + " " + labelAction(selectedAction).toLowerCase()
                + " = " + (allowed ? "allow" : "deny");
    }

    /**
     * Returns false when there is no team, no player, or no rank for the player in that team.
     */
    private boolean isCurrentPlayerMayor(Team team) {
        Minecraft mc = Minecraft.m_91087_();
        if (team == null || mc.f_91074_ == null) {
            return false;
        }
        Rank rank = team.getRank(mc.f_91074_.m_20148_());
        return rank != null && rank.isMayor();
    }

    /**
     * Gives each chunk a fixed grey-blue shade. The remainder lies between -35 and 35 before
     * Math.abs, so the shade stays in 16..51, and Math.abs cannot meet Integer.MIN_VALUE. Green
     * and blue are raised by 4 and 8, and alpha is fixed at 90.
     */
    private static int fallbackTint(int cx, int cz) {
        int hash = (cx * 734287) ^ (cz * 912271);
        int shade = 16 + Math.abs(hash % 36);
        int r = shade;
        int g = shade + 4;
        int b = shade + 8;
        int a = 90;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Rebuilds when the dimension changes, when more than 40 ticks of m_46467_ have passed, or
     * when the cached map is empty, so an empty result is rebuilt on every call. Example: a map
     * built at tick 100 is reused through tick 140 and rebuilt from tick 141. Without a level the
     * tick counts as 0.
     */
    private Map<Long, RegionKind> regionMapFor(String dim) {
        Minecraft mc = Minecraft.m_91087_();
        long tick = mc.f_91073_ == null ? 0L : mc.f_91073_.m_46467_();
        if (!dim.equals(this.cachedRegionDim) || tick - this.cachedRegionTick > 40L || this.cachedRegionMap.isEmpty()) {
            this.cachedRegionMap = buildRegionMap(dim);
            this.cachedRegionDim = dim;
            this.cachedRegionTick = tick;
        }
        return this.cachedRegionMap;
    }
}
