/*
 * An empty request that hands the whole answer to WarTermsService.handleWarTermsRequest along with
 * the sending player. Nothing is written or read on the wire, and the service call runs in the
 * queued work rather than inside handle; when there is no sender the call is skipped.
 */
package com.ralrora.network;

import com.ralrora.server.war.WarTermsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the war desk state; the reply goes only to the requesting player.
 */
public class PacketWarTermsRequest {
    public static void encode(PacketWarTermsRequest msg, FriendlyByteBuf buf) {}

    public static PacketWarTermsRequest decode(FriendlyByteBuf buf) {
        return new PacketWarTermsRequest();
    }

    public static void handle(PacketWarTermsRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            WarTermsService.handleWarTermsRequest(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
