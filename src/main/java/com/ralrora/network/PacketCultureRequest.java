/*
 * Carries no payload: encode writes nothing and decode returns a fresh instance, so only the
 * packet's type matters. When it arrives, queued work fetches the sender and, if there is one,
 * lets SyncUtil.sendCultureTo answer that player.
 */
package com.ralrora.network;

import com.ralrora.server.SyncUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the town's culture.
 */
public class PacketCultureRequest {
    public static void encode(PacketCultureRequest msg, FriendlyByteBuf buf) {}

    public static PacketCultureRequest decode(FriendlyByteBuf buf) {
        return new PacketCultureRequest();
    }

    public static void handle(PacketCultureRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            SyncUtil.sendCultureTo(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
