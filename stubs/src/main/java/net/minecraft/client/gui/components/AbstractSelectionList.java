// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): scrolling list of entries rendered row by row.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>>
        extends AbstractContainerEventHandler implements Renderable, NarratableEntry {
    protected int f_93388_;
    private final int y0;
    private final int y1;
    private final int itemHeight;
    private int x0;
    private int scrollRows;
    private final List<E> entries = new ArrayList<>();

    protected AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    @Override
    public List<E> m_6702_() {
        return entries;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    /**
     * Does nothing here, while in Minecraft it sets whether the list draws its top and bottom
     * bands.
     */
    public void m_93496_(boolean renderTopAndBottom) {
    }

    public void m_93507_(int left) {
        this.x0 = left;
    }

    protected void m_93516_() {
        entries.clear();
        scrollRows = 0;
        setFocusedChild(null);
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        int rowWidth = m_5759_();
        int left = rowLeft();
        for (int i = 0; i < entries.size(); i++) {
            E e = entries.get(i);
            int top = rowTop(i);
            int mark = gfx.texts().size();
            // Only rows lying wholly between y0 and y1 render here, and nothing else of the list
            // is drawn, while Minecraft also renders partly visible rows and draws the background
            // and scrollbar.
            if (top >= y0 && top + itemHeight - 4 <= y1) {
                boolean hovered = mouseX >= left && mouseX < left + rowWidth && mouseY >= top && mouseY < top + itemHeight;
                e.m_6311_(gfx, i, top, left, rowWidth, itemHeight - 4, mouseX, mouseY, hovered, partialTick);
            }
            // Text of a row is kept with its entry; the console prints it under the list.
            e.rowText = gfx.cut(mark);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        E e = entryAt(mouseX, mouseY);
        if (e != null && e.m_6375_(mouseX, mouseY, button)) {
            setFocusedChild(e);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int visibleRows = Math.max(1, (y1 - y0) / Math.max(1, itemHeight));
        int max = Math.max(0, entries.size() - visibleRows);
        // Moves one whole row per event whatever the size of delta, while Minecraft scrolls by
        // pixels, delta times half the item height.
        scrollRows = Math.max(0, Math.min(max, scrollRows - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x0 && mouseX < x0 + f_93388_ && mouseY >= y0 && mouseY < y1;
    }

    private int rowLeft() {
        return x0 + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    private int rowTop(int index) {
        return y0 + 4 + (index - scrollRows) * itemHeight;
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) return null;
        int left = rowLeft();
        if (mouseX < left || mouseX >= left + m_5759_()) return null;
        int index = (int) Math.floor((mouseY - y0 - 4) / itemHeight) + scrollRows;
        return index >= 0 && index < entries.size() && mouseY >= y0 + 4 ? entries.get(index) : null;
    }

    // --- plumbing ---
    /** Left-clicks the entry at the middle of its row, as a user would (scrolling it into view first). */
    public boolean clickEntry(E entry) {
        int index = entries.indexOf(entry);
        if (index < 0) return false;
        int visibleRows = Math.max(1, (y1 - y0 - 4) / Math.max(1, itemHeight));
        if (index < scrollRows || index >= scrollRows + visibleRows) scrollRows = Math.max(0, index - visibleRows + 1);
        double mx = rowLeft() + m_5759_() / 2.0;
        double my = rowTop(index) + itemHeight / 2.0;
        if (entry.m_6375_(mx, my, 0)) {
            setFocusedChild(entry);
            return true;
        }
        return false;
    }

    public String describe() {
        return "[list] " + entries.size() + (entries.size() == 1 ? " entry" : " entries");
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        List<String> rowText = List.of();

        public abstract void m_6311_(GuiGraphics gfx, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);

        // --- plumbing ---
        /** The text this entry drew in the last render of its list. */
        public List<String> rowText() {
            return rowText;
        }
    }
}
