/*
 * Carries the list of a town's NPCs, gathered through McaCompat, from server to client, together
 * with the isLoaded flag from McaCompat and the id of the queried town. build collects the
 * entries, encode and decode move them through the buffer in a fixed order, and handle stores them
 * in ClientMcaTownData on the main thread.
 */
package com.ralrora.network;

import com.ralrora.compat.McaCompat;
import com.ralrora.data.Team;
import com.ralrora.data.client.ClientMcaTownData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.NetworkEvent;

public class PacketMcaTownNpcSync {

    private final boolean enabled;
    private final String townId;
    private final List<ClientMcaTownData.NpcEntry> npcs;

    public PacketMcaTownNpcSync(boolean enabled, String townId, List<ClientMcaTownData.NpcEntry> npcs) {
        this.enabled = enabled;
        this.townId = townId == null ? "" : townId;
        this.npcs = npcs == null ? List.of() : npcs;
    }

    public static PacketMcaTownNpcSync build(ServerLevel level, Team town) {
        boolean loaded = McaCompat.isLoaded();
        // Without a town the reply keeps the loaded flag but has an empty town id and no NPCs.
        if (town == null) {
            return new PacketMcaTownNpcSync(loaded, "", List.of());
        }
        List<ClientMcaTownData.NpcEntry> entries = new ArrayList<>();
        // Each NpcView is copied field by field into the client entry type, in the order the
        // NpcEntry constructor takes them.
        for (McaCompat.NpcView npc : McaCompat.collectTownNpcs(level, town, 128, 12)) {
            entries.add(new ClientMcaTownData.NpcEntry(
                    npc.name(), npc.role(), npc.distanceBlocks(), npc.x(), npc.y(), npc.z()));
        }
        return new PacketMcaTownNpcSync(loaded, town.getId(), entries);
    }

    public static void encode(PacketMcaTownNpcSync msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.enabled);
        buf.m_130070_(msg.townId);
        buf.writeInt(msg.npcs.size());
        for (ClientMcaTownData.NpcEntry npc : msg.npcs) {
            buf.m_130070_(npc.name() == null ? "" : npc.name());
            buf.m_130070_(npc.role() == null ? "" : npc.role());
            buf.writeInt(npc.distanceBlocks());
            buf.writeInt(npc.x());
            buf.writeInt(npc.y());
            buf.writeInt(npc.z());
        }
    }

    public static PacketMcaTownNpcSync decode(FriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        String townId = buf.m_130277_();
        int size = buf.readInt();
        // Math.max keeps the initial capacity from going negative, which would throw; a negative
        // size then makes the loop run zero times.
        List<ClientMcaTownData.NpcEntry> list = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            // The arguments are evaluated left to right, so they are read as name, role, distance,
            // then x, y and z, matching encode.
            list.add(new ClientMcaTownData.NpcEntry(
                    buf.m_130277_(), buf.m_130277_(), buf.readInt(),
                    buf.readInt(), buf.readInt(), buf.readInt()));
        }
        return new PacketMcaTownNpcSync(enabled, townId, list);
    }

    public static void handle(PacketMcaTownNpcSync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientMcaTownData.apply(msg.enabled, msg.townId, msg.npcs));
        ctx.get().setPacketHandled(true);
    }
}
