/*
 * Handles shop listing actions from the client on the server for the listing stored under the
 * sender's chunk and a slot number. handle defers to handleServer, which fetches the listing for
 * the requested slot and records that slot as the player's shop context. It then dispatches to one
 * action method and, whatever the action's outcome, sends back a fresh
 * PacketShopListingRequest.build sync. Each action changes a ShopListingRecord and stores it back
 * through HospitalitySavedData.setShopListing or removes it. Items move between the player's main
 * hand or inventory and the listing's stock count.
 */
package com.ralrora.network;

import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.hospitality.HospitalitySavedData;
import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.ShopListingRecord;
import com.ralrora.registry.ModBlocks;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: manage shop listings at the player's current chunk.
 *
 * <p>Supports creating a listing from the main-hand stack, restocking, setting
 * the price, clearing a listing (refunding its stock) and buying from it.
 * After every action the updated listing state is sent back to the player.
 */
public class PacketShopListingAction {

    /** Supported listing management actions. */
    public enum Action {
        CREATE_OR_REPLACE,
        RESTOCK,
        SET_PRICE,
        CLEAR,
        BUY
    }

    /**
     * value is the price for SET_PRICE and the quantity for BUY. The other actions ignore it.
     */
    private final Action action;
    private final int    slot;
    private final int    value;

    /**
     * Also used by decode, so a missing action becomes BUY and a negative slot from the client
     * becomes 0.
     */
    public PacketShopListingAction(Action action, int slot, int value) {
        this.action = action == null ? Action.BUY : action;
        this.slot   = Math.max(0, slot);
        this.value  = value;
    }

    // ── Serialisation ─────────────────────────────────────────────────────────

    public static void encode(PacketShopListingAction msg, FriendlyByteBuf buf) {
        // Writes the action followed by two ints. decode reads them in the same order.
        buf.m_130068_(msg.action);
        buf.writeInt(msg.slot);
        buf.writeInt(msg.value);
    }

    public static PacketShopListingAction decode(FriendlyByteBuf buf) {
        return new PacketShopListingAction(buf.m_130066_(Action.class), buf.readInt(), buf.readInt());
    }

    // ── Server-side handle ────────────────────────────────────────────────────

