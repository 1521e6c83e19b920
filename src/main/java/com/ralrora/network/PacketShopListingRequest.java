/*
 * Asks the server for the shop listing state at the sender's chunk. The request carries no
 * payload. handle gathers the chunk's saved listings, the player's stored slot context and the
 * nearby shelf count into a PacketShopListingSync and sends it back. build assembles the same sync
 * without a network request and is used after listing actions.
 */
package com.ralrora.network;

import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.ShopListingRecord;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server request: send listings for the player's current chunk.
 * Server responds with {@link PacketShopListingSync}.
 */
public class PacketShopListingRequest {

    /**
     * There is nothing to encode, so decode always creates a fresh instance.
     */
    public static void encode(PacketShopListingRequest msg, FriendlyByteBuf buf) {}

    public static PacketShopListingRequest decode(FriendlyByteBuf buf) {
        return new PacketShopListingRequest();
    }

    public static void handle(PacketShopListingRequest msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // A null sender gets no reply.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            ChunkPos pos = player.m_146902_();
            List<ShopListingRecord> listings = HospitalitySavedData.get(level).getShopListings(pos);
            int selectedSlot = HospitalityService.getShopSlotContext(player);
            int shelfCapacity = PacketShopListingAction.countNearbyShelves(level, player.m_20183_());
            ModNetwork.sendToPlayer(PacketShopListingSync.from(pos, listings, shelfCapacity, selectedSlot), player);
        });
        context.setPacketHandled(true);
    }

    /** Build a sync packet for a player's current position (used after an action). */
    static PacketShopListingSync build(ServerLevel level, ServerPlayer player) {
        ChunkPos pos = player.m_146902_();
        List<ShopListingRecord> listings = HospitalitySavedData.get(level).getShopListings(pos);
        int selectedSlot = HospitalityService.getShopSlotContext(player);
        int shelfCapacity = PacketShopListingAction.countNearbyShelves(level, player.m_20183_());
        return PacketShopListingSync.from(pos, listings, shelfCapacity, selectedSlot);
    }
}
