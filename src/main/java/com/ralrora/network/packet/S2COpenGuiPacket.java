/*
 * Carries no payload from server to client. Receiving it queues openClient, which passes a new
 * DiplomacyMainScreen to m_91152_ on the Minecraft instance.
 */
package com.ralrora.network.packet;

import com.ralrora.client.gui.DiplomacyMainScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent from server to open the Diplomacy GUI on the client.
 */
public class S2COpenGuiPacket {

    public static void encode(S2COpenGuiPacket msg, FriendlyByteBuf buf) { }
    public static S2COpenGuiPacket decode(FriendlyByteBuf buf) { return new S2COpenGuiPacket(); }

    public static void handle(S2COpenGuiPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // Only executed on client
            openClient();
        });
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void openClient() {
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(new DiplomacyMainScreen());
    }
}
