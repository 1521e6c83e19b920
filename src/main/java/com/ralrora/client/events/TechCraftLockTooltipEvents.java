/*
 * Adds a red "Tech not unlocked yet." line to an item's tooltip on the client when the first craft
 * gate matching the item has tech requirements that the client's technology snapshot does not
 * meet. The tooltip handler finds the gate, and isLockedOnClient decides using only data already
 * held on the client.
 */
package com.ralrora.client.events;

import com.ralrora.data.client.ClientTechnologyData;
import com.ralrora.technology.TechCraftGateRegistry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechCraftLockTooltipEvents {
    /**
     * One shared component is added to every locked tooltip rather than building a new one per
     * event.
     */
    private static final Component LOCKED_LINE = Component.m_237113_("Tech not unlocked yet.")
            .m_130940_(ChatFormatting.RED);

    private TechCraftLockTooltipEvents() {}

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        if (event.getItemStack().m_41619_()) return;

        // Only the first gate matching this item decides the tooltip.
        for (TechCraftGateRegistry.CraftGate gate : TechCraftGateRegistry.all()) {
            if (!gate.matches(event.getItemStack())) continue;
            if (isLockedOnClient(gate))
                event.getToolTip().add(LOCKED_LINE);
            return;
        }
    }

    /**
     * Checks the single required tech, then every entry of the all-list, then the any-list, and
     * returns at the first deciding result; ids are compared in lower case. For example, with
     * requiredAnyTech ["a","b"] and only "B" unlocked the result is false, and a gate with no
     * requirements set is not locked.
     */
    private static boolean isLockedOnClient(TechCraftGateRegistry.CraftGate gate) {
        if (gate == null) return false;

        ClientTechnologyData.Snapshot snapshot = ClientTechnologyData.getForScope(gate.scope());
        if (snapshot == null || !snapshot.inGroup()) {
            // Without group data on the client, the gate is treated as locked.
            return true;
        }

        Set<String> unlocked = new HashSet<>();
        for (ClientTechnologyData.TechNode n : snapshot.nodes()) {
            if (n != null && n.id() != null && n.unlocked()) unlocked.add(n.id().toLowerCase());
        }

        if (gate.requiredTech() != null && !gate.requiredTech().isBlank()
                && !unlocked.contains(gate.requiredTech().toLowerCase())) {
            return true;
        }

        if (gate.requiredAllTech() != null && !gate.requiredAllTech().isEmpty()) {
            for (String techId : gate.requiredAllTech()) {
                if (techId == null || techId.isBlank()) continue;
                if (!unlocked.contains(techId.toLowerCase())) return true;
            }
        }

        if (gate.requiredAnyTech() != null && !gate.requiredAnyTech().isEmpty()) {
            for (String techId : gate.requiredAnyTech()) {
                if (techId == null || techId.isBlank()) continue;
                if (unlocked.contains(techId.toLowerCase())) return false;
            }
            // Reached when no non-blank any-entry is unlocked, so a list holding only blank
            // entries also locks the item.
            return true;
        }

        return false;
    }
}
