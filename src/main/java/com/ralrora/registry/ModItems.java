/*
 * Registers an item for every block in ModBlocks plus five standalone items, all under the
 * diplomacy namespace, and attaches the set to the mod event bus. Each block item's supplier looks
 * up its block through ModBlocks. That works because Forge fires block registration before item
 * registration. ModCreativeTabs then reads these fields to fill its tab.
 */
package com.ralrora.registry;

import com.ralrora.governance.content.PolicyCharterItem;
import com.ralrora.hospitality.content.HotelManagementBookItem;
import com.ralrora.hospitality.content.RoomPlannerItem;
import com.ralrora.lore.content.GazetteIssueItem;
import com.ralrora.technology.content.FreeTechnologyGrantItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Item paths below reuse the block paths exactly. For example, "check_in_desk" appears here
     * and in ModBlocks, so a block and the item that places it share one ID,
     * diplomacy:check_in_desk.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "diplomacy");

    /**
     * Each BlockItem gets a fresh default Item.Properties with no further calls, so block items
     * differ only in the block they wrap. The ModBlocks get() must stay inside the lambda. Moved
     * out, it would run at class load before the block exists and throw.
     */
    public static final RegistryObject<Item> CHECK_IN_DESK = ITEMS.register("check_in_desk",
            () -> new BlockItem(ModBlocks.CHECK_IN_DESK.get(), new Item.Properties()));
    public static final RegistryObject<Item> CHECK_IN_DESK_BUREAUCRACY = ITEMS.register("check_in_desk_bureaucracy",
            () -> new BlockItem(ModBlocks.CHECK_IN_DESK_BUREAUCRACY.get(), new Item.Properties()));
    public static final RegistryObject<Item> CHECK_IN_DESK_LUXURY = ITEMS.register("check_in_desk_luxury",
            () -> new BlockItem(ModBlocks.CHECK_IN_DESK_LUXURY.get(), new Item.Properties()));
    public static final RegistryObject<Item> HOSPITALITY_MANAGEMENT_TABLE = ITEMS.register(
            "hospitality_management_table",
            () -> new BlockItem(ModBlocks.HOSPITALITY_MANAGEMENT_TABLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> HOSPITALITY_MANAGEMENT_TABLE_BUREAUCRACY = ITEMS.register(
            "hospitality_management_table_bureaucracy",
            () -> new BlockItem(ModBlocks.HOSPITALITY_MANAGEMENT_TABLE_BUREAUCRACY.get(), new Item.Properties()));
    public static final RegistryObject<Item> HOSPITALITY_MANAGEMENT_TABLE_LUXURY = ITEMS.register(
            "hospitality_management_table_luxury",
            () -> new BlockItem(ModBlocks.HOSPITALITY_MANAGEMENT_TABLE_LUXURY.get(), new Item.Properties()));
    public static final RegistryObject<Item> SHOP_MANAGEMENT_COUNTER = ITEMS.register(
            "shop_management_counter",
            () -> new BlockItem(ModBlocks.SHOP_MANAGEMENT_COUNTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> SHOP_INVENTORY_SHELF = ITEMS.register(
            "shop_inventory_shelf",
            () -> new BlockItem(ModBlocks.SHOP_INVENTORY_SHELF.get(), new Item.Properties()));
    public static final RegistryObject<Item> SHOP_SALES_TERMINAL = ITEMS.register(
            "shop_sales_terminal",
            () -> new BlockItem(ModBlocks.SHOP_SALES_TERMINAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> PRESS_DESK = ITEMS.register(
            "press_desk",
            () -> new BlockItem(ModBlocks.PRESS_DESK.get(), new Item.Properties()));
    public static final RegistryObject<Item> PRINTING_PRESS = ITEMS.register(
            "printing_press",
            () -> new BlockItem(ModBlocks.PRINTING_PRESS.get(), new Item.Properties()));
    public static final RegistryObject<Item> ARCHIVE_TERMINAL = ITEMS.register(
            "archive_terminal",
            () -> new BlockItem(ModBlocks.ARCHIVE_TERMINAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> NEWS_STAND = ITEMS.register(
            "news_stand",
            () -> new BlockItem(ModBlocks.NEWS_STAND.get(), new Item.Properties()));
    /**
     * The path "pollingstation" matches the block's spelling rather than the field name.
     * ModCreativeTabs also uses this item as the tab icon.
     */
    public static final RegistryObject<Item> POLLING_STATION = ITEMS.register("pollingstation",
            () -> new BlockItem(ModBlocks.POLLING_STATION.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_DESK = ITEMS.register("council_desk",
            () -> new BlockItem(ModBlocks.COUNCIL_DESK.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_DESK_STRAIGHT = ITEMS.register("council_desk_straight",
            () -> new BlockItem(ModBlocks.COUNCIL_DESK_STRAIGHT.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_DESK_INNER_CORNER = ITEMS.register("council_desk_inner_corner",
            () -> new BlockItem(ModBlocks.COUNCIL_DESK_INNER_CORNER.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_DESK_OUTER_CORNER = ITEMS.register("council_desk_outer_corner",
            () -> new BlockItem(ModBlocks.COUNCIL_DESK_OUTER_CORNER.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_SPEAKER_DESK = ITEMS.register("council_speaker_desk",
            () -> new BlockItem(ModBlocks.COUNCIL_SPEAKER_DESK.get(), new Item.Properties()));
    public static final RegistryObject<Item> ROAD_MARKER = ITEMS.register("road_marker",
            () -> new BlockItem(ModBlocks.ROAD_MARKER.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_ROSTRUM = ITEMS.register("council_rostrum",
            () -> new BlockItem(ModBlocks.COUNCIL_ROSTRUM.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_ARCHIVE = ITEMS.register("council_archive",
            () -> new BlockItem(ModBlocks.COUNCIL_ARCHIVE.get(), new Item.Properties()));
    public static final RegistryObject<Item> COUNCIL_NOTICE_BOARD = ITEMS.register("council_notice_board",
            () -> new BlockItem(ModBlocks.COUNCIL_NOTICE_BOARD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WAR_PLANNING_TABLE = ITEMS.register("war_planning_table",
            () -> new BlockItem(ModBlocks.WAR_PLANNING_TABLE.get(), new Item.Properties()));
    public static final RegistryObject<Item> REBELLION_FLAG = ITEMS.register("rebellion_flag",
            () -> new BlockItem(ModBlocks.REBELLION_FLAG.get(), new Item.Properties()));
    public static final RegistryObject<Item> SECURITY_CHECKPOINT = ITEMS.register("security_checkpoint",
            () -> new BlockItem(ModBlocks.SECURITY_CHECKPOINT.get(), new Item.Properties()));
    /**
     * EMERGENCY_BROADCAST_TERMINAL is the last of 27 block items, which match the 27 entries in
     * ModBlocks one to one.
     */
    public static final RegistryObject<Item> EMERGENCY_BROADCAST_TERMINAL = ITEMS.register("emergency_broadcast_terminal",
            () -> new BlockItem(ModBlocks.EMERGENCY_BROADCAST_TERMINAL.get(), new Item.Properties()));
    /**
     * The five items from here on use their own classes from other packages and wrap no block.
     * Each gets one int through m_41487_: 1 for the planner, book and charter, 16 for the grant
     * and 64 for the gazette. That is the only property call made on them.
     */
    public static final RegistryObject<Item> ROOM_PLANNER = ITEMS.register("room_planner",
            () -> new RoomPlannerItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> HOTEL_MANAGEMENT_BOOK = ITEMS.register("hotel_management_book",
            () -> new HotelManagementBookItem(new Item.Properties().m_41487_(1)));
    /**
     * The path "free_tech_grant" is shorter than the class name FreeTechnologyGrantItem; the path,
     * not the class, forms the ID.
     */
    public static final RegistryObject<Item> FREE_TECH_GRANT = ITEMS.register("free_tech_grant",
            () -> new FreeTechnologyGrantItem(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> POLICY_CHARTER = ITEMS.register("policy_charter",
            () -> new PolicyCharterItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> GAZETTE_ISSUE = ITEMS.register("gazette_issue",
            () -> new GazetteIssueItem(new Item.Properties().m_41487_(64)));

    /**
     * Not instantiable; the class holds only static registry fields.
     */
    private ModItems() {
    }

    /**
     * Call once with the mod event bus. ModBlocks.register must also be called, since every block
     * item supplier here dereferences a ModBlocks entry and would throw if blocks were never
     * registered.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}
