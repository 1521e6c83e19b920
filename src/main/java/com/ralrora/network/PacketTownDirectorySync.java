/*
 * Carries a list of town entries to the client's town directory. encode writes a count followed by
 * four fields per town. decode reads them back in the same order into new TownEntry records.
 * handle passes the decoded list to ClientTownDirectoryData.set on the main thread.
 */
package com.ralrora.network;

import com.ralrora.data.client.ClientTownDirectoryData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketTownDirectorySync {
    private final List<ClientTownDirectoryData.TownEntry> towns;

    public PacketTownDirectorySync(List<ClientTownDirectoryData.TownEntry> towns) {
        // A null list becomes an empty immutable list, so encode writes a count of 0 instead of
        // failing on size().
        this.towns = towns == null ? List.of() : towns;
    }

    public static void encode(PacketTownDirectorySync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.towns.size());
        for (ClientTownDirectoryData.TownEntry t : msg.towns) {
            // A null id or display name is sent as "", so decoded entries never hold null here.
            buf.m_130070_(t.id() == null ? "" : t.id());
            buf.m_130070_(t.displayName() == null ? "" : t.displayName());
            buf.writeBoolean(t.joinable());
            buf.writeBoolean(t.invitedOnly());
        }
    }

    public static PacketTownDirectorySync decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // Math.max keeps the initial capacity non-negative. A negative count gives capacity 0, the
        // loop then runs no times, and the result is an empty list.
        List<ClientTownDirectoryData.TownEntry> out = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String display = buf.m_130277_();
            boolean joinable = buf.readBoolean();
            boolean invitedOnly = buf.readBoolean();
            out.add(new ClientTownDirectoryData.TownEntry(id, display, joinable, invitedOnly));
        }
        return new PacketTownDirectorySync(out);
    }

    public static void handle(PacketTownDirectorySync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientTownDirectoryData.set(msg.towns));
        ctx.get().setPacketHandled(true);
    }
}
