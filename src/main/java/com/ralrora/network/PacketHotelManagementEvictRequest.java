/*
 * Lets a hotel staff member evict the occupants of one room and then refreshes that player's hotel
 * management data. handle checks, in order, that the sender stands in a hotel found by
 * findHotelAtInnClaims, belongs to that hotel's team, holds a staff rank and names an existing
 * ROOM unit. If any check fails, handle returns without changing anything or sending a message.
 */
package com.ralrora.network;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.HotelRecord;
import com.ralrora.hospitality.RentalUnitRecord;
import com.ralrora.hospitality.RentalUnitType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketHotelManagementEvictRequest {
    private final String roomId;

    public PacketHotelManagementEvictRequest(String roomId) {
        // decode also builds through this constructor, so the room id is lowercased on both sides.
        // The same value is then looked up and shown in chat.
        this.roomId = roomId == null ? "" : roomId.toLowerCase();
    }

    public static void encode(PacketHotelManagementEvictRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.roomId);
    }

    public static PacketHotelManagementEvictRequest decode(FriendlyByteBuf buf) {
        return new PacketHotelManagementEvictRequest(buf.m_130277_());
    }

    public static void handle(PacketHotelManagementEvictRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null || msg.roomId.isBlank()) {
                return;
            }
            ServerLevel level = player.m_284548_();
            HotelRecord hotel = HospitalityService.findHotelAtInnClaims(level, player.m_20183_());
            if (hotel == null) {
                return;
            }
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            if (team == null || !team.getId().equalsIgnoreCase(hotel.getTeamId())) {
                return;
            }
            Rank rank = team.getRank(player.m_20148_());
            if (rank == null || !rank.isStaff()) {
                return;
            }
            // Units are looked up under the fixed category "hotel", the hotel's team id and the
            // room id. A unit whose type is not ROOM is refused.
            RentalUnitRecord unit = HospitalitySavedData.get(level).getUnit("hotel", hotel.getTeamId(), msg.roomId);
            if (unit == null || unit.getUnitType() != RentalUnitType.ROOM) {
                return;
            }
            // The rental is cleared on the unit held by HospitalitySavedData, and m_77762_ is then
            // called on that same store before the chat confirmation.
            unit.clearRental();
            HospitalitySavedData.get(level).m_77762_();
            player.m_213846_(Component.m_237113_("[Diplomacy] Evicted occupants from room " + msg.roomId + "."));
            // A fresh packet from PacketHotelManagementRequest.build is sent back, so the player's
            // view reflects the eviction.
            ModNetwork.sendToPlayer(PacketHotelManagementRequest.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
