/*
 * Lets a nation member pick one of five motion kinds and propose it, with a title and notes typed
 * into two edit boxes. It can also cast a yes, no or abstain vote or ask for resolution, each sent
 * to the server as a PacketCouncilAction. Setup builds the widgets and sends a
 * PacketCouncilInfoRequest; the reply reaches applyInfo, which overwrites the cached motion fields
 * that the draw method reads every frame. Until a reply arrives inNation stays false, so only the
 * not-in-nation notice is drawn. The tab buttons hand the same parent on to the sibling screens,
 * so Overview and Close from any tab lead back to one place.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCouncilAction;
import com.ralrora.network.PacketCouncilInfo;
import com.ralrora.network.PacketCouncilInfoRequest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Rostrum motion workflow: propose, vote, and resolve.
 */
public class CouncilRostrumMotionsScreen extends Screen implements CouncilInfoAware {

    private static final int PANEL_W = 520;
    private static final int PANEL_H = 290;

    /**
     * Each row pairs the token sent to the server (column 0) with the label drawn on screen
     * (column 1); motionIndex selects a row, so reordering rows changes which token a given index
     * sends.
     */
    private static final String[][] MOTIONS = {
        {"law", "Law Reform"},
        {"war_declaration", "War Declaration"},
        {"leader_removal", "Leader Removal"},
        {"regime_change", "Regime Change"},
        {"emergency_power", "Emergency Powers"}
    };

    private final Screen parent;

    /**
     * Row of MOTIONS currently selected, starting at 0 (Law Reform) and kept in 0..4 by wrapIndex
     * whenever the arrow buttons move it.
     */
    private int motionIndex;

    /**
     * Filled only by applyInfo; false until the first server reply, which keeps the draw method on
     * its not-in-nation notice.
     */
    private boolean inNation;
    private boolean hasMotion;
    /**
     * The motion text, tick and vote fields are drawn only while hasMotion is true.
     */
    private String motionType = "";
    private String motionSubject = "";
    private String motionNotes = "";
    private long motionTicks;
    private int yesVotes;
    private int noVotes;
    private int abstainVotes;
    private int requiredPercent;

    private EditBox lawTitleBox;
    private EditBox lawNotesBox;

