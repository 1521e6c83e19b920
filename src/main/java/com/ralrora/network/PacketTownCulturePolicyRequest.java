/*
 * A request with an empty body; decode ignores the buffer and returns a new instance. The handler
 * marks the packet handled, then in the queued work builds a PacketTownCulturePolicySync from the
 * sender and its m_284548_() value and sends it back only to that sender.
 */
package com.ralrora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the town's culture policies.
 */
public class PacketTownCulturePolicyRequest {
    public static void encode(PacketTownCulturePolicyRequest msg, FriendlyByteBuf buf) {}

    public static PacketTownCulturePolicyRequest decode(FriendlyByteBuf buf) {
        return new PacketTownCulturePolicyRequest();
    }

    public static void handle(PacketTownCulturePolicyRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ModNetwork.sendToPlayer(PacketTownCulturePolicySync.build(player.m_284548_(), player), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
