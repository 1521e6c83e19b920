/*
 * Presents a hotel setup panel that turns button presses into chat commands sent through
 * ClientCommandUtil, plus one packet that starts room creation. A single flag, createRoomMode,
 * picks which widgets are live: Create Room and the two list buttons in one mode, the room name
 * and price boxes with the pos1, pos2, confirm and cancel buttons in the other. The hotel name box
 * and the set and remove buttons stay visible in both modes. updateMode applies the flag to the
 * widgets and must run after every change to it, while the render method reads the same flag to
 * choose its labels and hint line.
 */
package com.ralrora.client.gui.hospitality;

import com.ralrora.client.gui.UiTheme;
import com.ralrora.client.gui.main.DiplomacyMainScreen;
import com.ralrora.client.util.ClientCommandUtil;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketBeginHotelRoomCreationRequest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HotelSetupScreen extends Screen {
    private EditBox hotelNameBox;
    private EditBox roomNameBox;
    private EditBox roomPriceBox;
    private Button createRoomButton;
    private Button listRoomsButton;
    private Button listShopsButton;
    private Button setRoomPos1Button;
    private Button setRoomPos2Button;
    private Button createRoomConfirmButton;
    private Button cancelCreateRoomButton;

    /**
     * True while the room-creation group is shown. It is only written just before a call to
     * updateMode, so the widget flags and the labels drawn in m_88315_ stay in step.
     */
    private boolean createRoomMode;

    public HotelSetupScreen() {
        super(Component.m_237113_("Hotel Setup Book"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The panel origin sits 130 left of and 100 above the screen centre, to fit the 260-wide
        // frame; on a 480x270 screen that gives x = 110 and y = 35. m_88315_ repeats this
        // arithmetic, so both must change together.
        int x = f_96543_ / 2 - 130;
        int y = f_96544_ / 2 - 100;
        int h = 18;

        hotelNameBox = new EditBox(f_96547_, x + 10, y + 16, 240, h, Component.m_237113_("Hotel Name"));
        hotelNameBox.m_94199_(64);
        hotelNameBox.m_94144_("Hotel");
        m_142416_(hotelNameBox);

        m_142416_(Button.m_253074_(Component.m_237113_("Set Hotel Here"), button -> {
            // A blank or whitespace-only name falls back to "Hotel". Line breaks become spaces, so
            // the name appended to the command stays on one line.
            String name = sanitizeLabel(hotelNameBox.m_94155_());
            if (name.isEmpty()) {
                name = "Hotel";
            }
            ClientCommandUtil.sendCommand("/nation hotel set " + name);
        }).m_252794_(x + 10, y + 40).m_253046_(116, h).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Remove Hotel"), button ->
                ClientCommandUtil.sendCommand("/nation hotel remove")
        ).m_252794_(x + 134, y + 40).m_253046_(116, h).m_253136_());

        // This only switches mode; nothing is sent until the confirm button is pressed.
        createRoomButton = m_142416_(Button.m_253074_(Component.m_237113_("Create Room"), button -> {
            createRoomMode = true;
            updateMode();
        }).m_252794_(x + 10, y + 66).m_253046_(116, h).m_253136_());

        listRoomsButton = m_142416_(Button.m_253074_(Component.m_237113_("List Rooms"), button ->
                ClientCommandUtil.sendCommand("/nation hotel room list")
        ).m_252794_(x + 134, y + 66).m_253046_(116, h).m_253136_());

        listShopsButton = m_142416_(Button.m_253074_(Component.m_237113_("List Shops"), button ->
                ClientCommandUtil.sendCommand("/nation hotel shop list")
        ).m_252794_(x + 10, y + 88).m_253046_(116, h).m_253136_());

        roomNameBox = new EditBox(f_96547_, x + 10, y + 114, 116, h, Component.m_237113_("Room Name/ID"));
        roomNameBox.m_94199_(32);
        roomNameBox.m_94144_("room_1");
        m_142416_(roomNameBox);

        roomPriceBox = new EditBox(f_96547_, x + 134, y + 114, 116, h, Component.m_237113_("Price/day"));
        // Eight characters at most, so any all-digit entry (up to 99,999,999) fits in an int when
        // parsePositive reads it.
        roomPriceBox.m_94199_(8);
        roomPriceBox.m_94144_("10");
        m_142416_(roomPriceBox);

        setRoomPos1Button = m_142416_(Button.m_253074_(Component.m_237113_("Set Room Pos1"), button ->
                ClientCommandUtil.sendCommand("/nation hotel pos1")
        ).m_252794_(x + 10, y + 138).m_253046_(116, h).m_253136_());

        setRoomPos2Button = m_142416_(Button.m_253074_(Component.m_237113_("Set Room Pos2"), button ->
                ClientCommandUtil.sendCommand("/nation hotel pos2")
        ).m_252794_(x + 134, y + 138).m_253046_(116, h).m_253136_());

        // Same label as createRoomButton but in the other group; updateMode never shows both at
        // once.
        createRoomConfirmButton = m_142416_(Button.m_253074_(Component.m_237113_("Create Room"), button ->
                createRoom()
        ).m_252794_(x + 10, y + 162).m_253046_(116, h).m_253136_());

        cancelCreateRoomButton = m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), button -> {
            createRoomMode = false;
            updateMode();
        }).m_252794_(x + 134, y + 162).m_253046_(116, h).m_253136_());

        // Newly built widgets start visible, so updateMode has to run here to hide the
        // room-creation group. Resetting the flag also means every init starts in the general
        // mode.
        createRoomMode = false;
        updateMode();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The boxes are null until m_7856_ has assigned them, so each one is checked before the
        // call.
        if (hotelNameBox != null) {
            hotelNameBox.m_94120_();
        }
        if (roomNameBox != null) {
            roomNameBox.m_94120_();
        }
        if (roomPriceBox != null) {
            roomPriceBox.m_94120_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        int x = f_96543_ / 2 - 130;
        int y = f_96544_ / 2 - 100;
        UiTheme.drawFrame(gfx, f_96547_, x, y, 260, 210, f_96539_);

        // The room labels sit 10 pixels above their boxes (y + 104 against y + 114). The hotel
        // name label is drawn only outside create mode.
        if (createRoomMode) {
            gfx.m_280488_(f_96547_, "Room ID", x + 10, y + 104, -7035976);
            gfx.m_280488_(f_96547_, "Price/day", x + 134, y + 104, -7035976);
        } else {
            gfx.m_280488_(f_96547_, "Hotel Name", x + 10, y + 6, -7035976);
        }

        if (createRoomMode) {
            gfx.m_280488_(f_96547_, "Room flow: set pos1 -> pos2 -> name+price -> create.", x + 10, y + 92, -3418655);
        } else {
            gfx.m_280488_(f_96547_, "Use Create Room for guided setup.", x + 10, y + 92, -3418655);
        }

        // super runs after the frame and labels, so the widgets paint on top of them.
        super.m_88315_(gfx, mouseX, mouseY, partialTick);
    }

    /**
     * For each button, both flags are set to the same value, so a hidden button is also inactive.
     * The two boxes are switched through m_94194_ instead.
     */
    private void updateMode() {
        boolean showCreate = createRoomMode;
        createRoomButton.f_93624_ = !showCreate;
        createRoomButton.f_93623_ = !showCreate;
        listRoomsButton.f_93624_ = !showCreate;
        listRoomsButton.f_93623_ = !showCreate;
        listShopsButton.f_93624_ = !showCreate;
        listShopsButton.f_93623_ = !showCreate;

        roomNameBox.m_94194_(showCreate);
        roomPriceBox.m_94194_(showCreate);
        setRoomPos1Button.f_93624_ = showCreate;
        setRoomPos1Button.f_93623_ = showCreate;
        setRoomPos2Button.f_93624_ = showCreate;
        setRoomPos2Button.f_93623_ = showCreate;
        createRoomConfirmButton.f_93624_ = showCreate;
        createRoomConfirmButton.f_93623_ = showCreate;
        cancelCreateRoomButton.f_93624_ = showCreate;
        cancelCreateRoomButton.f_93623_ = showCreate;
    }

    /**
     * Example: id "Suite #1 " becomes "suite1", and price "abc" or "0" becomes 1, while "25" stays
     * 25. An id that sanitizes to empty, such as "!!!", falls back to "room_1". After the packet
     * is sent, the screen on f_96541_ is set to null and the mode is reset, so the widgets match
     * if this instance is shown again.
     */
    private void createRoom() {
        String id = sanitizeToken(roomNameBox.m_94155_());
        int price = parsePositive(roomPriceBox.m_94155_());
        if (id.isEmpty()) {
            id = "room_1";
        }
        ModNetwork.CHANNEL.sendToServer(new PacketBeginHotelRoomCreationRequest(id, price));
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
        createRoomMode = false;
        updateMode();
    }

    /**
     * Any parse failure returns 1: null, empty text, or a value outside int range. A parsed value
     * below 1 is raised to 1, so "-5" gives 1.
     */
    private static int parsePositive(String raw) {
        try {
            return Math.max(1, Integer.parseInt(raw == null ? "" : raw.trim()));
        } catch (Exception ignored) {
            return 1;
        }
    }

    private static String sanitizeToken(String raw) {
        if (raw == null) {
            return "";
        }
        // The text is trimmed, then every character other than a letter, digit, underscore or
        // hyphen is dropped, then the rest is lower-cased. For example, "A-b C" becomes "a-bc".
        return raw.trim().replaceAll("[^A-Za-z0-9_\\-]", "").toLowerCase();
    }

    private static String sanitizeLabel(String raw) {
        if (raw == null) {
            return "";
        }
        // Only line breaks are replaced, and a run such as CR LF becomes a single space; every
        // other character passes through.
        return raw.trim().replaceAll("[\\r\\n]+", " ");
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // The screen goes back to DiplomacyMainScreen instead of closing; super is reached only
        // when f_96541_ is null.
        if (f_96541_ != null) {
            f_96541_.m_91152_(new DiplomacyMainScreen());
            return;
        }
        super.m_7379_();
    }
}
