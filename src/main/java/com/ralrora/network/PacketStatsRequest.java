/*
 * An empty request whose reply is built right here: PacketStatsUpdate.build receives the sender's
 * m_284548_() value, and ModNetwork.sendToPlayer sends the result back only to that sender. A
 * packet with no sender attached gets no reply.
 */
package com.ralrora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the realm's figures.
 */
public class PacketStatsRequest {
    public static void encode(PacketStatsRequest msg, FriendlyByteBuf buf) {}

    public static PacketStatsRequest decode(FriendlyByteBuf buf) {
        return new PacketStatsRequest();
    }

    public static void handle(PacketStatsRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ModNetwork.sendToPlayer(PacketStatsUpdate.build(player.m_284548_()), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
