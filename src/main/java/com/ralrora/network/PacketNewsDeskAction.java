/*
 * Runs one news desk request from a client against the news saved data of the sender's level. The
 * packet carries an action, two integers and a text field. Drafting, review and printing actions
 * first require a town research feature or the level-2 permission check. Review and publish also
 * require staff rank or that permission. Printing removes paper and dye from the inventory before
 * adding stock, and collecting turns stock into an issue copy. After every action, successful or
 * not, the server sends the player a fresh desk snapshot.
 */
package com.ralrora.network;

import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.lore.NewsDraft;
import com.ralrora.lore.NewsIssue;
import com.ralrora.lore.NewsSavedData;
import com.ralrora.lore.NewsService;
import com.ralrora.technology.TechnologyService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.NetworkEvent;

public class PacketNewsDeskAction {

    /**
     * Each action reads only the fields it needs from number, number2 and text.
     */
    public enum Action {
        DRAFT_NEW,
        DRAFT_SET_CONTENT,
        DRAFT_ADD_LINE,
        DRAFT_SUBMIT,
        REVIEW_APPROVE,
        REVIEW_REJECT,
        PUBLISH_DRAFT,
        PRINT_LATEST,
        PRINT_ISSUE,
        READ_DRAFT,
        READ_LATEST,
        READ_ISSUE,
        TOGGLE_MUTE,
        COLLECT_STAND,
        COLLECT_ISSUE
    }

    private final Action action;
    /**
     * Holds a draft id for review, publish and read-draft, and an issue id for print-issue,
     * read-issue and collect-issue. For print-latest it holds the copy count.
     */
    private final int number;
    /**
     * Holds the copy count, and only PRINT_ISSUE reads it.
     */
    private final int number2;
    /**
     * Holds the title, a single line, the full content or the review note, depending on the
     * action.
     */
    private final String text;

    public PacketNewsDeskAction(Action action, int number, int number2, String text) {
        // A null action falls back to READ_LATEST and null text becomes an empty string, so the
        // switch and encode's string write always get a value.
        this.action = action == null ? Action.READ_LATEST : action;
        this.number = number;
        this.number2 = number2;
        this.text = text == null ? "" : text;
    }

    /**
     * The write order here (action, number, number2, text) must match the read order in decode
     * exactly.
     */
    public static void encode(PacketNewsDeskAction msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.writeInt(msg.number);
        buf.writeInt(msg.number2);
        buf.m_130070_(msg.text);
    }

    /**
     * Goes through the constructor, so the same defaults apply to received packets.
     */
    public static PacketNewsDeskAction decode(FriendlyByteBuf buf) {
        return new PacketNewsDeskAction(
                buf.m_130066_(Action.class),
                buf.readInt(),
                buf.readInt(),
                buf.m_130277_()
        );
    }

