/*
 * Shows an in-game guide as a two-column screen, with a scrollable list of section titles on the
 * left and the selected section's wrapped text on the right. The constructor builds every section
 * from fixed line arrays, narrows them by the opening menu page and a topic keyword, then appends
 * a General Index page. m_7856_ computes the panel geometry that the click, scroll and draw
 * methods all read. Drawing recomputes the content heights that scroll clamping uses later.
 * Leaving by the Back button or by m_7379_ opens DiplomacyMainScreen on a page from 0 to 5.
 */
package com.ralrora.client.gui.help;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.main.DiplomacyMainScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * selectedIndex points into sections and is kept within its bounds by buildSections; clicking a
 * row replaces it and resets the right-hand scroll.
 */
public class DiplomacyHelpScreen extends Screen {
    /**
     * Fixed pixel width of the navigation column; the right column starts LEFT_W + PAD to its
     * right and takes the rest of the frame width.
     */
    private static final int LEFT_W = 210;
    /**
     * Inner padding between the frame edge, the two columns and the Back button.
     */
    private static final int PAD = 12;
    /**
     * Extra vertical pixels that lineHeightFor adds below each line that is neither a header nor a
     * spacer.
     */
    private static final int LINE_GAP = 2;
    /**
     * Height reserved for the Guide Categories heading. The title list starts at leftY + 10 +
     * NAV_HEADER_H in both drawing and click hit-testing, and the two must agree.
     */
    private static final int NAV_HEADER_H = 16;

    /**
     * Visible sections after filtering, with the General Index appended last; a list index equals
     * the row position in the navigation.
     */
    private final List<HelpSection> sections = new ArrayList<>();
    /**
     * Menu page the guide was opened from. Values 0 to 4 narrow the sections and values 0 to 5 are
     * passed back to DiplomacyMainScreen; any other value means no narrowing and page 0 on return.
     */
    private final int contextPage;
    /**
     * Stored trimmed and lower-cased so matchesTopic can compare it with lower-cased titles; null
     * becomes an empty string, which turns topic filtering off.
     */
    private final String topicFilter;
    /**
     * When true, the General Index page is selected at first instead of the first section.
     */
    private final boolean openOnIndex;

    private int selectedIndex = 0;
    /**
     * Pixel offset into the selected section's wrapped lines; reset to 0 whenever a different
     * section is clicked.
     */
    private int scrollY = 0;
    /**
     * Scroll offset of the navigation list, independent of scrollY.
     */
    private int leftScrollY = 0;
    /**
     * Total height of all navigation rows. drawLeftNav writes it each frame and mouse-wheel
     * clamping reads it, so it stays 0 until the first draw.
     */
    private int leftContentHeight = 0;
    /**
     * Summed line heights of the selected section, not counting its title. drawRightContent writes
     * it, so scrolling uses the height from the last drawn frame.
     */
    private int contentHeight = 0;

    /**
     * Frame and panel geometry, computed in m_7856_ from the screen size and reused unchanged by
     * hit testing and drawing.
     */
    private int frameX, frameY, frameW, frameH;
    private int leftX, leftY, leftH;
    private int rightX, rightY, rightW, rightH;

    /**
     * Opens with page -1, so no section narrowing applies and Back returns to page 0.
     */
    public DiplomacyHelpScreen() {
        this(-1, "", false);
    }

    /**
     * Narrows the sections to contextPage without a topic filter.
     */
    public DiplomacyHelpScreen(int contextPage) {
        this(contextPage, "", false);
    }

    /**
     * Sections are built here once per instance, so the filters cannot change after construction;
     * m_7856_ only recomputes layout.
     */
    public DiplomacyHelpScreen(int contextPage, String topicFilter, boolean openOnIndex) {
        super(Component.m_237113_("Diplomacy Guide"));
        this.contextPage = contextPage;
        this.topicFilter = topicFilter == null ? "" : topicFilter.trim().toLowerCase();
        this.openOnIndex = openOnIndex;
        // Must run after the three fields above are set, because buildSections reads contextPage,
        // topicFilter and openOnIndex.
        buildSections();
    }

