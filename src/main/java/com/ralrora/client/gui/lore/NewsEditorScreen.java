/*
 * A gazette editor screen with one headline box, twelve line boxes and four buttons: Preview, Save
 * Draft, Save+Submit and Back. The boxes are filled from the given title and lines. Preview opens
 * a reader screen built from the trimmed, non-blank lines. Saving sends news-desk packets to the
 * server in a fixed order and then returns to the parent screen. The widgets are rebuilt on each
 * call to m_7856_, and text already typed is carried into the new boxes.
 */
package com.ralrora.client.gui.lore;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketNewsDeskAction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class NewsEditorScreen extends Screen {
    /**
     * m_7856_ and m_88315_ centre the panel with the same formula, so the widgets line up with the
     * drawn frame. For example, a width of 854 gives x = (854 - 520) / 2 = 167.
     */
    private static final int PANEL_W = 520;
    private static final int PANEL_H = 320;
    /**
     * Only this many lines are ever shown, so any existingLines past the twelfth are never loaded
     * and are lost on save.
     */
    private static final int ROWS = 12;

    private final Screen parent;
    private EditBox titleBox;
    private final List<EditBox> rows = new ArrayList<>();
    private final String existingTitle;
    private final List<String> existingLines;

    public NewsEditorScreen(Screen parent, String existingTitle, List<String> existingLines) {
        super(Component.m_237113_("Gazette Editor"));
        this.parent = parent;
        this.titleBox = null;
        // Null arguments become empty values, so later code needs no null checks.
        this.existingTitle = existingTitle == null ? "" : existingTitle;
        this.existingLines = existingLines == null ? List.of() : existingLines;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;

        // titleBox is null only on the first build, so the given title is used then; after that,
        // the typed headline wins.
        String typedTitle = titleBox == null ? existingTitle : titleBox.m_94155_();
        List<String> typed = new ArrayList<>();
        for (EditBox old : rows) typed.add(old.m_94155_());
        titleBox = new EditBox(this.f_96547_, x + 16, y + 30, PANEL_W - 32, 18, Component.m_237113_("Headline"));
        titleBox.m_94199_(80);
        titleBox.m_94144_(typedTitle);
        this.m_142416_(titleBox);

        // Init runs again on resize and on return from preview, so the old boxes are cleared
        // first; typed text is carried over from the old boxes when there are any.
        rows.clear();
        // Rows start 56 below the top and sit 18 apart. The last row ends at y + 56 + 11*18 + 16 =
        // y + 270, above the buttons at y + 296.
        int rowY = y + 56;
        for (int i = 0; i < ROWS; i++) {
            EditBox box = new EditBox(this.f_96547_, x + 16, rowY, PANEL_W - 32, 16, Component.m_237113_("Line " + (i + 1)));
            box.m_94199_(220);
            if (i < typed.size()) box.m_94144_(typed.get(i));
            else if (i < existingLines.size()) box.m_94144_(existingLines.get(i));
            rows.add(box);
            this.m_142416_(box);
            rowY += 18;
        }

        this.m_142416_(Button.m_253074_(Component.m_237113_("Preview"), b -> preview())
            .m_252794_(x + 16, y + PANEL_H - 24).m_253046_(70, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save Draft"), b -> save(false))
            .m_252794_(x + 92, y + PANEL_H - 24).m_253046_(86, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Save+Submit"), b -> save(true))
            .m_252794_(x + 184, y + PANEL_H - 24).m_253046_(96, 16).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.m_7379_())
            .m_252794_(x + PANEL_W - 72, y + PANEL_H - 24).m_253046_(56, 16).m_253136_());
    }

    private void preview() {
        List<String> content = collectLines();
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) {
            // This editor is passed as the reader's parent, so going back returns here and the
            // rebuild keeps the typed text.
            mc.m_91152_(new GazetteReaderScreen(value(titleBox), "Draft Preview", "Unpublished", content, this));
        }
    }

    private void save(boolean submit) {
        String title = value(titleBox);
        // With a blank headline nothing is sent and the screen stays open.
        if (title.isBlank()) return;
        // The draft is created first, then its content is set, then it is optionally submitted.
        // The later packets carry zeros in both numeric fields.
        ModNetwork.CHANNEL.sendToServer(new PacketNewsDeskAction(PacketNewsDeskAction.Action.DRAFT_NEW, 0, 0, title));
        // The first numeric field is 1 when submitting. Skipped blank rows mean text with gaps
        // between rows is saved without them.
        ModNetwork.CHANNEL.sendToServer(new PacketNewsDeskAction(PacketNewsDeskAction.Action.DRAFT_SET_CONTENT, submit ? 1 : 0, 0, String.join("\n", collectLines())));
        if (submit) {
            ModNetwork.CHANNEL.sendToServer(new PacketNewsDeskAction(PacketNewsDeskAction.Action.DRAFT_SUBMIT, 0, 0, ""));
        }
        this.m_7379_();
    }

    /**
     * Returns an empty list when every row is blank.
     */
    private List<String> collectLines() {
        List<String> out = new ArrayList<>();
        for (EditBox box : rows) {
            String line = value(box);
            if (!line.isBlank()) out.add(line);
        }
        return out;
    }

    private static String value(EditBox box) {
        return box == null ? "" : box.m_94155_().trim();
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = (this.f_96543_ - PANEL_W) / 2;
        int y = (this.f_96544_ - PANEL_H) / 2;
        // The frame and hint are drawn before the super call, so the widgets are painted on top of
        // them.
        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);
        UiTheme.drawClamped(gfx, this.f_96547_, "Markdown hints: # heading, ## subheading, - bullet, **bold**", x + 16, y + 14, PANEL_W - 32, 0xFF9FB2CC);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        Minecraft mc = Minecraft.m_91087_();
        // Back returns to the parent screen instead of simply closing.
        if (mc != null) mc.m_91152_(parent);
        else super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
