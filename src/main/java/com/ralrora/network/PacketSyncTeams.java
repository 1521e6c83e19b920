/*
 * Carries every team from server to client together with a UUID-to-name table for all members, so
 * the client can label members without resolving names itself. The public constructor copies the
 * teams and resolves each member's name on the sending side; encode packs teams and names into one
 * compound tag, and decode rebuilds both through the private constructor. handle queues the
 * client-only update on the main thread, where the client team store is replaced first and the
 * local player's own town, nation, rank and member list are then derived from it.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.client.ClientTeamData;
import com.ralrora.team.TeamJoinHooks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketSyncTeams {
    private final List<Team> teams;
    private final Map<UUID, String> nameMap;

    public PacketSyncTeams(Collection<Team> teams) {
        // Copied so later changes to the caller's collection do not alter what this packet sends.
        this.teams = new ArrayList<>(teams);
        this.nameMap = new HashMap<>();
        for (Team t : teams) {
            // A member found in more than one team gets one map entry, since a later put
            // overwrites the earlier key with the same resolved name.
            for (UUID uuid : t.getMembers().keySet()) {
                nameMap.put(uuid, TeamJoinHooks.resolveName(uuid));
            }
        }
    }

    /**
     * Used only by decode, which hands over freshly built collections, so they are stored without
     * copying.
     */
    private PacketSyncTeams(List<Team> teams, Map<UUID, String> nameMap) {
        this.teams = teams;
        this.nameMap = nameMap;
    }

    public static void encode(PacketSyncTeams msg, FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Team t : msg.teams) {
            list.add(t.toNBT());
        }
        // The "teams" and "names" keys written here must match the keys decode reads back.
        tag.m_128365_("teams", list);

        // Encode name map
        CompoundTag names = new CompoundTag();
        for (Map.Entry<UUID, String> entry : msg.nameMap.entrySet()) {
            names.m_128359_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_("names", names);

        buf.m_130079_(tag);
    }

    public static PacketSyncTeams decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // The list is read back in the order encode wrote it, so the client store receives teams
        // in the sender's order.
        ListTag list = tag.m_128437_("teams", 10);
        List<Team> teams = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            teams.add(Team.fromNBT(list.m_128728_(i)));
        }

        // Decode name map
        Map<UUID, String> nameMap = new HashMap<>();
        // The names block is read only under this condition, so without it the map stays empty and
        // every member later shows as a raw UUID string.
        if (tag.m_128441_("names")) {
            CompoundTag names = tag.m_128469_("names");
            for (String key : names.m_128431_()) {
                // UUID.fromString throws IllegalArgumentException for a key that is not a UUID,
                // which aborts decoding of the whole packet.
                nameMap.put(UUID.fromString(key), names.m_128461_(key));
            }
        }

        return new PacketSyncTeams(teams, nameMap);
    }

    public static void handle(PacketSyncTeams msg, Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork moves the update onto the main thread, and DistExecutor limits the call to
        // the client dist, so ClientHandler is only reached on a client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void apply(PacketSyncTeams msg) {
            // The team store is replaced before the player check, so it is updated even when the
            // player field below is null.
            ClientTeamData.set(msg.teams);
            Minecraft mc = Minecraft.m_91087_();
            // With no player there is nobody to derive own-town fields for, so only the store
            // update above takes effect.
            if (mc.f_91074_ == null) return;
            Team myTown = ClientTeamData.getTeamOf(mc.f_91074_.m_20148_());
            // A player in no town (left or disbanded) has the town, nation and rank fields cleared.
            if (myTown == null) {
                ClientDataBridge.updateMyTownId(null);
                ClientDataBridge.updateMyTownName(null);
                ClientDataBridge.updateMyNationId(null);
                ClientDataBridge.updateMyTownRank(null);
                ClientDataBridge.replaceTownMembers(null);
                return;
            }
            ClientDataBridge.updateMyTownId(myTown.getId());
            ClientDataBridge.updateMyTownName(myTown.getDisplayName());
            ClientDataBridge.updateMyTownDescription(myTown.getDescription());
            ClientDataBridge.updateMyTownFoundingDate(myTown.getFoundingDate());
            ClientDataBridge.updateMyNationId(myTown.getNationId());
            Rank rank = myTown.getMembers().get(mc.f_91074_.m_20148_());
            // A missing rank leaves the previously stored rank in place instead of clearing it.
            if (rank != null) {
                ClientDataBridge.updateMyTownRank(rank.name());
            }
            List<String> memberNames = new ArrayList<>();
            for (Map.Entry<UUID, Rank> entry : myTown.getMembers().entrySet()) {
                // Falls back to the UUID's string form when the sender had no name, giving entries
                // shaped like "<name or uuid> (<rank name>)".
                String name = msg.nameMap.getOrDefault(entry.getKey(), entry.getKey().toString());
                memberNames.add(name + " (" + entry.getValue().name() + ")");
            }
            ClientDataBridge.replaceTownMembers(memberNames);
        }
    }
}