    /**
     * Sizes the frame from f_96543_ and f_96544_ and derives both columns from it. Example: with
     * f_96543_ = 400, frameW = 360 and frameX = 20, so leftX = 32, rightX = 32 + 210 + 12 = 254
     * and rightW = 20 + 360 - 12 - 254 = 114. leftY sits 28 below frameY, and leftH is frameH -
     * 48.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        frameW = (int) (this.f_96543_ * 0.90f);
        frameH = (int) (this.f_96544_ * 0.82f);
        frameX = (this.f_96543_ - frameW) / 2;
        frameY = (int) (this.f_96544_ * 0.09f);

        leftX = frameX + PAD;
        leftY = frameY + 28;
        leftH = frameH - 48;

        rightX = leftX + LEFT_W + PAD;
        rightY = leftY;
        rightW = frameX + frameW - PAD - rightX;
        rightH = leftH;

        // The Back button sits in the frame's bottom-right corner, inset by PAD. Its action and
        // m_7379_ both reopen DiplomacyMainScreen and map any contextPage outside 0 to 5 to page
        // 0.
        int w = 160;
        int h = 20;
        int x = frameX + frameW - w - PAD;
        int y = frameY + frameH - h - PAD;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"),
                b -> f_96541_.m_91152_(new DiplomacyMainScreen(contextPage >= 0 && contextPage <= 5 ? contextPage : 0)))
                .m_252794_(x, y).m_253046_(w, h).m_253136_());
    }

    /**
     * The superclass handles the click first so the Back button keeps working; after that only
     * button 0 can select a navigation row. The row is (mouseY - listStart + leftScrollY) / rowH.
     * Example: with f_92710_ = 9, rowH is 15, and a click 40 pixels below listStart with
     * leftScrollY = 20 gives idx 60 / 15 = 4, the fifth row. A click below the last row returns
     * false and keeps the current selection.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        if (button != 0) {
            return false;
        }

        if (mouseX >= leftX && mouseX <= leftX + LEFT_W && mouseY >= leftY && mouseY <= leftY + leftH) {
            int rowH = f_96547_.f_92710_ + 6;
            int listStart = leftY + 10 + NAV_HEADER_H;
            int idx = (int) ((mouseY - listStart + leftScrollY) / rowH);
            if (idx >= 0 && idx < sections.size()) {
                selectedIndex = idx;
                scrollY = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Scrolls the panel under the cursor by a fixed 14 pixels per event, using only the sign of
     * delta, so a positive delta moves the content back toward the top. The upper bound reserves
     * 32 pixels of the right panel and 34 of the left. Example: contentHeight 300 with rightH 200
     * allows scrollY from 0 to 300 - 168 = 132. Events outside both panels go to the superclass.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (mouseX >= rightX && mouseX <= rightX + rightW && mouseY >= rightY && mouseY <= rightY + rightH) {
            int maxScroll = Math.max(0, contentHeight - (rightH - 32));
            scrollY = Math.max(0, Math.min(maxScroll, scrollY - (int) Math.signum(delta) * 14));
            return true;
        }
        if (mouseX >= leftX && mouseX <= leftX + LEFT_W && mouseY >= leftY && mouseY <= leftY + leftH) {
            int maxScroll = Math.max(0, leftContentHeight - (leftH - 34));
            leftScrollY = Math.max(0, Math.min(maxScroll, leftScrollY - (int) Math.signum(delta) * 14));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Draws back to front: m_280273_, the frame, both panels, navigation, section text, then the
     * superclass call last, so anything it draws lies over the panels. drawLeftNav and
     * drawRightContent also refresh the heights that scrolling clamps against.
     */
    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        UiTheme.drawFrame(gfx, this.f_96547_, frameX, frameY, frameW, frameH, this.f_96539_);
        UiTheme.drawPanel(gfx, leftX, leftY, LEFT_W, leftH);
        UiTheme.drawPanel(gfx, rightX, rightY, rightW, rightH);