    public static void handle(PacketShopListingAction msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The sender is resolved inside the queued task, and a null sender drops the request
        // without a reply.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            handleServer(player, msg);
        });
        context.setPacketHandled(true);
    }

    private static void handleServer(ServerPlayer player, PacketShopListingAction msg) {
        ServerLevel level = player.m_284548_();
        ChunkPos pos = player.m_146902_();
        HospitalitySavedData data = HospitalitySavedData.get(level);
        // Fetched before dispatch using the requested slot, and may be null. CREATE_OR_REPLACE
        // ignores it and looks up its own clamped slot.
        ShopListingRecord listing = data.getShopListing(pos, msg.slot);

        // Remember the slot this player is working with.
        HospitalityService.setShopSlotContext(player, msg.slot);
        switch (msg.action) {
            case CREATE_OR_REPLACE -> createOrReplace(player, data, pos, msg.slot);
            case RESTOCK -> restock(player, data, pos, listing);
            case SET_PRICE -> setPrice(player, data, pos, listing, msg.slot, msg.value);
            case CLEAR -> clear(player, data, pos, listing);
            // A BUY quantity of 0 or less is raised to 1.
            case BUY -> buy(player, data, pos, listing, Math.max(1, msg.value));
        }

        // Push the updated listing state back to the requesting client.
        ModNetwork.sendToPlayer(PacketShopListingRequest.build(level, player), player);
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    /**
     * Permission check: the player must be allowed to use the owned plot at
     * their current position, or be staff.
     */
    private static boolean canManageShop(ServerPlayer player) {
        // The check uses the player's block position, while listings are keyed by the player's
        // chunk.
        return HospitalityService.canUseOwnedPlotOrStaff(player.m_284548_(), player, player.m_20183_());
    }

    /**
     * Registers the entire stack in the player's main hand as a single slot listing
     * at price 1.  The item is consumed from the player's inventory.
     */
    private static void createOrReplace(ServerPlayer player, HospitalitySavedData data, ChunkPos pos,
                                        int requestedSlot) {
        if (!canManageShop(player)) {
            player.m_213846_(
                    Component.m_237113_("[Diplomacy] You cannot manage this shop listing."));
            return;
        }

        // The shelf count caps the usable slots: with 3 shelves in range, slots 0 to 2 are valid.
        int shelfCapacity = countNearbyShelves(player.m_284548_(), player.m_20183_());
        if (shelfCapacity <= 0) {
            player.m_213846_(Component.m_237113_("[Diplomacy] No nearby inventory shelves were found."));
            return;
        }

        // Out-of-range requests are clamped: with 3 shelves, a request for slot 5 becomes slot 2
        // and a request for -1 becomes 0.
        int slot = Math.max(0, Math.min(shelfCapacity - 1, requestedSlot));
        ShopListingRecord existing = data.getShopListing(pos, slot);
        // An occupied slot is refused. The player must CLEAR it first, which refunds its stock, so
        // stock of one item type can never be relabelled as another.
        if (existing != null && existing.getItemTemplate() != null && !existing.getItemTemplate().m_41619_()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Clear this stock slot before changing listed item."));
            return;
        }

        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            player.m_213846_(
                    Component.m_237113_("[Diplomacy] Hold an item stack in your main hand to list it."));
            return;
        }

        // The template is a one-item copy and the whole held count becomes stock; holding 40 gives
        // a template of count 1, stock 40 and price 1.
        ItemStack template = held.m_41777_();
        int stock = template.m_41613_();
        template.m_41764_(1);

        UUID seller = player.m_20148_();
        ShopListingRecord listing = new ShopListingRecord(
            ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_), slot, seller, player.m_36316_().getName(), template, 1, stock);
        data.setShopListing(pos, slot, listing);

        // Remove the listed stack from the player's inventory.
        held.m_41774_(stock);

        player.m_213846_(
                Component.m_237113_("[Diplomacy] Listing slot " + slot + " created: " + template.m_41786_().getString() + " x" + stock));
    }

    private static void restock(ServerPlayer player, HospitalitySavedData data, ChunkPos pos, ShopListingRecord listing) {
        if (listing == null || listing.getItemTemplate().m_41619_()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] No listing to restock in this shop."));
            return;
        }
        if (!isSellerOrManager(player, listing)) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Only seller or plot staff can restock this listing."));
            return;
        }
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Hold matching items in your main hand to restock."));
            return;
        }
        // The held stack must match the listed item and its data, not just the item type. The
        // whole held stack is added.
        if (!ItemStack.m_150942_(held, listing.getItemTemplate())) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Held item must match the listed item."));
            return;
        }

        // Stock is added and saved before the held stack is shrunk by the same count, so the item
        // count held and the stock added are equal.
        int added = held.m_41613_();
        listing.addStock(added);
        data.setShopListing(pos, listing.getSlot(), listing);
        held.m_41774_(added);
        player.m_213846_(Component.m_237113_("[Diplomacy] Restocked +" + added + " item(s)."));
    }

    private static void setPrice(ServerPlayer player, HospitalitySavedData data, ChunkPos pos,
                                 ShopListingRecord listing, int slot, int rawPrice) {
        if (listing == null || listing.getItemTemplate().m_41619_()) {
            player.m_213846_(Component.m_237113_("[Diplomacy] No listing found in this shop."));
            return;
        }
        if (!isSellerOrManager(player, listing)) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Only seller or plot staff can set listing price."));
            return;
        }
        // Prices below 1 are raised to 1, so 0 or -5 both become 1. The listing is saved under the
        // same slot value it was looked up with.
        int price = Math.max(1, rawPrice);
        listing.setPrice(price);
        data.setShopListing(pos, Math.max(0, slot), listing);
        player.m_213846_(Component.m_237113_("[Diplomacy] Listing slot " + Math.max(0, slot) + " price set to " + price + " per item."));
    }

    private static void clear(ServerPlayer player, HospitalitySavedData data, ChunkPos pos, ShopListingRecord listing) {
        // A missing listing returns with no message, but handleServer still sends the sync.
        if (listing == null) {
            return;
        }
        if (!isSellerOrManager(player, listing)) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Only seller or plot staff can clear this listing."));
            return;
        }

        ItemStack template = listing.getItemTemplate();
        int stock = listing.getStock();
        // The refund is the full stock, with the template's data. A listing with an empty template
        // or zero stock is removed without a refund.
        if (!template.m_41619_() && stock > 0) {
            ItemStack refund = template.m_41777_();
            refund.m_41764_(stock);
            // The refund goes into the inventory, and is dropped if it cannot be added.
            if (!player.m_36356_(refund)) {
                player.m_36176_(refund, false);
            }
        }

        // Removal uses the listing's own slot, not the requested one.
        data.removeShopListing(pos, listing.getSlot());
        player.m_213846_(Component.m_237113_("[Diplomacy] Listing cleared."));
    }

    private static void buy(ServerPlayer player, HospitalitySavedData data, ChunkPos pos,
                            ShopListingRecord listing, int amount) {
        if (listing == null || listing.getItemTemplate().m_41619_() || listing.getStock() <= 0) {
            player.m_213846_(Component.m_237113_("[Diplomacy] This shop has no stock available."));
            return;
        }

        // The count is clamped to the available stock: asking for 10 with stock 4 buys 4.
        int purchaseCount = Math.max(1, Math.min(amount, listing.getStock()));
        // A long product catches int overflow: a price of 1000000 times 5000 items is 5000000000,
        // which is above Integer.MAX_VALUE and rejected. A total of 0 or less is rejected too.
        long total = (long) listing.getPrice() * purchaseCount;
        if (total <= 0L || total > Integer.MAX_VALUE) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Purchase total is out of range."));
            return;
        }
        int totalPrice = (int) total;
        // The buyer's bank is charged first. If that fails, nothing has changed yet.
        if (!CurrencyServices.get().withdrawBank(player.m_20148_(), totalPrice)) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Not enough bank balance to buy this item."));
            return;
        }

        UUID seller = listing.getSeller();
        // The payment reaches the seller only when the listing has one. Otherwise the buyer is
        // still charged.
        if (seller != null) {
            CurrencyServices.get().depositBank(seller, totalPrice);
        }

        ItemStack template = listing.getItemTemplate();
        int remaining = purchaseCount;
        // Items are handed over in pieces of at most the item's maximum stack size; 100 items with
        // a maximum of 64 give 64 and then 36. A piece the inventory cannot take is dropped.
        while (remaining > 0) {
            int stackCount = Math.min(template.m_41741_(), remaining);
            ItemStack bought = template.m_41777_();
            bought.m_41764_(stackCount);
            if (!player.m_36356_(bought)) {
                player.m_36176_(bought, false);
            }
            remaining -= stackCount;
        }

        // Stock is reduced one item at a time, and the loop stops early if consumeOne reports it
        // could not take one.
        for (int i = 0; i < purchaseCount; i++) {
            if (!listing.consumeOne()) {
                break;
            }
        }
        data.setShopListing(pos, listing.getSlot(), listing);

        player.m_213846_(Component.m_237113_(
                "[Diplomacy] Purchased " + purchaseCount + " item(s) for " + totalPrice + "."));
    }

    /**
     * The seller matches by UUID. Anyone else needs the plot-or-staff permission.
     */
    private static boolean isSellerOrManager(ServerPlayer player, ShopListingRecord listing) {
        UUID seller = listing == null ? null : listing.getSeller();
        if (seller != null && seller.equals(player.m_20148_())) {
            return true;
        }
        return canManageShop(player);
    }

    /**
     * Scans every block in a box 33 wide, 17 high and 33 deep around center, which is 18513
     * positions, and counts the shop inventory shelf blocks. A null level or position gives 0.
     * Both listing creation and every sync build run this scan.
     */
    static int countNearbyShelves(ServerLevel level, BlockPos center) {
        if (level == null || center == null) return 0;
        int count = 0;
        net.minecraft.core.BlockPos.MutableBlockPos cursor = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int dx = -16; dx <= 16; dx++) {
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -16; dz <= 16; dz++) {
                    cursor.m_122178_(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (level.m_8055_(cursor).m_60713_(ModBlocks.SHOP_INVENTORY_SHELF.get())) {
                        count++;
                    }
                }
            }
        }
        return Math.max(0, count);
    }
}
