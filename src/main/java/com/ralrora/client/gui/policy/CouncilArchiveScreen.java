/*
 * Shows a nation's council state in one of two views, a law docket and a paged archive timeline,
 * built from the lists that arrive through applyInfo. Setting up the buttons ends with a
 * PacketCouncilInfoRequest sent over ModNetwork.CHANNEL, and the Refresh button sends the same
 * request. Each reply's active laws and archive lines replace the screen's copies. The selected
 * law is kept as a raw counter and passed through wrap wherever it is read, so it stays valid when
 * the law list shrinks or is empty. Archive lines related to a law are found by text match and
 * handed, with the law, to CouncilLawReaderScreen, which gets this screen as its parent.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCouncilInfo;
import com.ralrora.network.PacketCouncilInfoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CouncilArchiveScreen extends Screen implements CouncilInfoAware {
    /**
     * Chooses which body the render method draws; only the Law Docket and Timeline buttons change
     * it.
     */
    private enum Section {
        LAW_DOCKET,
        TIMELINE
    }

    private static final int PANEL_W = 540;
    private static final int PANEL_H = 296;

    private boolean inNation;
    private String nationName = "";
    /**
     * Both lists start empty so rendering works before the first reply arrives.
     */
    private List<String> activeLaws = List.of();
    private List<String> archiveLines = List.of();
    /**
     * Only changes the header text: true shows the public notice board title instead of the
     * archive title.
     */
    private final boolean publicBoard;
    /**
     * Zero-based timeline page; each page covers ten archive lines.
     */
    private int page;
    /**
     * Raw index into activeLaws that may fall outside the list, so it is always read through wrap.
     */
    private int selectedLaw;
    private Section section = Section.LAW_DOCKET;

    public CouncilArchiveScreen() {
        this(false);
    }

    public CouncilArchiveScreen(boolean publicBoard) {
        super(Component.m_237113_("Council Archive"));
        this.publicBoard = publicBoard;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Panel origin; the render method derives the same x and y, so the buttons line up with
        // the drawn frame.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + 14, y + PANEL_H - 20)
                .m_253046_(76, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Law Docket"), b -> section = Section.LAW_DOCKET)
                .m_252794_(x + 96, y + PANEL_H - 20)
                .m_253046_(74, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Timeline"), b -> section = Section.TIMELINE)
                .m_252794_(x + 174, y + PANEL_H - 20)
                .m_253046_(64, 14)
                .m_253136_());

        // Law stepping cycles: with 3 laws, Law > from index 2 gives wrap(3, 3) = 0, and < Law
        // from 0 gives wrap(-1, 3) = 2.
        m_142416_(Button.m_253074_(Component.m_237113_("< Law"), b -> selectedLaw = wrap(selectedLaw - 1, activeLaws.size()))
                .m_252794_(x + 242, y + PANEL_H - 20)
                .m_253046_(56, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Law >"), b -> selectedLaw = wrap(selectedLaw + 1, activeLaws.size()))
                .m_252794_(x + 304, y + PANEL_H - 20)
                .m_253046_(56, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Read Law"), b -> {
                    String law = selectedLawText();
                    if (this.f_96541_ != null) {
                        // The reader receives this instance as parent, so its Back button hands
                        // this same screen, with its page and selection, to m_91152_.
                        this.f_96541_.m_91152_(new CouncilLawReaderScreen(law, relatedLawLines(law), this));
                    }
                })
                .m_252794_(x + 366, y + PANEL_H - 20)
                .m_253046_(66, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
                    if (page > 0) page--;
                })
                .m_252794_(x + 14, y + 24)
                .m_253046_(42, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
                    // Advances only while the next page would start before the end of the list:
                    // with 25 lines, page 2 shows 20 to 24, and (2 + 1) * 10 = 30 is not below 25,
                    // so Next stops there.
                    if ((page + 1) * 10 < Math.max(1, archiveLines.size())) page++;
                })
                .m_252794_(x + 60, y + 24)
                .m_253046_(42, 14)
                .m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 84, y + PANEL_H - 20)
                .m_253046_(70, 14)
                .m_253136_());

        // Requests council info at the end of setup, so data arrives without pressing Refresh.
        requestRefresh();
    }

    /**
     * Replaces the cached state with copies of the message lists, then repairs page and selection
     * so both stay valid for the new sizes.
     */
    @Override
    public void applyInfo(PacketCouncilInfo msg) {
        this.inNation = msg.inNation();
        this.nationName = msg.nationName();
        this.activeLaws = new ArrayList<>(msg.activeLaws());
        this.archiveLines = new ArrayList<>(msg.archiveLines());
        // maxPage holds a line count (at least 1), not a page count; the check resets to page 0
        // when the current page would start past the last line, e.g. page 2 with 15 lines gives 20
        // >= 15.
        int maxPage = Math.max(1, archiveLines.size());
        if (page * 10 >= maxPage) {
            page = 0;
        }
        // Folds the old selection into the new list size, so losing the last law selects a valid
        // one instead of indexing past the end.
        this.selectedLaw = wrap(this.selectedLaw, this.activeLaws.size());
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCouncilInfoRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        // Outside a nation only the warning is drawn, and super is still called before returning.
        if (!inNation) {
            UiTheme.drawClamped(gfx, this.f_96547_, "You must be in a nation to access the council archive.", x + 14, y + 26, PANEL_W - 28, 0xFFFCA5A5);
            super.m_88315_(gfx, mouseX, mouseY, partialTick);
            return;
        }

        String header = publicBoard ? "Public Notice Board" : "Nation Council Archive";
        UiTheme.drawClamped(gfx, this.f_96547_, header + " - " + (nationName == null || nationName.isBlank() ? "Unknown" : nationName), x + 14, y + 24, PANEL_W - 28, 0xFFE2E8F0);

        int sectionX = x + 14;
        int sectionW = PANEL_W - 28;
        UiTheme.drawClamped(gfx, this.f_96547_, "Section: " + sectionLabel(section), sectionX, y + 44, sectionW, 0xFF93C5FD);

        String law = selectedLawText();
        int lawCount = activeLaws == null ? 0 : activeLaws.size();
        // One-based position for display; with no laws it shows 0/1 because the denominator is
        // forced to at least 1.
        int lawPos = lawCount <= 0 ? 0 : (wrap(selectedLaw, lawCount) + 1);

        if (section == Section.LAW_DOCKET) {
            UiTheme.drawClamped(gfx, this.f_96547_, "Law " + lawPos + "/" + Math.max(1, lawCount), sectionX, y + 58, sectionW, 0xFF9FB2CC);
            UiTheme.drawClamped(gfx, this.f_96547_, "Selected: " + law, sectionX, y + 72, sectionW, 0xFFCBD5E1);
            UiTheme.drawClamped(gfx, this.f_96547_, lawSummary(law), sectionX, y + 88, sectionW, 0xFFB6C5D8);

            UiTheme.drawClamped(gfx, this.f_96547_, "Related archive entries:", sectionX, y + 114, sectionW, 0xFF9FB2CC);
            // Recomputed every frame from the current selection; at most ten matches are drawn, 13
            // pixels apart.
            List<String> related = relatedLawLines(law);
            if (related.isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "No specific law notes recorded.", sectionX, y + 128, sectionW, 0xFF94A3B8);
            } else {
                for (int i = 0; i < Math.min(10, related.size()); i++) {
                    UiTheme.drawClamped(gfx, this.f_96547_, "- " + related.get(i), sectionX, y + 128 + (i * 13), sectionW, 0xFFB6C5D8);
                }
            }
        } else {
            UiTheme.drawClamped(gfx, this.f_96547_, "Archive Timeline", sectionX, y + 58, sectionW, 0xFF9FB2CC);

            // Ceiling division: 25 lines give (25 + 9) / 10 = 3 pages, and an empty list still
            // reports 1.
            int totalPages = Math.max(1, (archiveLines.size() + 9) / 10);
            UiTheme.drawClamped(gfx, this.f_96547_, "Page " + (page + 1) + "/" + totalPages, sectionX, y + 72, sectionW, 0xFFCBD5E1);

            if (archiveLines.isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "No archive entries yet.", sectionX, y + 88, sectionW, 0xFF94A3B8);
                // The early return skips the row loop and the final super call, so super is called
                // here as well.
                super.m_88315_(gfx, mouseX, mouseY, partialTick);
                return;
            }

            // Draws rows page*10 through page*10+9 and stops at the list end; page 2 of 25 lines
            // shows indices 20 to 24.
            int start = page * 10;
            for (int i = 0; i < 10; i++) {
                int idx = start + i;
                if (idx >= archiveLines.size()) {
                    break;
                }
                UiTheme.drawClamped(gfx, this.f_96547_, "- " + archiveLines.get(idx), sectionX, y + 88 + (i * 14), sectionW, 0xFFB6C5D8);
            }
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Hands null to m_91152_ on f_96541_ and returns; the superclass version runs only when
        // f_96541_ is null.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
            return;
        }
        super.m_7379_();
    }

    /**
     * Returns the wrapped selection, or a placeholder when there are no laws; lawSummary checks
     * for this exact placeholder string.
     */
    private String selectedLawText() {
        if (activeLaws == null || activeLaws.isEmpty()) {
            return "No active laws";
        }
        return activeLaws.get(wrap(selectedLaw, activeLaws.size()));
    }

    /**
     * Collects archive lines that contain, ignoring case, either the raw law text or its humanized
     * form, keeping archive order; null or blank lines are skipped, and an empty list is returned
     * when there is nothing to search. For "core:open_borders", a line mentioning "Open Borders"
     * matches through the second test.
     */
    private List<String> relatedLawLines(String law) {
        if (law == null || law.isBlank() || archiveLines == null || archiveLines.isEmpty()) {
            return List.of();
        }
        String token = law.toLowerCase(Locale.ROOT);
        List<String> related = new ArrayList<>();
        for (String line : archiveLines) {
            if (line == null || line.isBlank()) {
                continue;
            }
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.contains(token) || lower.contains(humanizeLaw(law).toLowerCase(Locale.ROOT))) {
                related.add(line);
            }
        }
        return related;
    }

    /**
     * Java's % keeps the sign of raw, so a negative remainder is shifted up: wrap(-1, 3) gives -1
     * + 3 = 2. A size of zero or less returns 0, so empty lists never reach the modulo.
     */
    private static int wrap(int raw, int size) {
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
     * Treats the selectedLawText placeholder like a missing law, so the placeholder is never
     * turned into a brief.
     */
    private static String lawSummary(String law) {
        if (law == null || law.isBlank() || "No active laws".equalsIgnoreCase(law)) {
            return "No active law selected.";
        }
        return "Law brief: " + humanizeLaw(law) + ". Review related timeline entries for enacted motions and context.";
    }

    /**
     * A null section is labelled Law Docket, matching the field's default.
     */
    private static String sectionLabel(Section value) {
        if (value == null) {
            return "Law Docket";
        }
        return value == Section.TIMELINE ? "Timeline" : "Law Docket";
    }

    // Strips an optional "namespace:" prefix and title-cases the remaining words.
    private static String humanizeLaw(String law) {
        // A colon at the very end is left in place, because nothing would follow it.
        String token = law;
        int sep = token.indexOf(':');
        if (sep >= 0 && sep + 1 < token.length()) {
            token = token.substring(sep + 1);
        }
        // Splits on runs of hyphens, underscores and whitespace; a leading separator yields an
        // empty first part, which is skipped below, so "core:open_borders" becomes "Open Borders".
        String[] parts = token.split("[-_\\s]+");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isBlank()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // If no word survives, e.g. "___", the original text is returned instead of an empty
        // string.
        return out.length() == 0 ? law : out.toString();
    }
}
