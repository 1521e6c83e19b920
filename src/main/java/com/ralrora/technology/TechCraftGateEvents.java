/*
 * Enforces tech locks on items for players on the server. When a gate in TechCraftGateRegistry
 * still locks a crafted result, the result is taken back and the player gets that gate's message.
 * Once a second, each player's inventory is also swept and any locked stacks are deleted. Both
 * paths ask getLockMessage and treat a null or blank answer as unlocked.
 */
package com.ralrora.technology;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechCraftGateEvents {

    private TechCraftGateEvents() {
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;

        ItemStack crafted = event.getCrafting();
        String lockMessage = TechCraftGateRegistry.getLockMessage(level, player, crafted);
        if (lockMessage == null || lockMessage.isBlank()) return;

        // Works on a copy so that shrinking the carried or slot stacks cannot change the item and
        // count used for matching.
        removeCraftedStack(player, crafted.m_41777_());
        player.m_213846_(Component.m_237113_(lockMessage));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Only scan once per second
        if ((player.f_19797_ % 20) != 0) return;
        // Players with the f_35937_ ability flag are not swept at all, whatever each gate's
        // allowCreative setting is.
        if (player.m_150110_().f_35937_) return;

        boolean removedAny = false;
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;

            String lockMessage = TechCraftGateRegistry.getLockMessage(level, player, stack);
            if (lockMessage == null || lockMessage.isBlank()) continue;

            // The whole stack is deleted, not just part of it.
            inventory.m_6836_(i, ItemStack.f_41583_);
            removedAny = true;
        }

        if (removedAny) {
            // Called once after all removals rather than once per slot, and only when something
            // changed.
            player.f_36096_.m_38946_();
            player.m_213846_(Component.m_237113_("Removed locked technology items from your inventory."));
        }
    }

    /**
     * Takes back up to the crafted count (at least 1) of matching items. It takes first from the
     * stack held on the cursor, then from the open menu's slots, then from the player inventory,
     * and stops once the count is met. Example: crafting 4 while holding 3 matching items leaves
     * remaining at 1, which is then taken from the first matching menu slot.
     */
    private static void removeCraftedStack(ServerPlayer player, ItemStack crafted) {
        if (crafted.m_41619_()) return;

        int remaining = Math.max(1, crafted.m_41613_());

        ItemStack carried = player.f_36096_.m_142621_();
        if (!carried.m_41619_() && ItemStack.m_150942_(carried, crafted)) {
            int take = Math.min(remaining, carried.m_41613_());
            carried.m_41774_(take);
            remaining -= take;
            if (carried.m_41619_()) {
                player.f_36096_.m_142503_(ItemStack.f_41583_);
            }
        }

        for (Slot slot : player.f_36096_.f_38839_) {
            if (remaining <= 0) break;

            ItemStack inSlot = slot.m_7993_();
            if (inSlot.m_41619_() || !ItemStack.m_150942_(inSlot, crafted)) continue;

            int take = Math.min(remaining, inSlot.m_41613_());
            inSlot.m_41774_(take);
            remaining -= take;

            if (inSlot.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            }
            slot.m_6654_();
        }

        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack inSlot = inv.m_8020_(i);
            if (inSlot.m_41619_() || !ItemStack.m_150942_(inSlot, crafted)) continue;

            int take = Math.min(remaining, inSlot.m_41613_());
            inSlot.m_41774_(take);
            remaining -= take;

            if (inSlot.m_41619_()) {
                inv.m_6836_(i, ItemStack.f_41583_);
            }
        }

        player.f_36096_.m_38946_();
    }
}
