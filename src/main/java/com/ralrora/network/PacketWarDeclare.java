/*
 * Sends a player's war declaration to the server, made of a target name and a war type. The server
 * passes both, with the sender, to WarTermsService.handleWarDeclare. The two strings travel as
 * target first and then type.
 */
package com.ralrora.network;

import com.ralrora.server.war.WarTermsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarDeclare {
    private final String targetName;
    private final String warType;

    public PacketWarDeclare(String targetName, String warType) {
        this.targetName = targetName == null ? "" : targetName;
        // Both strings are reduced from null to "" so encode never writes null.
        this.warType = warType == null ? "" : warType;
    }

    public static void encode(PacketWarDeclare msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.targetName);
        buf.m_130070_(msg.warType);
    }

    public static PacketWarDeclare decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read becomes the target name and
        // the second the war type, matching encode.
        return new PacketWarDeclare(buf.m_130277_(), buf.m_130277_());
    }

    public static void handle(PacketWarDeclare msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            // A declaration with no sending player is ignored.
            if (sender != null) {
                WarTermsService.handleWarDeclare(sender, msg.targetName, msg.warType);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
