/*
 * Builds and draws the nation settings screen, choosing one of two layouts on each m_7856_ call
 * from whether the client reports a non-blank nation id. Members get rename, description, leave
 * and ally controls, plus buttons that open the policy, technology and war screens. Players
 * without a nation get create and join controls and a paged list of known nations. Every action is
 * sent as a "/nation ..." chat command through ClientCommandUtil; nothing is changed locally. The
 * nationPage field is shared between the list builder and the Prev/Next buttons, which call
 * m_7856_ again to rebuild the page.
 */
package com.ralrora.client.gui.nation;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.WarScreen;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.gui.policy.PolicyScreen;
import com.ralrora.client.gui.tech.TechnologyScreen;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.Nation;
import com.ralrora.data.client.ClientNationData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Only the boxes for the layout built on the latest m_7856_ call are created, so the other boxes
 * may be null, and each handler checks for that.
 */
public class NationSettingsScreen extends BaseDiplomacyScreen {

    /**
     * Number of nation buttons per page in the join list.
     */
    private static final int LIST_PAGE_SIZE = 6;

    private EditBox renameNationBox;
    private EditBox descNationBox;
    private EditBox createNationBox;
    private EditBox joinNationBox;
    private EditBox allyNationBox;
    /**
     * Zero-based page of the join list; it is kept between rebuilds and pulled back to the last
     * page if the list shrinks.
     */
    private int nationPage;

