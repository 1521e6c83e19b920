/*
 * Makes a printed gazette copy readable. On a server right-click it reads the issue id from the
 * stack's tag, looks the issue up in the world's news save data and, if found, passes it to
 * NewsService for delivery, then hands back the same stack. The tooltip reads the stored title
 * from the same tag.
 */
package com.ralrora.lore.content;

import com.ralrora.lore.NewsIssue;
import com.ralrora.lore.NewsSavedData;
import com.ralrora.lore.NewsService;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Printed gazette copy; its tag holds the issue id and title written by
 * {@link NewsService#createIssueCopy}. Using it opens that issue, and the copy is kept.
 */
public class GazetteIssueItem extends Item {

    public GazetteIssueItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only a ServerPlayer on the server goes past this point, so the issue lookup and delivery
        // never run on the client.
        if (level.f_46443_ || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }

        CompoundTag tag = stack.m_41783_();
        // A copy without an id reads as 0, which no published issue has.
        int issueId = tag == null ? 0 : tag.m_128451_("issueId");
        NewsIssue issue = NewsSavedData.get(serverPlayer.m_284548_()).getIssue(issueId);
        if (issue == null) {
            // The false flag sends the message to chat rather than the action bar, and the stack
            // is returned with a failed result so nothing else happens.
            serverPlayer.m_5661_(Component.m_237113_("This gazette issue is no longer on record.").m_130940_(ChatFormatting.RED), false);
            return InteractionResultHolder.m_19100_(stack);
        }

        NewsService.deliverIssue(serverPlayer, issue);
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag or missing key gives an empty title, so only the hint line is added.
        String title = tag == null ? "" : tag.m_128461_("issueTitle");
        if (!title.isBlank()) {
            tooltip.add(Component.m_237113_(title).m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237113_("Right-click: Read this issue").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
