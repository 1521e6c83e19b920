/*
 * A payload-free request answered through SyncUtil.sendPolicyTo. Encode writes nothing and decode
 * ignores the buffer, so both sides agree on a zero-length body. The handler marks the packet
 * handled at once and does the send later in the queued work.
 */
package com.ralrora.network;

import com.ralrora.server.SyncUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the nation's policy state.
 */
public class PacketPolicyRequest {
    public static void encode(PacketPolicyRequest msg, FriendlyByteBuf buf) {}

    public static PacketPolicyRequest decode(FriendlyByteBuf buf) {
        return new PacketPolicyRequest();
    }

    public static void handle(PacketPolicyRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            SyncUtil.sendPolicyTo(player);
        });
        ctx.get().setPacketHandled(true);
    }
}
