/*
 * Sends one team's data to the client, which refreshes the shown town id, description, founding
 * date and member list, then merges the team into the client team store. The team travels as its
 * own NBT tag with no name table.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.client.ClientTeamData;
import com.ralrora.team.TeamJoinHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketTeamUpdate {
    private final Team team;

    public PacketTeamUpdate(Team team) {
        this.team = team;
    }

    public static void encode(PacketTeamUpdate msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.team.toNBT());
    }

    public static PacketTeamUpdate decode(FriendlyByteBuf buf) {
        return new PacketTeamUpdate(Team.fromNBT(buf.m_130260_()));
    }

    public static void handle(PacketTeamUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Town name, nation id and rank are not touched here, only the fields set below.
            ClientDataBridge.updateMyTownId(msg.team.getId());
            ClientDataBridge.updateMyTownDescription(msg.team.getDescription());
            ClientDataBridge.updateMyTownFoundingDate(msg.team.getFoundingDate());
            List<String> memberNames = new ArrayList<>();
            for (Map.Entry<UUID, Rank> entry : msg.team.getMembers().entrySet()) {
                // Names are resolved on the receiving side through TeamJoinHooks, unlike the full
                // sync packet, which ships names from the server.
                String name = TeamJoinHooks.resolveName(entry.getKey());
                memberNames.add(name + " (" + entry.getValue().name() + ")");
            }
            ClientDataBridge.replaceTownMembers(memberNames);
            // Also update the general client team data
            ClientTeamData.update(msg.team);
        });
        ctx.get().setPacketHandled(true);
    }
}