        drawLeftNav(gfx);
        drawRightContent(gfx);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * Replaces the superclass result with a constant false.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Swaps this screen for DiplomacyMainScreen under the same page rule as the Back button; it
     * falls back to the superclass only when f_96541_ is null.
     */
    @Override
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(new DiplomacyMainScreen(contextPage >= 0 && contextPage <= 5 ? contextPage : 0));
            return;
        }
        super.m_7379_();
    }

    /**
     * Draws the heading, a divider at listStart, then one row per section, shifted up by
     * leftScrollY. Rows wholly above clipTop are skipped while y still advances, and the loop
     * stops at the first row that starts below clipBottom. A row that straddles either edge is
     * drawn in full.
     */
    private void drawLeftNav(GuiGraphics gfx) {
        gfx.m_280509_(leftX + 2, leftY + 2, leftX + LEFT_W - 2, leftY + leftH - 2, 0xC80A0E16);
        gfx.m_280509_(leftX + LEFT_W - 1, leftY + 2, leftX + LEFT_W, leftY + leftH - 2, 0xAA395273);
        UiTheme.drawClamped(gfx, this.f_96547_, "Guide Categories", leftX + 8, leftY + 7, LEFT_W - 16, 0xFFD6E3F7);
        gfx.m_280509_(leftX + 6, leftY + 10 + NAV_HEADER_H, leftX + LEFT_W - 6, leftY + 11 + NAV_HEADER_H, 0x66395273);

        // Must match the row height used by click hit-testing, or clicks would select the wrong
        // row.
        int rowH = f_96547_.f_92710_ + 6;
        // Recomputed every frame; mouse-wheel clamping on the left panel reads this value.
        leftContentHeight = sections.size() * rowH;
        int listStart = leftY + 10 + NAV_HEADER_H;
        int y = listStart - leftScrollY;
        int clipTop = listStart - 2;
        int clipBottom = leftY + leftH - 4;
        for (int i = 0; i < sections.size(); i++) {
            HelpSection section = sections.get(i);
            int color = (i == selectedIndex) ? 0xFFE2E8F0 : 0xFF9AA4B2;
            if (y + rowH < clipTop) {
                y += rowH;
                continue;
            }
            if (y > clipBottom) {
                break;
            }
            // The selected row gets a highlight band plus a 2-pixel accent strip at its left edge.
            if (i == selectedIndex) {
                gfx.m_280509_(leftX + 4, y - 2, leftX + LEFT_W - 4, y + rowH - 2, 0x2E3B82F6);
                gfx.m_280509_(leftX + 4, y - 2, leftX + 6, y + rowH - 2, 0xFF8FC0FF);
            }
            // UiTheme.trimToWidth shortens titles wider than LEFT_W - 12.
            String label = UiTheme.trimToWidth(f_96547_, section.title, LEFT_W - 12);
            gfx.m_280488_(f_96547_, label, leftX + 8, y + 1, color);
            y += rowH;
        }

        // The scrollbar appears only when the rows overflow the view height leftH - 34.
        int maxScroll = Math.max(0, leftContentHeight - (leftH - 34));
        if (maxScroll > 0) {
            int trackX = leftX + LEFT_W - 7;
            int trackTop = leftY + 12 + NAV_HEADER_H;
            int trackBottom = leftY + leftH - 10;
            gfx.m_280509_(trackX, trackTop, trackX + 3, trackBottom, 0x66202B3D);
            int trackH = Math.max(1, trackBottom - trackTop);
            int viewH = leftH - 34;
            // Bar length is proportional to the visible share of the list, with an 18-pixel
            // minimum. Example: trackH 100, viewH 80 and leftContentHeight 200 give barH 40. The
            // bar then travels trackH - barH = 60 pixels as leftScrollY goes from 0 to maxScroll,
            // so at half scroll barY is trackTop + 30.
            int barH = Math.max(18, (int) (trackH * (viewH / (float) Math.max(1, leftContentHeight))));
            int barY = trackTop + (int) ((trackH - barH) * (leftScrollY / (float) maxScroll));
            gfx.m_280509_(trackX, barY, trackX + 3, barY + barH, 0xFF7FB6F0);
        }
    }

    /**
     * Renders the selected section's title, then its lines wrapped to maxW and shifted up by
     * scrollY. The section is re-expanded and contentHeight re-summed on every call, so a new
     * panel width takes effect on the next frame. Lines are culled like the navigation rows:
     * skipped while wholly above clipTop, with the loop ending at the first line that starts below
     * clipBottom.
     */
    private void drawRightContent(GuiGraphics gfx) {
        if (sections.isEmpty()) {
            return;
        }
        // Math.min keeps the index inside the list even if selectedIndex is past its end.
        HelpSection section = sections.get(Math.min(selectedIndex, sections.size() - 1));
        int x = rightX + PAD;
        int y = rightY + 10;
        int maxW = rightW - (PAD * 2);

        gfx.m_280509_(rightX + 2, rightY + 2, rightX + rightW - 2, rightY + rightH - 2, 0xC80D1320);

        UiTheme.drawSectionTitle(gfx, this.f_96547_, section.title, x, y);
        // Body text starts f_92710_ + 8 below the title, and this offset is not counted in
        // contentHeight.
        y += this.f_96547_.f_92710_ + 8;

        List<HelpLine> lines = section.expand(this.f_96547_, maxW);
        // Reset before summing so the total covers only the current section.
        contentHeight = 0;
        for (HelpLine line : lines) {
            contentHeight += lineHeightFor(line);
        }

        int startY = y - scrollY;
        int clipTop = rightY + 8;
        int clipBottom = rightY + rightH - 8;
        int lineY = startY;
        for (HelpLine line : lines) {
            int blockH = lineHeightFor(line);
            if (lineY + blockH < clipTop) {
                lineY += blockH;
                continue;
            }
            if (lineY > clipBottom) {
                break;
            }
            // HEADER lines get an outlined band, BULLET lines a 1-pixel bar left of x, and TIP and
            // NOTE lines a shaded band; TEXT and SPACER lines get no decoration.
            if (line.kind == LineKind.HEADER) {
                gfx.m_280509_(x - 4, lineY - 1, x + maxW, lineY + this.f_96547_.f_92710_ + 2, 0xAA1B2C45);
                gfx.m_280637_(x - 4, lineY - 1, maxW + 4, this.f_96547_.f_92710_ + 3, 0xFF4E6789);
            } else if (line.kind == LineKind.BULLET) {
                gfx.m_280509_(x - 2, lineY + 1, x - 1, lineY + this.f_96547_.f_92710_ - 1, 0xFF5DA3E8);
            } else if (line.kind == LineKind.TIP || line.kind == LineKind.NOTE) {
                gfx.m_280509_(x - 4, lineY - 1, x + maxW, lineY + this.f_96547_.f_92710_ + 1, 0x77202B3E);
            }
            // SPACER lines carry null text and only take up height.
            if (line.text != null) {
                gfx.m_280648_(this.f_96547_, line.text, x, lineY, line.color);
            }
            lineY += blockH;
        }

        // The right scrollbar mirrors the left one, with a track from rightY + 12 to rightY +
        // rightH - 12 and a visible height of rightH - 32. Example: rightH 200 and contentHeight
        // 336 give barH = 176 * 168 / 336 = 88.
        int maxScroll = Math.max(0, contentHeight - (rightH - 32));
        if (maxScroll > 0) {
            int trackX = rightX + rightW - 7;
            gfx.m_280509_(trackX, rightY + 12, trackX + 3, rightY + rightH - 12, 0x66202B3D);
            int barH = Math.max(18, (int) ((rightH - 24) * ((rightH - 32f) / contentHeight)));
            int barY = rightY + 12 + (int) ((rightH - 24 - barH) * (scrollY / (float) maxScroll));
            gfx.m_280509_(trackX, barY, trackX + 3, barY + barH, 0xFF7FB6F0);
        }
    }

    /**
     * SPACER or null lines take f_92710_, HEADER lines f_92710_ + 6, and every other kind f_92710_
     * + LINE_GAP; with f_92710_ = 9 that is 9, 15 and 11. Both the culling loop and contentHeight
     * use this method, so the two stay in step.
     */
    private int lineHeightFor(HelpLine line) {
        if (line == null || line.kind == LineKind.SPACER) {
            return this.f_96547_.f_92710_;
        }
        return line.kind == LineKind.HEADER
                ? this.f_96547_.f_92710_ + 6
                : this.f_96547_.f_92710_ + LINE_GAP;
    }

    /**
     * Builds every section, then narrows in order: first by contextPage, then by topicFilter over
     * whatever survived the first pass, and finally appends the General Index. In each line array,
     * "## " starts a header, "- " a bullet, "NOTE:" and "TIP:" a highlighted line, and an empty
     * string a spacer, as HelpSection.expand reads them.
     */
    private void buildSections() {
        // Clearing first keeps a repeat call from duplicating sections; in this class it runs only
        // from the constructor.
        sections.clear();

        // The order here is the navigation order before filtering and the order of titles in the
        // General Index.
        sections.add(new HelpSection("Overview", new String[]{
                "## Quick start",
                "- Press G to open the Diplomacy menu.",
                "- Press P to open this guide.",
                "- Use /town create <name> to found your first town.",
                "",
                "## Core loops",
                "- Town loop: claims -> economy -> local tech/policy -> infrastructure.",
                "- Nation loop: ideology vote -> nation tech -> diplomacy and war.",
                "- City-State loop: missions/requests -> influence -> suzerain actions.",
                "- Hospitality loop: assigned plots -> inns/hotels/shops -> owner income + town tax.",
                "",
                "## Menu map",
                "- Town: local growth, local systems, local culture.",
                "- Nation: ideology and nation-level tech choices.",
                "- Security: war, claim control, city-state pressure.",
                "- Infrastructure: routes, transport and logistics.",
                "- Economy: treasury and currency controls.",
                "",
                "NOTE: State is server-side authoritative; GUI is synced presentation."
        }));

        // Titles double as filter keys, because isRelevantForContext and matchesTopic match
        // lower-cased prefixes; renaming a title such as this one can move it between pages or
        // topics.
        sections.add(new HelpSection("Towns - Basics", new String[]{
                "## Founding and identity",
                "- /town create <name>",
                "- /town rename <name>",
                "- /town setdesc <text>",
                "- /town sethome to anchor the capital/home location.",
                "",
                "## Governance",
                "- Mayor: full town authority.",
                "- Assistant: delegated operations and management.",
                "- Resident: regular member role.",
                "",
                "## Early priorities",
                "- Stabilize treasury before aggressive claim expansion.",
                "- Secure a practical district layout (public, inn, industry, science).",
                "- Set clear staff roles for claim and economy workflows."
        }));

        sections.add(new HelpSection("Towns - Members", new String[]{
                "## Invites and joining",
                "- /town invite <player> <town>",
                "- /town join <town>",
                "- /town leave",
                "",
                "## Rank tools",
                "- /town setrank <player> <RESIDENT|ASSISTANT|MAYOR> <town>",
                "- /town transfermayor <player> <town>",
                "",
                "## Operational advice",
                "- Keep backup staff online coverage for upkeep, wars, and votes.",
                "- Separate responsibilities for economy, infrastructure, and claims."
        }));

        sections.add(new HelpSection("Town - Culture", new String[]{
                "## Town-only system",
                "- Culture is tracked per town and does not apply nation bonuses directly.",
                "- Culture updates each upkeep cycle.",
                "",
                "## Gain formula",
                "- Base town culture each upkeep.",
                "- + Culture per member.",
                "- + Culture from PUBLIC plots.",
                "- + Culture from INN plots.",
                "- + Culture from TOWN_HALL plots.",
                "",
                "## Progression",
                "- Stored culture is spent on level thresholds.",
                "- Threshold cost rises each level.",
                "",
                "## Planning",
                "- Public districts scale culture with stable population growth.",
                "- Inns support mixed economy/culture pacing.",
                "- Protect Town Hall areas for long-run cultural tempo."
        }));

        sections.add(new HelpSection("Claims - Basics", new String[]{
                "## Core claim rules",
                "- Claims must connect to existing town claims.",
                "- Claim via /town claim or Claim Map.",
                "- Unclaim via /town unclaim (may refund by server settings).",
                "",
                "## Outpost expansion",
                "- /town outpost set [name] at remote chunk.",
                "- Outposts open new expansion lanes away from main core.",
                "- Outposts render as separate frontiers on map tools."
        }));

        sections.add(new HelpSection("Claims - Map Controls", new String[]{
                "## Claim map controls",
                "- Left click selects a chunk.",
                "- Double-left-click quick-claims selected chunk.",
                "- Left-drag paints area selection for batch edits.",
                "- Right-click opens context actions: claim/unclaim/edit type.",
                "- Mouse wheel zooms.",
                "- Press C to centre on player.",
                "",
                "## Sidebar tabs",
                "- Actions: centre, clear, claim/unclaim batch actions.",
                "- Plot: set/apply plot type over selection.",
                "- Permissions: group/action/allow toggles and apply/reset."
        }));

        sections.add(new HelpSection("Claims - Plots", new String[]{
                "## Plot type command",
                "- /town plot type <type> [x z]",
                "- Types: default, shop, embassy, arena, farm, inn, hotel, jail, public, spawn, town_hall, military_base, factory, lab, airport, seaport.",
                "",
                "## Permissions",
                "- /town plot perm set <group> <action> <true|false> [x z]",
                "- Use map editor for fast area changes.",
                "",
                "## Ownership and sale",
                "- /town plot assign <player> [x z] (house/business ownership)",
                "- /town plot clearowner [x z]",
                "- /town plot sell <player> <price> [x z] (unused SHOP/INN/HOTEL plots)",
                "",
                "## Strategic effects",
                "- Military Base plots increase war capture resistance.",
                "- Factory plots increase economic output but add upkeep.",
                "- Lab plots add science but are expensive to maintain."
        }));

        sections.add(new HelpSection("Nations - Basics", new String[]{
                "## Found nation",
                "- /nation create <name>",
                "- /nation createid <id> <name> (admin/manual ID).",
                "",
                "## Manage nation",
                "- /nation rename <name> (leader town).",
                "- /nation setdesc <text> (leader town).",
                "- /nation join <nationId>",
                "- /nation leave",
                "",
                "## Leadership structure",
                "- Nation leader town drives strategic direction.",
                "- Member town leaders vote on major policy and war paths."
        }));

        sections.add(new HelpSection("Nation - Ideology", new String[]{
                "## Ideology framework",
                "- Nation policy layer is ideology-based (Civ5-style doctrine tracks).",
                "- Current tracks: FREEDOM, ORDER, AUTOCRACY.",
                "- Nation can have one active ideology track at a time.",
                "",
                "## Voting and unrest",
                "- Ideology choice is voted at nation level.",
                "- Towns may vote to change ideology later.",
                "- Opposition can be represented as unrest pressure in nation politics.",
                "",
                "## Constraints",
                "- No mixed tenets from multiple ideologies simultaneously.",
                "- Slot count limits active tenets.",
                "- Some tenets require nation tech prerequisites."
        }));

        sections.add(new HelpSection("Nation - Technology", new String[]{
                "## Nation tech identity",
                "- Nation technology is ideology-gated and strategic.",
                "- It modifies science, diplomacy, war economy and governance capacity.",
                "",
                "## Flow",
                "- Pick research in Nation Tech screen.",
                "- Science accumulates each upkeep cycle.",
                "- Progress bar and ETA update continuously in synced UI.",
                "",
                "## Bonus classes",
                "- Flat bonuses: science/day, influence/day, ideology slots.",
                "- Multipliers: science, upkeep, tax, war-exhaustion modifiers.",
                "- Feature unlocks for nation-scale systems.",
                "",
                "## Commands",
                "- /nation tech info",
                "- /nation tech list",
                "- /nation tech choose <techId>",
                "- /nation tech grant <nationId> <techId> (admin)"
        }));

        sections.add(new HelpSection("Technology - Town Tree", new String[]{
                "## Town tech identity",
                "- Town technology is local progression, separate from nation ideology tech.",
                "- It unlocks municipal capabilities and local systems.",
                "",
                "## Practical unlock path",
                "- Research infrastructure and governance enablers first.",
                "- Use service unlocks (polling/hospitality) to strengthen town utility.",
                "- Layer economy/science unlocks after upkeep stability is secured."
        }));

        sections.add(new HelpSection("Technology - Nation vs Town", new String[]{
                "## Split roles",
                "- Town tech handles local development and block/system access.",
                "- Nation tech handles national modifiers and doctrine tempo.",
                "",
                "## Dependency rule",
                "- Nation tech requires adopted ideology.",
                "- Town tech can continue independently of nation ideological deadlock.",
                "",
                "TIP: Treat town tech as foundation and nation tech as strategic multiplier."
        }));

        sections.add(new HelpSection("Systems - Research Charter", new String[]{
                "## Free technology item",
                "- Research Charter grants one instant available unlock.",
                "- Consumed on successful unlock.",
                "",
                "## Usage timing",
                "- Recover after wartime disruption.",
                "- Push critical unlock before an upkeep breakpoint.",
                "- Reward event winners without bypassing whole tree progression."
        }));

        sections.add(new HelpSection("War - Proposals", new String[]{
                "## Proposal phase",
                "- /nation war propose <nationId>",
                "- Town mayors vote with /nation war vote <true|false>",
                "",
                "## Governance",
                "- Poll stations support structured nation-wide voting windows.",
                "- Leadership stations are intended for high-level war/admin decisions.",
                "",
                "TIP: Track active votes closely to avoid timing out strategic windows."
        }));

        sections.add(new HelpSection("War - Captures", new String[]{
                "## Capture mechanics",
                "- Occupy enemy claim space to start capture pressure.",
                "- Captures take time and can be contested.",
                "- Successful captures grant war points and territorial leverage.",
                "",
                "## Timing",
                "- Prep timer gates immediate capture rushes.",
                "- Military Base plots require longer capture commitment.",
                "",
                "## Field doctrine",
                "- Split teams between capture pressure and reinforcement denial.",
                "- Break logistics/outposts before capital-focused pushes."
        }));

        // The tier ranges below are display text only; nothing in this screen computes influence.
        sections.add(new HelpSection("City-States - Basics", new String[]{
                "## Creation and location",
                "- Right-click village bell to create City-State anchor.",
                "- City-State influence area is tied to anchor radius.",
                "",
                "## Influence tiers",
                "- 0-29 Neutral",
                "- 30-59 Friendly",
                "- 60-89 Allied",
                "- 90+ Suzerain",
                "",
                "## Decay",
                "- Influence decays over time without continued engagement."
        }));

        sections.add(new HelpSection("City-States - Tasks", new String[]{
                "## Mission/request economy",
                "- Missions are common and short cycle.",
                "- Requests are rarer but higher value.",
                "- Rewards include influence, favour, and treasury value.",
                "",
                "## Suzerain actions",
                "- Request Shipment",
                "- Levy Supplies",
                "- Actions consume influence and often currency/favour."
        }));

        sections.add(new HelpSection("Economy - Basics", new String[]{
                "## Treasury workflow",
                "- Convert physical items to bank balance first.",
                "- /eco balance for summary.",
                "- /eco town deposit|withdraw <amt>",
                "- /eco nation deposit|withdraw <amt>",
                "",
                "## Transfers",
                "- /eco towntonation <amt>",
                "- /eco nationtotown <amt>",
                "",
                "## Budget discipline",
                "- Maintain upkeep reserve before expansion spikes.",
                "- Track factory/lab upkeep before large district scaling."
        }));

        sections.add(new HelpSection("Infrastructure - Routes", new String[]{
                "## Route registration",
                "- /infra route register <road|sea|air> <town|citystate> <id|name> [fromRegion] [visibility]",
                "- /infra route list",
                "- /infra route remove <routeId>",
                "- /infra route visibility <routeId> <public|allies|nation|town>",
                "",
                "## Markers and endpoints",
                "- /infra marker set <gate|mooring> <name> [visibility]",
                "- /infra marker visibility <name> <public|allies|nation|town>",
                "- /infra marker list",
                "",
                "## City-State lookup",
                "- /infra citystate list",
                "",
                "## Planning model",
                "- Longer routes imply slower practical throughput.",
                "- Blend road/sea/air to suit terrain and strategic risk.",
                "",
                "TIP: Routes in wilderness are viable and can still produce value."
        }));

        sections.add(new HelpSection("Hospitality - Hotels", new String[]{
                "## Management flow",
                "- Open Hotel Management from table or management book.",
                "- Hotel management blocks are owner-only (assigned plot owner).",
                "- Create room entries with ID + price.",
                "- Room planner captures corners in-world for room bounds.",
                "",
                "## Operations",
                "- Management valid in connected INN/HOTEL claims.",
                "- Monitor occupancy, expiry timing and daily income.",
                "- Evict tools are available for authorised owner workflows.",
                "",
                "## Guest flow",
                "- Check-In Desk shows room list and availability.",
                "- Guests can rent/extend and check remaining rental time.",
                "",
                "## Shops and tax",
                "- Shops now use dedicated shop blocks (management/inventory/sales).",
                "- Shop blocks are also owner-only (assigned plot owner).",
                "- Towns may set hospitality tax: /town plot hospitalitytax set <percent>"
        }));

        sections.add(new HelpSection("Press & Archive", new String[]{
                "## Gazette workflow",
                "- Reporters: /news draft <title>, /news add <line>, /news submit",
                "- Editors/staff: /news review, /news approve|reject <draftId> [note], /news publish <draftId>",
                "- Readers: /news read [issueId], /news mute, /news subscribe",
                "- Printing: /news print <issueId> [count], /news printlatest [count]",
                "",
                "## In-world blocks",
                "- Press Desk: drafting reminder and workflow prompt.",
                "- Printing Press: editorial + publishing + print prompt.",
                "- News Stand: latest headline and lead.",
                "- Archive Terminal: latest issue list and archive lookup.",
                "",
                "## Automatic lore headlines",
                "- Town/nation founding, leadership changes, wars, plot sales, and hospitality tax changes can auto-publish.",
                "- This keeps server history visible in-game without forcing roleplay on everyone."
        }));

        sections.add(new HelpSection("Admin Tools", new String[]{
                "## Admin towns",
                "- /townadmin create <name> [player]",
                "- /townadmin setadmin <town> <true|false>",
                "- /townadmin claim <town> [x z]",
                "- /townadmin claimspawn <town> [x z]",
                "- /townadmin plot <town> <type> [x z]",
                "",
                "## Admin nations",
                "- /nationadmin create <name> <leaderTown>",
                "- /nationadmin setadmin <nation> <true|false>",
                "- /nationadmin forcejoin <town> <nation>",
                "- /nationadmin setleader <town> <nation>",
                "- /nationadmin disband <nation>",
                "",
                "TIP: Admin entities can be used for test scenarios and benchmark setups."
        }));

        sections.add(new HelpSection("Commands", new String[]{
                "## Core command families",
                "- /town, /nation, /claim, /eco, /citystate, /infra, /news",
                "- /diplomacy help for chat quick-reference",
                "",
                "## Role-focused usage",
                "- Town staff: claims, ranks, taxes, plot assignment/sale, invited-only access.",
                "- Nation leadership: ideology, nation tech, war proposals/votes.",
                "- Admins: scripted setup, force joins, state correction tooling."
        }));

        // Narrow to sections relevant to the opening menu page, falling back to all of them
        List<HelpSection> allSections = new ArrayList<>(sections);
        // Only pages 0 to 4 narrow the list; page 5, -1 and any other value keep every section.
        // Example: page 2 keeps the three Claims sections, both War sections and both City-States
        // sections.
        if (contextPage >= 0 && contextPage <= 4) {
            sections.clear();
            for (HelpSection section : allSections) {
                if (isRelevantForContext(section.title, contextPage)) {
                    sections.add(section);
                }
            }
            if (sections.isEmpty()) {
                sections.addAll(allSections);
            }
        }

        // A topic that matches none of the remaining sections leaves the list as it was instead of
        // emptying it. Example: "plots" falls to the substring branch and keeps only Claims -
        // Plots, provided that section survived the page pass.
        if (!topicFilter.isBlank()) {
            List<HelpSection> filtered = new ArrayList<>();
            for (HelpSection section : sections) {
                if (matchesTopic(section.title, topicFilter)) {
                    filtered.add(section);
                }
            }
            if (!filtered.isEmpty()) {
                sections.clear();
                sections.addAll(filtered);
            }
        }

        // The index always lists every section, regardless of filtering
        sections.add(buildGeneralIndex(allSections));
        // The index was just appended, so selecting the last position opens it.
        if (openOnIndex && !sections.isEmpty()) {
            selectedIndex = sections.size() - 1;
        }
        // Final guard that keeps selectedIndex inside the list.
        if (selectedIndex >= sections.size()) {
            selectedIndex = Math.max(0, sections.size() - 1);
        }
    }

    /**
     * Maps a menu page to title prefixes, checked against the lower-cased title. Example for page
     * 0: "Towns - Basics" becomes "towns - basics", which starts with "town" and is kept, and
     * "Technology - Town Tree" is kept through "technology - town", but "Technology - Nation vs
     * Town" is not. Pages without a branch return true, though buildSections calls this only for
     * pages 0 to 4.
     */
    private static boolean isRelevantForContext(String title, int page) {
        String key = title == null ? "" : title.toLowerCase();
        if (page == 0) {
            return key.startsWith("town")
                    || key.startsWith("claims")
                    || key.startsWith("hospitality")
                    || key.startsWith("technology - town");
        }
        // Page 1 catches Nations - Basics through "nations", Nation - Ideology and Nation -
        // Technology through "nation -", plus Technology - Nation vs Town.
        if (page == 1) {
            return key.startsWith("nations")
                    || key.startsWith("nation -")
                    || key.startsWith("nation ")
                    || key.startsWith("technology - nation");
        }
        if (page == 2) {
            return key.startsWith("war")
                    || key.startsWith("claims")
                    || key.startsWith("city-states");
        }
        // Page 3 takes only the map-controls Claims section, not the other Claims sections.
        if (page == 3) {
            return key.startsWith("infrastructure")
                    || key.startsWith("claims - map")
                    || key.startsWith("city-states");
        }
        // Hospitality appears on both page 0 and page 4.
        if (page == 4) {
            return key.startsWith("economy")
                    || key.startsWith("hospitality")
                    || key.startsWith("admin tools");
        }
        return true;
    }

    /**
     * Produces a section whose bullets are the given titles in order, skipping null or blank ones.
     * It is called with the pre-filter list before the index exists, so the index does not list
     * itself.
     */
    private static HelpSection buildGeneralIndex(List<HelpSection> allSections) {
        List<String> lines = new ArrayList<>();
        lines.add("## General Index");
        lines.add("- Use this page as a full topic list.");
        for (HelpSection section : allSections) {
            if (section != null && section.title != null && !section.title.isBlank()) {
                lines.add("- " + section.title);
            }
        }
        return new HelpSection("General Index", lines.toArray(String[]::new));
    }

    /**
     * Known keywords match fixed title prefixes, and any other topic matches when it appears
     * anywhere in the lower-cased title. The topic is expected trimmed and lower-cased, as the
     * constructor stores it. Example: "nation" keeps Nations - Basics, Nation - Ideology and
     * Nation - Technology but not Technology - Nation vs Town, while an unknown "tech" keeps every
     * title containing "tech".
     */
    private static boolean matchesTopic(String title, String topic) {
        String key = title == null ? "" : title.toLowerCase();
        return switch (topic) {
            // "all" and "index" accept every section, so the topic pass changes nothing.
            case "all", "index" -> true;
            case "town" -> key.startsWith("town");
            case "claims" -> key.startsWith("claims");
            case "nation" -> key.startsWith("nation");
            case "war" -> key.startsWith("war");
            case "city" -> key.startsWith("city-states");
            case "economy" -> key.startsWith("economy");
            case "infra" -> key.startsWith("infrastructure");
            case "culture" -> key.startsWith("town - culture");
            // "commands" also pulls in Admin Tools and Overview, when they survived the page pass.
            case "commands" -> key.startsWith("commands") || key.startsWith("admin") || key.startsWith("overview");
            default -> key.contains(topic);
        };
    }

    /**
     * Pairs a title with its raw marked-up lines; layout waits until expand, which receives the
     * font and width at draw time.
     */
    private static final class HelpSection {
        private final String title;
        private final List<String> rawLines;

        private HelpSection(String title, String[] lines) {
            this.title = title;
            // Arrays.asList gives a fixed-size list backed by the array that was passed in.
            this.rawLines = Arrays.asList(lines);
        }

        /**
         * Classifies each raw line by its prefix and picks a color and kind. It then wraps the
         * text to maxWidth with font.m_92923_ and emits one HelpLine per wrapped piece, each
         * sharing the source line's color and kind. Example: a bullet that wraps into three pieces
         * gives three BULLET lines, each drawn with the bullet bar and counted at f_92710_ +
         * LINE_GAP.
         */
        private List<HelpLine> expand(Font font, int maxWidth) {
            List<HelpLine> out = new ArrayList<>();
            for (String line : rawLines) {
                // Null entries are dropped without leaving any space.
                if (line == null) {
                    continue;
                }
                // Blank lines become a SPACER with null text and color 0.
                if (line.isBlank()) {
                    out.add(new HelpLine(null, 0, LineKind.SPACER));
                    continue;
                }
                int color = 0xFFCBD5E1;
                String text = line;
                LineKind kind = LineKind.TEXT;
                // "## " is tested first and its marker removed, so headers render without it;
                // bullets keep their "- ", and NOTE: and TIP: lines keep their prefix in the shown
                // text.
                if (line.startsWith("## ")) {
                    color = 0xFF93C5FD;
                    text = line.substring(3);
                    kind = LineKind.HEADER;
                } else if (line.startsWith("- ")) {
                    text = "- " + line.substring(2);
                    color = 0xFFB9C2D0;
                    kind = LineKind.BULLET;
                } else if (line.startsWith("NOTE:")) {
                    color = 0xFFFBBF24;
                    kind = LineKind.NOTE;
                } else if (line.startsWith("TIP:")) {
                    color = 0xFF86EFAC;
                    kind = LineKind.TIP;
                }

                List<FormattedCharSequence> wrapped = font.m_92923_(Component.m_237113_(text), maxWidth);
                // An empty wrap result still yields one line holding f_13691_, so the source line
                // keeps its height.
                if (wrapped.isEmpty()) {
                    out.add(new HelpLine(FormattedCharSequence.f_13691_, color, kind));
                } else {
                    for (FormattedCharSequence seq : wrapped) {
                        out.add(new HelpLine(seq, color, kind));
                    }
                }
            }
            return out;
        }
    }

    /**
     * Decides the decoration drawRightContent adds and the height lineHeightFor assigns; only
     * HEADER and SPACER change the height.
     */
    private enum LineKind {
        HEADER,
        BULLET,
        TIP,
        NOTE,
        TEXT,
        SPACER
    }

    /**
     * One wrapped display row; text is null only for SPACER rows.
     */
    private record HelpLine(FormattedCharSequence text, int color, LineKind kind) {
    }
}