    public CouncilRostrumMotionsScreen(Screen parent) {
        super(Component.m_237113_("Rostrum: Motions"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Places the panel so its centre sits at half of f_96543_ and f_96544_; the draw method
        // repeats this arithmetic, so both must change together or the widgets drift off the
        // frame.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        lawTitleBox = new EditBox(this.f_96547_, x + 14, y + 58, 186, 18, Component.m_237113_("Law title"));
        // Title input is capped at 80 characters and notes at 140.
        lawTitleBox.m_94199_(80);
        this.m_142416_(lawTitleBox);

        lawNotesBox = new EditBox(this.f_96547_, x + 206, y + 58, 300, 18, Component.m_237113_("Law notes"));
        lawNotesBox.m_94199_(140);
        this.m_142416_(lawNotesBox);

        // The arrow buttons step the selection with wrap-around: from index 0, '< Motion' computes
        // wrapIndex(-1, 5) = 4, which is Emergency Powers.
        this.m_142416_(Button.m_253074_(Component.m_237113_("< Motion"),
            b -> motionIndex = wrapIndex(motionIndex - 1, MOTIONS.length))
            .m_252794_(x + 14, y + 84).m_253046_(86, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Motion >"),
            b -> motionIndex = wrapIndex(motionIndex + 1, MOTIONS.length))
            .m_252794_(x + 104, y + 84).m_253046_(86, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Propose"),
            b -> sendPropose()).m_252794_(x + 194, y + 84).m_253046_(76, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Vote YES"),
            b -> sendVote(PacketCouncilAction.Action.VOTE_YES)).m_252794_(x + 274, y + 84).m_253046_(76, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Vote NO"),
            b -> sendVote(PacketCouncilAction.Action.VOTE_NO)).m_252794_(x + 354, y + 84).m_253046_(74, 18).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Abstain"),
            b -> sendVote(PacketCouncilAction.Action.VOTE_ABSTAIN)).m_252794_(x + 432, y + 84).m_253046_(74, 18).m_253136_());
        // Resolve reuses sendVote, which only wraps the action in a packet with empty strings, so
        // RESOLVE_NOW is sent the same way the votes are.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Resolve"),
            b -> sendVote(PacketCouncilAction.Action.RESOLVE_NOW)).m_252794_(x + 14, y + 108).m_253046_(74, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Overview"), b -> openParent())
            .m_252794_(x + 14, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());
        // Tab buttons pass this screen's parent rather than this screen, so Overview on the next
        // tab still returns to the original parent.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Roles"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumRolesScreen(parent));
            }
        }).m_252794_(x + 90, y + PANEL_H - 20).m_253046_(56, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Opposition"), b -> {
            if (this.f_96541_ != null) {
                this.f_96541_.m_91152_(new CouncilRostrumOppositionScreen(parent));
            }
        }).m_252794_(x + 152, y + PANEL_H - 20).m_253046_(74, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
            .m_252794_(x + 232, y + PANEL_H - 20).m_253046_(66, 14).m_253136_());
        // Close calls m_7379_, which is overridden below to call openParent, so it leads to the
        // same place as Overview.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
            .m_252794_(x + PANEL_W - 84, y + PANEL_H - 20).m_253046_(70, 14).m_253136_());

        // Each run of setup sends a fresh info request, so opening or rebuilding the screen
        // refreshes the cached state.
        requestRefresh();
    }

    @Override
    public void m_86600_() {
        // Forwards each call to both edit boxes; the null checks cover a call made before setup
        // has created them.
        super.m_86600_();
        if (lawTitleBox != null) {
            lawTitleBox.m_94120_();
        }
        if (lawNotesBox != null) {
            lawNotesBox.m_94120_();
        }
    }

    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        // Every cached field is replaced from the reply on each call; when hasActiveMotion is
        // false the draw method hides the motion strings whatever they hold.
        this.inNation = msg.inNation();
        this.hasMotion = msg.hasActiveMotion();
        this.motionType = msg.motionType();
        this.motionSubject = msg.motionSubject();
        this.motionNotes = msg.motionNotes();
        this.motionTicks = msg.motionTicksRemaining();
        this.yesVotes = msg.yesVotes();
        this.noVotes = msg.noVotes();
        this.abstainVotes = msg.abstainVotes();
        this.requiredPercent = msg.requiredPercent();
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    /**
     * The text boxes give every motion its subject and notes (a war declaration's target nation id
     * and war type). A blank box gets a generated subject such as "War Declaration proposal" and a
     * fixed note.
     */
    private void sendPropose() {
        // Blank means empty or whitespace only; non-blank text is trimmed. Example: with
        // motionIndex 4 and both boxes blank, the packet carries token "emergency_power", subject
        // "Emergency Powers proposal", the fixed note, and an empty last string.
        String token = MOTIONS[motionIndex][0];
        String subject = lawTitleBox != null && !lawTitleBox.m_94155_().isBlank()
            ? lawTitleBox.m_94155_().trim() : MOTIONS[motionIndex][1] + " proposal";
        String notes = lawNotesBox != null && !lawNotesBox.m_94155_().isBlank()
            ? lawNotesBox.m_94155_().trim() : "Submitted from rostrum motions screen";
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(
            PacketCouncilAction.Action.PROPOSE, token, subject, notes, ""));
    }

    private void sendVote(PacketCouncilAction.Action action) {
        // The four strings are empty, so the packet names no motion, only the action.
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilAction(action, "", "", "", ""));
    }

    private void openParent() {
        if (this.f_96541_ != null) {
            // A null parent falls back to a new CouncilRostrumScreen, so the back path always has
            // a target screen.
            this.f_96541_.m_91152_(parent == null ? new CouncilRostrumScreen() : parent);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);
        // Outside a nation only the frame and notice are drawn; super is still called before
        // returning so the buttons are still rendered.
        if (!inNation) {
            UiTheme.drawClamped(gfx, f_96547_, "You must be in a nation to use motions.", x + 14, y + 28, PANEL_W - 28, 0xFFFCA5A5);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }

        UiTheme.drawClamped(gfx, f_96547_, "Selected Motion: " + MOTIONS[motionIndex][1], x + 14, y + 30, PANEL_W - 28, 0xFF93C5FD);

        if (hasMotion) {
            UiTheme.drawClamped(gfx, f_96547_, "Active: " + motionType + " | Required: " + requiredPercent + "%", x + 14, y + 136, PANEL_W - 28, 0xFFFCD34D);
            UiTheme.drawClamped(gfx, f_96547_, "Subject: " + motionSubject, x + 14, y + 150, PANEL_W - 28, 0xFFCBD5E1);
            if (motionNotes != null && !motionNotes.isBlank()) {
                UiTheme.drawClamped(gfx, f_96547_, "Notes: " + motionNotes, x + 14, y + 164, PANEL_W - 28, 0xFF9FB2CC);
            }
            // Remaining time is shown as the raw tick count from the reply, with no conversion.
            UiTheme.drawClamped(gfx, f_96547_, "Votes Y/N/A: " + yesVotes + "/" + noVotes + "/" + abstainVotes + " | Ends in " + motionTicks + " ticks",
                x + 14, y + 178, PANEL_W - 28, 0xFFB6C5D8);
        } else {
            UiTheme.drawClamped(gfx, f_96547_, "No active motion.", x + 14, y + 136, PANEL_W - 28, 0xFF943AB8);
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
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
     * Wraps any int into 0..size-1; Java's % keeps the sign of raw, so negatives get size added
     * (-1 with size 5 gives 4). A size of zero or less returns 0 instead of taking a remainder by
     * zero.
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
