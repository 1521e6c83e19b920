/*
 * Lets a nation member pick a member and one of six roles, then send a ROLE_ASSIGN or ROLE_CLEAR
 * action for that member to the server. Setup builds the buttons and sends a
 * PacketCouncilInfoRequest. applyInfo copies the reply's member names and role summary lines,
 * substitutes a "(none)" entry when there are no members, and wraps both indices back into range
 * because the list size may have changed. The draw method shows the current selection and the
 * joined role lines, and the navigation buttons pass the shared parent to the sibling Motions and
 * Opposition screens.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCouncilAction;
import com.ralrora.network.PacketCouncilInfo;
import com.ralrora.network.PacketCouncilInfoRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Role assignment workflow for nation members.
 */
public class CouncilRostrumRolesScreen extends Screen implements CouncilInfoAware {

    private static final int PANEL_W = 520;
    private static final int PANEL_H = 290;

    /**
     * Column 0 is the token assignRole sends as the last packet string; column 1 is the label
     * drawn on screen.
     */
    private static final String[][] ROLES = {
        {"council_member", "Council Member"},
        {"council_speaker", "Council Speaker"},
        {"minister_economy", "Minister Economy"},
        {"minister_war", "Minister War"},
        {"minister_interior", "Minister Interior"},
        {"citizen", "Citizen"}
    };

    private final Screen parent;

    private boolean inNation;
    /**
     * Start as empty lists so the draw method and selectedMember work before the first reply
     * arrives.
     */
    private List<String> memberNames = List.of();
    private List<String> roleLines = List.of();

    /**
     * memberIndex points into memberNames and roleIndex into ROLES; both start at 0 and are moved
     * only through wrapIndex.
     */
    private int memberIndex;
    private int roleIndex;

    public CouncilRostrumRolesScreen(Screen parent) {
        super(Component.m_237113_("Rostrum: Roles"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        // Member arrows wrap against the current list size, which can change with every reply;
        // with the single "(none)" entry the size is 1, so both arrows leave the index at 0.
        this.m_142416_(Button.m_253074_(Component.m_237113_("< Member"),
            b -> memberIndex = wrapIndex(memberIndex - 1, memberNames.size()))
            .m_252794_(x + 14, y + 58).m_253046_(86, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Member >"),
            b -> memberIndex = wrapIndex(memberIndex + 1, memberNames.size()))
            .m_252794_(x + 104, y + 58).m_253046_(86, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("< Role"),
            b -> roleIndex = wrapIndex(roleIndex - 1, ROLES.length))
            .m_252794_(x + 194, y + 58).m_253046_(70, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Role >"),
            b -> roleIndex = wrapIndex(roleIndex + 1, ROLES.length))
            .m_252794_(x + 268, y + 58).m_253046_(70, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Assign Role"),
            b -> assignRole()).m_252794_(x + 342, y + 58).m_253046_(84, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Clear Role"),
            b -> clearRole()).m_252794_(x + 430, y + 58).m_253046_(76, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Overview"), b -> openParent())
            .m_252794_(x + 14, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Motions"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumMotionsScreen(parent));
            }
        }).m_252794_(x + 90, y + PANEL_H - 20).m_253046_(62, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Opposition"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumOppositionScreen(parent));
            }
        }).m_252794_(x + 158, y + PANEL_H - 20).m_253046_(74, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
            .m_252794_(x + 238, y + PANEL_H - 20).m_253046_(66, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252794_(x + PANEL_W - 84, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());

        requestRefresh();
    }

    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        this.inNation = msg.inNation();
        // Copied into a new list instead of keeping the reply's own list.
        this.memberNames = new ArrayList<>(msg.memberNames());
        // An empty list becomes the single "(none)" entry, which selectedMember then returns and
        // which assignRole or clearRole send as the member name.
        if (this.memberNames.isEmpty()) {
            this.memberNames = List.of("(none)");
        }
        this.roleLines = new ArrayList<>(msg.roleLines());
        // Re-wraps the index because the member list may have shrunk: index 4 with 3 names becomes
        // 4 % 3 = 1.
        memberIndex = wrapIndex(memberIndex, memberNames.size());
        roleIndex = wrapIndex(roleIndex, ROLES.length);
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    /**
     * The member name travels in the second string slot and the role token in the last; for
     * example, roleIndex 2 sends "minister_economy".
     */
    private void assignRole() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(
            PacketCouncilAction.Action.ROLE_ASSIGN,
            "",
            selectedMember(),
            "",
            ROLES[roleIndex][0]
        ));
    }

    /**
     * Same slot layout as assignRole, with the member name second and an empty role token.
     */
    private void clearRole() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(
            PacketCouncilAction.Action.ROLE_CLEAR,
            "",
            selectedMember(),
            "",
            ""
        ));
    }

    private void openParent() {
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(parent == null ? new CouncilRostrumScreen() : parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);
        if (!inNation) {
            UiTheme.drawClamped(gfx, f_96547_, "You must be in a nation to manage roles.", x + 14, y + 28, PANEL_W - 28, 0xFFFCA5A5);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }

        UiTheme.drawClamped(gfx, f_96547_, "Selected Member: " + selectedMember(), x + 14, y + 30, PANEL_W - 28, 0xFF93C5FD);
        UiTheme.drawClamped(gfx, f_96547_, "Selected Role: " + ROLES[roleIndex][1], x + 14, y + 44, PANEL_W - 28, 0xFFCBD5E1);

        // Null or empty role lines show "none"; otherwise they are joined with " | " into one
        // clamped line, so a long list is cut to the panel width.
        String roles = roleLines == null || roleLines.isEmpty() ? "none" : String.join(" | ", roleLines);
        UiTheme.drawClamped(gfx, f_96547_, "Current assignments: " + roles, x + 14, y + 94, PANEL_W - 28, 0xFFB6C5D8);

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * The empty check covers the initial empty list before any reply, returning ""; the index is
     * wrapped again on read, so it always falls inside the current list.
     */
    private String selectedMember() {
        if (memberNames == null || memberNames.isEmpty()) {
            return "";
        }
        return memberNames.get(wrapIndex(memberIndex, memberNames.size()));
    }

    @Override
    public void m_7379_() {
        openParent();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Same wrap rule as in the motions screen: negative values are shifted up by size, and a size
     * of zero or less returns 0.
     */
    private static int wrapIndex(int raw, int size) {
        if (size <= 0) {
            return 0;
        }
        int mod = raw % size;
        if (mod < 0) {
            mod += size;
        }
        return mod;
    }
}
