/*
 * An empty packet that asks the server to send infrastructure data to the sender. The handler
 * defers its work to the queue, drops the request when no sending player is attached, and
 * otherwise calls SyncUtil.sendInfrastructureTo for that player.
 */
package com.ralrora.network;

import com.ralrora.server.SyncUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the routes, markers and warps the player may see.
 */
public class PacketInfrastructureRequest {
    public static void encode(PacketInfrastructureRequest msg, FriendlyByteBuf buf) {}

    public static PacketInfrastructureRequest decode(FriendlyByteBuf buf) {
        return new PacketInfrastructureRequest();
    }

    public static void handle(PacketInfrastructureRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            SyncUtil.sendInfrastructureTo(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
