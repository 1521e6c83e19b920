/*
 * Carries the check-in desk view from server to client: host details, the player's own longest
 * remaining stay, and one row per room. decode reads the fields back in the order encode wrote
 * them. On the client the data is handed to an open CheckInDeskScreen, and it is dropped if any
 * other screen is showing.
 */
package com.ralrora.network;

import com.ralrora.client.gui.hospitality.CheckInDeskScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Snapshot of the inn or hotel at the player's position for the check-in desk screen. */
public class PacketCheckInDeskInfo {

    /**
     * Per-room row; renterName is empty and daysRemaining is zero when the room is not rented on
     * the current day. mine marks a room the receiving player currently rents.
     */
    public record RoomInfo(String id, int pricePerDay, String renterName, int daysRemaining, boolean mine) {}

    /**
     * When false there is no inn or hotel to show, and the request's builder then sends empty
     * strings, zero days and no rooms.
     */
    private final boolean hasHost;
    private final String hostName;
    private final String hostType;
    private final int myRemainingDays;
    private final List<RoomInfo> rooms;

    /**
     * Nulls become empty strings or an empty list, so encode never has to write a null header
     * field.
     */
    public PacketCheckInDeskInfo(boolean hasHost, String hostName, String hostType, int myRemainingDays, List<RoomInfo> rooms) {
        this.hasHost = hasHost;
        this.hostName = hostName == null ? "" : hostName;
        this.hostType = hostType == null ? "" : hostType;
        this.myRemainingDays = myRemainingDays;
        this.rooms = rooms == null ? List.of() : rooms;
    }

    public boolean hasHost() { return hasHost; }
    public String hostName() { return hostName; }
    public String hostType() { return hostType; }
    public int myRemainingDays() { return myRemainingDays; }
    public List<RoomInfo> rooms() { return rooms; }

    public static void encode(PacketCheckInDeskInfo msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.hasHost);
        buf.m_130070_(msg.hostName);
        buf.m_130070_(msg.hostType);
        buf.writeInt(msg.myRemainingDays);
        // The room count is written before the rows so decode knows how many five-field rows to
        // read.
        buf.writeInt(msg.rooms.size());
        for (RoomInfo room : msg.rooms) {
            buf.m_130070_(room.id == null ? "" : room.id);
            buf.writeInt(room.pricePerDay);
            buf.m_130070_(room.renterName == null ? "" : room.renterName);
            buf.writeInt(room.daysRemaining);
            buf.writeBoolean(room.mine);
        }
    }

    public static PacketCheckInDeskInfo decode(FriendlyByteBuf buf) {
        boolean hasHost = buf.readBoolean();
        String hostName = buf.m_130277_();
        String hostType = buf.m_130277_();
        int myRemainingDays = buf.readInt();
        int size = buf.readInt();
        List<RoomInfo> rooms = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the reads consume id, price, renter, days
            // and mine in exactly the order encode wrote them.
            rooms.add(new RoomInfo(buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readInt(), buf.readBoolean()));
        }
        return new PacketCheckInDeskInfo(hasHost, hostName, hostType, myRemainingDays, rooms);
    }

    public static void handle(PacketCheckInDeskInfo msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the work to the main thread, and DistExecutor runs the screen update
        // only on the client, where CheckInDeskScreen exists.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.applyInfo(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void applyInfo(PacketCheckInDeskInfo msg) {
            Minecraft mc = Minecraft.m_91087_();
            // Updates apply only if the check-in desk screen is still open.
            if (mc != null && mc.f_91080_ instanceof CheckInDeskScreen screen) {
                screen.applyInfo(msg);
            }
        }
    }
}
