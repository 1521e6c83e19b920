/*
 * Lets the player manage their town, or create or join one when they have none, by sending "/town"
 * commands through ClientCommandUtil. Setup checks the player's team id and builds one of two
 * widget sets, and rendering repeats that check to pick matching panel titles. Handlers read the
 * edit boxes, check input locally and report problems with a chat toast; otherwise they send the
 * command and leave the outcome to the server. The join view lists synced joinable towns six per
 * page, and paging rebuilds the widgets by calling setup again.
 */
package com.ralrora.client.gui.town;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.gui.BaseDiplomacyScreen;
import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.components.UnifiedLayout;
import com.ralrora.client.gui.help.DiplomacyHelpScreen;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.data.client.ClientTownDirectoryData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class TownSettingsScreen extends BaseDiplomacyScreen {
    /**
     * Number of town buttons per page in the join list, and the divisor for all page math.
     */
    private static final int LIST_PAGE_SIZE = 6;

    private EditBox taxBox;
    private EditBox playerBox;
    private EditBox descBox;
    private EditBox createTownBox;
    private EditBox joinTownBox;
    private Button invitedOnlyButton;
    /**
     * Local invited-only state. It starts true and is changed only by the toggle handler, not by
     * any synced data, so on a fresh screen the first press sends false.
     */
    private boolean invitedOnly = true;
    /**
     * Zero-based page of the joinable list. It is kept across rebuilds and clamped when the list
     * shrinks.
     */
    private int townPage;

    public TownSettingsScreen() {
        super(Component.m_237113_("Town Settings"));
        this.desiredGuiWidth = 760;
        this.desiredGuiHeight = 400;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        addHeaderAction("Refresh", 70, b -> ClientCommandUtil.sendCommand("/town info"));
        // The branch is chosen per setup call. Joining or leaving does not swap the widgets until
        // setup runs again, even though the render titles follow inTown() every frame.
        if (inTown()) {
            buildTownSettings();
        } else {
            buildCreateAndJoin();
        }
    }

    private void buildTownSettings() {
        // Both columns make inputs the panel width minus 20 and step 24 pixels per row: an
        // 18-pixel widget plus a 6-pixel gap.
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(this.leftPos, this.topPos, this.guiWidth, this.guiHeight);
        int leftX = c.leftX() + 10;
        int rightX = c.rightX() + 10;
        int inputW = c.panelW() - 20;

        int y = c.panelY() + 26;
        taxBox = new EditBox(this.f_96547_, leftX, y, inputW, 18, Component.m_237113_("Tax per resident"));
        taxBox.m_94199_(8);
        // The box starts at "0", so pressing Set Town Tax without editing sends a tax of 0.
        taxBox.m_94144_("0");
        m_142416_(taxBox);
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Set Town Tax"), b -> onSetTax()).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        // The button is stored in a field so the toggle handler can relabel it later.
        invitedOnlyButton = m_142416_(Button.m_253074_(Component.m_237113_(invitedOnlyLabel()), b -> onToggleInvitedOnly())
            .m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        descBox = new EditBox(this.f_96547_, leftX, y, inputW, 18, Component.m_237113_("Town description"));
        m_142416_(descBox);
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Set Description"), b -> onSetDesc()).m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Leave Town"), b -> ClientCommandUtil.sendCommand("/town leave"))
            .m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());

        int ry = c.panelY() + 26;
        playerBox = new EditBox(this.f_96547_, rightX, ry, inputW, 18, Component.m_237113_("Player name or UUID"));
        m_142416_(playerBox);
        ry += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Make Assistant"), b -> onSetRank("ASSISTANT"))
            .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Make Resident"), b -> onSetRank("RESIDENT"))
            .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Transfer Mayor"), b -> onTransferMayor())
            .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Disband Town"), b -> onDisbandTown())
            .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
    }

    private void buildCreateAndJoin() {
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(this.leftPos, this.topPos, this.guiWidth, this.guiHeight);
        int leftX = c.leftX() + 10;
        int rightX = c.rightX() + 10;
        int inputW = c.panelW() - 20;

        int y = c.panelY() + 26;
        createTownBox = new EditBox(this.f_96547_, leftX, y, inputW, 18, Component.m_237113_("Town name"));
        m_142416_(createTownBox);
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Create Town"), b -> onCreateTown())
            .m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());
        y += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Open Guide"), b -> this.f_96541_.m_91152_(new DiplomacyHelpScreen(0)))
            .m_252794_(leftX, y).m_253046_(inputW, 18).m_253136_());

        int ry = c.panelY() + 26;
        joinTownBox = new EditBox(this.f_96547_, rightX, ry, inputW, 18, Component.m_237113_("Town ID"));
        m_142416_(joinTownBox);
        ry += 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Join Typed Town"), b -> onJoinTownTyped())
            .m_252794_(rightX, ry).m_253046_(inputW, 18).m_253136_());
        ry += 24;

        // maxPage uses integer division of size-1. With 13 towns, 12/6 = 2, giving pages 0 to 2.
        // With 0 towns, Java truncates -1/6 to 0, so an empty list still has page 0.
        List<ClientTownDirectoryData.TownEntry> towns = joinableTowns();
        int maxPage = Math.max(0, (towns.size() - 1) / LIST_PAGE_SIZE);
        // Clamps a stale page. For example, page 2 kept from before the list shrank to 7 towns
        // becomes page 1.
        if (this.townPage > maxPage) {
            this.townPage = maxPage;
        }
        int start = this.townPage * LIST_PAGE_SIZE;
        int end = Math.min(towns.size(), start + LIST_PAGE_SIZE);
        for (int i = start; i < end; i++) {
            ClientTownDirectoryData.TownEntry entry = towns.get(i);
            String status = entry.invitedOnly() ? "Invite" : "Open";
            String label = entry.id() + " - " + entry.displayName() + " [" + status + "]";
            // Entries stack 20 pixels apart, starting at the first slot under the Join button.
            int by = ry + ((i - start) * 20);
            // Clicking an entry only copies its id into the Town ID box. The player still has to
            // press Join Typed Town.
            m_142416_(Button.m_253074_(Component.m_237113_(UiTheme.trimToWidth(this.f_96547_, label, inputW - 16)), b -> {
                if (joinTownBox != null) {
                    joinTownBox.m_94144_(entry.id());
                }
            }).m_252794_(rightX, by).m_253046_(inputW, 18).m_253136_());
        }

        // The pager sits 24 pixels above the panel bottom, split into two halves with a 6-pixel
        // gap between them.
        int navY = c.panelY() + c.panelH() - 24;
        m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
            // Paging rebuilds the widgets through setup. The bound is the maxPage captured when
            // these buttons were built, and the rebuilt edit boxes are new instances, so text
            // typed earlier is not carried over.
            this.townPage = Math.max(0, this.townPage - 1);
            m_7856_();
        }).m_252794_(rightX, navY).m_253046_((inputW / 2) - 3, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            this.townPage = Math.min(maxPage, this.townPage + 1);
            m_7856_();
        }).m_252794_(rightX + (inputW / 2) + 3, navY).m_253046_((inputW / 2) - 3, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
        UnifiedLayout.TwoColumn c = UnifiedLayout.twoColumn(this.leftPos, this.topPos, this.guiWidth, this.guiHeight);
        if (inTown()) {
            UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Town Controls", "Member Management");
            UiTheme.drawClamped(gfx, this.f_96547_, "Town: " + ClientDataBridge.myTeamId(), c.leftX() + 10, c.panelY() + 12, c.textMax(), 0xFFD8E5F7);
            UiTheme.drawClamped(gfx, this.f_96547_, "Rank: " + ClientDataBridge.myTownRank(), c.rightX() + 10, c.panelY() + 12, c.textMax(), 0xFFD8E5F7);
        } else {
            UnifiedLayout.drawTwoPanels(gfx, this.f_96547_, c, "Create Town", "Join Town");
            UiTheme.drawClamped(gfx, this.f_96547_, "Found your town, or join from known towns.", c.leftX() + 10, c.panelY() + 12, c.textMax(), 0xFFB9C2D0);
            UiTheme.drawClamped(gfx, this.f_96547_, "Joinable towns list syncs from server.", c.rightX() + 10, c.panelY() + 12, c.textMax(), 0xFF9AA4B2);
            // Tests the synced list directly; the sorted copy is not needed just to check
            // emptiness.
            if (ClientTownDirectoryData.getJoinable().isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "No joinable towns right now.", c.rightX() + 10, c.panelY() + 26, c.textMax(), 0xFFE4B4B4);
            }
        }
    }

    private boolean inTown() {
        return ClientDataBridge.myTeamId() != null && !ClientDataBridge.myTeamId().isBlank();
    }

    private List<ClientTownDirectoryData.TownEntry> joinableTowns() {
        // Sorts a copy so the synced list keeps its own order. The sort key is the display name,
        // or the id when the name is null or blank, compared case-insensitively.
        List<ClientTownDirectoryData.TownEntry> out = new ArrayList<>(ClientTownDirectoryData.getJoinable());
        out.sort(Comparator.comparing(e -> e.displayName() != null && !e.displayName().isBlank() ? e.displayName() : e.id(), String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    private String invitedOnlyLabel() {
        return "Invited-Only: " + (invitedOnly ? "ON" : "OFF");
    }

    private void onCreateTown() {
        String name = createTownBox == null ? "" : createTownBox.m_94155_().trim();
        if (name.isEmpty()) {
            toast("Enter a town name.");
            return;
        }
        ClientCommandUtil.sendCommand("/town create " + name);
    }

    private void onJoinTownTyped() {
        String townId = joinTownBox == null ? "" : joinTownBox.m_94155_().trim();
        if (townId.isEmpty()) {
            toast("Enter a town ID.");
            return;
        }
        ClientCommandUtil.sendCommand("/town join " + townId);
    }

    private void onSetTax() {
        String town = ClientDataBridge.myTeamId();
        if (town == null) { toast("You are not in a town."); return; }
        int amt = 0;
        // Unparseable input leaves 0, and negatives are raised to 0, so both "abc" and "-5" send a
        // tax of 0.
        try { amt = Integer.parseInt(taxBox.m_94155_().trim()); } catch (NumberFormatException ignored) {}
        if (amt < 0) amt = 0;
        ClientCommandUtil.sendCommand("/town settax " + town + " " + amt);
    }

    private void onSetRank(String rank) {
        String town = ClientDataBridge.myTeamId();
        if (town == null) { toast("You are not in a town."); return; }
        String token = playerBox == null ? "" : playerBox.m_94155_().trim();
        if (token.isEmpty()) { toast("Enter a player name or UUID."); return; }
        // Argument order here is player, rank, town; transfermayor below uses player, town.
        ClientCommandUtil.sendCommand("/town setrank " + token + " " + rank + " " + town);
    }

    private void onTransferMayor() {
        String town = ClientDataBridge.myTeamId();
        if (town == null) { toast("You are not in a town."); return; }
        String token = playerBox == null ? "" : playerBox.m_94155_().trim();
        if (token.isEmpty()) { toast("Enter a player to promote to mayor."); return; }
        ClientCommandUtil.sendCommand("/town transfermayor " + token + " " + town);
    }

    private void onToggleInvitedOnly() {
        String town = ClientDataBridge.myTeamId();
        if (town == null) { toast("You are not in a town."); return; }
        // The state and label flip before the command is sent, so they change whatever the server
        // does with it.
        invitedOnly = !invitedOnly;
        if (invitedOnlyButton != null) {
            invitedOnlyButton.m_93666_(Component.m_237113_(invitedOnlyLabel()));
        }
        ClientCommandUtil.sendCommand("/town invitedonly " + town + " " + invitedOnly);
    }

    private void onSetDesc() {
        String desc = descBox == null ? "" : descBox.m_94155_().trim();
        if (desc.isEmpty()) { toast("Enter a description."); return; }
        // Unlike the other town actions, setdesc sends no town id.
        ClientCommandUtil.sendCommand("/town setdesc " + desc);
    }

    private void onDisbandTown() {
        String town = ClientDataBridge.myTeamId();
        // Blank ids are rejected here as well as null ones, so disband never sends an empty town
        // argument.
        if (town == null || town.isBlank()) {
            toast("You are not in a town.");
            return;
        }
        ClientCommandUtil.sendCommand("/town disband " + town);
    }

    /**
     * Adds a "[Diplomacy] " prefix and shows the message to the local player. Nothing is shown
     * when the client or player reference is missing.
     */
    private void toast(String msg) {
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            this.f_96541_.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] " + msg), false);
        }
    }
}
