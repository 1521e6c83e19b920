/*
 * Sends every nation to the client as one NBT compound holding a list of serialized nations. The
 * client-only handler replaces the stored nations and then works out the player's own nation. It
 * takes the id from the data bridge or, if that is blank, from the player's town in
 * `ClientTeamData`. From that nation it refreshes the bridge's active wars and its member-town
 * list.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.data.Nation;
import com.ralrora.data.Team;
import com.ralrora.data.client.ClientNationData;
import com.ralrora.data.client.ClientTeamData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketSyncNations {

    private final List<Nation> nations;

    public PacketSyncNations(Collection<Nation> nations) {
        // Copies the collection, so later changes by the caller do not alter what is encoded.
        this.nations = new ArrayList<>(nations);
    }

    public static void encode(PacketSyncNations msg, FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Nation n : msg.nations) list.add(n.toNBT());
        tag.m_128365_("nations", list);
        buf.m_130079_(tag);
    }

    public static PacketSyncNations decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // Reads "nations" as a list of compound tags (NBT type 10), the form written by `encode`.
        ListTag nl = tag.m_128437_("nations", 10);
        List<Nation> nations = new ArrayList<>();
        for (int i = 0; i < nl.size(); i++) nations.add(Nation.fromNBT(nl.m_128728_(i)));
        return new PacketSyncNations(nations);
    }

    public static void handle(PacketSyncNations msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void apply(PacketSyncNations msg) {
            ClientNationData.set(msg.nations);
            String myNationId = ClientDataBridge.myNationId();
            Minecraft mc = Minecraft.m_91087_();
            // If the bridge has no nation id, the id is taken from the player's town and stored
            // back. This only works if town data has already been synced.
            if ((myNationId == null || myNationId.isBlank()) && mc.f_91074_ != null) {
                Team myTown = ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
                if (myTown != null && myTown.getNationId() != null && !myTown.getNationId().isBlank()) {
                    myNationId = myTown.getNationId();
                    ClientDataBridge.updateMyNationId(myNationId);
                }
            }
            // A blank but non-null id continues, and the method then stops if no nation matches
            // it.
            if (myNationId == null) return;
            Nation myNation = ClientNationData.get(myNationId);
            if (myNation == null) return;

            ClientDataBridge.replaceActiveWars(new ArrayList<>(myNation.getWars()));

            List<String> towns = new ArrayList<>();
            for (String tid : myNation.getMemberTeams()) {
                // Each member town is listed as its id followed by its rank name; town "abc" with
                // rank R appears as "abc (R)".
                String rank = myNation.getRank(tid).name();
                towns.add(tid + " (" + rank + ")");
            }
            ClientDataBridge.replaceNationMembers(towns);
        }
    }
}
