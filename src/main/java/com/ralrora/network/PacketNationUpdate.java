/*
 * Sends a whole Nation as NBT and caches it client-side in ClientNationData. encode writes toNBT()
 * with m_130079_, and decode rebuilds the nation with Nation.fromNBT on m_130260_.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.data.Nation;
import com.ralrora.data.client.ClientNationData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketNationUpdate {
    private final Nation nation;
    public PacketNationUpdate(Nation nation) { this.nation = nation; }

    public static void encode(PacketNationUpdate msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.nation.toNBT());
    }

    public static PacketNationUpdate decode(FriendlyByteBuf buf) {
        return new PacketNationUpdate(Nation.fromNBT(buf.m_130260_()));
    }

    /**
     * Every received nation is cached first. Wars and members are then replaced only when its id
     * matches myNationId ignoring case; a null myNationId skips both updates.
     */
    public static void handle(PacketNationUpdate msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ClientNationData.update(msg.nation);

            String myNationId = ClientDataBridge.myNationId();
            if (myNationId == null || !myNationId.equalsIgnoreCase(msg.nation.getId())) {
                return;
            }

            // The wars are copied into a new list before being handed to the bridge.
            List<String> wars = new ArrayList<>(msg.nation.getWars());
            ClientDataBridge.replaceActiveWars(wars);

            List<String> towns = new ArrayList<>();
            for (String t : msg.nation.getMemberTeams()) {
                String rank = msg.nation.getRank(t).name();
                // A member team t whose rank name() is R is listed as "t (R)".
                towns.add(t + " (" + rank + ")");
            }
            ClientDataBridge.replaceNationMembers(towns);
        });
        ctx.get().setPacketHandled(true);
    }
}
