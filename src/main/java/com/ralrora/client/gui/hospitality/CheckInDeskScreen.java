/*
 * Client screen for renting a room at an inn or hotel desk. Building it lays out a centered panel
 * with a room list, a room ID box, a days box and buttons, then sends a PacketCheckInDeskRequest.
 * applyInfo takes a PacketCheckInDeskInfo, stores the host fields and room rows, and refills the
 * list. Clicking a row copies its ID into the room ID box. Rent/Extend sanitizes that ID, clamps
 * the day count to at least 1 and sends a PacketCheckInDeskRentRequest.
 */
package com.ralrora.client.gui.hospitality;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCheckInDeskInfo;
import com.ralrora.network.PacketCheckInDeskRentRequest;
import com.ralrora.network.PacketCheckInDeskRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CheckInDeskScreen extends Screen {

    /**
     * One row of the desk's room list: daysRemaining above 0 means the room is occupied, and mine
     * switches the row text to "you".
     */
    public record RoomLine(String id, int pricePerDay, String renterName, int daysRemaining, boolean mine) {
    }

    private EditBox roomIdBox;
    private EditBox daysBox;

    /**
     * These defaults hold until applyInfo runs, so with hasHost false the screen first shows the
     * no-host message.
     */
    private List<RoomLine> rooms = List.of();
    private String hostName = "";
    private String hostType = "";
    private int myRemaining = 0;
    private boolean hasHost;

    private RoomList roomList;

    // Panel size
    private static final int PANEL_W = 380;
    /**
     * Every widget and text position below is an offset from the panel's top-left corner, which is
     * found by centering the panel.
     */
    private static final int PANEL_H = 248;


    public CheckInDeskScreen() {
        super(Component.m_237113_("Check-In Desk"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // With f_96543_ = 854, x = 427 - 190 = 237, and y is centered the same way.
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        int listX = x + 12;
        int listY = y + 54;
        int listW = PANEL_W - 24;
        // The list spans y+54 to y+186, which fits inside the panel that render draws from y+52
        // with height 136.
        int listH = 132;
        // Rows are 16 pixels high, and listX is kept so RoomList can position relative to it.
        this.roomList = new RoomList(this.f_96541_, listW, listH, listY, listY + listH, 16, listX);
        this.roomList.m_93507_(listX);
        this.m_142416_(this.roomList);

        // -- Bottom section --
        this.roomIdBox = new EditBox(this.f_96547_, x + 12, y + PANEL_H - 54, 154, 18, Component.m_237113_("Room ID"));
        this.roomIdBox.m_94199_(32);
        this.m_142416_(this.roomIdBox);
        this.daysBox = new EditBox(this.f_96547_, x + 172, y + PANEL_H - 54, 58, 18, Component.m_237113_("Days"));
        this.daysBox.m_94199_(8);
        // The default of 1 matches the value parsePositive falls back to.
        this.daysBox.m_94144_("1");
        this.m_142416_(this.daysBox);
        this.m_142416_(Button.m_253074_(Component.m_237113_("Rent/Extend"), b -> sendRent())
                .m_252794_(x + PANEL_W - 118, y + PANEL_H - 54).m_253046_(106, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + 12, y + PANEL_H - 14).m_253046_(66, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 86, y + PANEL_H - 14).m_253046_(74, 14).m_253136_());

        // Asks the server for desk data right away, so the panel can fill once applyInfo is
        // called.
        requestRefresh();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (roomIdBox != null) roomIdBox.m_94120_();
        if (daysBox != null) daysBox.m_94120_();
    }

    public void applyInfo(PacketCheckInDeskInfo msg) {
        this.hasHost = msg.hasHost();
        this.hostName = msg.hostName();
        this.hostType = msg.hostType();
        this.myRemaining = msg.myRemainingDays();
        // The server rows are converted into this screen's RoomLine and copied into a new list.
        this.rooms = new ArrayList<>(msg.rooms().stream()
                .map(r -> new RoomLine(r.id(), r.pricePerDay(), r.renterName(), r.daysRemaining(), r.mine()))
                .toList());
        // Stored rooms only reach the widget if roomList already exists, since rebuildRoomList
        // returns early when it is null.
        rebuildRoomList();
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketCheckInDeskRequest());
    }

    private void sendRent() {
        // The ID is cleaned and days parsed before sending; for example " Suite 2! " becomes
        // "suite2", and "0" or "abc" days become 1.
        String roomId = sanitize(roomIdBox.m_94155_());
        int days = parsePositive(daysBox.m_94155_());
        // If nothing is left after sanitizing, no request is sent.
        if (roomId.isEmpty()) return;
        ModNetwork.CHANNEL.sendToServer(new PacketCheckInDeskRentRequest(roomId, days));
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);
        UiTheme.drawPanel(gfx, x + 10, y + 52, PANEL_W - 20, 136);
        UiTheme.drawPanel(gfx, x + 10, y + PANEL_H - 68, PANEL_W - 20, 48);

        if (hasHost) {
            gfx.m_280488_(this.f_96547_, hostType.toUpperCase() + ": " + hostName, x + 12, y + 16, 0xFFE2E8F0);
            gfx.m_280488_(this.f_96547_, "Your remaining rental: " + myRemaining + " day(s)", x + 12, y + 28,
                    0xFFFCD34D);
            gfx.m_280488_(this.f_96547_, "Rooms (click one to auto-fill Room ID):", x + 12, y + 42, 0xFFE2E8F0);
            // This shows only when the list has no entries, which is also the case after the
            // server reports zero rooms.
            if (roomList != null && roomList.m_6702_().isEmpty()) {
                UiTheme.drawClamped(gfx, this.f_96547_, "No rooms available.", x + 14, y + 60,
                        PANEL_W - 28, 0xFF94A3B8);
            }
        } else {
            gfx.m_280488_(this.f_96547_, "No inn/hotel detected in this area.", x + 12, y + 16, 0xFFFCA5A5);
        }

        gfx.m_280488_(this.f_96547_, "Room ID", x + 14, y + PANEL_H - 64, 0xFF94A3B8);
        gfx.m_280488_(this.f_96547_, "Days", x + 174, y + PANEL_H - 64, 0xFF94A3B8);
        UiTheme.drawClamped(gfx, this.f_96547_,
                "Tip: walk into a room to see which room area you're in.",
                x + 12, y + PANEL_H - 24, 266, 0xFF9FB2CC);

        // The super call comes last so the widgets paint over the frame and panels.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private static String sanitize(String raw) {
        if (raw == null) return "";
        // Drops every character except letters, digits, underscore and hyphen, then lowercases, so
        // "Room-A_1 " becomes "room-a_1".
        return raw.trim().replaceAll("[^A-Za-z0-9_\\-]", "").toLowerCase();
    }

    private static int parsePositive(String raw) {
        // Any text that fails to parse returns 1, and a parsed value below 1 is raised to 1, so
        // "-5" gives 1.
        try { return Math.max(1, Integer.parseInt(raw == null ? "" : raw.trim())); }
        catch (Exception ignored) { return 1; }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // When f_96541_ is null there is nothing to call m_91152_ on, so the superclass m_7379_
        // handles the close instead.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        } else {
            super.m_7379_();
        }
    }

    private void rebuildRoomList() {
        if (roomList == null) return;
        // Without a host the widget is emptied even if rooms were stored.
        roomList.setRooms(hasHost ? rooms : List.of());
    }

    /**
     * List widget holding one RoomEntry per RoomLine, with its row width and scrollbar position
     * overridden.
     */
    private final class RoomList extends ObjectSelectionList<RoomEntry> {
        private final int listX;

        private RoomList(Minecraft minecraft, int width, int height, int top, int bottom,
                         int itemHeight, int listX) {
            super(minecraft, width, height, top, bottom, itemHeight);
            this.listX = listX;
            this.m_93496_(false);
        }

        @Override
        public int m_5759_() {
            return this.f_93388_ - 8;
        }

        @Override
        protected int m_5756_() {
            // Offsets from the stored listX, which is why the constructor keeps that value.
            return this.listX + this.f_93388_ - 6;
        }

        private void setRooms(List<RoomLine> lines) {
            // Clears the old entries first, so repeated applyInfo calls replace rows instead of
            // adding duplicates.
            this.m_93516_();
            for (RoomLine line : lines) {
                this.m_7085_(new RoomEntry(line));
            }
        }
    }

    private final class RoomEntry extends ObjectSelectionList.Entry<RoomEntry> {
        private final RoomLine line;

        private RoomEntry(RoomLine line) {
            this.line = line;
        }

        @Override
        public void m_6311_(GuiGraphics gfx, int index, int top, int left, int rowWidth, int rowHeight,
                           int mouseX, int mouseY, boolean hovered, float partialTick) {
            int color = hovered ? 0xFFDBE7F7 : 0xFFC4D1E3;
            int bg = hovered ? 0x6A223B5A : 0x441A2638;
            gfx.m_280509_(left + 1, top + 1, left + rowWidth - 2, top + rowHeight - 1, bg);

            // With daysRemaining 3 the row reads "you (3d)" if mine is set, otherwise renterName
            // followed by " (3d)"; at 0 or below it reads "vacant".
            String state = line.daysRemaining() > 0
                    ? (line.mine() ? ("you (" + line.daysRemaining() + "d)") : (line.renterName() + " (" + line.daysRemaining() + "d)"))
                    : "vacant";
            // For example: "suite_2  |  15g/day  |  vacant".
            String text = line.id() + "  |  " + line.pricePerDay() + "g/day  |  " + state;
            UiTheme.drawClamped(gfx, f_96547_, text, left + 4, top + 4, rowWidth - 10, color);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Only button 0 fills the ID box and reports the click as handled; any other button
            // returns false.
            if (button == 0) {
                if (roomIdBox != null) {
                    roomIdBox.m_94144_(line.id());
                }
                return true;
            }
            return false;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_("Room " + line.id() + ", " + line.pricePerDay() + " gold per day");
        }
    }
}
