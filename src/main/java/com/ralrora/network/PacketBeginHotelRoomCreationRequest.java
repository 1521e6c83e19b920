package com.ralrora.network;

import com.ralrora.hospitality.HospitalityService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to start a pending hotel room creation; the corners are picked afterwards by
 * clicking blocks, and the staff and hotel checks run when the room is finalized.
 */
public class PacketBeginHotelRoomCreationRequest {
    private final String roomId;
    private final int pricePerDay;

    public PacketBeginHotelRoomCreationRequest(String roomId, int pricePerDay) {
        // A null id becomes an empty string so encode never writes null. Unlike the rent request,
        // the id is not lowercased here.
        this.roomId = roomId == null ? "" : roomId;
        // Any int is accepted, including zero or negative values. No range check is made on this
        // side.
        this.pricePerDay = pricePerDay;
    }

    public static void encode(PacketBeginHotelRoomCreationRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.roomId);
        buf.writeInt(msg.pricePerDay);
    }

    public static PacketBeginHotelRoomCreationRequest decode(FriendlyByteBuf buf) {
        return new PacketBeginHotelRoomCreationRequest(buf.m_130277_(), buf.readInt());
    }

    public static void handle(PacketBeginHotelRoomCreationRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means the packet was handled on the client, where there is no player
            // to act for.
            if (player == null) return;
            HospitalityService.beginPendingHotelRoomCreation(player, msg.roomId, msg.pricePerDay);
        });
        ctx.get().setPacketHandled(true);
    }
}
