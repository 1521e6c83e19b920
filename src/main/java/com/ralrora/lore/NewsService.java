/*
 * Static helpers that turn drafts and issues into what players see: a gazette screen packet, a
 * chat notice and an item stack. deliverIssue and deliverDraft send the same packet type with a
 * heading, an author (Gazette Office when blank) and a day or status line. publishAutoEvent
 * records an issue through NewsSavedData and tells online players who are not muted there.
 * createIssueCopy builds a stack tagged with the issue id and title, and giveIssueCopy hands it
 * over.
 */
package com.ralrora.lore;

import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketOpenGazette;
import com.ralrora.registry.ModItems;
import com.ralrora.technology.TechnologyService;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class NewsService {
    private NewsService() {
    }

    public static void deliverIssue(ServerPlayer player, NewsIssue issue) {
        if (player == null || issue == null) {
            return;
        }
        ModNetwork.sendToPlayer(new PacketOpenGazette(
            "Gazette #" + issue.getId() + " - " + issue.getTitle(),
            issue.getAuthorName() == null || issue.getAuthorName().isBlank() ? "Gazette Office" : issue.getAuthorName(),
            "Day " + issue.getPublishedDay(),
            issue.getLines()
        ), player);
    }

    public static void deliverDraft(ServerPlayer player, NewsDraft draft) {
        if (player == null || draft == null) {
            return;
        }
        ModNetwork.sendToPlayer(new PacketOpenGazette(
            "Draft #" + draft.getId() + " - " + draft.getTitle(),
            draft.getAuthorName() == null || draft.getAuthorName().isBlank() ? "Gazette Office" : draft.getAuthorName(),
            "Status: " + draft.getStatus().name() + " | Day " + draft.getCreatedDay(),
            draft.getLines()
        ), player);
    }

    /**
     * Does nothing for a missing title or lines or when TechnologyService does not report
     * gazette_automation for this level. The day is the m_46468_ value divided by 24000 with
     * integer division, e.g. 50000 gives day 2.
     */
    public static void publishAutoEvent(ServerLevel level, String title, List<String> lines) {
        if (level == null || title == null || title.isBlank() || lines == null || lines.isEmpty()) {
            return;
        }

        if (!TechnologyService.isAnyTownFeatureUnlocked(level, "gazette_automation")) {
            return;
        }

        long day = level.m_46468_() / 24000L;
        NewsIssue issue = NewsSavedData.get(level).publishAutoIssue(title.trim(), lines, day);
        if (issue == null || level.m_7654_() == null) {
            return;
        }

        for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
            // A muted player's issue is still recorded; that player only misses this chat line.
            if (NewsSavedData.get(level).isMuted(online.m_20148_())) {
                continue;
            }
            online.m_213846_(Component.m_237113_("[Diplomacy] Gazette: New issue #" + issue.getId() + " - " + issue.getTitle()));
        }
    }

    /**
     * The count is clamped to 1..64, e.g. 0 gives 1 and 100 gives 64; a null issue gives the empty
     * stack.
     */
    public static ItemStack createIssueCopy(NewsIssue issue, int count) {
        if (issue == null) {
            return ItemStack.f_41583_;
        }
        int stackCount = Math.max(1, Math.min(64, count));
        ItemStack stack = new ItemStack(ModItems.GAZETTE_ISSUE.get(), stackCount);
        stack.m_41784_().m_128405_("issueId", issue.getId());
        stack.m_41784_().m_128359_("issueTitle", issue.getTitle());
        return stack;
    }

    public static void giveIssueCopy(ServerPlayer player, NewsIssue issue, int count) {
        if (player == null || issue == null) {
            return;
        }
        ItemStack stack = createIssueCopy(issue, count);
        if (stack.m_41619_()) {
            return;
        }
        boolean added = player.m_150109_().m_36054_(stack);
        // Falls back to m_36176_ when m_36054_ reports failure or leaves part of the stack unused.
        if (!added || !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }
}
