/*
 * Moves a list of CityStateEntry records in one packet and, on arrival, passes the decoded list to
 * ClientCityStateData.setDirectory. Each string field goes out through m_130070_ and comes back
 * through m_130277_, while influence and favour use writeInt/readInt. Decode must rebuild every
 * entry from exactly the field sequence encode wrote, or every later field is misread. The
 * constructor's null handling means encode can always take the list's size.
 */
package com.ralrora.network;

import com.ralrora.data.client.ClientCityStateData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries the city states known to the player to the client, where they replace the directory.
 */
public class PacketCityStateDirectorySync {
    private final List<ClientCityStateData.CityStateEntry> entries;

    public PacketCityStateDirectorySync(List<ClientCityStateData.CityStateEntry> entries) {
        // A null list becomes the immutable List.of(); a non-null list is stored as given, without
        // a copy.
        this.entries = entries == null ? List.of() : entries;
    }

    /**
     * Wire layout: an int count, then per entry every record field in declaration order; decode
     * must read the same order.
     */
    public static void encode(PacketCityStateDirectorySync msg, FriendlyByteBuf buf) {
        // The count comes first so decode knows how many entries follow; an empty list writes only
        // 0.
        buf.writeInt(msg.entries.size());
        for (ClientCityStateData.CityStateEntry e : msg.entries) {
            // A null string field is sent as an empty string, so the client never decodes null
            // here, though it also cannot tell null from empty.
            buf.m_130070_(e.id() == null ? "" : e.id());
            buf.m_130070_(e.name() == null ? "" : e.name());
            buf.m_130070_(e.type() == null ? "" : e.type());
            buf.m_130070_(e.size() == null ? "" : e.size());
            buf.m_130070_(e.traitA() == null ? "" : e.traitA());
            buf.m_130070_(e.traitB() == null ? "" : e.traitB());
            buf.writeInt(e.influence());
            buf.writeInt(e.favour());
            buf.m_130070_(e.status() == null ? "" : e.status());
            buf.m_130070_(e.suzerainName() == null ? "" : e.suzerainName());
        }
    }

    public static PacketCityStateDirectorySync decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        // Math.max keeps the capacity at zero or more, because ArrayList rejects a negative
        // capacity; with a negative count the loop below runs zero times and the list stays empty.
        List<ClientCityStateData.CityStateEntry> out = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String type = buf.m_130277_();
            // Called entrySize so it does not clash with the count variable size above.
            String entrySize = buf.m_130277_();
            String traitA = buf.m_130277_();
            String traitB = buf.m_130277_();
            int influence = buf.readInt();
            int favour = buf.readInt();
            String status = buf.m_130277_();
            String suzerainName = buf.m_130277_();
            out.add(new ClientCityStateData.CityStateEntry(id, name, type, entrySize, traitA, traitB,
                    influence, favour, status, suzerainName));
        }
        return new PacketCityStateDirectorySync(out);
    }

    public static void handle(PacketCityStateDirectorySync msg, Supplier<NetworkEvent.Context> ctx) {
        // setDirectory runs in the queued work, not inside handle itself, and it receives the
        // decoded list as the packet holds it.
        ctx.get().enqueueWork(() -> ClientCityStateData.setDirectory(msg.entries));
        ctx.get().setPacketHandled(true);
    }
}
