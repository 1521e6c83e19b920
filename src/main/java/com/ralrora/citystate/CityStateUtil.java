/*
 * Shared city-state helpers. They resolve which influence owner a player acts for, turn owners and
 * influence into display text, and pick, give, count and remove items by tag. Owner resolution is
 * used by events and gifts, so a player on a team with a nation builds that nation's record rather
 * than a personal one.
 */
package com.ralrora.citystate;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITag;

public final class CityStateUtil {
    private CityStateUtil() {
    }

    public static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * A team's nation id counts only when non-null and not blank; otherwise the player's own UUID
     * is the owner. InfluenceOwner.nation lowercases the id, so case variants of one nation share
     * a key.
     */
    public static InfluenceOwner resolveOwner(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team != null && team.getNationId() != null && !team.getNationId().isBlank()) {
            return InfluenceOwner.nation(team.getNationId());
        }
        return InfluenceOwner.player(player.m_20148_());
    }

    /**
     * Nations fall back from a non-blank display name to the raw id. Players use the name from
     * m_36316_ when m_11259_ finds them, else the UUID string.
     */
    public static String formatOwner(ServerLevel level, InfluenceOwner owner) {
        if (owner == null) return "Unknown";
        if (owner.getType() == InfluenceOwnerType.NATION) {
            Nation nation = NationManager.get(level).getNation(owner.getId());
            if (nation != null && nation.getDisplayName() != null && !nation.getDisplayName().isBlank()) {
                return nation.getDisplayName();
            }
            return owner.getId();
        }
        UUID id = owner.getPlayerId();
        // A null id, or one equal to NIL_UUID, is shown as Unclaimed.
        if (id == null || NIL_UUID.equals(id)) return "Unclaimed";
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(id);
        if (player != null) {
            return player.m_36316_().getName();
        }
        return id.toString();
    }

    /**
     * Checked from the top down. Suzerain needs the flag and at least 90, so 95 without the flag
     * is Allied. For example, 45 is Friendly and 29 is Neutral.
     */
    public static String influenceStatus(int influence, boolean suzerain) {
        if (suzerain && influence >= 90) return "Suzerain";
        if (influence >= 60) return "Allied";
        if (influence >= 30) return "Friendly";
        return "Neutral";
    }

    /**
     * The tag's members are copied into a list so a random index can be drawn. A null or empty tag
     * returns ItemStack.f_41583_.
     */
    public static ItemStack pickItemFromTag(ResourceLocation tagId, RandomSource random, int count) {
        TagKey<Item> tagKey = CityStateTags.itemTag(tagId);
        ITag<Item> tag = ForgeRegistries.ITEMS.tags().getTag(tagKey);
        if (tag == null) return ItemStack.f_41583_;
        List<Item> items = new ArrayList<>();
        for (Item item : tag) {
            items.add(item);
        }
        if (items.isEmpty()) return ItemStack.f_41583_;
        Item item = items.get(random.m_188503_(items.size()));
        return new ItemStack(item, count);
    }

    /**
     * Stacks reporting m_41619_ are skipped. If m_36054_ reports failure or leaves part of the
     * stack, the remainder is passed to m_36176_.
     */
    public static void giveItem(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return;
        boolean added = player.m_150109_().m_36054_(stack);
        if (!added || !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Walks slots in index order, shrinking matching stacks until amount is reached, and returns
     * how many were taken. The return is below amount when the inventory runs short. For example,
     * amount 10 over matching stacks of 4 and 16 takes 4 then 6 and returns 10. Amount 0 removes
     * nothing.
     */
    public static int removeItemsMatching(Inventory inventory, TagKey<Item> tag, int amount) {
        int remaining = amount;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (!stack.m_204117_(tag)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }
        return amount - remaining;
    }

    /**
     * Sums stack counts of matching items over every slot with no early stop.
     */
    public static int countItemsMatching(Inventory inventory, TagKey<Item> tag) {
        int count = 0;
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_204117_(tag)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }
}
