/*
 * Client screen for a hotel owner that shows the hotel name, base and active daily income, the
 * soonest rental expiry, and the rooms six per page. Building it lays out the room-creation and
 * eviction forms plus paging buttons, then sends a PacketHotelManagementRequest. applyInfo stores
 * the reply, and render reads those fields directly on every frame instead of using a list widget.
 * Create Room sends a PacketBeginHotelRoomCreationRequest and then closes the screen, while Evict
 * sends the sanitized room ID.
 */
package com.ralrora.client.gui.hospitality;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketBeginHotelRoomCreationRequest;
import com.ralrora.network.PacketHotelManagementEvictRequest;
import com.ralrora.network.PacketHotelManagementInfo;
import com.ralrora.network.PacketHotelManagementRequest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HotelManagementScreen extends Screen {

    /**
     * Same row data as the desk screen's RoomLine but without the mine flag, since occupancy is
     * shown only by renter name.
     */
    public record RoomLine(String id, int pricePerDay, String renterName, int daysRemaining) {
    }

    private EditBox roomNameBox;
    private EditBox roomPriceBox;
    private EditBox evictRoomBox;

    private List<RoomLine> rooms = List.of();
    private String hotelName = "";
    private int baseIncome;
    private int activeIncome;
    /**
     * -1 is the no-rental value, which render checks with soonestExpiry < 0.
     */
    private int soonestExpiry = -1;
    private boolean hasHotel;
    /**
     * Zero-based page index; each page shows six rooms starting at page * 6.
     */
    private int page;

    private static final int PANEL_W = 360;
    private static final int PANEL_H = 252;


    public HotelManagementScreen() {
        super(Component.m_237113_("Hotel Management"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        this.roomNameBox = new EditBox(this.f_96547_, x + 16, y + 178, 114, 18, Component.m_237113_("Room ID"));
        this.roomNameBox.m_94199_(32);
        // Matches the fallback ID that beginCreateRoom uses when the sanitized ID is empty.
        this.roomNameBox.m_94144_("room_1");
        this.m_142416_(this.roomNameBox);

        this.roomPriceBox = new EditBox(this.f_96547_, x + 136, y + 178, 68, 18, Component.m_237113_("Price"));
        this.roomPriceBox.m_94199_(8);
        this.roomPriceBox.m_94144_("10");
        this.m_142416_(this.roomPriceBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Create Room"), b -> beginCreateRoom())
                .m_252794_(x + 210, y + 178).m_253046_(134, 18).m_253136_());

        this.evictRoomBox = new EditBox(this.f_96547_, x + 16, y + 202, 188, 18, Component.m_237113_("Room ID to evict"));
        this.evictRoomBox.m_94199_(32);
        this.m_142416_(this.evictRoomBox);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Evict"), b -> {
                    // An ID that is empty after sanitizing sends nothing, and the screen gives no
                    // feedback.
                    String id = sanitize(evictRoomBox.m_94155_());
                    if (!id.isEmpty()) {
                        ModNetwork.CHANNEL.sendToServer(new PacketHotelManagementEvictRequest(id));
                    }
                })
                .m_252794_(x + 210, y + 202).m_253046_(84, 18).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> requestRefresh())
                .m_252794_(x + 16, y + PANEL_H - 14).m_253046_(66, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
                    if (page > 0) page--;
                })
                .m_252794_(x + 88, y + PANEL_H - 14).m_253046_(52, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
                    // Moves forward only if the next page has at least one room: with 13 rooms,
                    // page 1 checks 12 < 13 and goes to page 2, which shows room 12 alone, while
                    // page 2 checks 18 < 13 and stays.
                    if ((page + 1) * 6 < rooms.size()) page++;
                })
                .m_252794_(x + 146, y + PANEL_H - 14).m_253046_(52, 14).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252794_(x + PANEL_W - 86, y + PANEL_H - 14).m_253046_(74, 14).m_253136_());

        requestRefresh();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (roomNameBox != null) roomNameBox.m_94120_();
        if (roomPriceBox != null) roomPriceBox.m_94120_();
        if (evictRoomBox != null) evictRoomBox.m_94120_();
    }

    public void applyInfo(PacketHotelManagementInfo msg) {
        this.hasHotel = msg.hasHotel();
        this.hotelName = msg.hotelName();
        this.baseIncome = msg.baseIncome();
        this.activeIncome = msg.activeIncome();
        this.soonestExpiry = msg.soonestExpiryDays();
        // page is kept as it is, so if the new list is shorter the current page may show no rows
        // until Prev is pressed.
        this.rooms = new ArrayList<>(msg.rooms().stream()
                .map(r -> new RoomLine(r.id(), r.pricePerDay(), r.renterName(), r.daysRemaining()))
                .toList());
    }

    private void requestRefresh() {
        ModNetwork.CHANNEL.sendToServer(new PacketHotelManagementRequest());
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        m_280273_(gfx);
        int x = this.f_96543_ / 2 - PANEL_W / 2;
        int y = this.f_96544_ / 2 - PANEL_H / 2;

        UiTheme.drawFrame(gfx, this.f_96547_, x, y, PANEL_W, PANEL_H, this.f_96539_);

        gfx.m_280488_(this.f_96547_, "Create room (chat planner):", x + 16, y + 166, 0xFFCBD5E1);
        gfx.m_280488_(this.f_96547_, "Room ID", x + 16, y + 168 + 9, 0xFF94A3B8);
        gfx.m_280488_(this.f_96547_, "Price/day", x + 136, y + 168 + 9, 0xFF94A3B8);
        gfx.m_280488_(this.f_96547_, "Evict room ID", x + 16, y + 194, 0xFF94A3B8);

        if (hasHotel) {
            gfx.m_280488_(this.f_96547_, "Hotel: " + hotelName, x + 10, y + 16, 0xFFE2E8F0);
            gfx.m_280488_(this.f_96547_, "Base/day: " + baseIncome + "g", x + 10, y + 28, 0xFF93C5FD);
            gfx.m_280488_(this.f_96547_, "Active rents/day: " + activeIncome + "g", x + 120, y + 28,
                    0xFF93C5FD);
            // Shows "No active rentals" for -1, otherwise a count such as "4 day(s)".
            String expiry = soonestExpiry < 0 ? "No active rentals" : (soonestExpiry + " day(s)");
            gfx.m_280488_(this.f_96547_, "Next room expiry: " + expiry, x + 10, y + 40, 0xFFFCD34D);
            gfx.m_280488_(this.f_96547_, "Rooms:", x + 16, y + 54, 0xFFE2E8F0);

            // Rows are 14 pixels apart from y+66, so page 1 draws rooms 6 to 11 at i = 0 to 5.
            int start = page * 6;
            for (int i = 0; i < 6; i++) {
                int idx = start + i;
                // Stops early on a partly filled last page.
                if (idx >= rooms.size()) break;
                RoomLine line = rooms.get(idx);
                String occ = line.daysRemaining() > 0 ? (line.renterName() + " (" + line.daysRemaining() + "d)") : "vacant";
                UiTheme.drawClamped(gfx, this.f_96547_, "- " + line.id() + " | " + line.pricePerDay() + "g/day | " + occ,
                        x + 16, y + 66 + i * 14, PANEL_W - 32, 0xFFCBD5E1);
            }
        } else {
            gfx.m_280488_(this.f_96547_, "No hotel detected in connected INN claims.", x + 16, y + 58, 0xFFFCA5A5);
            gfx.m_280488_(this.f_96547_, "Use the management table in your hotel area.", x + 16, y + 70,
                    0xFFCBD5E1);
        }

        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    private static String sanitize(String raw) {
        if (raw == null) return "";
        return raw.trim().replaceAll("[^A-Za-z0-9_\\-]", "").toLowerCase();
    }

    private void beginCreateRoom() {
        // The null checks let this run with an empty string if the boxes were never built.
        String id = sanitize(roomNameBox == null ? "" : roomNameBox.m_94155_());
        int price = parsePositive(roomPriceBox == null ? "" : roomPriceBox.m_94155_());
        // An empty sanitized ID is replaced with "room_1" instead of being rejected as Evict does.
        if (id.isEmpty()) id = "room_1";
        ModNetwork.CHANNEL.sendToServer(new PacketBeginHotelRoomCreationRequest(id, price));
        // The screen closes after sending, using the same f_96541_ branch as m_7379_.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        } else {
            this.m_7379_();
        }
    }

    private static int parsePositive(String raw) {
        // Same parsing as the desk screen, so a blank or invalid price becomes 1.
        try { return Math.max(1, Integer.parseInt(raw == null ? "" : raw.trim())); }
        catch (Exception ignored) { return 1; }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Falls back to the superclass m_7379_ only when f_96541_ is null.
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        } else {
            super.m_7379_();
        }
    }
}
