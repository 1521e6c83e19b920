/*
 * Holds one item offer identified by a chunk key and a slot, with its seller, item template, price
 * and remaining stock. The constructor, the setters and the getters all clamp values, so price is
 * at least 1 and slot and stock are at least 0. The template goes through m_41777_ both when
 * stored and when returned, and a null template is replaced by ItemStack.f_41583_. hasStock and
 * consumeOne report and spend stock one unit at a time, and save and load carry every field
 * through a CompoundTag.
 */
package com.ralrora.hospitality;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class ShopListingRecord {

    /**
     * Chunk key and slot are fixed at creation; setListing replaces everything else.
     */
    private final long chunkKey;
    private final int slot;
    private UUID seller;
    private String sellerName;
    private ItemStack itemTemplate;
    private int price;
    private int stock;

    public ShopListingRecord(long chunkKey,
                             int slot,
                             UUID seller,
                             String sellerName,
                             ItemStack itemTemplate,
                             int price,
                             int stock) {
        this.chunkKey = chunkKey;
        this.slot = Math.max(0, slot);
        this.seller = seller;
        this.sellerName = sellerName == null ? "" : sellerName;
        this.itemTemplate = itemTemplate == null ? ItemStack.f_41583_ : itemTemplate.m_41777_();
        this.price = Math.max(1, price);
        this.stock = Math.max(0, stock);
    }

    public long getChunkKey() {
        return chunkKey;
    }

    public int getSlot() {
        return slot;
    }

    public UUID getSeller() {
        return seller;
    }

    public String getSellerName() {
        return sellerName == null ? "" : sellerName;
    }

    public ItemStack getItemTemplate() {
        return itemTemplate == null ? ItemStack.f_41583_ : itemTemplate.m_41777_();
    }

    public int getPrice() {
        return Math.max(1, price);
    }

    public int getStock() {
        return Math.max(0, stock);
    }

    public boolean hasStock() {
        // Needs both positive stock and a template for which m_41619_ is false, so a listing can
        // keep stock yet report none.
        return getStock() > 0 && !getItemTemplate().m_41619_();
    }

    public void setListing(UUID seller, String sellerName, ItemStack itemTemplate, int price, int stock) {
        this.seller = seller;
        this.sellerName = sellerName == null ? "" : sellerName;
        this.itemTemplate = itemTemplate == null ? ItemStack.f_41583_ : itemTemplate.m_41777_();
        this.price = Math.max(1, price);
        this.stock = Math.max(0, stock);
    }

    public void setPrice(int price) {
        this.price = Math.max(1, price);
    }

    public void addStock(int amount) {
        // Negative amounts add nothing: with stock 5, addStock(-3) leaves 5 and addStock(3) gives
        // 8.
        this.stock = Math.max(0, this.stock + Math.max(0, amount));
    }

    public boolean consumeOne() {
        // At zero stock nothing changes and false is returned; otherwise exactly one unit is
        // removed.
        if (stock <= 0) {
            return false;
        }
        stock--;
        return true;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("chunkKey", chunkKey);
        tag.m_128405_("slot", slot);
        if (seller != null) {
            tag.m_128362_("seller", seller);
        }
        // Values are written through the getters, so saved data already meets the clamps that load
        // applies again.
        tag.m_128359_("sellerName", getSellerName());
        tag.m_128365_("item", getItemTemplate().m_41739_(new CompoundTag()));
        tag.m_128405_("price", getPrice());
        tag.m_128405_("stock", getStock());
        return tag;
    }

    public static ShopListingRecord load(CompoundTag tag) {
        long chunkKey = tag.m_128454_("chunkKey");
        int slot = Math.max(0, tag.m_128451_("slot"));
        // A missing seller key loads as null, which matches save omitting the key when there is no
        // seller.
        UUID seller = tag.m_128403_("seller") ? tag.m_128342_("seller") : null;
        String sellerName = tag.m_128461_("sellerName");
        ItemStack item = ItemStack.m_41712_(tag.m_128469_("item"));
        int price = Math.max(1, tag.m_128451_("price"));
        int stock = Math.max(0, tag.m_128451_("stock"));
        return new ShopListingRecord(chunkKey, slot, seller, sellerName, item, price, stock);
    }
}
