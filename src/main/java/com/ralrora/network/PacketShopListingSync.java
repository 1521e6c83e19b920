/*
 * Carries one chunk's shop listings from server to client and passes them to whichever shop screen
 * is open. The `from` factory turns listing records into entries sorted by slot. `encode` and
 * `decode` must keep the same field order, and a presence flag comes before each optional seller
 * UUID. `handle` queues the work on the main thread and runs the client-only handler, which passes
 * the whole message to a management, inventory or sales screen and otherwise drops it.
 */
package com.ralrora.network;

import com.ralrora.client.gui.hospitality.ShopInventoryScreen;
import com.ralrora.client.gui.hospitality.ShopManagementScreen;
import com.ralrora.client.gui.hospitality.ShopSalesScreen;
import com.ralrora.hospitality.ShopListingRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketShopListingSync {
    /**
     * One shelf row. Slot is the position the list is sorted by, and seller may be null, in which
     * case no UUID goes on the wire.
     */
    public record Entry(int slot, UUID seller, String sellerName, ItemStack item, int price, int stock) {
    }

    private final int chunkX;
    private final int chunkZ;
    private final int shelfCapacity;
    private final int selectedSlot;
    private final List<Entry> entries;

    /**
     * Negative capacity or selected slot are clamped to 0, and a null list becomes an empty
     * immutable list, so readers never get null. A non-null list is kept as passed, not copied.
     */
    public PacketShopListingSync(int chunkX, int chunkZ, int shelfCapacity, int selectedSlot, List<Entry> entries) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.shelfCapacity = Math.max(0, shelfCapacity);
        this.selectedSlot = Math.max(0, selectedSlot);
        this.entries = entries == null ? List.of() : entries;
    }

    public int chunkX() {
        return chunkX;
    }

    public int chunkZ() {
        return chunkZ;
    }

    public int shelfCapacity() {
        return shelfCapacity;
    }

    public int selectedSlot() {
        return selectedSlot;
    }

    public List<Entry> entries() {
        return entries;
    }

    /**
     * Builds the message server-side from listing records, dropping any record that is null or
     * whose item template fails the `m_41619_` check.
     */
    public static PacketShopListingSync from(ChunkPos pos,
                                             List<ShopListingRecord> listings,
                                             int shelfCapacity,
                                             int selectedSlot) {
        // A null position gives a message at chunk 0,0 with no entries, but it still carries the
        // caller's capacity and selected slot.
        if (pos == null) {
            return new PacketShopListingSync(0, 0, shelfCapacity, selectedSlot, List.of());
        }
        List<Entry> entries = new ArrayList<>();
        if (listings != null) {
            for (ShopListingRecord listing : listings) {
                if (listing == null || listing.getItemTemplate().m_41619_()) {
                    continue;
                }
                entries.add(new Entry(
                    listing.getSlot(),
                    listing.getSeller(),
                    listing.getSellerName(),
                    listing.getItemTemplate(),
                    listing.getPrice(),
                    listing.getStock()));
            }
        }
        // Sorting puts listings in shelf order; slots 4, 1, 2 arrive as 1, 2, 4. Equal slots keep
        // their input order because `List.sort` is stable.
        entries.sort(Comparator.comparingInt(Entry::slot));
        return new PacketShopListingSync(pos.f_45578_, pos.f_45579_, shelfCapacity, selectedSlot, entries);
    }

    public static void encode(PacketShopListingSync msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.chunkX);
        buf.writeInt(msg.chunkZ);
        buf.writeInt(msg.shelfCapacity);
        buf.writeInt(msg.selectedSlot);
        buf.writeInt(msg.entries.size());
        for (Entry entry : msg.entries) {
            buf.writeInt(entry.slot());
            // The flag tells `decode` whether a UUID follows, so a null seller costs one boolean
            // and decodes back as null.
            buf.writeBoolean(entry.seller() != null);
            if (entry.seller() != null) {
                buf.m_130077_(entry.seller());
            }
            // A null seller name is written as an empty string, so decoded entries never carry a
            // null name.
            buf.m_130070_(entry.sellerName() == null ? "" : entry.sellerName());
            buf.m_130055_(entry.item() == null ? ItemStack.f_41583_ : entry.item());
            // Price is sent as at least 1 and stock as at least 0, so a price of 0 arrives as 1
            // and a stock of -3 arrives as 0. `decode` does not clamp these values again.
            buf.writeInt(Math.max(1, entry.price()));
            buf.writeInt(Math.max(0, entry.stock()));
        }
    }

    public static PacketShopListingSync decode(FriendlyByteBuf buf) {
        int chunkX = buf.readInt();
        int chunkZ = buf.readInt();
        int shelfCapacity = buf.readInt();
        int selectedSlot = buf.readInt();
        int size = buf.readInt();
        // A negative count only affects the initial capacity here; the loop then runs zero times
        // and the list stays empty.
        List<Entry> entries = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) {
            int slot = buf.readInt();
            UUID seller = buf.readBoolean() ? buf.m_130259_() : null;
            String sellerName = buf.m_130277_();
            ItemStack item = buf.m_130267_();
            int price = buf.readInt();
            int stock = buf.readInt();
            entries.add(new Entry(slot, seller, sellerName, item, price, stock));
        }
        return new PacketShopListingSync(chunkX, chunkZ, shelfCapacity, selectedSlot, entries);
    }

    /**
     * May run off the main thread, so screen access is deferred with `enqueueWork` and limited to
     * the client dist.
     */
    public static void handle(PacketShopListingSync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
            Dist.CLIENT,
            () -> () -> ClientHandler.apply(msg)));
        ctx.get().setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void apply(PacketShopListingSync msg) {
            Minecraft mc = Minecraft.m_91087_();
            // Returns without effect when no screen is open, so a sync that arrives after the
            // player closes the screen is discarded.
            if (mc == null || mc.f_91080_ == null) {
                return;
            }
            // Each screen type is tested on its own, and a matching screen receives the full
            // message. Any other open screen ignores it.
            if (mc.f_91080_ instanceof ShopManagementScreen managementScreen) {
                managementScreen.applyInfo(msg);
            }
            if (mc.f_91080_ instanceof ShopInventoryScreen inventoryScreen) {
                inventoryScreen.applyInfo(msg);
            }
            if (mc.f_91080_ instanceof ShopSalesScreen salesScreen) {
                salesScreen.applyInfo(msg);
            }
        }
    }
}