    /**
     * The work is queued onto the server thread because it touches saved data and the inventory.
     * The packet is marked handled straight away, before that work runs.
     */
    public static void handle(PacketNewsDeskAction msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // A null sender means neither the action nor the refresh runs.
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            handleServer(level, player, msg);
            // The snapshot is sent even when handleServer returned early from a failed check, so
            // the screen always resyncs with server state.
            ModNetwork.sendToPlayer(PacketNewsDeskRequest.build(level, player), player);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Each case validates its input, changes the saved data through its methods and reports the
     * outcome in chat. Returning early ends only that case.
     */
    private static void handleServer(ServerLevel level, ServerPlayer player, PacketNewsDeskAction msg) {
        NewsSavedData data = NewsSavedData.get(level);

        switch (msg.action) {
            case DRAFT_NEW -> {
                if (!requireFeature(level, player, "gazette_writing", "Press Foundation")) return;
                String title = clean(msg.text);
                if (title.isBlank()) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft title is required."));
                    return;
                }
                // The day stamp is the level time divided by 24000, the ticks in one in-game day,
                // so a time of 50000 records day 2.
                NewsDraft draft = data.createDraft(player.m_20148_(), player.m_36316_().getName(), title, level.m_46468_() / 24000L);
                player.m_213846_(Component.m_237113_("[Diplomacy] Draft #" + draft.getId() + " ready."));
            }
            case DRAFT_ADD_LINE -> {
                if (!requireFeature(level, player, "gazette_writing", "Press Foundation")) return;
                NewsDraft draft = data.getActiveDraft(player.m_20148_());
                if (draft == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] No active draft."));
                    return;
                }
                String line = clean(msg.text);
                if (line.isBlank()) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft line is empty."));
                    return;
                }
                draft.addLine(line);
                // addLine edits the draft object directly, so the saved data is marked dirty here
                // to get the change written out. The same step follows replaceLines below.
                data.m_77762_();
                player.m_213846_(Component.m_237113_("[Diplomacy] Added line to draft #" + draft.getId() + "."));
            }
            case DRAFT_SET_CONTENT -> {
                if (!requireFeature(level, player, "gazette_writing", "Press Foundation")) return;
                NewsDraft draft = data.getActiveDraft(player.m_20148_());
                if (draft == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] No active draft."));
                    return;
                }
                // Blank or empty text gives an empty list, which clears the draft and reports 0
                // lines.
                List<String> lines = splitLines(msg.text);
                draft.replaceLines(lines);
                data.m_77762_();
                player.m_213846_(Component.m_237113_("[Diplomacy] Draft content updated (" + lines.size() + " lines)."));
            }
            case DRAFT_SUBMIT -> {
                if (!requireFeature(level, player, "gazette_writing", "Press Foundation")) return;
                if (!data.submitDraft(player.m_20148_())) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Submit failed. Add at least one line first."));
                    return;
                }
                player.m_213846_(Component.m_237113_("[Diplomacy] Draft submitted for review."));
            }
            case REVIEW_APPROVE -> {
                if (!requireFeature(level, player, "gazette_archive", "Archive Bureau")) return;
                if (!canPublish(level, player)) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Only staff or moderators may approve drafts."));
                    return;
                }
                // The trimmed text is passed as the reviewer's note. A false return is reported as
                // the draft not being found or not submitted.
                if (!data.approveDraft(msg.number, player.m_36316_().getName(), clean(msg.text))) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft not found/submitted: #" + msg.number));
                    return;
                }
                player.m_213846_(Component.m_237113_("[Diplomacy] Draft #" + msg.number + " approved."));
            }
            case REVIEW_REJECT -> {
                if (!requireFeature(level, player, "gazette_archive", "Archive Bureau")) return;
                if (!canPublish(level, player)) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Only staff or moderators may reject drafts."));
                    return;
                }
                if (!data.rejectDraft(msg.number, player.m_36316_().getName(), clean(msg.text))) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft not found/submitted: #" + msg.number));
                    return;
                }
                player.m_213846_(Component.m_237113_("[Diplomacy] Draft #" + msg.number + " rejected."));
            }
            case PUBLISH_DRAFT -> {
                // Publishing is gated on the printing research, not the archive research used for
                // review, and also needs staff rank or permission.
                if (!requireFeature(level, player, "gazette_printing", "Mass Circulation")) return;
                if (!canPublish(level, player)) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Only staff or moderators may publish drafts."));
                    return;
                }
                // The issue gets the same day number formula as drafts. A null result is reported
                // as no approved draft with this id.
                NewsIssue issue = data.publishDraft(msg.number, player.m_36316_().getName(), level.m_46468_() / 24000L);
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft not found/approved: #" + msg.number));
                    return;
                }
                player.m_213846_(Component.m_237113_("[Diplomacy] Published issue #" + issue.getId() + "."));
            }
            case PRINT_LATEST -> {
                if (!requireFeature(level, player, "gazette_printing", "Mass Circulation")) return;
                NewsIssue issue = data.latestIssue();
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] No issues published yet."));
                    return;
                }
                // Here number carries the copy count. For example, 20 stays 20, fails the
                // batch-of-8 test and is rejected; 100 clamps to 64, and 0 clamps up to 8.
                int copies = normalizePrintCopies(msg.number);
                if (copies <= 0) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Print copies must be in batches of 8 (8, 16, 24...)."));
                    return;
                }
                // On a shortfall, consumePrintingMaterials has already told the player, so nothing
                // more is sent and no stock is added.
                if (!consumePrintingMaterials(player, copies)) return;
                data.addPrintedCopies(issue.getId(), copies);
                player.m_213846_(Component.m_237113_("[Diplomacy] Printed " + copies + " copies of latest issue."));
            }
            case PRINT_ISSUE -> {
                if (!requireFeature(level, player, "gazette_printing", "Mass Circulation")) return;
                NewsIssue issue = data.getIssue(msg.number);
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Issue not found: #" + msg.number));
                    return;
                }
                // Here number selects the issue and number2 is the copy count.
                int copies = normalizePrintCopies(msg.number2);
                if (copies <= 0) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Print copies must be in batches of 8 (8, 16, 24...)."));
                    return;
                }
                if (!consumePrintingMaterials(player, copies)) return;
                data.addPrintedCopies(issue.getId(), copies);
                player.m_213846_(Component.m_237113_("[Diplomacy] Printed " + copies + " copies of issue #" + issue.getId()));
            }
            // The three read actions have no research gate. They only look up the draft or issue
            // and deliver it.
            case READ_DRAFT -> {
                NewsDraft draft = data.getDraft(msg.number);
                if (draft == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Draft not found: #" + msg.number));
                    return;
                }
                NewsService.deliverDraft(player, draft);
            }
            case READ_LATEST -> {
                NewsIssue issue = data.latestIssue();
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] No issues published yet."));
                    return;
                }
                NewsService.deliverIssue(player, issue);
            }
            case READ_ISSUE -> {
                NewsIssue issue = data.getIssue(msg.number);
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] Issue not found: #" + msg.number));
                    return;
                }
                NewsService.deliverIssue(player, issue);
            }
            case TOGGLE_MUTE -> {
                // Reads the current flag and stores its inverse, so repeated toggles alternate.
                boolean next = !data.isMuted(player.m_20148_());
                data.setMuted(player.m_20148_(), next);
                player.m_213846_(Component.m_237113_("[Diplomacy] Gazette alerts " + (next ? "muted" : "enabled") + "."));
            }
            case COLLECT_STAND -> {
                NewsIssue issue = data.latestPrintedIssue();
                if (issue == null) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] News Stand is out of stock."));
                    return;
                }
                // Even after latestPrintedIssue found an issue, the copy is handed out only when
                // consumePrintedCopy succeeds.
                if (!data.consumePrintedCopy(issue.getId())) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] News Stand is out of stock."));
                    return;
                }
                NewsService.giveIssueCopy(player, issue, 1);
                player.m_213846_(Component.m_237113_("[Diplomacy] Collected Gazette #" + issue.getId() + "."));
            }
            case COLLECT_ISSUE -> {
                NewsIssue issue = data.getIssue(msg.number);
                // Stock is checked up front and the consumption is checked again; both failures
                // give the same out-of-stock reply.
                if (issue == null || data.getPrintedCopies(msg.number) <= 0) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] This issue is out of stock."));
                    return;
                }
                if (!data.consumePrintedCopy(issue.getId())) {
                    player.m_213846_(Component.m_237113_("[Diplomacy] This issue is out of stock."));
                    return;
                }
                NewsService.giveIssueCopy(player, issue, 1);
                player.m_213846_(Component.m_237113_("[Diplomacy] Collected Gazette #" + issue.getId() + "."));
            }
        }
    }

    /**
     * Clamps to the range 8 to 64, then returns 0 for anything not a multiple of 8. Valid results
     * are therefore 8, 16, and so on up to 64, and any request at or below 8 becomes 8.
     */
    private static int normalizePrintCopies(int requested) {
        int copies = Math.max(8, Math.min(64, requested));
        if (copies % 8 != 0) return 0;
        return copies;
    }

    private static boolean consumePrintingMaterials(ServerPlayer player, int copies) {
        int paperNeeded = copies;
        // The cost is one paper per copy and one dye per 8 copies, with at least one dye. For
        // example, 24 copies need 24 paper and 3 dye.
        int dyeNeeded = Math.max(1, copies / 8);
        int paperCount = countItem(player, Items.f_42516_);
        int dyeCount = countItem(player, Items.f_42498_);
        // Both counts are checked before anything is removed, so a failure leaves the inventory
        // unchanged.
        if (paperCount < paperNeeded || dyeCount < dyeNeeded) {
            player.m_213846_(Component.m_237113_("[Diplomacy] Printing needs " + paperNeeded + " paper and " + dyeNeeded + " black dye."));
            return false;
        }
        removeItem(player, Items.f_42516_, paperNeeded);
        removeItem(player, Items.f_42498_, dyeNeeded);
        return true;
    }

    /**
     * Sums the stack sizes of the item over two stack lists of the player's inventory, skipping
     * empty stacks. removeItem walks the same two lists in the same order.
     */
    private static int countItem(ServerPlayer player, Item item) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) count += stack.m_41613_();
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) count += stack.m_41613_();
        }
        return count;
    }

    private static void removeItem(ServerPlayer player, Item item, int amount) {
        // A negative amount is treated as zero. Each matching stack gives up min(remaining, its
        // size) through m_41774_, and both loops stop once the amount is met.
        int remaining = Math.max(0, amount);
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (remaining <= 0) break;
            if (stack.m_41619_() || !stack.m_150930_(item)) continue;
            int consumed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(consumed);
            remaining -= consumed;
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (remaining <= 0) break;
            if (stack.m_41619_() || !stack.m_150930_(item)) continue;
            int consumed = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(consumed);
            remaining -= consumed;
        }
    }

    /**
     * Passes when the player's team has the town feature, or when the player passes the level-2
     * permission check; a player without a team can pass only by permission. On failure the player
     * is told which research is needed.
     */
    private static boolean requireFeature(ServerLevel level, ServerPlayer player, String feature, String techName) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team != null && TechnologyService.hasTownFeature(level, team.getId(), feature)) return true;
        if (player.m_20310_(2)) return true;
        player.m_213846_(Component.m_237113_("[Diplomacy] Requires town research: " + techName + "."));
        return false;
    }

    /**
     * The level-2 permission is checked first, so such a player needs no team. Otherwise the
     * player needs a team and a rank in it marked as staff.
     */
    private static boolean canPublish(ServerLevel level, ServerPlayer player) {
        if (player.m_20310_(2)) return true;
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) return false;
        Rank rank = team.getRank(player.m_20148_());
        return rank != null && rank.isStaff();
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * For example, "a\r\n  \r\n b " becomes ["a", "b"]. Carriage returns are removed so CRLF text
     * splits like LF text, and each piece is trimmed and dropped if blank.
     */
    private static List<String> splitLines(String value) {
        List<String> lines = new ArrayList<>();
        if (value == null || value.isBlank()) return lines;
        String normalized = value.replace("\r", "");
        for (String part : normalized.split("\n")) {
            if (part == null) continue;
            String line = part.trim();
            if (!line.isBlank()) lines.add(line);
        }
        return lines;
    }
}
