/*
 * Sends the war proposal table to the client, where each target maps to per-town boolean votes.
 * encode flattens the nested map into a list of tags, each holding its target and a list of
 * town/vote tags; decode rebuilds the nested maps in the same shape. handle passes the rebuilt map
 * to ClientDataBridge on the main thread.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketSyncWarProposals {

    /**
     * Outer key is the proposal target; inner map goes from voting town to its vote.
     */
    private final Map<String, Map<String, Boolean>> proposals;

    public PacketSyncWarProposals(Map<String, Map<String, Boolean>> proposals) {
        // The caller's map reference is stored as is, so the caller must not change it before
        // encoding.
        this.proposals = proposals;
    }

    public static void encode(PacketSyncWarProposals msg, FriendlyByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (Map.Entry<String, Map<String, Boolean>> entry : msg.proposals.entrySet()) {
            CompoundTag pTag = new CompoundTag();
            // Each proposal tag pairs its target string with its own votes list, keeping the
            // nesting recoverable on decode.
            pTag.m_128359_("target", entry.getKey());
            ListTag votes = new ListTag();
            for (Map.Entry<String, Boolean> vEntry : entry.getValue().entrySet()) {
                CompoundTag vTag = new CompoundTag();
                vTag.m_128359_("town", vEntry.getKey());
                vTag.m_128379_("vote", vEntry.getValue());
                votes.add(vTag);
            }
            pTag.m_128365_("votes", votes);
            list.add(pTag);
        }
        tag.m_128365_("proposals", list);
        buf.m_130079_(tag);
    }

    public static PacketSyncWarProposals decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        Map<String, Map<String, Boolean>> proposals = new HashMap<>();
        ListTag list = tag.m_128437_("proposals", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag pTag = list.m_128728_(i);
            String target = pTag.m_128461_("target");
            Map<String, Boolean> votes = new HashMap<>();
            ListTag vList = pTag.m_128437_("votes", 10);
            for (int j = 0; j < vList.size(); j++) {
                CompoundTag vTag = vList.m_128728_(j);
                votes.put(vTag.m_128461_("town"), vTag.m_128471_("vote"));
            }
            // If two proposal tags share a target, the later one replaces the earlier votes map.
            proposals.put(target, votes);
        }
        return new PacketSyncWarProposals(proposals);
    }

    public static void handle(PacketSyncWarProposals msg, Supplier<NetworkEvent.Context> ctx) {
        // The whole table is handed over at once, so targets absent from this packet are not kept
        // by this call.
        ctx.get().enqueueWork(() -> ClientDataBridge.replaceWarProposals(msg.proposals));
        ctx.get().setPacketHandled(true);
    }
}
