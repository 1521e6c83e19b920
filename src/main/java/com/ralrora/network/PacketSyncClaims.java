/*
 * Sends a full claim map of string keys to string values from server to client as a count followed
 * by key/value pairs. On receipt, the client replaces its claim store, rebuilds its claim views,
 * copies their chunk-key form into the data bridge and refreshes the JourneyMap overlay.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.client.map.ClientClaimViews;
import com.ralrora.compat.JourneyMapCompat;
import com.ralrora.data.client.ClientClaimData;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketSyncClaims {

    private final Map<String, String> claims;

    public PacketSyncClaims(Map<String, String> claims) {
        this.claims = claims;
    }

    public static void encode(PacketSyncClaims msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.claims.size());
        msg.claims.forEach((k, v) -> {
            buf.m_130070_(k);
            buf.m_130070_(v);
        });
    }

    public static PacketSyncClaims decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching `encode`. A repeated key keeps its last value.
            map.put(buf.m_130277_(), buf.m_130277_());
        }
        return new PacketSyncClaims(map);
    }

    public static void handle(PacketSyncClaims msg, Supplier<NetworkEvent.Context> ctx) {
        // Order matters here: the views are rebuilt before `asChunkKeyMap` reads them, and
        // JourneyMap refreshes only after the bridge holds the new claims.
        ctx.get().enqueueWork(() -> {
            ClientClaimData.set(msg.claims);
            ClientClaimViews.applySnapshot(msg.claims);
            ClientDataBridge.replaceClaims(
                    ClientClaimViews.asChunkKeyMap());
            JourneyMapCompat.refreshClaims();
        });
        ctx.get().setPacketHandled(true);
    }
}
