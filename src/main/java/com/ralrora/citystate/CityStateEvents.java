/*
 * Forge event handlers that turn world actions into city-state progress. A bell right-click, or a
 * periodic position check while the player stands inside a city-state, records first contact for
 * the player's resolved owner. Deaths and block placements inside a city-state feed grievances,
 * the active mission and the active request. Each handler fetches the level's CityStateSavedData
 * and derives a day number by dividing level.m_46468_() by 24000. For example, 50000 gives day 2.
 */
package com.ralrora.citystate;

import com.ralrora.server.AdvancementUtil;
import com.ralrora.server.SyncUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CityStateEvents {
    @SubscribeEvent
    public static void onBellInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50680_)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        CityStateSavedData data = CityStateSavedData.get(level);
        // Existence must be read before getOrCreate, because getOrCreate adds the entry. Only the
        // click that founds a city-state grants the advancement here.
        boolean existed = data.getByBell(level, event.getPos()) != null;
        var cityState = data.getOrCreate(level, event.getPos());
        markMet(level, data, cityState, player);
        if (!existed) {
            AdvancementUtil.award(player, "first_city_state", "discover_city_state");
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        // Only check the player's surroundings every 100 ticks
        if ((player.f_19797_ % 100) != 0) return;
        ServerLevel level = player.m_284548_();
        CityStateSavedData data = CityStateSavedData.get(level);
        // findByPosition gives the nearest containing city-state in this dimension, or null
        // outside all of them. markMet does nothing after first contact, but the award call runs
        // on every sampled tick spent inside.
        var cityState = data.findByPosition(level, player.m_20183_());
        if (cityState != null) {
            markMet(level, data, cityState, player);
            AdvancementUtil.award(player, "first_city_state", "discover_city_state");
        }
    }

    /**
     * Acts once per owner per city-state. If a record already exists it returns without changes.
     * Otherwise it creates the record, stamps the interaction day, calls m_77762_ on the data and
     * sends the city-state directory to this player.
     */
    private static void markMet(ServerLevel level, CityStateSavedData data, com.ralrora.citystate.CityState cityState, ServerPlayer player) {
        if (level == null || data == null || cityState == null || player == null) return;
        InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        if (cityState.getRecord(owner) != null) return;
        long day = level.m_46468_() / 24000L;
        var record = cityState.getOrCreateRecord(owner);
        record.recordInteraction(day);
        data.m_77762_();
        SyncUtil.sendCityStateDirectoryTo(player);
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // Credit goes to whatever m_7639_ returns on the damage source, and only when that is a
        // ServerPlayer. The dead entity's position picks the city-state.
        Entity source = event.getSource().m_7639_();
        if (!(source instanceof ServerPlayer player)) return;
        BlockPos pos = event.getEntity().m_20183_();
        CityStateSavedData data = CityStateSavedData.get(level);
        var cityState = data.findByPosition(level, pos);
        if (cityState == null) return;
        long day = level.m_46468_() / 24000L;
        InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        boolean changed = false;
        // Killing a villager or iron golem applies a grievance. It counts as a change only when
        // the returned penalty is nonzero.
        if (event.getEntity() instanceof Villager || event.getEntity() instanceof IronGolem) {
            int penalty = cityState.applyGrievance(owner, day);
            if (penalty != 0) {
                changed = true;
            }
        }
        // One death can advance both a BOUNTY mission and a DEFENCE_PACT_REQUEST when both target
        // tags match the entity type. Using |= keeps changed true once any step reports one.
        var activeMission = cityState.getActiveMission();
        if (activeMission != null && activeMission.getType() == MissionType.BOUNTY
            && matchesEntityTag(event.getEntity().m_6095_(), activeMission.getTargetTag())) {
            changed |= cityState.addMissionProgress(level, player, owner, 1, day);
        }
        var activeRequest = cityState.getActiveRequest();
        if (activeRequest != null && activeRequest.getType() == RequestType.DEFENCE_PACT_REQUEST
            && matchesEntityTag(event.getEntity().m_6095_(), activeRequest.getTargetTag())) {
            changed |= cityState.addRequestProgress(level, player, owner, 1, day);
        }
        if (changed) {
            data.m_77762_();
        }
    }

    /**
     * Placement counterpart of the death handler. A block placed by a ServerPlayer inside a
     * city-state adds 1 to a BUILD mission and 1 to a PUBLIC_WORKS_REQUEST when it is in the
     * respective block tag. m_77762_ is called only if either reports a change.
     */
    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CityStateSavedData data = CityStateSavedData.get(level);
        var cityState = data.findByPosition(level, event.getPos());
        if (cityState == null) return;
        long day = level.m_46468_() / 24000L;
        InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        boolean changed = false;
        var activeMission = cityState.getActiveMission();
        if (activeMission != null && activeMission.getType() == MissionType.BUILD) {
            if (event.getPlacedBlock().m_204336_(CityStateTags.blockTag(activeMission.getTargetTag()))) {
                changed |= cityState.addMissionProgress(level, player, owner, 1, day);
            }
        }
        var activeRequest = cityState.getActiveRequest();
        if (activeRequest != null && activeRequest.getType() == RequestType.PUBLIC_WORKS_REQUEST) {
            if (event.getPlacedBlock().m_204336_(CityStateTags.blockTag(activeRequest.getTargetTag()))) {
                changed |= cityState.addRequestProgress(level, player, owner, 1, day);
            }
        }
        if (changed) {
            data.m_77762_();
        }
    }

    private static boolean matchesEntityTag(EntityType<?> type, ResourceLocation tagId) {
        return type.m_204039_(CityStateTags.entityTag(tagId));
    }
}
