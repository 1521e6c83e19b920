/*
 * Has an empty body, and its handler looks up the city state at the sender's position and replies
 * only to that sender. CityStateSavedData.get and findByPosition are both given the player's
 * m_284548_() value, and the lookup also takes m_20183_(). A found state is turned into a reply by
 * PacketCityStateUpdate.from, together with the player and the owner that
 * CityStateUtil.resolveOwner gives for that player.
 */
package com.ralrora.network;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.citystate.CityStateUtil;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client request for the city state at the player's position; with none there the reply is the empty form.
 */
public class PacketCityStateRequest {
    public static void encode(PacketCityStateRequest msg, FriendlyByteBuf buf) {}

    public static PacketCityStateRequest decode(FriendlyByteBuf buf) {
        return new PacketCityStateRequest();
    }

    public static void handle(PacketCityStateRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            CityState state = CityStateSavedData.get(player.m_284548_()).findByPosition(player.m_284548_(), player.m_20183_());
            ModNetwork.sendToPlayer(state == null ? PacketCityStateUpdate.empty()
                    : PacketCityStateUpdate.from(state, player, CityStateUtil.resolveOwner(player)), player);
        });
        ctx.get().setPacketHandled(true);
    }
}
