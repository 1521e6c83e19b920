/*
 * Declares every block of the diplomacy namespace as a lazily built registry entry and attaches
 * the whole set to the mod event bus. Each static field pairs a registry path with a supplier. A
 * supplier runs only when Forge fires block registration, after register has attached BLOCKS to
 * the bus. So the fields exist as soon as the class loads, but get() returns a block only after
 * that event. ModItems wraps each block here in a BlockItem under the same path, and
 * ModCreativeTabs lists those items, so the three classes must be kept in step.
 */
package com.ralrora.registry;

import com.ralrora.hospitality.content.CheckInDeskBlock;
import com.ralrora.hospitality.content.CouncilArchiveBlock;
import com.ralrora.hospitality.content.CouncilAssemblyDeskBlock;
import com.ralrora.hospitality.content.CouncilDeskBlock;
import com.ralrora.hospitality.content.CouncilNoticeBoardBlock;
import com.ralrora.hospitality.content.CouncilRostrumBlock;
import com.ralrora.hospitality.content.HospitalityManagementTableBlock;
import com.ralrora.hospitality.content.PollingStationBlock;
import com.ralrora.hospitality.content.ShopInventoryShelfBlock;
import com.ralrora.hospitality.content.ShopManagementCounterBlock;
import com.ralrora.hospitality.content.ShopSalesTerminalBlock;
import com.ralrora.hospitality.content.WarPlanningTableBlock;
import com.ralrora.lore.content.ArchiveTerminalBlock;
import com.ralrora.lore.content.NewsStandBlock;
import com.ralrora.lore.content.PressDeskBlock;
import com.ralrora.lore.content.PrintingPressBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    /**
     * The namespace "diplomacy" plus each path below forms the full ID, so "check_in_desk" becomes
     * diplomacy:check_in_desk. Changing a path or the namespace changes the ID that saved worlds
     * and the matching path in ModItems refer to.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "diplomacy");

    /**
     * The three check-in desks share one class and identical properties, as do the three
     * hospitality tables below. Within this class they differ only by their registry path.
     */
    public static final RegistryObject<Block> CHECK_IN_DESK = BLOCKS.register("check_in_desk",
            () -> new CheckInDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_60978_(2.5F)));
    public static final RegistryObject<Block> CHECK_IN_DESK_BUREAUCRACY = BLOCKS.register("check_in_desk_bureaucracy",
            () -> new CheckInDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_60978_(2.5F)));
    public static final RegistryObject<Block> CHECK_IN_DESK_LUXURY = BLOCKS.register("check_in_desk_luxury",
            () -> new CheckInDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_60978_(2.5F)));
    /**
     * The base block passed to m_60926_ differs between groups. The desks and the sales terminal
     * use Blocks.f_50741_, while these tables, the management counter and the press desk use
     * Blocks.f_50705_.
     */
    public static final RegistryObject<Block> HOSPITALITY_MANAGEMENT_TABLE = BLOCKS.register(
            "hospitality_management_table",
            () -> new HospitalityManagementTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(2.5F)));
    public static final RegistryObject<Block> HOSPITALITY_MANAGEMENT_TABLE_BUREAUCRACY = BLOCKS.register(
            "hospitality_management_table_bureaucracy",
            () -> new HospitalityManagementTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(2.5F)));
    public static final RegistryObject<Block> HOSPITALITY_MANAGEMENT_TABLE_LUXURY = BLOCKS.register(
            "hospitality_management_table_luxury",
            () -> new HospitalityManagementTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(2.5F)));
    public static final RegistryObject<Block> SHOP_MANAGEMENT_COUNTER = BLOCKS.register(
            "shop_management_counter",
            () -> new ShopManagementCounterBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(2.5F)));
    /**
     * The shelf starts from Blocks.f_50078_ with 2.0F, the same base and value as the news stand,
     * council archive and notice board.
     */
    public static final RegistryObject<Block> SHOP_INVENTORY_SHELF = BLOCKS.register(
            "shop_inventory_shelf",
            () -> new ShopInventoryShelfBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_).m_60978_(2.0F)));
    public static final RegistryObject<Block> SHOP_SALES_TERMINAL = BLOCKS.register(
            "shop_sales_terminal",
            () -> new ShopSalesTerminalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50741_).m_60978_(2.5F)));
    public static final RegistryObject<Block> PRESS_DESK = BLOCKS.register(
            "press_desk",
            () -> new PressDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50705_).m_60978_(2.0F)));
    public static final RegistryObject<Block> PRINTING_PRESS = BLOCKS.register(
            "printing_press",
            () -> new PrintingPressBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_)
                    .m_60978_(3.5F).m_60918_(SoundType.f_56743_)));
    public static final RegistryObject<Block> ARCHIVE_TERMINAL = BLOCKS.register(
            "archive_terminal",
            () -> new ArchiveTerminalBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152555_)
                    .m_60978_(4.0F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> NEWS_STAND = BLOCKS.register(
            "news_stand",
            () -> new NewsStandBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_)
                    .m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    /**
     * The path is "pollingstation" with no underscore, unlike the field name, and ModItems
     * registers its item under the same spelling. Keep both in step if either changes. This entry
     * and SECURITY_CHECKPOINT are the only two that add the no-argument m_60999_() call.
     */
    public static final RegistryObject<Block> POLLING_STATION = BLOCKS.register("pollingstation",
            () -> new PollingStationBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152559_).m_60978_(3.5F).m_60999_()));
    /**
     * COUNCIL_DESK is the only entry that starts from m_284310_() instead of copying a vanilla
     * block through m_60926_. Its class, CouncilDeskBlock, is also separate from the
     * CouncilAssemblyDeskBlock used by the four assembly variants below.
     */
    public static final RegistryObject<Block> COUNCIL_DESK = BLOCKS.register("council_desk",
            () -> new CouncilDeskBlock(BlockBehaviour.Properties.m_284310_().m_60978_(5.0F).m_60918_(SoundType.f_56743_)));
    /**
     * The straight, inner-corner and outer-corner desks share one class and identical properties.
     * The speaker desk below reuses the class with a different base block, value and SoundType.
     */
    public static final RegistryObject<Block> COUNCIL_DESK_STRAIGHT = BLOCKS.register("council_desk_straight",
            () -> new CouncilAssemblyDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50745_).m_60978_(3.0F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> COUNCIL_DESK_INNER_CORNER = BLOCKS.register("council_desk_inner_corner",
            () -> new CouncilAssemblyDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50745_).m_60978_(3.0F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> COUNCIL_DESK_OUTER_CORNER = BLOCKS.register("council_desk_outer_corner",
            () -> new CouncilAssemblyDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50745_).m_60978_(3.0F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> COUNCIL_SPEAKER_DESK = BLOCKS.register("council_speaker_desk",
            () -> new CouncilAssemblyDeskBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152555_).m_60978_(3.5F).m_60918_(SoundType.f_154677_)));
    /**
     * ROAD_MARKER, REBELLION_FLAG, SECURITY_CHECKPOINT and EMERGENCY_BROADCAST_TERMINAL are plain
     * Block instances. They carry no custom behaviour class, only the properties built here.
     */
    public static final RegistryObject<Block> ROAD_MARKER = BLOCKS.register("road_marker",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50222_).m_60978_(2.5F).m_60918_(SoundType.f_56742_)));
    public static final RegistryObject<Block> COUNCIL_ROSTRUM = BLOCKS.register("council_rostrum",
            () -> new CouncilRostrumBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152559_)
                    .m_60978_(4.0F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> COUNCIL_ARCHIVE = BLOCKS.register("council_archive",
            () -> new CouncilArchiveBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_)
                    .m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> COUNCIL_NOTICE_BOARD = BLOCKS.register("council_notice_board",
            () -> new CouncilNoticeBoardBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50078_)
                    .m_60978_(2.0F).m_60918_(SoundType.f_56736_)));
    public static final RegistryObject<Block> WAR_PLANNING_TABLE = BLOCKS.register("war_planning_table",
            () -> new WarPlanningTableBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_152559_)
                    .m_60978_(4.5F).m_60918_(SoundType.f_154677_)));
    public static final RegistryObject<Block> REBELLION_FLAG = BLOCKS.register("rebellion_flag",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50428_).m_60978_(1.0F).m_60918_(SoundType.f_56745_)));
    public static final RegistryObject<Block> SECURITY_CHECKPOINT = BLOCKS.register("security_checkpoint",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50075_).m_60978_(5.0F).m_60918_(SoundType.f_56743_).m_60999_()));
    public static final RegistryObject<Block> EMERGENCY_BROADCAST_TERMINAL = BLOCKS.register("emergency_broadcast_terminal",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_152555_).m_60978_(4.0F).m_60918_(SoundType.f_154677_)));

    /**
     * Private constructor: the class only holds static registry fields and is never instantiated.
     */
    private ModBlocks() {
    }

    /**
     * Must be called once with the mod event bus during mod construction. Without it the suppliers
     * above never run, and every get() on these fields throws. Forge also rejects attaching the
     * same DeferredRegister to a second bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
