/*
 * Delivers one war chat line to the client, which appends it to ClientWarChat. The text is written
 * with m_130070_ and read back with m_130277_.
 */
package com.ralrora.network;

import com.ralrora.client.war.ClientWarChat;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarChatLine {
    private final String line;

    public PacketWarChatLine(String line) {
        // A null line is stored as "", so encode always has a string to write.
        this.line = line == null ? "" : line;
    }

    public static void encode(PacketWarChatLine msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.line);
    }

    public static PacketWarChatLine decode(FriendlyByteBuf buf) {
        return new PacketWarChatLine(buf.m_130277_());
    }

    public static void handle(PacketWarChatLine msg, Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the work only on the client dist. The nested ClientHandler holds the
        // ClientWarChat reference, so that class is loaded only on this path.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.addLine(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void addLine(PacketWarChatLine msg) {
            ClientWarChat.addLine(msg.line);
        }
    }
}
