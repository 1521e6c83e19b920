/*
 * Builds and draws the main diplomacy menu: a sidebar of six category tabs and a list of action
 * rows for the selected page, each row opening another screen when clicked. rebuild lays out the
 * tab and row rectangles in unshifted coordinates. The render override then moves the rows right
 * by a shift that grows while any tab is hovered, and records that shift in lastContentShift. The
 * click and scroll overrides use the same shift, so their hit tests line up with what was last
 * drawn. Scroll position is kept per page in this instance, and the selected page is kept across
 * instances in a static field.
 */
package com.ralrora.client.gui.main;

import com.ralrora.client.gui.CityStateScreen;
import com.ralrora.client.gui.NationScreen;
import com.ralrora.client.gui.StatsScreen;
import com.ralrora.client.gui.TownScreen;
import com.ralrora.client.gui.TreasuryScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.WarScreen;
import com.ralrora.client.gui.claims.ClaimMapScreen;
import com.ralrora.client.gui.directory.DirectoryScreen;
import com.ralrora.client.gui.help.DiplomacyHelpScreen;
import com.ralrora.client.gui.infra.InfrastructureScreen;
import com.ralrora.client.gui.nation.NationSettingsScreen;
import com.ralrora.client.gui.policy.PolicyScreen;
import com.ralrora.client.gui.tech.TechnologyScreen;
import com.ralrora.client.gui.town.InviteManagementScreen;
import com.ralrora.client.gui.town.TownCulturePolicyScreen;
import com.ralrora.client.gui.town.TownCultureScreen;
import com.ralrora.client.gui.town.TownSettingsScreen;
import com.ralrora.client.gui.town.TownTechnologyScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class DiplomacyMainScreen extends Screen {
    private static final ResourceLocation MENU_BG = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/diplomacy_menu_bg.png");
    private static final ResourceLocation ICON_TOWN =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/town.png");
    private static final ResourceLocation ICON_NATION =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/nation.png");
    private static final ResourceLocation ICON_TECH =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/technology.png");
    private static final ResourceLocation ICON_CULTURE =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/culture.png");
    private static final ResourceLocation ICON_POLICY =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/policy.png");
    private static final ResourceLocation ICON_WAR =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/war.png");
    private static final ResourceLocation ICON_INFRA =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/infrastructure.png");
    private static final ResourceLocation ICON_TREASURY =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/treasury.png");
    private static final ResourceLocation ICON_STATS =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/stats.png");
    private static final ResourceLocation ICON_HELP =
        ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/icons/help.png");

    /**
     * One clickable row: the text shown, its icon, and the callback that swaps to the target
     * screen.
     */
    private record MenuAction(String label, ResourceLocation icon, Runnable open) {
    }
    /**
     * A sidebar tab; page is the index passed to actionsForPage and subtitleForPage, from 0 to 5.
     */
    private record SideTab(String label, ResourceLocation icon, int page) {
    }
    /**
     * Collapsed tab bounds built by rebuild; the drawn flyout can be wider than w, up to
     * SIDEBAR_EXPANDED_W.
     */
    private record SideTabRect(int x, int y, int w, int h, SideTab tab) {
        boolean contains(double px, double py) {
            // Edges are inclusive, so a point exactly on x + w or y + h counts as inside.
            return px >= x && px <= x + w && py >= y && py <= y + h;
        }

        // Hit test against the fully expanded tab width, so hovering the flyout keeps it open
        boolean containsExpanded(double px, double py) {
            // Uses the constant instead of w, so the hover zone is 148 pixels wide even while the
            // tab is drawn collapsed at 36.
            return px >= x && px <= x + SIDEBAR_EXPANDED_W && py >= y && py <= y + h;
        }
    }
    private record CardRect(int x, int y, int w, int h) {
        boolean contains(double px, double py) {
            return px >= x && px <= x + w && py >= y && py <= y + h;
        }

        /**
         * Row rectangles are stored unshifted, and the sidebar push is applied each time they are
         * drawn or hit-tested.
         */
        CardRect shifted(int dx) {
            return new CardRect(x + dx, y, w, h);
        }
    }

    /**
     * Selected page, kept within 0 to 5 by both the constructor and switchPage.
     */
    private int page;
    private static final int LIST_ROW_H = 34;
    private static final int LIST_ROW_GAP = 8;
    private static final int SIDEBAR_COLLAPSED_W = 36;
    private static final int SIDEBAR_EXPANDED_W = 148;
    private static final int SIDEBAR_TAB_H = 30;
    private static final int SIDEBAR_TAB_GAP = 6;
    private static final int SIDEBAR_HEADER_H = 28;
    /**
     * 36 + 40 = 76 pixels from the frame's left edge to the list and the section title.
     */
    private static final int CONTENT_OFFSET_X = SIDEBAR_COLLAPSED_W + 40;
    private static final int CONTENT_RIGHT_PAD = 12;
    private static final int LIST_MIN_W = 220;
    private static final int SIDEBAR_BAR_W = 52;
    /**
     * Eases toward the highest tab expansion progress and scales the 112-pixel push of the content
     * and sidebar bar.
     */
    private float sidebarPushAnim = 0f;
    /**
     * Shift used by the latest render; the click and scroll handlers reuse it so their hit tests
     * match the drawn rows.
     */
    private int lastContentShift = 0;
    private int maxRowsVisible = 0;
    private int actionScrollOffset = 0;
    private int actionScrollMax = 0;
    private int listAreaX = 0;
    private int listAreaY = 0;
    private int listAreaW = 0;
    private int listAreaH = 0;
    /**
     * Static, so it is shared by all instances, and the no-argument constructor reopens whichever
     * page was selected last.
     */
    private static int lastPage = 0;
    /**
     * Scroll offset per page, stored before a page switch and clamped again in rebuild because the
     * row count depends on screen size.
     */
    private final Map<Integer, Integer> pageScrollOffsets = new HashMap<>();
    private final List<MenuAction> currentActions = new ArrayList<>();
    private final List<MenuAction> visibleActions = new ArrayList<>();
    private final List<CardRect> visibleRects = new ArrayList<>();
    private final List<SideTabRect> tabRects = new ArrayList<>();
    /**
     * Expansion progress per tab page, from 0 to 1; it is not cleared in rebuild, so animation
     * state survives a relayout.
     */
    private final Map<Integer, Float> tabAnim = new HashMap<>();

    public DiplomacyMainScreen() {
        this(lastPage);
    }

    public DiplomacyMainScreen(int initialPage) {
        super(Component.m_237113_("Diplomacy"));
        // Out-of-range pages are clamped, for example 9 becomes 5 and -1 becomes 0.
        this.page = Math.max(0, Math.min(5, initialPage));
        lastPage = this.page;
    }

    @Override
    protected void m_7856_() {
        rebuild();
    }

    /**
     * Clears the per-layout lists and recomputes every rectangle from the current screen size,
     * page and scroll offset. It runs from the override above, on page switch and on each scroll
     * step.
     */
    private void rebuild() {
        m_169413_();
        visibleActions.clear();
        visibleRects.clear();
        tabRects.clear();
        currentActions.clear();

        // Frame is capped at 860 by 360 and otherwise 30 pixels smaller than f_96543_ by f_96544_,
        // centered; on 1000 by 500 this gives 860 by 360 at fx 70, fy 70.
        int frameW = Math.min(860, this.f_96543_ - 30);
        int frameH = Math.min(360, this.f_96544_ - 30);
        int fx = (this.f_96543_ - frameW) / 2;
        int fy = (this.f_96544_ - frameH) / 2;

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252794_(fx + frameW - 86, fy + frameH - 24).m_253046_(72, 18).m_253136_());

        int tabX = fx + 10;
        List<SideTab> tabs = sideTabs();
        // Six tabs take 6 * 30 + 5 * 6 = 210 pixels of height.
        int tabsTotalH = tabs.size() * SIDEBAR_TAB_H + Math.max(0, tabs.size() - 1) * SIDEBAR_TAB_GAP;
        int sidebarInnerTop = fy + 26;
        int sidebarInnerH = frameH - 38;
        int tabAreaTop = sidebarInnerTop + SIDEBAR_HEADER_H + 6;
        int tabAreaH = Math.max(0, sidebarInnerH - SIDEBAR_HEADER_H - 12);
        // Tabs are centered vertically in the sidebar; with fy 70 and frameH 360, tabAreaTop is
        // 130, tabAreaH is 282 and tabY is 130 + 36 = 166.
        int tabY = tabAreaTop + Math.max(0, (tabAreaH - tabsTotalH) / 2);
        for (int i = 0; i < tabs.size(); i++) {
            int y = tabY + i * (SIDEBAR_TAB_H + SIDEBAR_TAB_GAP);
            tabRects.add(new SideTabRect(tabX, y, SIDEBAR_COLLAPSED_W, SIDEBAR_TAB_H, tabs.get(i)));
            // Only the first build seeds a value: 1 for the selected page, so its flyout starts
            // open and then eases shut unless hovered, since the hover check alone sets the
            // target.
            tabAnim.putIfAbsent(tabs.get(i).page(), tabs.get(i).page() == page ? 1f : 0f);
        }

        List<MenuAction> actions = actionsForPage(page);
        currentActions.addAll(actions);
        int listX = fx + CONTENT_OFFSET_X;
        int listTop = fy + 64;
        int listBottom = fy + frameH - 34;
        int maxShift = SIDEBAR_EXPANDED_W - SIDEBAR_COLLAPSED_W;
        // The full 112-pixel push is subtracted from the width, so a fully shifted list still ends
        // 12 pixels inside the frame, unless the 220 minimum applies; with frameW 860, listW is
        // 660.
        int listW = Math.max(LIST_MIN_W, frameW - CONTENT_OFFSET_X - maxShift - CONTENT_RIGHT_PAD);
        // Rows that fit between listTop and listBottom, counting one gap fewer than rows; a span
        // of 262 gives (262 + 8) / 42 = 6, and at least 1 is used.
        int maxRows = Math.max(1, (listBottom - listTop + LIST_ROW_GAP) / (LIST_ROW_H + LIST_ROW_GAP));
        maxRowsVisible = maxRows;
        actionScrollMax = Math.max(0, actions.size() - maxRows);
        // A saved offset is clamped to the new range; eight Town actions with six rows give
        // actionScrollMax 2.
        actionScrollOffset = Math.max(0, Math.min(actionScrollMax, pageScrollOffsets.getOrDefault(page, 0)));
        pageScrollOffsets.put(page, actionScrollOffset);
        int max = Math.min(actions.size(), maxRows);
        int listTotalH = max * LIST_ROW_H + Math.max(0, max - 1) * LIST_ROW_GAP;
        // The visible block is centered in the list area; six rows make 244 pixels, so listY is
        // 134 + 9 = 143.
        int listY = listTop + Math.max(0, (listBottom - listTop - listTotalH) / 2);
        listAreaX = listX;
        listAreaY = listY;
        listAreaW = listW;
        listAreaH = listTotalH;
        for (int i = 0; i < max; i++) {
            int idx = i + actionScrollOffset;
            if (idx >= actions.size()) {
                break;
            }
            MenuAction action = actions.get(idx);
            int x = listX;
            int y = listY + i * (LIST_ROW_H + LIST_ROW_GAP);
            visibleActions.add(action);
            visibleRects.add(new CardRect(x, y, listW, LIST_ROW_H));
        }
    }

    /**
     * Saves the old page's offset before changing page, so returning to that page restores its
     * scroll position.
     */
    private void switchPage(int target) {
        if (this.page == target) {
            return;
        }
        pageScrollOffsets.put(this.page, actionScrollOffset);
        this.page = Math.max(0, Math.min(5, target));
        lastPage = this.page;
        rebuild();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int frameW = Math.min(860, this.f_96543_ - 30);
        int frameH = Math.min(360, this.f_96544_ - 30);
        int fx = (this.f_96543_ - frameW) / 2;
        int fy = (this.f_96544_ - frameH) / 2;
        // Content slides right as the sidebar expands
        int shift = (int) ((SIDEBAR_EXPANDED_W - SIDEBAR_COLLAPSED_W) * sidebarPushAnim);
        // Computed from the sidebarPushAnim left by the previous render, since drawSideTabs
        // updates it later in this call.
        lastContentShift = shift;

        gfx.m_280163_(MENU_BG, fx, fy, 0.0F, 0.0F, frameW, frameH, 256, 256);
        UiTheme.drawFrame(gfx, this.f_96547_, fx, fy, frameW, frameH, this.m_96636_());

        drawSidebarBar(gfx, fx, fy, frameH, shift);
        UiTheme.drawSectionTitle(gfx, this.f_96547_, subtitleForPage(page), fx + CONTENT_OFFSET_X + shift, fy + 46);
        drawSideTabs(gfx, mouseX, mouseY);

        for (int i = 0; i < visibleActions.size() && i < visibleRects.size(); i++) {
            MenuAction action = visibleActions.get(i);
            CardRect rect = visibleRects.get(i).shifted(shift);
            drawListRow(gfx, action, rect, rect.contains(mouseX, mouseY));
        }

        drawActionScrollBar(gfx, shift);
        // The superclass pass runs last, after all the custom drawing above.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing when everything fits. The 3-pixel track sits 4 pixels right of the list,
     * inside the 12-pixel pad reserved by listW.
     */
    private void drawActionScrollBar(GuiGraphics gfx, int shift) {
        if (actionScrollMax <= 0 || maxRowsVisible <= 0 || currentActions.isEmpty()) {
            return;
        }
        int x = listAreaX + shift + listAreaW + 4;
        int y = listAreaY;
        int h = listAreaH;
        gfx.m_280509_(x, y, x + 3, y + h, 0x66202B3D);
        // Thumb height is the visible share of the track, at least 18; with 244 pixels, 6 visible
        // and 8 actions it is 183, leaving 61 pixels of travel.
        int barH = Math.max(18, (int) (h * ((float) maxRowsVisible / currentActions.size())));
        int travel = Math.max(1, h - barH);
        // At offset 1 of 2 the thumb moves round(0.5 * 61) = 31 pixels down.
        int barY = y + Math.round((float) actionScrollOffset / actionScrollMax * travel);
        gfx.m_280509_(x, barY, x + 3, barY + barH, 0xFF7FB6F0);
    }

    private void drawSidebarBar(GuiGraphics gfx, int fx, int fy, int frameH, int shift) {
        int barX = fx + 8;
        int barY = fy + 26;
        int barH = frameH - 38;
        // The bar widens with the content shift, from 52 up to 164 pixels, so it stays behind a
        // fully expanded tab, which ends at fx + 158.
        int dynamicW = SIDEBAR_BAR_W + shift;
        gfx.m_280509_(barX, barY, barX + dynamicW, barY + barH, 0xE205080D);
        gfx.m_280509_(barX + dynamicW - 2, barY + 1, barX + dynamicW - 1, barY + barH - 1, 0xAA243750);
        gfx.m_280637_(barX, barY, dynamicW, barH, 0xFF283548);
        gfx.m_280509_(barX + 1, barY + 1, barX + dynamicW - 1, barY + SIDEBAR_HEADER_H, 0xB0131A27);
        gfx.m_280509_(barX + 1, barY + SIDEBAR_HEADER_H, barX + dynamicW - 1, barY + SIDEBAR_HEADER_H + 1, 0xAA2D3F5A);
        int labelY = barY + 8;
        // The longer header label is used once the push exceeds 10 pixels.
        if (shift > 10) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Categories", barX + 8, labelY, dynamicW - 16, 0xFFD6E3F7);
        } else {
            UiTheme.drawClamped(gfx, this.f_96547_, "Menu", barX + 7, labelY, dynamicW - 14, 0xFFB2C5DE);
        }
    }

    /**
     * Draws the row fill, outline, a 24-pixel icon box, the label clamped to leave room for the
     * trailing arrow, and the arrow 10 pixels from the right edge.
     */
    private void drawListRow(GuiGraphics gfx, MenuAction action, CardRect rect, boolean hover) {
        int fill = hover ? 0xCC233B5E : 0xAA162339;
        int border = hover ? 0xFF9EC3EE : 0xFF4C668A;
        gfx.m_280509_(rect.x(), rect.y(), rect.x() + rect.w(), rect.y() + rect.h(), fill);
        gfx.m_280637_(rect.x(), rect.y(), rect.w(), rect.h(), border);
        gfx.m_280509_(rect.x() + 6, rect.y() + 6, rect.x() + 30, rect.y() + rect.h() - 6, hover ? 0xCC2E4E78 : 0xAA223A5A);
        gfx.m_280637_(rect.x() + 6, rect.y() + 6, 24, rect.h() - 12, hover ? 0xFF9EC3EE : 0xFF6F8FAF);
        gfx.m_280163_(action.icon(), rect.x() + 10, rect.y() + 9, 0.0F, 0.0F, 16, 16, 16, 16);
        UiTheme.drawClamped(gfx, this.f_96547_, action.label(), rect.x() + 38, rect.y() + 12, rect.w() - 54, 0xFFE2E8F0);
        gfx.m_280488_(this.f_96547_, ">", rect.x() + rect.w() - 10, rect.y() + 12, hover ? 0xFFBFD9F7 : 0xFF8BA4C4);
    }

    private void drawSideTabs(GuiGraphics gfx, int mouseX, int mouseY) {
        float maxProgress = 0f;
        for (SideTabRect rect : tabRects) {
            boolean active = rect.tab().page() == page;
            // Hover, not selection, sets the expansion target; the selected tab is only marked by
            // colors and the pulse strip.
            boolean hover = rect.contains(mouseX, mouseY) || rect.containsExpanded(mouseX, mouseY);
            float target = hover ? 1f : 0f;
            float progress = tabAnim.getOrDefault(rect.tab().page(), 0f);
            // Each render moves progress 22% of the way to the target, so it approaches 0 or 1
            // without reaching it; the flyout hides only below 0.01.
            progress = lerp(progress, target, 0.22f);
            tabAnim.put(rect.tab().page(), progress);
            if (progress > maxProgress) {
                maxProgress = progress;
            }

            int expandedW = SIDEBAR_COLLAPSED_W + (int) ((SIDEBAR_EXPANDED_W - SIDEBAR_COLLAPSED_W) * progress);
            // Label fades in after progress passes 0.10; at 0.55 the alpha is 255 * 0.45 / 0.90 =
            // 127.
            int labelAlpha = Math.min(255, (int) (255f * Math.max(0f, (progress - 0.10f) / 0.90f)));

            int fill = active ? 0xCC1F3B60 : 0xA018273D;
            int border = active ? 0xFF7AA7DF : 0xFF3D506F;
            gfx.m_280509_(rect.x(), rect.y(), rect.x() + rect.w(), rect.y() + rect.h(), fill);
            gfx.m_280637_(rect.x(), rect.y(), rect.w(), rect.h(), border);
            if (active) {
                // Pulse alpha cycles between 120 and 200 for the 2-pixel strip left of the
                // selected tab.
                int pulse = 120 + (int) (80 * pulse01(220.0));
                gfx.m_280509_(rect.x() - 2, rect.y() + 2, rect.x(), rect.y() + rect.h() - 2, withAlpha(0x9ED0FF, pulse));
            }
            gfx.m_280163_(rect.tab().icon(), rect.x() + 10, rect.y() + 7, 0.0F, 0.0F, 16, 16, 16, 16);

            // The flyout is drawn over the collapsed tab with its own icon and label, growing from
            // 36 to 148 pixels.
            if (progress > 0.01f) {
                int ex = rect.x();
                int ey = rect.y();
                int ew = expandedW;
                gfx.m_280509_(ex, ey, ex + ew, ey + rect.h(), active ? 0xD0223F66 : 0xC01B2E4A);
                gfx.m_280637_(ex, ey, ew, rect.h(), active ? 0xFF90B9EB : 0xFF5E7FA9);
                gfx.m_280163_(rect.tab().icon(), ex + 10, ey + 7, 0.0F, 0.0F, 16, 16, 16, 16);
                UiTheme.drawClamped(gfx, this.f_96547_, rect.tab().label(), ex + 32, ey + 11, ew - 38,
                    withAlpha(0xE2E8F0, labelAlpha));
            }
        }
        // The push eases toward the most expanded tab, so content slides back only after every tab
        // collapses.
        sidebarPushAnim = lerp(sidebarPushAnim, maxProgress, 0.22f);
    }

    private static float lerp(float current, float target, float factor) {
        return current + (target - current) * factor;
    }

    /**
     * Maps a sine of wall-clock milliseconds into 0 to 1; a divisor of 220 gives a period of about
     * 1.38 seconds.
     */
    private static double pulse01(double speedDivisor) {
        return (Math.sin(System.currentTimeMillis() / speedDivisor) + 1.0) * 0.5;
    }

    /**
     * Alpha is clamped to 0 to 255 and replaces the top byte of the color.
     */
    private static int withAlpha(int rgb, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (rgb & 0xFFFFFF);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons and misses go to the superclass.
        if (button == 0) {
            // Tabs are tested before rows, so where a tab's 148-pixel hover zone overlaps a
            // shifted row, the tab takes the click.
            for (SideTabRect rect : tabRects) {
                if (rect.contains(mouseX, mouseY) || rect.containsExpanded(mouseX, mouseY)) {
                    switchPage(rect.tab().page());
                    return true;
                }
            }
            for (int i = 0; i < visibleRects.size() && i < visibleActions.size(); i++) {
                // Rows are tested at the shift of the last render, matching where they were drawn.
                if (visibleRects.get(i).shifted(lastContentShift).contains(mouseX, mouseY)) {
                    visibleActions.get(i).open().run();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int shiftedX = listAreaX + lastContentShift;
        if (mouseX >= shiftedX && mouseX <= shiftedX + listAreaW
                && mouseY >= listAreaY && mouseY <= listAreaY + listAreaH
                && actionScrollMax > 0) {
            // Each event moves one row whatever the delta size; a positive delta lowers the
            // offset, scrolling toward the top.
            int next = actionScrollOffset - (int) Math.signum(delta);
            next = Math.max(0, Math.min(actionScrollMax, next));
            if (next != actionScrollOffset) {
                actionScrollOffset = next;
                pageScrollOffsets.put(page, actionScrollOffset);
                rebuild();
            }
            // The event is consumed while the pointer is over a scrollable list, even when already
            // at a limit.
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private List<SideTab> sideTabs() {
        return List.of(
            new SideTab("Town", ICON_TOWN, 0),
            new SideTab("Nation", ICON_NATION, 1),
            new SideTab("Security", ICON_WAR, 2),
            new SideTab("Infrastructure", ICON_INFRA, 3),
            new SideTab("Economy", ICON_TREASURY, 4),
            new SideTab("Guide", ICON_HELP, 5)
        );
    }

    /**
     * Page 0 and any unmatched value fall to the default Town subtitle.
     */
    private static String subtitleForPage(int page) {
        return switch (page) {
            case 1 -> "Nation systems, ideology and nation-level progression";
            case 2 -> "War, claims, city-states and intelligence";
            case 3 -> "Routes, transport, teleports and logistics";
            case 4 -> "Treasury and realm economics";
            case 5 -> "Help, onboarding and command reference";
            default -> "Town management, members and local progression";
        };
    }

    /**
     * Returns a fresh list per call; the lambdas run only on click, so each opens a newly
     * constructed screen.
     */
    private List<MenuAction> actionsForPage(int page) {
        List<MenuAction> actions = new ArrayList<>();
        switch (page) {
            case 1 -> {
                actions.add(new MenuAction("Nation Overview", ICON_NATION, () -> f_96541_.m_91152_(new NationScreen())));
                actions.add(new MenuAction("Nation Settings", ICON_NATION, () -> f_96541_.m_91152_(new NationSettingsScreen())));
                actions.add(new MenuAction("Nation & Town Directory", ICON_STATS, () -> f_96541_.m_91152_(new DirectoryScreen())));
                actions.add(new MenuAction("Nation Technology", ICON_TECH, () -> f_96541_.m_91152_(new TechnologyScreen())));
                actions.add(new MenuAction("Nation Ideology", ICON_POLICY, () -> f_96541_.m_91152_(new PolicyScreen())));
            }
            case 2 -> {
                actions.add(new MenuAction("War Management", ICON_WAR, () -> f_96541_.m_91152_(new WarScreen())));
                actions.add(new MenuAction("Town Claims", ICON_INFRA, () -> f_96541_.m_91152_(new ClaimMapScreen())));
                actions.add(new MenuAction("City-States", ICON_NATION, () -> f_96541_.m_91152_(new CityStateScreen())));
                actions.add(new MenuAction("Stats", ICON_STATS, () -> f_96541_.m_91152_(new StatsScreen())));
            }
            case 3 -> {
                actions.add(new MenuAction("Infrastructure", ICON_INFRA, () -> f_96541_.m_91152_(new InfrastructureScreen())));
                actions.add(new MenuAction("Route Map", ICON_INFRA, () -> f_96541_.m_91152_(new ClaimMapScreen(true))));
                actions.add(new MenuAction("Town Claims", ICON_INFRA, () -> f_96541_.m_91152_(new ClaimMapScreen())));
                actions.add(new MenuAction("City-States", ICON_NATION, () -> f_96541_.m_91152_(new CityStateScreen())));
            }
            case 4 -> {
                actions.add(new MenuAction("Treasury", ICON_TREASURY, () -> f_96541_.m_91152_(new TreasuryScreen())));
                actions.add(new MenuAction("Stats", ICON_STATS, () -> f_96541_.m_91152_(new StatsScreen())));
            }
            case 5 -> {
                // Here page is the method parameter, so 5 is passed to each help screen in this
                // branch.
                actions.add(new MenuAction("Open Guide", ICON_HELP, () -> f_96541_.m_91152_(new DiplomacyHelpScreen(page, "", false))));
                actions.add(new MenuAction("Guide Index", ICON_STATS, () -> f_96541_.m_91152_(new DiplomacyHelpScreen(page, "index", true))));
                actions.add(new MenuAction("Commands & Systems", ICON_STATS, () -> f_96541_.m_91152_(new DiplomacyHelpScreen(page, "commands", false))));
                actions.add(new MenuAction("City-States Help", ICON_NATION, () -> f_96541_.m_91152_(new DiplomacyHelpScreen(page, "city", false))));
                actions.add(new MenuAction("War Help", ICON_WAR, () -> f_96541_.m_91152_(new DiplomacyHelpScreen(page, "war", false))));
            }
            // Page 0, and any value not matched above, gets the Town actions.
            default -> {
                actions.add(new MenuAction("Town Overview", ICON_TOWN, () -> f_96541_.m_91152_(new TownScreen())));
                actions.add(new MenuAction("Town Settings", ICON_TOWN, () -> f_96541_.m_91152_(new TownSettingsScreen())));
                actions.add(new MenuAction("Nation & Town Directory", ICON_STATS, () -> f_96541_.m_91152_(new DirectoryScreen())));
                actions.add(new MenuAction("Town Members", ICON_STATS, () -> f_96541_.m_91152_(new InviteManagementScreen())));
                actions.add(new MenuAction("Local Claims", ICON_INFRA, () -> f_96541_.m_91152_(new ClaimMapScreen())));
                actions.add(new MenuAction("Town Technology", ICON_TECH, () -> f_96541_.m_91152_(new TownTechnologyScreen())));
                actions.add(new MenuAction("Town Policies", ICON_POLICY, () -> f_96541_.m_91152_(new TownCulturePolicyScreen())));
                actions.add(new MenuAction("Town Culture", ICON_CULTURE, () -> f_96541_.m_91152_(new TownCultureScreen())));
            }
        }
        return actions;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
