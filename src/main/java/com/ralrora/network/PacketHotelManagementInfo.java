/*
 * Carries one hotel's status, income totals and per-room lines from server to client, and hands
 * them to a HotelManagementScreen if one is open. The server builds it, encode writes the fields
 * in a fixed order, decode reads them back in that same order, and handle queues applyInfo on the
 * client's main thread. A snapshot with hasHotel false, an empty name and an empty room list is
 * what the request handler sends when the player may not see a hotel.
 */
package com.ralrora.network;

import com.ralrora.client.gui.hospitality.HotelManagementScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Snapshot of a hotel's rooms plus aggregate economics for the hotel management screen. */
public class PacketHotelManagementInfo {

    /**
     * One room row; the request handler sets renterName to empty and daysRemaining to 0 for rooms
     * not rented today, and encode sends a null id or renterName as an empty string.
     */
    public record RoomInfo(String id, int pricePerDay, String renterName, int daysRemaining) {}

    private final boolean hasHotel;
    private final String hotelName;
    private final int baseIncome;
    private final int activeIncome;
    private final int soonestExpiryDays;
    private final List<RoomInfo> rooms;

    public PacketHotelManagementInfo(boolean hasHotel, String hotelName, int baseIncome, int activeIncome, int soonestExpiryDays, List<RoomInfo> rooms) {
        this.hasHotel = hasHotel;
        // A null name or room list is replaced here so encode never has to null-check them; the
        // list passed in is stored by reference.
        this.hotelName = hotelName == null ? "" : hotelName;
        this.baseIncome = baseIncome;
        this.activeIncome = activeIncome;
        this.soonestExpiryDays = soonestExpiryDays;
        this.rooms = rooms == null ? List.of() : rooms;
    }

    public boolean hasHotel() { return hasHotel; }
    public String hotelName() { return hotelName; }
    public int baseIncome() { return baseIncome; }
    public int activeIncome() { return activeIncome; }
    public int soonestExpiryDays() { return soonestExpiryDays; }
    public List<RoomInfo> rooms() { return rooms; }

    public static void encode(PacketHotelManagementInfo msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.hasHotel);
        buf.m_130070_(msg.hotelName);
        buf.writeInt(msg.baseIncome);
        buf.writeInt(msg.activeIncome);
        buf.writeInt(msg.soonestExpiryDays);
        // The room count goes before the rooms so decode knows how many four-field entries follow;
        // the write order in this method must match decode field for field, or every later value
        // is read from the wrong place.
        buf.writeInt(msg.rooms.size());
        for (RoomInfo room : msg.rooms) {
            buf.m_130070_(room.id == null ? "" : room.id);
            buf.writeInt(room.pricePerDay);
            buf.m_130070_(room.renterName == null ? "" : room.renterName);
            buf.writeInt(room.daysRemaining);
        }
    }

    public static PacketHotelManagementInfo decode(FriendlyByteBuf buf) {
        boolean hasHotel = buf.readBoolean();
        String hotelName = buf.m_130277_();
        int baseIncome = buf.readInt();
        int activeIncome = buf.readInt();
        int soonest = buf.readInt();
        int size = buf.readInt();
        List<RoomInfo> rooms = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates these arguments left to right, so they are read as id, price, renter,
            // days, the same order encode wrote them.
            rooms.add(new RoomInfo(buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readInt()));
        }
        return new PacketHotelManagementInfo(hasHotel, hotelName, baseIncome, activeIncome, soonest, rooms);
    }

    public static void handle(PacketHotelManagementInfo msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the screen update onto the main thread, and the nested supplier means
        // ClientHandler is only reached when running on the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.applyInfo(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void applyInfo(PacketHotelManagementInfo msg) {
            Minecraft mc = Minecraft.m_91087_();
            // If the player has closed or switched screens by the time the packet arrives, the
            // snapshot is dropped without effect.
            if (mc != null && mc.f_91080_ instanceof HotelManagementScreen screen) {
                screen.applyInfo(msg);
            }
        }
    }
}
