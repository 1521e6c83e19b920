/*
 * Sends a small war scoreboard to the client: the attacker and defender names, their two scores, a
 * mode string and an active flag. handle stores these in ClientWarData on the main thread. Unlike
 * PacketWarTerms, the constructor keeps its arguments as given, with no null-to-empty mapping.
 */
package com.ralrora.network;

import com.ralrora.data.client.ClientWarData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarUpdate {
    private final String attacker;
    private final String defender;
    private final int aScore;
    private final int dScore;
    private final String mode;
    private final boolean active;

    public PacketWarUpdate(String attacker, String defender, int aScore, int dScore, String mode, boolean active) {
        this.attacker = attacker;
        this.defender = defender;
        this.aScore = aScore;
        this.dScore = dScore;
        this.mode = mode;
        this.active = active;
    }

    /**
     * The write order here must match decode's argument order. decode depends on Java evaluating
     * constructor arguments left to right to read the values in this sequence.
     */
    public static void encode(PacketWarUpdate msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.attacker);
        buf.m_130070_(msg.defender);
        buf.writeInt(msg.aScore);
        buf.writeInt(msg.dScore);
        buf.m_130070_(msg.mode);
        buf.writeBoolean(msg.active);
    }

    public static PacketWarUpdate decode(FriendlyByteBuf buf) {
        return new PacketWarUpdate(
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_(),
                buf.readBoolean()
        );
    }

    public static void handle(PacketWarUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                ClientWarData.set(msg.attacker, msg.defender, msg.aScore, msg.dScore, msg.mode, msg.active)
        );
        ctx.get().setPacketHandled(true);
    }
}
