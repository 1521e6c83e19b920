/*
 * Shows town infrastructure: a paged list of registered routes on the left and a tabbed
 * Routes/Teleports/Trading panel on the right. Route data is requested from the server with
 * PacketInfrastructureRequest when widgets are built, on Refresh, after warp commands, and
 * whenever the refreshTicks countdown in m_86600_ runs out; rendering then reads whatever
 * ClientInfrastructureData holds. The single activePanel value drives two things: which widgets
 * updatePanelWidgets flags on each tick, and which render method draws the right column. Warp and
 * route actions are sent as "/infra" chat commands through ClientCommandUtil. The nested
 * RouteRegisterScreen builds the route register command and then returns to this screen.
 */
package com.ralrora.client.gui.infra;

import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.claims.ClaimMapScreen;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientInfrastructureData;
import com.ralrora.data.client.ClientTownDirectoryData;
import com.ralrora.data.view.InfrastructureRouteView;
import com.ralrora.infrastructure.InfrastructureConfig;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketInfrastructureRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class InfrastructureScreen extends BaseDiplomacyScreen {
    /**
     * Number of route entries per page in the left column; it sets both the maxPage calculation
     * and the start/end slice in m_88315_.
     */
    private static final int ROUTES_PER_PAGE = 4;
    private Button registerButton;
    private Button routeMapButton;
    private Button routesPrevButton;
    private Button routesNextButton;
    private Button detailsButton;
    private Button panelRoutesButton;
    private Button panelTeleportsButton;
    private Button panelTradeButton;
    private EditBox warpNameBox;
    private Button setWarpButton;
    private Button removeWarpButton;
    private Button openRoutePlannerButton;
    private Button openOverlayMapButton;
    /**
     * Countdown until the next automatic data request. It starts at zero, so the first m_86600_
     * call sends a request right away and then resets the countdown to 100.
     */
    private int refreshTicks;
    /**
     * Zero-based page index. The Next button can push it past the last page, but m_88315_ clamps
     * it back to maxPage before drawing.
     */
    private int routePage;
    /**
     * When set, route lines also show City-State influence, and the Routes panel adds two tip
     * lines.
     */
    private boolean showDetails;

    /**
     * Selects which right-column panel is drawn and which widget group updatePanelWidgets switches
     * on.
     */
    private enum InfraPanel {
        ROUTES,
        TELEPORTS,
        TRADE
    }

    private InfraPanel activePanel = InfraPanel.ROUTES;

    public InfrastructureScreen() {
        super(Component.m_237113_("Infrastructure"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 84, b -> requestUpdate());

        // Uses the same layout call and arguments as m_88315_, so these widget positions line up
        // with the panels drawn there.
        var c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int rightX = c.rightX() + 10;
        int rightW = c.panelW() - 20;
        // Three tabs with two 4-pixel gaps fit inside rightW. For example, with panelW 200: rightW
        // is 180 and tabW is (180-8)/3 = 57, so the tabs sit at offsets 0, 61 and 122 and end at
        // 179.
        int tabW = (rightW - 8) / 3;
        int tabY = c.panelY() + 22;

        panelRoutesButton = m_142416_(Button.m_253074_(Component.m_237113_("Routes"), b -> activePanel = InfraPanel.ROUTES)
                .m_252794_(rightX, tabY)
                .m_253046_(tabW, 18)
                .m_253136_());
        panelTeleportsButton = m_142416_(Button.m_253074_(Component.m_237113_("Teleports"), b -> activePanel = InfraPanel.TELEPORTS)
                .m_252794_(rightX + tabW + 4, tabY)
                .m_253046_(tabW, 18)
                .m_253136_());
        panelTradeButton = m_142416_(Button.m_253074_(Component.m_237113_("Trading"), b -> activePanel = InfraPanel.TRADE)
                .m_252794_(rightX + ((tabW + 4) * 2), tabY)
                .m_253046_(tabW, 18)
                .m_253136_());

        int btnW = c.panelW() - 20;
        int bottomY = c.panelY() + c.panelH() - 26;
        int leftBtnX = c.leftX() + 10;
        int rightBtnX = c.rightX() + 10;

        registerButton = m_142416_(Button.m_253074_(Component.m_237113_("Register Route"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(new RouteRegisterScreen(this));
            }
        }).m_252794_(leftBtnX, bottomY).m_253046_(btnW, 18).m_253136_());

        routeMapButton = m_142416_(Button.m_253074_(Component.m_237113_("Route Map"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(new ClaimMapScreen(true));
            }
        }).m_252794_(rightBtnX, bottomY).m_253046_(btnW, 18).m_253136_());

        // Prev stops at page 0. Next has no upper bound here; the clamp in m_88315_ handles that
        // instead.
        routesPrevButton = m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> routePage = Math.max(0, routePage - 1))
                .m_252794_(c.leftX() + 10, c.panelY() + c.panelH() - 48)
                .m_253046_(54, 18)
                .m_253136_());
        routesNextButton = m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> routePage++)
                .m_252794_(c.leftX() + c.panelW() - 64, c.panelY() + c.panelH() - 48)
                .m_253046_(54, 18)
                .m_253136_());
        // The label is rebuilt from the new flag. The lambda reads the detailsButton field, which
        // is already assigned by the time any click can happen.
        detailsButton = m_142416_(Button.m_253074_(Component.m_237113_("Details: OFF"), b -> {
            showDetails = !showDetails;
            detailsButton.m_93666_(Component.m_237113_("Details: " + (showDetails ? "ON" : "OFF")));
        }).m_252794_(c.rightX() + 10, c.panelY() + c.panelH() - 48)
                .m_253046_(c.panelW() - 20, 18)
                .m_253136_());

        int warpY = c.panelY() + 56;
        warpNameBox = new EditBox(f_96547_, rightX, warpY, rightW, 18, Component.m_237113_("Warp name"));
        warpNameBox.m_94199_(64);
        warpNameBox.m_94144_("town_hub");
        m_142416_(warpNameBox);
        // The teleport buttons share positions (warpY+24 and warpY+46) with the trading buttons
        // below. updatePanelWidgets keeps them apart by giving f_93624_ true to only one group at
        // a time.
        setWarpButton = m_142416_(Button.m_253074_(Component.m_237113_("Set Public Warp Marker"), b -> setPublicWarpMarker())
                .m_252794_(rightX, warpY + 24)
                .m_253046_(rightW, 18)
                .m_253136_());
        removeWarpButton = m_142416_(Button.m_253074_(Component.m_237113_("Remove Warp Marker"), b -> removeWarpMarker())
                .m_252794_(rightX, warpY + 46)
                .m_253046_(rightW, 18)
                .m_253136_());
        openRoutePlannerButton = m_142416_(Button.m_253074_(Component.m_237113_("Open Route Planner"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(new RouteRegisterScreen(this));
            }
        }).m_252794_(rightX, warpY + 24).m_253046_(rightW, 18).m_253136_());
        openOverlayMapButton = m_142416_(Button.m_253074_(Component.m_237113_("Open Logistics Map"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                mc.m_91152_(new ClaimMapScreen(true));
            }
        }).m_252794_(rightX, warpY + 46).m_253046_(rightW, 18).m_253136_());

        // updatePanelWidgets must run after every widget field above is assigned, because it
        // dereferences all of them without null checks.
        requestUpdate();
        updatePanelWidgets();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (warpNameBox != null) {
            warpNameBox.m_94120_();
        }
        // Pre-decrement means a request goes out every 100 calls once the cycle starts,
        // independent of the Refresh button.
        if (--refreshTicks <= 0) {
            requestUpdate();
            refreshTicks = 100;
        }
        // The flags are re-applied on every call, so a tab click's change to activePanel takes
        // effect here rather than inside the click handler.
        updatePanelWidgets();
    }

    private void requestUpdate() {
        ModNetwork.CHANNEL.sendToServer(new PacketInfrastructureRequest());
    }

    /**
     * Maps activePanel to widget flags. Only the current panel's group gets f_93624_ true, and
     * only the current tab gets f_93623_ false, while the other two tabs stay true.
     */
    private void updatePanelWidgets() {
        boolean routes = activePanel == InfraPanel.ROUTES;
        boolean teleports = activePanel == InfraPanel.TELEPORTS;
        boolean trade = activePanel == InfraPanel.TRADE;

        registerButton.f_93624_ = routes;
        routeMapButton.f_93624_ = routes;
        routesPrevButton.f_93624_ = routes;
        routesNextButton.f_93624_ = routes;
        detailsButton.f_93624_ = routes;

        warpNameBox.f_93624_ = teleports;
        setWarpButton.f_93624_ = teleports;
        removeWarpButton.f_93624_ = teleports;

        openRoutePlannerButton.f_93624_ = trade;
        openOverlayMapButton.f_93624_ = trade;

        panelRoutesButton.f_93623_ = !routes;
        panelTeleportsButton.f_93623_ = !teleports;
        panelTradeButton.f_93623_ = !trade;
    }

    /**
     * A blank or whitespace-only name sends nothing. Otherwise the trimmed name goes out with the
     * fixed arguments "50 public", followed by a fresh data request so the screen picks up the
     * change.
     */
    private void setPublicWarpMarker() {
        String name = warpNameBox == null ? "" : warpNameBox.m_94155_();
        if (name == null || name.isBlank()) {
            return;
        }
        ClientCommandUtil.sendCommand("/infra warp set " + name.trim() + " 50 public");
        requestUpdate();
    }

    /**
     * Same blank-name guard as setPublicWarpMarker; the trimmed name is sent as a remove command,
     * then the data is re-requested.
     */
    private void removeWarpMarker() {
        String name = warpNameBox == null ? "" : warpNameBox.m_94155_();
        if (name == null || name.isBlank()) {
            return;
        }
        ClientCommandUtil.sendCommand("/infra warp remove " + name.trim());
        requestUpdate();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        var c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX();
        int rightX = c.rightX();
        int panelY = c.panelY();
        int textMax = c.textMax();

        UnifiedLayout.drawTwoPanels(gfx, f_96547_, c, "Routes", "Planning");

        int yLeft = panelY + 24;
        List<InfrastructureRouteView> routes = ClientInfrastructureData.getRoutes();
        // Last page index by integer division. With 9 routes, (9-1)/4 = 2, giving three pages.
        // With 4 routes, it is 3/4 = 0. With 0 routes, -1/4 truncates to 0, and Math.max keeps it
        // at 0.
        int maxPage = Math.max(0, (routes.size() - 1) / ROUTES_PER_PAGE);
        // This pulls routePage back when Next overshoots or when a refresh shrinks the route list.
        if (routePage > maxPage) {
            routePage = maxPage;
        }
        // Prev and Next f_93623_ flags are recomputed every frame from the clamped page, so they
        // follow changes to the list size.
        routesPrevButton.f_93623_ = routePage > 0;
        routesNextButton.f_93623_ = routePage < maxPage;

        if (routes.isEmpty()) {
            UiTheme.drawClamped(gfx, f_96547_, "- No routes yet", leftX + 10, yLeft, textMax, 0xFF9AA4B2);
        } else {
            // Slice for the current page. For example, page 2 with 9 routes gives start 8 and end
            // min(9, 12) = 9, so only one entry is drawn.
            int start = routePage * ROUTES_PER_PAGE;
            int end = Math.min(routes.size(), start + ROUTES_PER_PAGE);
            for (int i = start; i < end; i++) {
                InfrastructureRouteView route = routes.get(i);
                String label = route.type() + ": " + route.fromName() + " -> " + route.toName();
                UiTheme.drawClamped(gfx, f_96547_, label, leftX + 10, yLeft, textMax, 0xFFE2E8F0);
                // Each route takes 23 pixels: 11 below its label line and 12 below its reward
                // line.
                yLeft += 11;
                String reward = "  +" + route.ownerGold() + "g/day";
                // Influence is appended only when details are on and the value is positive, so
                // routes with zero influence show gold alone.
                if (showDetails && route.cityStateInfluence() > 0) {
                    reward += " | +" + route.cityStateInfluence() + " inf";
                }
                UiTheme.drawClamped(gfx, f_96547_, reward, leftX + 10, yLeft, textMax, 0xFF93C5FD);
                yLeft += 12;
            }
            // The page counter is shown 1-based; with maxPage 2 on the first page, it reads "Page
            // 1/3".
            UiTheme.drawClamped(gfx, f_96547_, "Page " + (routePage + 1) + "/" + (maxPage + 1), leftX + 10, yLeft, textMax, 0xFF9AA4B2);
        }

        // Starts the right column at panelY+48, below the tab row placed at panelY+22 with height
        // 18.
        int yRight = panelY + 48;
        switch (activePanel) {
            case ROUTES -> renderRoutePanel(gfx, rightX, textMax, yRight);
            case TELEPORTS -> renderTeleportPanel(gfx, rightX, textMax, yRight);
            case TRADE -> renderTradePanel(gfx, rightX, textMax, yRight);
        }
    }

    /**
     * Reads the InfrastructureConfig values on every frame. drawKeyValue returns the next y, which
     * is fed back into yRight so the rows stack.
     */
    private void renderRoutePanel(GuiGraphics gfx, int rightX, int textMax, int yRight) {
        UnifiedLayout.drawStatusChip(gfx, f_96547_, rightX + 10, yRight, "ROUTES LIVE", 0xAA0B3A2A, 0xFF34D399, 0xFFA7F3D0);
        yRight += 16;
        yRight = UnifiedLayout.drawKeyValue(gfx, f_96547_, rightX + 10, yRight, textMax,
                "Road base", String.valueOf(InfrastructureConfig.ROAD_ROUTE_BASE_GOLD.get()) + "g", 0xFFCBD5E1);
        yRight = UnifiedLayout.drawKeyValue(gfx, f_96547_, rightX + 10, yRight, textMax,
                "Sea base", String.valueOf(InfrastructureConfig.SEA_ROUTE_BASE_GOLD.get()) + "g", 0xFFCBD5E1);
        yRight = UnifiedLayout.drawKeyValue(gfx, f_96547_, rightX + 10, yRight, textMax,
                "Air base", String.valueOf(InfrastructureConfig.AIR_ROUTE_BASE_GOLD.get()) + "g", 0xFFCBD5E1);
        yRight += 4;
        UiTheme.drawClamped(gfx, f_96547_,
                "City-State bonus: +" + InfrastructureConfig.CITY_STATE_ROUTE_INFLUENCE.get() + " inf/day",
                rightX + 10, yRight, textMax, 0xFF86EFAC);
        yRight += 12;
        UiTheme.drawClamped(gfx, f_96547_,
                "Nation connect bonus: +" + InfrastructureConfig.NATION_ROUTE_BONUS_GOLD.get() + "g/day",
                rightX + 10, yRight, textMax, 0xFF93C5FD);
        // These two tip lines appear only with details on, drawn 14 and then 10 pixels below the
        // nation bonus line.
        if (showDetails) {
            yRight += 14;
            UiTheme.drawClamped(gfx, f_96547_, "Tip: Use Route Map to edit marker/route visibility.", rightX + 10, yRight, textMax, 0xFF9AA4B2);
            yRight += 10;
            UiTheme.drawClamped(gfx, f_96547_, "Use /infra citystate list for stable ids.", rightX + 10, yRight, textMax, 0xFF9AA4B2);
        }
    }

    /**
     * Static text only; the warp name box and warp buttons are separate widgets enabled by
     * updatePanelWidgets.
     */
    private void renderTeleportPanel(GuiGraphics gfx, int rightX, int textMax, int yRight) {
        UnifiedLayout.drawStatusChip(gfx, f_96547_, rightX + 10, yRight, "TOWN TELEPORTS", 0xAA133047, 0xFF38BDF8, 0xFFBFE7FF);
        yRight += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Set a public warp marker for your town.", rightX + 10, yRight, textMax, 0xFFE2E8F0);
        yRight += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Players can discover it on the logistics map.", rightX + 10, yRight, textMax, 0xFFB9C2D0);
        yRight += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Paid warp pricing is reserved for the next server pass.", rightX + 10, yRight, textMax, 0xFFFCD34D);
    }

    /**
     * Static text only; the planner and map buttons for this tab are widgets enabled by
     * updatePanelWidgets.
     */
    private void renderTradePanel(GuiGraphics gfx, int rightX, int textMax, int yRight) {
        UnifiedLayout.drawStatusChip(gfx, f_96547_, rightX + 10, yRight, "TOWN TRADING", 0xAA22331A, 0xFF86EFAC, 0xFFD9F99D);
        yRight += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Trade throughput scales with active route quality.", rightX + 10, yRight, textMax, 0xFFE2E8F0);
        yRight += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Road < Sea < Air for long-distance movement.", rightX + 10, yRight, textMax, 0xFFB9C2D0);
        yRight += 12;
        UiTheme.drawClamped(gfx, f_96547_, "Use airports and seaports on claims to unlock best routes.", rightX + 10, yRight, textMax, 0xFF93C5FD);
        yRight += 16;
        UiTheme.drawClamped(gfx, f_96547_, "Open planner to register routes quickly from here.", rightX + 10, yRight, textMax, 0xFF9AA4B2);
    }

    /**
     * Form that composes a "/infra route register" command from a cycled route type, a
     * town/city-state target type, a target id and an optional from-region. It sends the command
     * and returns to the parent screen; Cancel and key code 256 return without sending.
     */
    private static final class RouteRegisterScreen extends Screen {
        private final InfrastructureScreen parent;
        private EditBox targetInput;
        private EditBox fromInput;
        private String type = "road";
        private String targetType = "town";
        private Button typeButton;
        private Button targetButton;
        private Button pickTownButton;
        /**
         * Sorted copy of the town directory, filled by refreshTownChoices; it starts empty, so the
         * picker stays off until that method runs.
         */
        private java.util.List<ClientTownDirectoryData.TownEntry> knownTowns = java.util.List.of();
        /**
         * Index into knownTowns; -1 means no town has been picked yet.
         */
        private int townChoice = -1;

        private RouteRegisterScreen(InfrastructureScreen parent) {
            super(Component.m_237113_("Register Route"));
            this.parent = parent;
        }

        @Override
        protected void m_7856_() {
            // The 340x214 panel is centred, and the same numbers are repeated in m_88315_, so both
            // must change together. For example, a width of 480 gives panelX = (480-340)/2 = 70.
            int panelW = 340;
            int panelH = 214;
            int panelX = (this.f_96543_ - panelW) / 2;
            int panelY = (this.f_96544_ - panelH) / 2;
            int x = panelX + 16;
            int y = panelY + 28;
            int w = panelW - 32;

            typeButton = m_142416_(Button.m_253074_(Component.m_237113_("Type: " + typeLabel()), b -> cycleType())
                    .m_252794_(x, y)
                    .m_253046_(w, 18)
                    .m_253136_());
            y += 24;

            targetButton = m_142416_(Button.m_253074_(Component.m_237113_("Target: " + targetTypeLabel()), b -> cycleTarget())
                    .m_252794_(x, y)
                    .m_253046_(w, 18)
                    .m_253136_());
            y += 24;

            // Rows step down from panelY+28: type button, target button at +52, target box at +76,
            // picker at +98, and from box at +122, ending at +138, just above the hint text drawn
            // at +148.
            targetInput = new EditBox(this.f_96547_, x, y, w, 16, Component.m_237113_("Target id"));
            targetInput.m_94199_(120);
            this.m_142416_(targetInput);
            y += 22;

            pickTownButton = m_142416_(Button.m_253074_(Component.m_237113_("Pick Known Town"), b -> cycleKnownTown())
                    .m_252794_(x, y)
                    .m_253046_(w, 18)
                    .m_253136_());
            y += 24;

            fromInput = new EditBox(this.f_96547_, x, y, w, 16, Component.m_237113_("From region (optional)"));
            fromInput.m_94199_(120);
            this.m_142416_(fromInput);

            m_142416_(Button.m_253074_(Component.m_237113_("Register"), b -> submit())
                    .m_252794_(panelX + 16, panelY + panelH - 28)
                    .m_253046_(150, 18)
                    .m_253136_());
            // Cancel returns to the parent without sending a command.
            m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> Minecraft.m_91087_().m_91152_(parent))
                    .m_252794_(panelX + panelW - 166, panelY + panelH - 28)
                    .m_253046_(150, 18)
                    .m_253136_());

            // The town list must be loaded before updatePickerState, because that method's label
            // and f_93623_ flag depend on knownTowns being non-empty.
            refreshTownChoices();
            updatePickerState();
        }

        @Override
        public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            // The backdrop, panel and hint text are drawn before the super call, so anything the
            // superclass draws appears over them.
            this.m_280273_(gfx);
            gfx.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x7A05080F);
            int panelW = 340;
            int panelH = 214;
            int panelX = (this.f_96543_ - panelW) / 2;
            int panelY = (this.f_96544_ - panelH) / 2;
            UiTheme.drawPanel(gfx, panelX, panelY, panelW, panelH);
            UiTheme.drawSectionTitle(gfx, this.f_96547_, "Register Route", panelX + 12, panelY + 10);
            UiTheme.drawClamped(gfx, this.f_96547_, "Target: town id or City-State name/id", panelX + 16, panelY + 148, panelW - 32, 0xFF9AA4B2);
            UiTheme.drawClamped(gfx, this.f_96547_, "From region: outpost/city name, or \"capital\"/\"home\"", panelX + 16, panelY + 162, panelW - 32, 0xFF9AA4B2);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
        }

        /**
         * Sorts case-insensitively by display name, falling back to the id when the name is null
         * or blank, so unnamed towns sort by their id.
         */
        private void refreshTownChoices() {
            java.util.List<ClientTownDirectoryData.TownEntry> towns = new java.util.ArrayList<>(ClientTownDirectoryData.getAll());
            towns.sort(java.util.Comparator.comparing(
                    entry -> entry.displayName() == null || entry.displayName().isBlank() ? entry.id() : entry.displayName(),
                    String.CASE_INSENSITIVE_ORDER));
            this.knownTowns = towns;
            // If the list shrank below the stored choice, picking restarts from the first town on
            // the next click.
            if (this.townChoice >= this.knownTowns.size()) {
                this.townChoice = -1;
            }
        }

        /**
         * Cycles through knownTowns and writes the picked town's id into targetInput. With 3
         * towns, townChoice goes -1, 0, 1, 2, 0. It does nothing while the target type is
         * citystate or the list is empty.
         */
        private void cycleKnownTown() {
            if (!"town".equals(this.targetType) || this.knownTowns.isEmpty()) {
                return;
            }
            this.townChoice++;
            if (this.townChoice >= this.knownTowns.size()) {
                this.townChoice = 0;
            }
            ClientTownDirectoryData.TownEntry choice = this.knownTowns.get(this.townChoice);
            if (this.targetInput != null) {
                this.targetInput.m_94144_(choice.id());
            }
        }

        /**
         * Order is road, sea, air, then back to road; any unexpected value also resets to road.
         */
        private void cycleType() {
            type = switch (type) {
                case "road" -> "sea";
                case "sea" -> "air";
                default -> "road";
            };
            if (typeButton != null) {
                typeButton.m_93666_(Component.m_237113_("Type: " + typeLabel()));
            }
        }

        private void cycleTarget() {
            // Toggles between the two target types, then refreshes the picker, which only applies
            // to towns.
            targetType = targetType.equals("town") ? "citystate" : "town";
            if (targetButton != null) {
                targetButton.m_93666_(Component.m_237113_("Target: " + targetTypeLabel()));
            }
            updatePickerState();
        }

        private void updatePickerState() {
            if (pickTownButton == null) {
                return;
            }
            boolean townTarget = "town".equals(targetType);
            pickTownButton.f_93624_ = townTarget;
            // The picker is shown for town targets but stays f_93623_ false when no towns are
            // known; its label then drops the count.
            pickTownButton.f_93623_ = townTarget && !knownTowns.isEmpty();
            if (townTarget && !knownTowns.isEmpty()) {
                int visibleCount = knownTowns.size();
                pickTownButton.m_93666_(Component.m_237113_("Pick Known Town (" + visibleCount + ")"));
            } else {
                pickTownButton.m_93666_(Component.m_237113_("Pick Known Town"));
            }
        }

        /**
         * A missing or blank target sends nothing and keeps the form open. Otherwise the command
         * is sent and the parent screen is shown again.
         */
        private void submit() {
            if (targetInput == null) {
                return;
            }
            String target = targetInput.m_94155_();
            if (target == null || target.isBlank()) {
                return;
            }
            String fromRegion = fromInput == null ? "" : fromInput.m_94155_();
            // For example, type sea, target type town, target abc and region north port produce:
            // /infra route register sea town "abc" "north port".
            String cmd = "/infra route register " + type + " " + targetType + " \"" + target.trim() + "\"";
            if (fromRegion != null && !fromRegion.isBlank()) {
                // The region is quoted so it travels as one argument even when it contains spaces.
                // The target is quoted too, so a city-state key such as minecraft:overworld|x|y|z
                // stays one argument.
                cmd += " \"" + fromRegion.trim() + "\"";
            }
            ClientCommandUtil.sendCommand(cmd);
            if (parent != null) {
                Minecraft.m_91087_().m_91152_(parent);
            }
        }

        /**
         * Any unexpected type value is labelled Road, matching the fallback in cycleType.
         */
        private String typeLabel() {
            return switch (type) {
                case "road" -> "Road";
                case "sea" -> "Sea";
                case "air" -> "Air";
                default -> "Road";
            };
        }

        private String targetTypeLabel() {
            return targetType.equals("citystate") ? "City-State" : "Town";
        }

        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Key code 256 sends the user back to the parent and reports the key as handled; every
            // other key falls through to the default handling.
            if (keyCode == 256) {
                Minecraft.m_91087_().m_91152_(parent);
                return true;
            }
            return super.m_7933_(keyCode, scanCode, modifiers);
        }

        @Override
        public boolean m_7043_() {
            return false;
        }
    }
}