    /**
     * Requests a 760 by 400 area from BaseDiplomacyScreen.
     */
    public NationSettingsScreen() {
        super(Component.m_237113_("Nation Settings"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    /**
     * Runs the base setup first, then adds a Refresh header button and exactly one of the two
     * layouts.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 70, b -> ClientCommandUtil.sendCommand("/nation info"));

        if (inNation()) {
            buildNationSettings();
        } else {
            buildCreateAndJoin();
        }
    }

    /**
     * Both columns stack controls from 26 pixels below the panel top, with 18-pixel-high widgets
     * and a 24-pixel step between them.
     */
    private void buildNationSettings() {
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX() + 10;
        int rightX = c.rightX() + 10;
        int inputW = c.panelW() - 20;

        int y = c.panelY() + 26;
        renameNationBox = new EditBox(this.f_96547_, leftX, y, inputW, 18, Component.m_237113_("New nation name"));
        this.m_142416_(renameNationBox);
        y += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Rename Nation"), b -> onRenameNation())
                .m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Leave Nation"),
                b -> ClientCommandUtil.sendCommand("/nation leave")).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Nation Ideology"),
                b -> this.f_96541_.m_91152_(new PolicyScreen())).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());

        int ry = c.panelY() + 26;
        descNationBox = new EditBox(this.f_96547_, rightX, ry, inputW, 18, Component.m_237113_("Nation description"));
        this.m_142416_(descNationBox);
        ry += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Set Description"), b -> onSetDescription())
                .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Technology"),
                b -> this.f_96541_.m_91152_(new TechnologyScreen())).m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("War Actions"),
                b -> this.f_96541_.m_91152_(new WarScreen())).m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());

        // Uses a 28-pixel step instead of 24 to leave a larger gap before the ally controls.
        ry += 28;
        allyNationBox = new EditBox(this.f_96547_, rightX, ry, inputW, 18, Component.m_237113_("Ally nation ID"));
        this.m_142416_(allyNationBox);
        ry += 24;
        // Splits the row into two buttons with a 6-pixel gap; for inputW 200, half is 97 and the
        // second button starts at rightX + 103, ending at rightX + 200.
        int half = inputW / 2 - 3;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Add Ally"), b -> onAddAlly())
                .m_252794_(rightX, ry).m_253046_(half, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Remove Ally"), b -> onRemoveAlly())
                .m_252794_(rightX + half + 6, ry).m_253046_(half, 18).m_253136_());
        ry += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("List Allies"),
                b -> ClientCommandUtil.sendCommand("/nation ally list")).m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
    }

    private void buildCreateAndJoin() {
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);
        int leftX = c.leftX() + 10;
        int rightX = c.rightX() + 10;
        int inputW = c.panelW() - 20;

        int y = c.panelY() + 26;
        createNationBox = new EditBox(this.f_96547_, leftX, y, inputW, 18, Component.m_237113_("Nation name"));
        this.m_142416_(createNationBox);
        y += 24;
        // The button reference is kept so it can be switched off below when the player has no
        // town.
        Button createBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Create Nation"),
                b -> onCreateNation()).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Nation Ideology"),
                b -> this.f_96541_.m_91152_(new PolicyScreen())).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());

        if (!inTown()) {
            // Clearing f_93623_ keeps the button on screen but switched off.
            createBtn.f_93623_ = false;
        }

        int ry = c.panelY() + 26;
        joinNationBox = new EditBox(this.f_96547_, rightX, ry, inputW, 18, Component.m_237113_("Nation ID"));
        this.m_142416_(joinNationBox);
        ry += 24;
        Button joinBtn = this.m_142416_(Button.m_253074_(Component.m_237113_("Join Typed Nation"),
                b -> onJoinNationTyped()).m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;

        List<String> nationIds = sortedNationIds();
        // Integer division gives the last page index: for 13 ids, (13 - 1) / 6 = 2, so pages run 0
        // to 2. For an empty list, -1 / 6 truncates to 0, so the result is page 0.
        int maxPage = Math.max(0, (nationIds.size() - 1) / LIST_PAGE_SIZE);
        if (nationPage > maxPage) {
            nationPage = maxPage;
        }
        int start = nationPage * LIST_PAGE_SIZE;
        // The last page can be partial; with 13 ids, page 2 covers only index 12.
        int end = Math.min(nationIds.size(), start + LIST_PAGE_SIZE);
        for (int i = start; i < end; i++) {
            String id = nationIds.get(i);
            Nation nation = ClientNationData.get(id);
            // Shows "id - display name" when the nation has a non-blank display name, and the bare
            // id otherwise.
            String label = nation != null && nation.getDisplayName() != null && !nation.getDisplayName().isBlank()
                    ? id + " - " + nation.getDisplayName()
                    : id;
            // Rows sit 20 pixels apart for 18-pixel buttons, counted from the first row of the
            // current page.
            int by = ry + (i - start) * 20;
            // Clicking an entry only copies its id into the join box; the player still has to
            // press Join Typed Nation.
            this.m_142416_(Button.m_253074_(
                            Component.m_237113_(UiTheme.trimToWidth(this.f_96547_, label, inputW - 16)),
                            b -> {
                                if (joinNationBox != null) {
                                    joinNationBox.m_94144_(id);
                                }
                            })
                    .m_252794_(rightX, by)
                    .m_253046_(inputW, 18)
                    .m_253136_());
        }

        if (!inTown()) {
            joinBtn.f_93623_ = false;
        }

        // Places the Prev/Next row 24 pixels above the panel bottom, below the list.
        int navY = c.panelY() + c.panelH() - 24;
        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
            nationPage = Math.max(0, nationPage - 1);
            this.m_7856_();
        }).m_252794_(rightX, navY).m_253046_(inputW / 2 - 3, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            // maxPage is captured when the page is built, so Next stops at the last page that
            // existed at that time.
            nationPage = Math.min(maxPage, nationPage + 1);
            this.m_7856_();
        }).m_252794_(rightX + inputW / 2 + 3, navY).m_253046_(inputW / 2 - 3, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The base screen draws first, so the panels and text below are drawn on top of it.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(leftPos, topPos, guiWidth, guiHeight);

        if (inNation()) {
            UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Nation Controls", "Leadership Tools");
            UiTheme.drawClamped(gfx, this.f_96547_, "Nation: " + ClientDataBridge.myNationId(),
                    c.leftX() + 10, c.panelY() + 12, c.textMax(), -2562569);
            // safe turns a missing or blank town id into "--"; the nation id needs no fallback
            // because this branch runs only when inNation() is true.
            UiTheme.drawClamped(gfx, this.f_96547_, "Town: " + safe(ClientDataBridge.myTeamId()),
                    c.rightX() + 10, c.panelY() + 12, c.textMax(), -2562569);

            Nation nation = ClientNationData.get(ClientDataBridge.myNationId());
            // Starts 86 pixels above the panel bottom, which leaves room for the heading and up to
            // six 10-pixel ally rows.
            int allyY = c.panelY() + c.panelH() - 86;
            UiTheme.drawClamped(gfx, this.f_96547_, "Allies:", c.leftX() + 10, allyY, c.textMax(), -7092739);
            allyY += 12;
            // The early return ends rendering here, since the ally list is the last thing drawn in
            // this branch.
            if (nation == null || nation.getAllies().isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "- None", c.leftX() + 15, allyY, c.textMax() - 5, -6642510);
                return;
            }
            // Sorting a new list leaves the nation's own ally collection unchanged; the order
            // ignores case.
            List<String> allies = new ArrayList<>(nation.getAllies());
            allies.sort(String.CASE_INSENSITIVE_ORDER);
            int shown = 0;
            for (String ally : allies) {
                UiTheme.drawClamped(gfx, this.f_96547_, "- " + ally, c.leftX() + 15, allyY,
                        c.textMax() - 5, -3418655);
                allyY += 10;
                shown++;
                // Caps the visible allies at six; more can be seen with the List Allies command
                // button.
                if (shown >= 6) {
                    break;
                }
            }
        } else {
            UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Create Nation", "Join Nation");
            UiTheme.drawClamped(gfx, this.f_96547_, "Nation Tech unlocks only after adopting an ideology.",
                    c.leftX() + 10, c.panelY() + 12, c.textMax(), -4603184);
            if (!inTown()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "You must be in a town to create or join a nation.",
                        c.rightX() + 10, c.panelY() + 12, c.textMax(), -1788748);
            }
        }
    }

    /**
     * A null or blank town id counts as having no town.
     */
    private boolean inTown() {
        return ClientDataBridge.myTeamId() != null && !ClientDataBridge.myTeamId().isBlank();
    }

    /**
     * A null or blank nation id counts as having no nation; m_7856_ and m_88315_ both use this
     * check to pick their layout.
     */
    private boolean inNation() {
        return ClientDataBridge.myNationId() != null && !ClientDataBridge.myNationId().isBlank();
    }

    private static String safe(String value) {
        return value == null || value.isBlank() ? "--" : value;
    }

    /**
     * Sorts by lowercased display name when one is set, and by the raw id otherwise. A raw id is
     * not lowercased, so ids and names compare case-sensitively against each other.
     */
    private List<String> sortedNationIds() {
        List<String> ids = new ArrayList<>(ClientNationData.getAll().keySet());
        ids.sort(Comparator.comparing(id -> {
            Nation n = ClientNationData.get(id);
            if (n != null && n.getDisplayName() != null && !n.getDisplayName().isBlank()) {
                return n.getDisplayName().toLowerCase();
            }
            return id;
        }));
        return ids;
    }

    /**
     * The trimmed name is added to the command as typed; an empty box shows a message instead of
     * sending anything.
     */
    private void onCreateNation() {
        String name = createNationBox == null ? "" : createNationBox.m_94155_().trim();
        if (name.isEmpty()) {
            toast("Enter a nation name.");
            return;
        }
        ClientCommandUtil.sendCommand("/nation create " + name);
    }

    private void onJoinNationTyped() {
        String nation = joinNationBox == null ? "" : joinNationBox.m_94155_().trim();
        if (nation.isEmpty()) {
            toast("Enter a nation ID.");
            return;
        }
        ClientCommandUtil.sendCommand("/nation join " + nation);
    }

    /**
     * Unlike create, join and ally, an empty box here sends nothing and shows no message.
     */
    private void onRenameNation() {
        String name = renameNationBox == null ? "" : renameNationBox.m_94155_().trim();
        if (!name.isEmpty()) {
            ClientCommandUtil.sendCommand("/nation rename " + name);
        }
    }

    /**
     * Like rename, an empty description is ignored without a message.
     */
    private void onSetDescription() {
        String desc = descNationBox == null ? "" : descNationBox.m_94155_().trim();
        if (!desc.isEmpty()) {
            ClientCommandUtil.sendCommand("/nation setdesc " + desc);
        }
    }

    private void onAddAlly() {
        String nationId = allyNationBox == null ? "" : allyNationBox.m_94155_().trim();
        if (nationId.isEmpty()) {
            toast("Enter an ally nation ID.");
            return;
        }
        ClientCommandUtil.sendCommand("/nation ally add " + nationId);
    }

    /**
     * Uses the same box as add, so the same typed id can be added or removed.
     */
    private void onRemoveAlly() {
        String nationId = allyNationBox == null ? "" : allyNationBox.m_94155_().trim();
        if (nationId.isEmpty()) {
            toast("Enter a nation ID to remove.");
            return;
        }
        ClientCommandUtil.sendCommand("/nation ally remove " + nationId);
    }

    /**
     * Adds the "[Diplomacy] " prefix and shows the message through f_91074_. It does nothing when
     * f_96541_ or f_91074_ is null.
     */
    private void toast(String msg) {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] " + msg), false);
        }
    }
}
