/*
 * Handles a guest's request for the check-in desk view. On the server it builds a
 * PacketCheckInDeskInfo for the host around the sender and sends it back. build is package-private
 * and is reused by the rent request to refresh the desk after renting.
 */
package com.ralrora.network;

import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.RentalUnitRecord;
import com.ralrora.hospitality.RentalUnitType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Guest asks for the check-in desk view; server answers with {@link PacketCheckInDeskInfo}. */
public class PacketCheckInDeskRequest {

    /**
     * The packet has no fields, so its type alone is the request and nothing is written or read.
     */
    public static void encode(PacketCheckInDeskRequest msg, FriendlyByteBuf buf) {}

    public static PacketCheckInDeskRequest decode(FriendlyByteBuf buf) {
        return new PacketCheckInDeskRequest();
    }

    public static void handle(PacketCheckInDeskRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ModNetwork.sendToPlayer(build(player.m_284548_(), player), player);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * The host is the inn or hotel at the player's position; without one the empty form is sent.
     * Only ROOM units are listed, and the player's own remaining days are the longest of their
     * active rooms.
     */
    static PacketCheckInDeskInfo build(ServerLevel level, ServerPlayer player) {
        HospitalityService.HostContext host = HospitalityService.findHostAt(level, player.m_20183_());
        if (host == null) {
            return new PacketCheckInDeskInfo(false, "", "", 0, List.of());
        }
        // Whole days since time zero, at 24000 ticks per day. For example, a time value of 50000
        // gives day 2.
        long day = level.m_46468_() / 24000L;
        int myRemaining = 0;
        List<PacketCheckInDeskInfo.RoomInfo> lines = new ArrayList<>();
        for (RentalUnitRecord unit : HospitalitySavedData.get(level).unitsForHost(host.hostType(), host.ownerId())) {
            if (unit.getUnitType() != RentalUnitType.ROOM) {
                continue;
            }
            String renterName = "";
            int remaining = 0;
            boolean mine = false;
            if (unit.isActiveAtDay(day)) {
                UUID renter = unit.getRenter();
                renterName = PacketHotelManagementRequest.renterName(level, renter);
                // Days left are rentedUntil minus today, clamped at zero. A room rented until day
                // 5 and seen on day 2 shows 3.
                remaining = (int) Math.max(0, unit.getRentedUntilDay() - day);
                mine = player.m_20148_().equals(renter);
                if (mine) {
                    // With the player renting two rooms that have 3 and 7 days left, the header
                    // shows 7.
                    myRemaining = Math.max(myRemaining, remaining);
                }
            }
            lines.add(new PacketCheckInDeskInfo.RoomInfo(unit.getId(), unit.getPricePerDay(), renterName, remaining, mine));
        }
        return new PacketCheckInDeskInfo(true, host.name(), host.hostType(), myRemaining, lines);
    }
}
