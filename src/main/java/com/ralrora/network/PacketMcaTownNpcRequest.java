/*
 * An empty client request that makes the server look up the sender's team and reply with a
 * PacketMcaTownNpcSync built for it. A sender without a team still gets a reply, because build
 * turns a null team into an empty list.
 */
package com.ralrora.network;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketMcaTownNpcRequest {

    public static void encode(PacketMcaTownNpcRequest msg, FriendlyByteBuf buf) {}

    public static PacketMcaTownNpcRequest decode(FriendlyByteBuf buf) {
        return new PacketMcaTownNpcRequest();
    }

    public static void handle(PacketMcaTownNpcRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sender there is no player to reply to, so the request is ignored.
            if (player == null) return;
            Team town = TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
            ModNetwork.sendToPlayer(PacketMcaTownNpcSync.build(player.m_284548_(), town), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
