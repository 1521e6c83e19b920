package com.ralrora.network;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.RentalUnitRecord;
import com.ralrora.hospitality.RentalUnitType;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request to rent or extend one room of the inn or hotel at the player's position.
 */
public class PacketCheckInDeskRentRequest {
    private final String roomId;
    private final int days;

    public PacketCheckInDeskRentRequest(String roomId, int days) {
        // The id is lowercased in the constructor, so it is already lowercase when sent, and
        // decode lowercases it again on arrival.
        this.roomId = roomId == null ? "" : roomId.toLowerCase();
        // Days are passed to rentUnit exactly as sent. Nothing here limits them.
        this.days = days;
    }

    public static void encode(PacketCheckInDeskRentRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.roomId);
        buf.writeInt(msg.days);
    }

    public static PacketCheckInDeskRentRequest decode(FriendlyByteBuf buf) {
        return new PacketCheckInDeskRentRequest(buf.m_130277_(), buf.readInt());
    }

    /**
     * Same refusals as the inn and hotel rent commands: the unit is looked up under the host's
     * owner, and members of an inn's own town cannot rent its rooms.
     */
    public static void handle(PacketCheckInDeskRentRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A blank id is dropped without a reply or a refreshed view.
            if (player == null || msg.roomId.isBlank()) {
                return;
            }
            ServerLevel level = player.m_284548_();
            // The packet does not name a desk. The host is whichever inn or hotel covers the
            // player's position when the handler runs, which may differ from where the screen was
            // opened.
            HospitalityService.HostContext host = HospitalityService.findHostAt(level, player.m_20183_());
            if (host == null) {
                player.m_213846_(Component.m_237113_("[Diplomacy] No inn or hotel is registered in this area."));
                return;
            }

            RentalUnitRecord unit = HospitalitySavedData.get(level).getUnit(host.hostType(), host.ownerId(), msg.roomId);
            // The desk only lists rooms, so other unit types with the same id are not rented here.
            if (unit == null || unit.getUnitType() != RentalUnitType.ROOM) {
                player.m_213846_(Component.m_237113_("[Diplomacy] Unit not found: " + msg.roomId));
                return;
            }

            // Hotels have no such rule, so a hotel owner's own team may rent its rooms.
            if ("inn".equals(host.hostType())) {
                Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
                // Team id and owner id are compared ignoring case, so ids that differ only in case
                // still count as the inn's own town.
                if (team != null && team.getId().equalsIgnoreCase(host.ownerId())) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Town members cannot rent their own inn units."));
                    return;
                }
            }

            // One false result covers both refusals, so the message cannot say which one happened.
            // The refreshed view below is sent after success and failure alike.
            if (HospitalityService.rentUnit(level, player, unit, host.keeperUuid(), msg.days)) {
                player.m_213846_(Component.m_237113_("[Diplomacy] Rented " + unit.getUnitType().name().toLowerCase() + " " + unit.getId() + " for " + msg.days + " day(s)."));
            } else {
                player.m_213846_(Component.m_237113_("[Diplomacy] Rent failed (already rented or insufficient funds)."));
            }
            // Sends the desk view again so the client shows the current rentals.
            ModNetwork.sendToPlayer(PacketCheckInDeskRequest.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
