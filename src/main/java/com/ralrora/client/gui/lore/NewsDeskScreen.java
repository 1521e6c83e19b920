/*
 * Provides a client-side news desk with four modes, each building its own buttons on one shared
 * panel, plus mode-switch, Refresh and Close buttons. Every action button sends a
 * PacketNewsDeskAction to the server, and the screen only mirrors what the server last reported.
 * m_7856_ sends a PacketNewsDeskRequest after building the widgets, and the reply is expected
 * through applyInfo, which overwrites all mirrored fields and rewraps the draft and issue cursors.
 * Rendering reads those fields each frame, so until a reply arrives it shows defaults such as 'No
 * active draft' and every right as 'no'.
 */
package com.ralrora.client.gui.lore;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketNewsDeskAction;
import com.ralrora.network.PacketNewsDeskInfo;
import com.ralrora.network.PacketNewsDeskRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NewsDeskScreen extends Screen {
    /**
     * Picks which button set m_7856_ builds and which title and hint texts appear; changing mode
     * always opens a new screen.
     */
    public enum DeskMode { PRESS, PRINTING, ARCHIVE, STAND }

    private static final int PANEL_W = 420;
    private static final int PANEL_H = 260;

    private final DeskMode mode;
    /**
     * Created only in PRESS mode and null otherwise, which is why tick and value() check for null.
     */
    private EditBox titleBox;
    private EditBox lineBox;

    /**
     * Mirrored from the latest server info and shown only as text; no button is enabled or
     * disabled by these flags.
     */
    private boolean inTown;
    private boolean canWrite;
    private boolean canArchive;
    private boolean canPrint;
    private boolean canPublish;
    private boolean muted;
    /**
     * Zero or less means there is no active draft for the summary line.
     */
    private int activeDraftId;
    private String activeDraftTitle = "";
    private String activeDraftStatus = "";
    private int activeDraftLines;
    private String activeDraftReviewNote = "";
    /**
     * These start as empty immutable lists, and applyInfo replaces them with fresh mutable copies.
     */
    private List<PacketNewsDeskInfo.DraftLine> submittedDrafts = List.of();
    private List<PacketNewsDeskInfo.IssueLine> recentIssues = List.of();
    private List<String> activeDraftBody = List.of();
    /**
     * Raw cursors into submittedDrafts and recentIssues; they are wrapped on every read, so a
     * stale value left after a shorter list arrives never goes out of range.
     */
    private int selectedDraft;
    private int selectedIssue;

    public NewsDeskScreen(DeskMode mode) {
        // titleFor accepts null, and a null mode falls back to PRESS for the widgets.
        super(Component.m_237113_(titleFor(mode)));
        this.mode = mode == null ? DeskMode.PRESS : mode;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel is centred, and every widget offset below is relative to its top-left corner.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        // The mode switches exist in every mode; each one opens a new screen instead of rebuilding
        // this one.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Press"), b -> openMode(DeskMode.PRESS)).m_252794_(x + 16, y + 36).m_253046_(62, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Printing"), b -> openMode(DeskMode.PRINTING)).m_252794_(x + 82, y + 36).m_253046_(66, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Archive"), b -> openMode(DeskMode.ARCHIVE)).m_252794_(x + 152, y + 36).m_253046_(62, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Stand"), b -> openMode(DeskMode.STAND)).m_252794_(x + 218, y + 36).m_253046_(58, 16).m_253136_());

        if (mode == DeskMode.PRESS) {
            titleBox = new EditBox(this.f_96547_, x + 16, y + 60, 188, 18, Component.m_237113_("Title"));
            // Input is capped at 80 characters here and 160 for the line box; value() trims the
            // text before it is sent.
            titleBox.m_94199_(80);
            this.m_142416_(titleBox);

            lineBox = new EditBox(this.f_96547_, x + 16, y + 82, PANEL_W - 30, 18, Component.m_237113_("Line"));
            lineBox.m_94199_(160);
            this.m_142416_(lineBox);

            // The numeric fields are 0 for text actions, so the packet carries only the action and
            // the trimmed text.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Draft New"), b -> send(PacketNewsDeskAction.Action.DRAFT_NEW, 0, 0, value(titleBox))).m_252794_(x + 210, y + 60).m_253046_(96, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Add Line"), b -> send(PacketNewsDeskAction.Action.DRAFT_ADD_LINE, 0, 0, value(lineBox))).m_252794_(x + 312, y + 60).m_253046_(94, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Submit Draft"), b -> send(PacketNewsDeskAction.Action.DRAFT_SUBMIT, 0, 0, "")).m_252794_(x + 16, y + 106).m_253046_(120, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Latest"), b -> send(PacketNewsDeskAction.Action.READ_LATEST, 0, 0, "")).m_252794_(x + 142, y + 106).m_253046_(110, 18).m_253136_());
            // Gives the editor the draft title and body from the last server info, with this
            // screen as its parent; before any info arrives these are an empty title and an empty
            // body.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Open Editor"), b -> {
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new NewsEditorScreen(this, activeDraftTitle, activeDraftBody));
                }
            }).m_252794_(x + 258, y + 106).m_253046_(148, 18).m_253136_());
        }

        if (mode == DeskMode.PRINTING) {
            // Cycling wraps in both directions: with 3 drafts, '<' from index 0 goes to 2, and
            // with no drafts the index stays 0.
            this.m_142416_(Button.m_253074_(Component.m_237113_("< Draft"), b -> selectedDraft = wrapIndex(selectedDraft - 1, submittedDrafts.size())).m_252794_(x + 16, y + 60).m_253046_(74, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Draft >"), b -> selectedDraft = wrapIndex(selectedDraft + 1, submittedDrafts.size())).m_252794_(x + 94, y + 60).m_253046_(74, 18).m_253136_());
            // Sends nothing when no submitted drafts are listed, because selectedDraft() then
            // returns null.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Draft"), b -> {
                PacketNewsDeskInfo.DraftLine draft = selectedDraft();
                if (draft != null) {
                    send(PacketNewsDeskAction.Action.READ_DRAFT, draft.id(), 0, "");
                }
            }).m_252794_(x + 172, y + 60).m_253046_(88, 18).m_253136_());
            // Approve and Reject attach a fixed note text along with the draft id.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Approve"), b -> {
                PacketNewsDeskInfo.DraftLine draft = selectedDraft();
                if (draft != null) {
                    send(PacketNewsDeskAction.Action.REVIEW_APPROVE, draft.id(), 0, "approved");
                }
            }).m_252794_(x + 264, y + 60).m_253046_(68, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Reject"), b -> {
                PacketNewsDeskInfo.DraftLine draft = selectedDraft();
                if (draft != null) {
                    send(PacketNewsDeskAction.Action.REVIEW_REJECT, draft.id(), 0, "rejected");
                }
            }).m_252794_(x + 336, y + 60).m_253046_(70, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Publish Draft"), b -> {
                PacketNewsDeskInfo.DraftLine draft = selectedDraft();
                if (draft != null) {
                    send(PacketNewsDeskAction.Action.PUBLISH_DRAFT, draft.id(), 0, "");
                }
            }).m_252794_(x + 16, y + 84).m_253046_(118, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("< Issue"), b -> selectedIssue = wrapIndex(selectedIssue - 1, recentIssues.size())).m_252794_(x + 142, y + 84).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Issue >"), b -> selectedIssue = wrapIndex(selectedIssue + 1, recentIssues.size())).m_252794_(x + 212, y + 84).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Issue"), b -> {
                PacketNewsDeskInfo.IssueLine issue = selectedIssue();
                if (issue != null) {
                    send(PacketNewsDeskAction.Action.READ_ISSUE, issue.id(), 0, "");
                }
            }).m_252794_(x + 282, y + 84).m_253046_(74, 18).m_253136_());
            // Copy counts are fixed per button; printIssue decides between the selected issue and
            // the latest one.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Print +8"), b -> printIssue(8)).m_252794_(x + 16, y + 108).m_253046_(72, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Print +16"), b -> printIssue(16)).m_252794_(x + 92, y + 108).m_253046_(72, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Print +24"), b -> printIssue(24)).m_252794_(x + 168, y + 108).m_253046_(72, 18).m_253136_());
        }

        // A mode switch creates a new screen, so the issue cursor here starts again at 0 rather
        // than carrying over from another mode.
        if (mode == DeskMode.ARCHIVE) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("< Issue"), b -> selectedIssue = wrapIndex(selectedIssue - 1, recentIssues.size())).m_252794_(x + 16, y + 60).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Issue >"), b -> selectedIssue = wrapIndex(selectedIssue + 1, recentIssues.size())).m_252794_(x + 86, y + 60).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Selected"), b -> {
                PacketNewsDeskInfo.IssueLine issue = selectedIssue();
                if (issue != null) {
                    send(PacketNewsDeskAction.Action.READ_ISSUE, issue.id(), 0, "");
                }
            }).m_252794_(x + 156, y + 60).m_253046_(110, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Latest"), b -> send(PacketNewsDeskAction.Action.READ_LATEST, 0, 0, "")).m_252794_(x + 270, y + 60).m_253046_(86, 18).m_253136_());
            // Only requests the toggle; the Alerts text changes when applyInfo next receives data.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Toggle Alerts"), b -> send(PacketNewsDeskAction.Action.TOGGLE_MUTE, 0, 0, "")).m_252794_(x + 16, y + 84).m_253046_(110, 18).m_253136_());
        }

        // COLLECT_ISSUE names an issue by id, while COLLECT_STAND carries no id and leaves the
        // choice to the server.
        if (mode == DeskMode.STAND) {
            this.m_142416_(Button.m_253074_(Component.m_237113_("< Issue"), b -> selectedIssue = wrapIndex(selectedIssue - 1, recentIssues.size())).m_252794_(x + 16, y + 60).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Issue >"), b -> selectedIssue = wrapIndex(selectedIssue + 1, recentIssues.size())).m_252794_(x + 86, y + 60).m_253046_(66, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Obtain Selected"), b -> {
                PacketNewsDeskInfo.IssueLine issue = selectedIssue();
                if (issue != null) {
                    send(PacketNewsDeskAction.Action.COLLECT_ISSUE, issue.id(), 0, "");
                }
            }).m_252794_(x + 156, y + 60).m_253046_(112, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Obtain Latest"), b -> send(PacketNewsDeskAction.Action.COLLECT_STAND, 0, 0, "")).m_252794_(x + 272, y + 60).m_253046_(104, 18).m_253136_());
            this.m_142416_(Button.m_253074_(Component.m_237113_("Read Selected"), b -> {
                PacketNewsDeskInfo.IssueLine issue = selectedIssue();
                if (issue != null) {
                    send(PacketNewsDeskAction.Action.READ_ISSUE, issue.id(), 0, "");
                }
            }).m_252794_(x + 16, y + 84).m_253046_(104, 18).m_253136_());
        }

        // Refresh repeats the same request that is sent during setup.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestInfo()).m_252794_(x + 16, y + PANEL_H - 22).m_253046_(70, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_()).m_252794_(x + PANEL_W - 84, y + PANEL_H - 22).m_253046_(68, 14).m_253136_());

        // Sent after the widgets exist, and again each time layout runs, such as on a resize.
        requestInfo();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The edit boxes exist only in PRESS mode, so each is ticked only when present.
        if (titleBox != null) {
            titleBox.m_94120_();
        }
        if (lineBox != null) {
            lineBox.m_94120_();
        }
    }

    /**
     * Replaces every mirrored field from one server message, then rewraps the cursors against the
     * new list sizes: selectedIssue 5 with 3 issues becomes 2, and a cursor becomes 0 when its
     * list is empty. Selection is kept by position, not by id, so a reordered list can change
     * which entry is selected.
     */
    public void applyInfo(PacketNewsDeskInfo msg) {
        inTown = msg.inTown();
        canWrite = msg.canWrite();
        canArchive = msg.canArchive();
        canPrint = msg.canPrint();
        canPublish = msg.canPublish();
        muted = msg.muted();
        activeDraftId = msg.activeDraftId();
        activeDraftTitle = msg.activeDraftTitle();
        activeDraftStatus = msg.activeDraftStatus();
        activeDraftLines = msg.activeDraftLines();
        activeDraftReviewNote = msg.activeDraftReviewNote();
        // Copies keep the screen's lists separate from the message object.
        activeDraftBody = new ArrayList<String>(msg.activeDraftBody());
        submittedDrafts = new ArrayList<PacketNewsDeskInfo.DraftLine>(msg.submittedDrafts());
        recentIssues = new ArrayList<PacketNewsDeskInfo.IssueLine>(msg.recentIssues());
        selectedDraft = wrapIndex(selectedDraft, submittedDrafts.size());
        selectedIssue = wrapIndex(selectedIssue, recentIssues.size());
    }

    private void requestInfo() {
        ModNetwork.CHANNEL.sendToServer(new PacketNewsDeskRequest());
    }

    /**
     * number and number2 depend on the action: an id for draft and issue actions, copies for
     * PRINT_LATEST, and an id plus copies for PRINT_ISSUE.
     */
    private void send(PacketNewsDeskAction.Action action, int number, int number2, String text) {
        ModNetwork.CHANNEL.sendToServer(new PacketNewsDeskAction(action, number, number2, text));
    }

    private void openMode(DeskMode target) {
        // Picking the current mode, or having no client reference, does nothing; otherwise the new
        // screen starts with default state and sends its own request.
        if (target == null || target == mode || f_96541_ == null) {
            return;
        }
        f_96541_.m_91152_(new NewsDeskScreen(target));
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;
        // The frame caption is the title chosen from the mode in the constructor.
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        UiTheme.drawClamped(gfx, this.f_96547_, subtitleFor(mode), x + 16, y + 18, PANEL_W - 32, 0xFFC4D1E3);
        UiTheme.drawClamped(
                gfx,
                this.f_96547_,
                "Mode Switch: Press | Printing | Archive | Stand",
                x + 284,
                y + 39,
                120,
                0xFF9FB2CC
        );

        // Built from the last applyInfo values and shown as text only.
        String rights = "Town:" + (inTown ? "yes" : "no")
                + " | Write:" + bool(canWrite)
                + " | Archive:" + bool(canArchive)
                + " | Print:" + bool(canPrint)
                + " | Publish:" + bool(canPublish)
                + " | Alerts:" + (muted ? "muted" : "on");
        UiTheme.drawClamped(gfx, this.f_96547_, rights, x + 16, y + 36, PANEL_W - 32, 0xFF93C5FD);

        // Only a positive id counts as an active draft.
        String draft = activeDraftId > 0
                ? "Draft #" + activeDraftId + " [" + activeDraftStatus + "] " + activeDraftTitle + " (" + activeDraftLines + " lines)"
                : "No active draft";
        UiTheme.drawClamped(gfx, this.f_96547_, draft, x + 16, y + 132, PANEL_W - 32, 0xFFCBD5E1);
        // The null check covers a note that applyInfo copies from the message unchanged.
        if (activeDraftReviewNote != null && !activeDraftReviewNote.isBlank()) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Review note: " + activeDraftReviewNote, x + 16, y + 146, PANEL_W - 32, 0xFFB6C5D8);
        }

        // The selected draft and issue lines appear in every mode, but only when their lists are
        // non-empty.
        PacketNewsDeskInfo.DraftLine draftLine = selectedDraft();
        if (draftLine != null) {
            UiTheme.drawClamped(
                    gfx,
                    this.f_96547_,
                    "Selected draft: #" + draftLine.id() + " " + draftLine.title() + " [" + draftLine.status() + "]",
                    x + 16,
                    y + 164,
                    PANEL_W - 32,
                    0xFF9FB2CC
            );
        }
        PacketNewsDeskInfo.IssueLine issueLine = selectedIssue();
        if (issueLine != null) {
            UiTheme.drawClamped(
                    gfx,
                    this.f_96547_,
                    "Selected issue: #" + issueLine.id() + " " + issueLine.title() + " (stock " + issueLine.printedStock() + ")",
                    x + 16,
                    y + 178,
                    PANEL_W - 32,
                    0xFF9FB2CC
            );
        }

        UiTheme.drawClamped(gfx, this.f_96547_, "Drafts: " + submittedDrafts.size() + " | Issues: " + recentIssues.size(), x + 16, y + 208, PANEL_W - 32, 0xFF94A3B8);
        // One hint per mode shares the row at y + 194; the cost text is display only and is not
        // computed here.
        if (mode == DeskMode.PRINTING) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Printing cost: 8 paper + 1 black dye per 8 copies.", x + 16, y + 194, PANEL_W - 32, 0xFFFCD34D);
        }
        if (mode == DeskMode.PRESS) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Tip: Use Open Editor for multi-line markdown drafting.", x + 16, y + 194, PANEL_W - 32, 0xFFFCD34D);
        }
        if (mode == DeskMode.ARCHIVE) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Archive mode: select an issue then read selected or latest.", x + 16, y + 194, PANEL_W - 32, 0xFFFCD34D);
        }
        if (mode == DeskMode.STAND) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Stand mode: obtain in-stock copies or read before collecting.", x + 16, y + 194, PANEL_W - 32, 0xFFFCD34D);
        }

        // Widgets are drawn after the panel and text so they sit on top.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    // Without a selected issue the server prints the latest one.
    private void printIssue(int copies) {
        // selectedIssue() returns null only when no issues are listed. Copies travel in the first
        // number for PRINT_LATEST but in the second, after the id, for PRINT_ISSUE.
        PacketNewsDeskInfo.IssueLine issue = selectedIssue();
        if (issue == null) {
            send(PacketNewsDeskAction.Action.PRINT_LATEST, copies, 0, "");
            return;
        }
        send(PacketNewsDeskAction.Action.PRINT_ISSUE, issue.id(), copies, "");
    }

    /**
     * Wraps again on read, so the cursor stays valid even if a button moved it before the list
     * grew or shrank.
     */
    private PacketNewsDeskInfo.DraftLine selectedDraft() {
        if (submittedDrafts == null || submittedDrafts.isEmpty()) {
            return null;
        }
        return submittedDrafts.get(wrapIndex(selectedDraft, submittedDrafts.size()));
    }

    private PacketNewsDeskInfo.IssueLine selectedIssue() {
        if (recentIssues == null || recentIssues.isEmpty()) {
            return null;
        }
        return recentIssues.get(wrapIndex(selectedIssue, recentIssues.size()));
    }

    /**
     * Java's % keeps the dividend's sign, so negative results are shifted up: raw -1 with size 3
     * gives -1, then 2; raw 4 with size 3 gives 1; a size of 0 or less gives 0.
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

    /**
     * A null box gives an empty string; otherwise the box text is trimmed.
     */
    private static String value(EditBox box) {
        return box == null ? "" : box.m_94155_().trim();
    }

    private static String bool(boolean value) {
        return value ? "yes" : "no";
    }

    /**
     * Null maps to 'News'; the switch covers every DeskMode constant.
     */
    private static String titleFor(DeskMode mode) {
        if (mode == null) {
            return "News";
        }
        return switch (mode) {
            case PRESS -> "Press Desk";
            case PRINTING -> "Printing Press";
            case ARCHIVE -> "Archive Terminal";
            case STAND -> "News Stand";
        };
    }

    private static String subtitleFor(DeskMode mode) {
        if (mode == null) {
            return "News";
        }
        return switch (mode) {
            case PRESS -> "Write and submit draft stories.";
            case PRINTING -> "Review drafts, publish, and print issue batches.";
            case ARCHIVE -> "Read and browse published issues.";
            case STAND -> "Obtain in-stock gazettes by issue.";
        };
    }

    @Override
    public boolean m_7043_() {
        // Always false, so the desk does not pause the game.
        return false;
    }

    @Override
    public void m_7379_() {
        // Sets no screen rather than returning to a previous one, so Close leaves the desk from
        // any mode; the superclass close runs only without a client reference.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }
}
