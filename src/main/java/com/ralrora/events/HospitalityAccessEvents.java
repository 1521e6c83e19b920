/*
 * Enforces HospitalityService access decisions on block actions and tells players when they step
 * into or out of a rental unit. The break, place and right-click handlers cancel only on a DENY
 * from evaluateAccess and otherwise leave the event as it is. The tick handler tracks the unit
 * each player stands in through LAST_ROOM_KEY and sends a message when that unit changes.
 */
package com.ralrora.events;

import com.ralrora.hospitality.HospitalityService;
import com.ralrora.hospitality.RentalUnitRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy")
public final class HospitalityAccessEvents {
    /**
     * Key of the unit each player was last seen in, built as dimension|id so equal unit ids in
     * different dimensions stay distinct; e.g. dimension "d" with id "7" gives "d|7".
     */
    private static final Map<UUID, String> LAST_ROOM_KEY = new HashMap<>();

    private HospitalityAccessEvents() {}

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        HospitalityService.AccessDecision decision = HospitalityService.evaluateAccess(player.m_284548_(), player, event.getPos(), false);
        if (decision == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HospitalityService.AccessDecision decision = HospitalityService.evaluateAccess(player.m_284548_(), player, event.getPos(), false);
        if (decision == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        HospitalityService.AccessDecision decision = HospitalityService.evaluateAccess(player.m_284548_(), player, event.getPos(), true);
        if (decision == HospitalityService.AccessDecision.DENY) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Runs only when f_19797_ is a multiple of 20, so the unit lookup happens on one tick in
        // twenty instead of every tick.
        if (player.f_19797_ % 20 != 0) return;

        RentalUnitRecord unit = HospitalityService.findUnitAt(player.m_284548_(), player.m_20183_(), false);
        String nextKey = null;
        if (unit != null) {
            nextKey = unit.getDimension() + "|" + unit.getId();
        }

        UUID id = player.m_20148_();
        String prevKey = LAST_ROOM_KEY.get(id);
        // Outside any unit, a leave message is sent only if a unit was recorded, and the entry is
        // removed so the message is not repeated.
        if (nextKey == null) {
            if (prevKey != null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] You left the room area."), true);
                LAST_ROOM_KEY.remove(id);
            }
            return;
        }
        // Same unit as before sends nothing; moving straight from one unit to another sends only
        // the entry message for the new one.
        if (nextKey.equals(prevKey)) return;

        LAST_ROOM_KEY.put(id, nextKey);
        String status;
        // Status compares the unit's renter with this player's UUID: no renter reads vacant, a
        // match reads as the player's own rental, and anyone else reads occupied.
        if (unit.getRenter() == null) {
            status = "vacant";
        } else if (unit.getRenter().equals(player.m_20148_())) {
            status = "your rental";
        } else {
            status = "occupied";
        }
        player.m_5661_(Component.m_237113_("[Diplomacy] Entered room " + unit.getId() + " (" + status + ")"), true);
    }
}
