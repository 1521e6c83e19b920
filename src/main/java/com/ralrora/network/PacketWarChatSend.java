/*
 * Carries a war chat message from a player to the server. There, handle passes the message and the
 * sending player to WarTermsService.handleWarChat.
 */
package com.ralrora.network;

import com.ralrora.server.war.WarTermsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarChatSend {
    private final String message;

    public PacketWarChatSend(String message) {
        // A null message is stored as "" so encode can always write it.
        this.message = message == null ? "" : message;
    }

    public static void encode(PacketWarChatSend msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.message);
    }

    public static PacketWarChatSend decode(FriendlyByteBuf buf) {
        return new PacketWarChatSend(buf.m_130277_());
    }

    public static void handle(PacketWarChatSend msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // The sender is read inside the queued task. If there is none, the message is dropped
            // without any reply.
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                WarTermsService.handleWarChat(sender, msg.message);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
