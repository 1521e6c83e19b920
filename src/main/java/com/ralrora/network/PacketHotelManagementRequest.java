/*
 * Answers a client's empty request by finding the hotel that covers the sender's position and, if
 * the sender's team owns it and their rank is staff, sending back a room-by-room snapshot. handle
 * runs build on the main thread, build walks the host team's rental units keeping only rooms, and
 * renterName turns each renter's UUID into a display name. Each failed check yields the same
 * reply: hasHotel false, an empty name, zero incomes, a soonest expiry of -1 and no rooms.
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Staff asks for a hotel management snapshot; server answers with {@link PacketHotelManagementInfo}. */
public class PacketHotelManagementRequest {

    /**
     * The request carries no fields, so encode writes nothing and decode just creates a new
     * instance.
     */
    public static void encode(PacketHotelManagementRequest msg, FriendlyByteBuf buf) {}

    public static PacketHotelManagementRequest decode(FriendlyByteBuf buf) {
        return new PacketHotelManagementRequest();
    }

    public static void handle(PacketHotelManagementRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ModNetwork.sendToPlayer(build(player.m_284548_(), player), player);
        });
        ctx.get().setPacketHandled(true);
    }

    static PacketHotelManagementInfo build(ServerLevel level, ServerPlayer player) {
        HotelRecord hotel = HospitalityService.findHotelAtInnClaims(level, player.m_20183_());
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        // Team ids are compared ignoring case; a missing hotel, a sender with no team, or a hotel
        // owned by another team all get the same empty reply.
        if (hotel == null || team == null || !team.getId().equalsIgnoreCase(hotel.getTeamId())) {
            return new PacketHotelManagementInfo(false, "", 0, 0, -1, List.of());
        }
        Rank rank = team.getRank(player.m_20148_());
        if (rank == null || !rank.isStaff()) {
            return new PacketHotelManagementInfo(false, "", 0, 0, -1, List.of());
        }
        // Integer division of the level's counter by 24000 gives the day number, so a counter of
        // 50000 is day 2.
        long day = level.m_46468_() / 24000L;
        int baseIncome = HospitalityService.hotelGoldPerDay(hotel);
        int activeIncome = 0;
        // Starting at Integer.MAX_VALUE lets Math.min find the smallest remaining day count; if no
        // room is rented it stays at that value and is turned into -1 below.
        int soonest = Integer.MAX_VALUE;
        List<PacketHotelManagementInfo.RoomInfo> lines = new ArrayList<>();
        for (RentalUnitRecord unit : HospitalitySavedData.get(level).unitsForHost("hotel", hotel.getTeamId())) {
            if (unit.getUnitType() != RentalUnitType.ROOM) {
                continue;
            }
            String renterName = "";
            int remaining = 0;
            // Only rooms active on this day add to activeIncome and the soonest expiry; rooms that
            // are not rented are still listed, with an empty renter and 0 days.
            if (unit.isActiveAtDay(day)) {
                renterName = renterName(level, unit.getRenter());
                // The result is clamped at 0 so a rental whose last day has passed reports 0, not
                // a negative count; a room rented until day 7 and seen on day 5 gives 2.
                remaining = (int) Math.max(0, unit.getRentedUntilDay() - day);
                activeIncome += unit.getPricePerDay();
                soonest = Math.min(soonest, remaining);
            }
            lines.add(new PacketHotelManagementInfo.RoomInfo(unit.getId(), unit.getPricePerDay(), renterName, remaining));
        }
        if (soonest == Integer.MAX_VALUE) {
            soonest = -1;
        }
        return new PacketHotelManagementInfo(true, hotel.getName(), baseIncome, activeIncome, soonest, lines);
    }

    /** The renter's name; falls back to the UUID string when the renter is offline, and is empty without a renter. */
    static String renterName(ServerLevel level, UUID renter) {
        if (renter == null || level.m_7654_() == null) return "";
        ServerPlayer p = level.m_7654_().m_6846_().m_11259_(renter);
        return p != null ? p.m_36316_().getName() : renter.toString();
    }
}
