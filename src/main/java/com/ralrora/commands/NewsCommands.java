/*
 * Registers the news command tree when the command-registration event fires, and implements each
 * subcommand as a static handler that returns 1 on success or 0 after refusing. A story moves
 * through the handlers in order: draft opens a per-player draft, add appends lines to it and
 * submit queues it. Approve or reject then settles it, and publish turns an approved draft into an
 * issue announced to every online player who has not muted alerts. Read, latest, print and
 * printlatest act on published issues. All news state comes from the NewsSavedData fetched from
 * the player's level on each call, and writing, reviewing and printing are also gated by town
 * features and, for review and publishing, by staff rank.
 */
package com.ralrora.commands;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.lore.NewsDraft;
import com.ralrora.lore.NewsIssue;
import com.ralrora.lore.NewsSavedData;
import com.ralrora.lore.NewsService;
import com.ralrora.technology.TechnologyService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The annotation subscribes the static onRegister to the Forge event bus under modid diplomacy,
 * and the private constructor keeps the class from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NewsCommands {

    private NewsCommands() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // Both read with no id and latest route to readLatest. Approve and reject pass an empty
        // note when none is typed, and print and printlatest default to one copy, with count held
        // to 1..64 by the argument type. The greedyString arguments (title, line, note) take the
        // rest of the input, spaces included, so each sits last in its branch.
        d.register(
            Commands.m_82127_("news")
                .then(Commands.m_82127_("draft")
                    .then(Commands.m_82129_("title", StringArgumentType.greedyString())
                        .executes(ctx -> draft(ctx.getSource(), StringArgumentType.getString(ctx, "title")))
                    )
                )
                .then(Commands.m_82127_("add")
                    .then(Commands.m_82129_("line", StringArgumentType.greedyString())
                        .executes(ctx -> addLine(ctx.getSource(), StringArgumentType.getString(ctx, "line")))
                    )
                )
                .then(Commands.m_82127_("submit")
                    .executes(ctx -> submit(ctx.getSource()))
                )
                .then(Commands.m_82127_("review")
                    .executes(ctx -> review(ctx.getSource()))
                )
                .then(Commands.m_82127_("approve")
                    .then(Commands.m_82129_("draftId", IntegerArgumentType.integer(1))
                        .executes(ctx -> approve(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "draftId"), ""))
                        .then(Commands.m_82129_("note", StringArgumentType.greedyString())
                            .executes(ctx -> approve(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "draftId"),
                                StringArgumentType.getString(ctx, "note")
                            ))
                        )
                    )
                )
                .then(Commands.m_82127_("reject")
                    .then(Commands.m_82129_("draftId", IntegerArgumentType.integer(1))
                        .executes(ctx -> reject(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "draftId"), ""))
                        .then(Commands.m_82129_("note", StringArgumentType.greedyString())
                            .executes(ctx -> reject(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "draftId"),
                                StringArgumentType.getString(ctx, "note")
                            ))
                        )
                    )
                )
                .then(Commands.m_82127_("publish")
                    .then(Commands.m_82129_("draftId", IntegerArgumentType.integer(1))
                        .executes(ctx -> publish(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "draftId")))
                    )
                )
                .then(Commands.m_82127_("read")
                    .executes(ctx -> readLatest(ctx.getSource()))
                    .then(Commands.m_82129_("issueId", IntegerArgumentType.integer(1))
                        .executes(ctx -> readIssue(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "issueId")))
                    )
                )
                .then(Commands.m_82127_("print")
                    .then(Commands.m_82129_("issueId", IntegerArgumentType.integer(1))
                        .executes(ctx -> printIssue(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "issueId"), 1))
                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                            .executes(ctx -> printIssue(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "issueId"),
                                IntegerArgumentType.getInteger(ctx, "count")
                            ))
                        )
                    )
                )
                .then(Commands.m_82127_("printlatest")
                    .executes(ctx -> printLatest(ctx.getSource(), 1))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
                        .executes(ctx -> printLatest(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))
                    )
                )
                .then(Commands.m_82127_("latest")
                    .executes(ctx -> readLatest(ctx.getSource()))
                )
                .then(Commands.m_82127_("subscribe")
                    .executes(ctx -> setMute(ctx.getSource(), false))
                )
                .then(Commands.m_82127_("mute")
                    .executes(ctx -> setMute(ctx.getSource(), true))
                )
        );
    }

    /**
     * Any exception from m_81375_ is treated as a non-player source: the error is sent and null
     * returned, and every handler then returns 0 on null.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        try {
            return source.m_81375_();
        } catch (Exception ex) {
            source.m_81352_(Component.m_237113_("[Diplomacy] This command must be run by a player."));
            return null;
        }
    }

    /**
     * Used by review, approve, reject and publish. A null player or level is refused, and a source
     * passing m_6761_(2) is accepted without any team. Otherwise the player needs a team and a
     * rank whose isStaff is true, so a member with a non-staff rank and a player with no team both
     * get false.
     */
    private static boolean canPublish(net.minecraft.server.level.ServerLevel level, ServerPlayer player, CommandSourceStack source) {
        if (player == null || level == null) return false;
        if (source.m_6761_(2)) return true;
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) return false;
        Rank rank = team.getRank(player.m_20148_());
        return rank != null && rank.isStaff();
    }

    /**
     * The feature argument is the key checked through TechnologyService.hasTownFeature, while
     * techName is only shown in the refusal message. A source passing m_6761_(2) skips the check,
     * and a player with no team fails unless that bypass applies.
     */
    private static boolean ensureTownFeature(CommandSourceStack source, ServerPlayer player, String feature, String techName) {
        if (player == null) return false;
        if (source.m_6761_(2)) return true;
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team != null && TechnologyService.hasTownFeature(level, team.getId(), feature)) {
            return true;
        }
        source.m_81352_(Component.m_237113_("[Diplomacy] Requires town research: " + techName + "."));
        return false;
    }

    private static int draft(CommandSourceStack source, String title) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_writing", "Press Foundation")) return 0;
        // createDraft returns the new draft, whose id and title are echoed back. For example, game
        // time 50000 gives day 50000 / 24000 = 2, because the long division drops the remainder.
        NewsSavedData data = NewsSavedData.get(player.m_284548_());
        // Day number derived from game time (24000 ticks per day)
        NewsDraft draft = data.createDraft(
            player.m_20148_(),
            player.m_36316_().getName(),
            title,
            player.m_284548_().m_46468_() / 24000L
        );
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Draft #" + draft.getId() + " ready: " + draft.getTitle()), false);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Add lines with /news add <text>, then /news submit."), false);
        return 1;
    }

    private static int addLine(CommandSourceStack source, String line) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_writing", "Press Foundation")) return 0;
        NewsSavedData data = NewsSavedData.get(player.m_284548_());
        // Lines only ever go to the draft from getActiveDraft; with none, the player is told to
        // start one and nothing is stored.
        NewsDraft draft = data.getActiveDraft(player.m_20148_());
        if (draft == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No active draft. Start one with /news draft <title>."));
            return 0;
        }
        draft.addLine(line);
        // The draft is changed in place rather than through a data method, so data.m_77762_() is
        // called on its owner right after addLine.
        data.m_77762_();
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Added line to draft #" + draft.getId() + "."), false);
        return 1;
    }

    private static int submit(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_writing", "Press Foundation")) return 0;
        NewsSavedData data = NewsSavedData.get(player.m_284548_());
        if (!data.submitDraft(player.m_20148_())) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Submit failed. Add at least one line first."));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Draft submitted for editorial review."), true);
        return 1;
    }

    private static int review(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        // Review needs both the archive feature and a staff rank. A source passing m_6761_(2)
        // clears both checks, since each method bypasses on that level.
        if (!ensureTownFeature(source, player, "gazette_archive", "Archive Bureau")) return 0;
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        if (!canPublish(level, player, source)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only staff or moderators may review drafts."));
            return 0;
        }
        NewsSavedData data = NewsSavedData.get(level);
        List<NewsDraft> drafts = data.getSubmittedDrafts();
        // The count line is sent even when no drafts are waiting, while the usage hint is sent
        // only when at least one draft is listed.
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Submitted drafts: " + drafts.size()), false);
        for (NewsDraft draft : drafts) {
            source.m_288197_(() -> Component.m_237113_(" - #" + draft.getId() + " \"" + draft.getTitle() + "\" by " + draft.getAuthorName()), false);
        }
        if (!drafts.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("[Diplomacy] Use /news approve <draftId> [note] or /news reject <draftId> [note]."), false);
        }
        return 1;
    }

    private static int approve(CommandSourceStack source, int draftId, String note) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_archive", "Archive Bureau")) return 0;
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        if (!canPublish(level, player, source)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only staff or moderators may approve drafts."));
            return 0;
        }
        NewsSavedData data = NewsSavedData.get(level);
        // The reviewer's profile name and the note (empty when omitted) go to approveDraft. The
        // reply treats false as an unknown id or a draft that is not awaiting review.
        if (!data.approveDraft(draftId, player.m_36316_().getName(), note)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Draft not found or not awaiting review: #" + draftId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Draft #" + draftId + " approved."), true);
        return 1;
    }

    private static int reject(CommandSourceStack source, int draftId, String note) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_archive", "Archive Bureau")) return 0;
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        if (!canPublish(level, player, source)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only staff or moderators may reject drafts."));
            return 0;
        }
        NewsSavedData data = NewsSavedData.get(level);
        // This mirrors approve: a false result from rejectDraft gets the same not-found reply, and
        // a true one tells everyone the draft went back to its reporter.
        if (!data.rejectDraft(draftId, player.m_36316_().getName(), note)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Draft not found or not awaiting review: #" + draftId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Draft #" + draftId + " rejected and returned to reporter."), true);
        return 1;
    }

    private static int publish(CommandSourceStack source, int draftId) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        // Publishing is gated on gazette_printing, not on the archive feature that review, approve
        // and reject use.
        if (!ensureTownFeature(source, player, "gazette_printing", "Mass Circulation")) return 0;
        net.minecraft.server.level.ServerLevel level = player.m_284548_();
        if (!canPublish(level, player, source)) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Only staff or moderators may publish."));
            return 0;
        }
        NewsSavedData data = NewsSavedData.get(level);
        // The issue is stamped with the current day (game time / 24000), and a null result means
        // the draft could not be published, with no announcement sent.
        NewsIssue issue = data.publishDraft(draftId, player.m_36316_().getName(), level.m_46468_() / 24000L);
        if (issue == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Draft not found or not approved: #" + draftId));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Published Gazette issue #" + issue.getId() + "."), true);

        // Announce the new issue to every online player who has not muted alerts
        if (level.m_7654_() != null) {
            // The muted state is read per player UUID from the same saved data that setMute
            // writes, so mute only suppresses this announcement.
            for (ServerPlayer online : level.m_7654_().m_6846_().m_11314_()) {
                if (!data.isMuted(online.m_20148_())) {
                    online.m_213846_(Component.m_237113_("[Diplomacy] Gazette: New issue #" + issue.getId() + " - " + issue.getTitle()));
                }
            }
        }

        return 1;
    }

    private static int readLatest(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        // Reading needs neither a town feature nor a rank, and the issue is handed to
        // NewsService.deliverIssue for display.
        NewsIssue issue = NewsSavedData.get(player.m_284548_()).latestIssue();
        if (issue == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No issues published yet."));
            return 0;
        }
        NewsService.deliverIssue(player, issue);
        return 1;
    }

    private static int printIssue(CommandSourceStack source, int issueId, int count) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_printing", "Mass Circulation")) return 0;
        NewsIssue issue = NewsSavedData.get(player.m_284548_()).getIssue(issueId);
        if (issue == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No issue found with id #" + issueId));
            return 0;
        }
        // The argument type already bounds count to 1..64, and this clamp keeps the same range for
        // any other caller: 0 becomes 1 and 100 becomes 64.
        int copies = Math.max(1, Math.min(64, count));
        NewsSavedData data = NewsSavedData.get(player.m_284548_());
        // Printing only records the copy count against the issue id through addPrintedCopies, and
        // no item is given to the player here.
        data.addPrintedCopies(issue.getId(), copies);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Printed " + copies + " copy/copies of issue #" + issue.getId() + " for News Stand distribution."), false);
        return 1;
    }

    private static int printLatest(CommandSourceStack source, int count) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        if (!ensureTownFeature(source, player, "gazette_printing", "Mass Circulation")) return 0;
        // This matches printIssue except that the target is latestIssue, so it fails only when
        // nothing has been published yet.
        NewsIssue issue = NewsSavedData.get(player.m_284548_()).latestIssue();
        if (issue == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No issues published yet."));
            return 0;
        }
        int copies = Math.max(1, Math.min(64, count));
        NewsSavedData data = NewsSavedData.get(player.m_284548_());
        data.addPrintedCopies(issue.getId(), copies);
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Printed " + copies + " copy/copies of latest issue #" + issue.getId() + " for News Stand distribution."), false);
        return 1;
    }

    /**
     * Like readLatest it has no feature or rank gate, and an unknown id is the only refusal.
     */
    private static int readIssue(CommandSourceStack source, int issueId) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        NewsIssue issue = NewsSavedData.get(player.m_284548_()).getIssue(issueId);
        if (issue == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] No issue found with id #" + issueId));
            return 0;
        }
        NewsService.deliverIssue(player, issue);
        return 1;
    }

    /**
     * Subscribe passes false and mute passes true. The flag is stored per player UUID and affects
     * only publish announcements, not manual reads.
     */
    private static int setMute(CommandSourceStack source, boolean muted) {
        ServerPlayer player = requirePlayer(source);
        if (player == null) return 0;
        NewsSavedData.get(player.m_284548_()).setMuted(player.m_20148_(), muted);
        if (muted) {
            source.m_288197_(() -> Component.m_237113_("[Diplomacy] Gazette alerts muted. You can still read issues manually."), false);
        } else {
            source.m_288197_(() -> Component.m_237113_("[Diplomacy] Gazette alerts enabled."), false);
        }
        return 1;
    }
}
