/*
 * Builds the single creative-mode tab for the diplomacy namespace and registers it through its own
 * DeferredRegister on the mod bus. The tab takes its icon and its contents from ModItems entries.
 * Both are read through a supplier and a callback that run after registration, not when this class
 * loads.
 */
package com.ralrora.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    /**
     * The registry key is Registries.f_279569_ rather than a ForgeRegistries field. Entries still
     * exist only after register below attaches this DeferredRegister to the bus.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "diplomacy");

    /**
     * Registered as diplomacy:diplomacy_tab. The builder chain sits inside the supplier, so the
     * tab is built only when the registry event fires.
     */
    public static final RegistryObject<CreativeModeTab> DIPLOMACY_TAB = CREATIVE_TABS.register("diplomacy_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.diplomacy"))
                    .m_257737_(() -> new ItemStack((ItemLike) ModItems.POLLING_STATION.get()))
                    .m_257501_((displayParameters, output) -> {
                // Each of the 32 ModItems entries is added here exactly once, in this order, which
                // is the order the callback hands them to the tab. A new item added to ModItems
                // stays out of the tab until a line is added here.
                output.m_246326_((ItemLike) ModItems.POLLING_STATION.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_DESK.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_DESK_STRAIGHT.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_DESK_INNER_CORNER.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_DESK_OUTER_CORNER.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_SPEAKER_DESK.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_ROSTRUM.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_ARCHIVE.get());
                output.m_246326_((ItemLike) ModItems.COUNCIL_NOTICE_BOARD.get());
                output.m_246326_((ItemLike) ModItems.WAR_PLANNING_TABLE.get());
                output.m_246326_((ItemLike) ModItems.REBELLION_FLAG.get());
                output.m_246326_((ItemLike) ModItems.SECURITY_CHECKPOINT.get());
                output.m_246326_((ItemLike) ModItems.EMERGENCY_BROADCAST_TERMINAL.get());
                output.m_246326_((ItemLike) ModItems.ROAD_MARKER.get());
                output.m_246326_((ItemLike) ModItems.CHECK_IN_DESK.get());
                output.m_246326_((ItemLike) ModItems.CHECK_IN_DESK_BUREAUCRACY.get());
                output.m_246326_((ItemLike) ModItems.CHECK_IN_DESK_LUXURY.get());
                output.m_246326_((ItemLike) ModItems.HOSPITALITY_MANAGEMENT_TABLE.get());
                output.m_246326_((ItemLike) ModItems.HOSPITALITY_MANAGEMENT_TABLE_BUREAUCRACY.get());
                output.m_246326_((ItemLike) ModItems.HOSPITALITY_MANAGEMENT_TABLE_LUXURY.get());
                output.m_246326_((ItemLike) ModItems.SHOP_MANAGEMENT_COUNTER.get());
                output.m_246326_((ItemLike) ModItems.SHOP_INVENTORY_SHELF.get());
                output.m_246326_((ItemLike) ModItems.SHOP_SALES_TERMINAL.get());
                output.m_246326_((ItemLike) ModItems.PRESS_DESK.get());
                output.m_246326_((ItemLike) ModItems.PRINTING_PRESS.get());
                output.m_246326_((ItemLike) ModItems.ARCHIVE_TERMINAL.get());
                output.m_246326_((ItemLike) ModItems.NEWS_STAND.get());
                output.m_246326_((ItemLike) ModItems.ROOM_PLANNER.get());
                output.m_246326_((ItemLike) ModItems.HOTEL_MANAGEMENT_BOOK.get());
                output.m_246326_((ItemLike) ModItems.FREE_TECH_GRANT.get());
                output.m_246326_((ItemLike) ModItems.POLICY_CHARTER.get());
                output.m_246326_((ItemLike) ModItems.GAZETTE_ISSUE.get());
            })
                    .m_257652_());

    /**
     * Not instantiable; the class holds only static registry fields.
     */
    private ModCreativeTabs() {
    }

    /**
     * Must run once on the mod event bus, like the block and item registers, or the tab is never
     * registered.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_TABS.register(modBus);
    }
}
