/*
 * Answers a client's news desk request with a PacketNewsDeskInfo snapshot built on the server for
 * the sending player. The request has no fields, so encode writes nothing and decode returns a
 * fresh instance. handle queues the work, resolves the sender, and sends the result of build back
 * to that player only. build gathers the player's town, the gazette features unlocked for it, the
 * right to publish, the player's active draft, up to eight submitted drafts and the latest issues
 * from NewsSavedData.
 */
package com.ralrora.network;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.lore.NewsDraft;
import com.ralrora.lore.NewsIssue;
import com.ralrora.lore.NewsSavedData;
import com.ralrora.technology.TechnologyService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketNewsDeskRequest {
    public static void encode(PacketNewsDeskRequest msg, FriendlyByteBuf buf) {}

    public static PacketNewsDeskRequest decode(FriendlyByteBuf buf) {
        return new PacketNewsDeskRequest();
    }

    public static void handle(PacketNewsDeskRequest msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A packet with no sending player gets no reply.
            if (player == null) return;
            ModNetwork.sendToPlayer(build(player.m_284548_(), player), player);
        });
        ctx.get().setPacketHandled(true);
    }

    static PacketNewsDeskInfo build(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        boolean inTown = team != null;
        // Each feature flag short-circuits on inTown, so getId is never called on a null team, and
        // a player outside a town gets false for all three.
        boolean canWrite    = inTown && TechnologyService.hasTownFeature(level, team.getId(), "gazette_writing");
        boolean canArchive  = inTown && TechnologyService.hasTownFeature(level, team.getId(), "gazette_archive");
        boolean canPrint    = inTown && TechnologyService.hasTownFeature(level, team.getId(), "gazette_printing");
        // player.m_20310_(2) alone is enough to publish; a staff rank is checked only when that
        // fails and the player has a town.
        boolean canPublish  = player.m_20310_(2);
        if (!canPublish && inTown) {
            Rank rank = team.getRank(player.m_20148_());
            canPublish = rank != null && rank.isStaff();
        }
        NewsSavedData data = NewsSavedData.get(level);
        NewsDraft draft = data.getActiveDraft(player.m_20148_());
        List<PacketNewsDeskInfo.DraftLine> submitted = new ArrayList<>();
        for (NewsDraft d : data.getSubmittedDrafts(true)) {
            submitted.add(new PacketNewsDeskInfo.DraftLine(d.getId(), d.getTitle(), d.getAuthorName(),
                d.getStatus().name(), d.getLines() == null ? 0 : d.getLines().size()));
            // The check runs after the add, so the list stops at eight entries: the eighth add
            // makes size 8 and breaks.
            if (submitted.size() >= 8) break;
        }
        List<PacketNewsDeskInfo.IssueLine> issues = new ArrayList<>();
        for (NewsIssue issue : data.latestIssues(8)) {
            issues.add(new PacketNewsDeskInfo.IssueLine(issue.getId(), issue.getTitle(),
                issue.getAuthorName(), issue.getPublishedDay(), data.getPrintedCopies(issue.getId())));
        }
        // Without an active draft, the draft fields fall back to id 0, empty strings and zero
        // lines. The line list is copied, so the packet does not hold the draft's own list.
        return new PacketNewsDeskInfo(inTown, canWrite, canArchive, canPrint, canPublish,
            data.isMuted(player.m_20148_()),
            draft == null ? 0 : draft.getId(),
            draft == null ? "" : draft.getTitle(),
            draft == null ? "" : draft.getStatus().name(),
            draft == null || draft.getLines() == null ? 0 : draft.getLines().size(),
            draft == null ? "" : draft.getReviewNote(),
            draft == null || draft.getLines() == null ? List.of() : new ArrayList<>(draft.getLines()),
            submitted, issues);
    }
}
