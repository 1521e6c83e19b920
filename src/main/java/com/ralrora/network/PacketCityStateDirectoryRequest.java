/*
 * Has no payload: encode writes nothing and decode only builds a new instance, so the packet's
 * arrival is the whole request. The handler marks the packet handled at once, then in the queued
 * work takes the sender and asks SyncUtil.sendCityStateDirectoryTo to answer that player.
 */
package com.ralrora.network;

import com.ralrora.server.SyncUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the known city states.
 */
public class PacketCityStateDirectoryRequest {
    public static void encode(PacketCityStateDirectoryRequest msg, FriendlyByteBuf buf) {}

    public static PacketCityStateDirectoryRequest decode(FriendlyByteBuf buf) {
        return new PacketCityStateDirectoryRequest();
    }

    public static void handle(PacketCityStateDirectoryRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player gets no reply at all.
            if (player == null) return;
            SyncUtil.sendCityStateDirectoryTo(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
