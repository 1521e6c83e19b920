/*
 * Sends one TechScope as its id text and answers with the matching tech sync. Encode writes
 * scope.id() and decode rebuilds the scope with TechScope.fromId, so the id must lead back to the
 * same scope. The handler passes the sender's m_284548_() value, the sender and the decoded scope
 * to PacketTechnologySync.build, then sends the result to that sender alone.
 */
package com.ralrora.network;

import com.ralrora.technology.TechScope;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the tech tree of the player's town or nation; the scope is sent by id.
 */
public class PacketTechnologyRequest {
    private final TechScope scope;

    public PacketTechnologyRequest(TechScope scope) {
        this.scope = scope;
    }

    public static void encode(PacketTechnologyRequest msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.scope.id());
    }

    public static PacketTechnologyRequest decode(FriendlyByteBuf buf) {
        return new PacketTechnologyRequest(TechScope.fromId(buf.m_130277_()));
    }

    public static void handle(PacketTechnologyRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ModNetwork.sendToPlayer(PacketTechnologySync.build(player.m_284548_(), player, msg.scope), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
