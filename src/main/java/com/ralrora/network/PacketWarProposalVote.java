/*
 * Sends a player's yes or no vote on a war proposal to the server. There it becomes the text
 * "nation war vote true" or "nation war vote false". That text is passed, together with
 * sender.m_20203_(), to m_230957_ on the object returned by sender.f_8924_.m_129892_().
 */
package com.ralrora.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarProposalVote {
    private final boolean approve;

    public PacketWarProposalVote(boolean approve) {
        this.approve = approve;
    }

    public static void encode(PacketWarProposalVote msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.approve);
    }

    public static PacketWarProposalVote decode(FriendlyByteBuf buf) {
        return new PacketWarProposalVote(buf.readBoolean());
    }

    public static void handle(PacketWarProposalVote msg, Supplier<NetworkEvent.Context> ctx) {
        // The context is fetched once and reused both inside the queued task and for marking the
        // packet handled.
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // A missing sender or a null f_8924_ ends the task before any text is built.
            if (sender == null || sender.f_8924_ == null) {
                return;
            }
            // Concatenating the boolean gives its word form; for example, approve = false yields
            // "nation war vote false".
            String command = "nation war vote " + msg.approve;
            sender.f_8924_.m_129892_()
                    .m_230957_(sender.m_20203_(), command);
        });
        context.setPacketHandled(true);
    }
}
