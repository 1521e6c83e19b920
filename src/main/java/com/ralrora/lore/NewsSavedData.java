/*
 * Keeps the press state for one level: drafts keyed by id, published issues, printed-copy stock
 * per issue and per-player mute flags, all saved and loaded together. A draft moves from editable
 * to submitted, then to approved or rejected. publishDraft turns an approved draft into an issue
 * and drops the draft, while publishAutoIssue creates an issue directly. Ids come from two
 * counters that only grow, so issue ids rise in insertion order and the last map entry is the
 * newest issue. Every method here that changes state calls m_77762_ afterwards, and m_7176_ and
 * load use the same tag keys.
 */
package com.ralrora.lore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class NewsSavedData extends SavedData {
    /**
     * Key passed to m_164861_ in get; a different value would look up a different stored entry.
     */
    private static final String DATA_NAME = "diplomacy_press";

    /**
     * Insertion-ordered maps keep the order that m_7176_ writes and load reads back, which
     * getActiveDraft, latestIssue, latestPrintedIssue and latestIssues rely on.
     */
    private final Map<Integer, NewsDraft> drafts = new LinkedHashMap<>();
    private final Map<Integer, NewsIssue> issues = new LinkedHashMap<>();
    /**
     * Issue id to copies in stock; an entry is removed when it reaches zero and is capped at 9999.
     */
    private final Map<Integer, Integer> printedCopies = new LinkedHashMap<>();
    /**
     * Holds both true and false entries; a player with no entry counts as not muted.
     */
    private final Map<UUID, Boolean> muted = new LinkedHashMap<>();

    /**
     * Next id to hand out; load raises each counter past every loaded id so a restored counter
     * never reuses an id.
     */
    private int nextDraftId = 1;
    private int nextIssueId = 1;

    /**
     * Callers obtain the data through this method, which hands load, the constructor and DATA_NAME
     * to m_164861_.
     */
    public static NewsSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(NewsSavedData::load, NewsSavedData::new, DATA_NAME);
    }

    /**
     * Linear scan that returns the first editable draft by this author in insertion order; a null
     * author or no editable draft gives null.
     */
    public NewsDraft getActiveDraft(UUID author) {
        if (author == null) {
            return null;
        }
        for (NewsDraft draft : drafts.values()) {
            if (author.equals(draft.getAuthor()) && draft.isEditable()) {
                return draft;
            }
        }
        return null;
    }

    /**
     * Never creates a second editable draft for an author who already has one: the existing draft
     * is returned, retitled only for a non-blank title, and authorName and day are ignored.
     * Otherwise a new DRAFT with no lines and two empty strings takes the next id, e.g.
     * nextDraftId 3 gives id 3 and leaves the counter at 4.
     */
    public NewsDraft createDraft(UUID author, String authorName, String title, long day) {
        NewsDraft existing = getActiveDraft(author);
        if (existing != null) {
            if (title != null && !title.isBlank()) {
                existing.setTitle(title);
                m_77762_();
            }
            return existing;
        }

        NewsDraft draft = new NewsDraft(nextDraftId++, author, authorName, title, day, List.of(),
            NewsDraft.Status.DRAFT, "", "");
        drafts.put(draft.getId(), draft);
        m_77762_();
        return draft;
    }

    /**
     * Reuses or creates the author's editable draft through createDraft, then replaces its whole
     * line list rather than appending; a blank title keeps the old one.
     */
    public NewsDraft upsertDraftContent(UUID author, String authorName, String title, List<String> lines, long day) {
        NewsDraft draft = createDraft(author, authorName, title, day);
        if (draft == null) {
            return null;
        }
        if (title != null && !title.isBlank()) {
            draft.setTitle(title);
        }
        draft.replaceLines(lines);
        m_77762_();
        return draft;
    }

    /**
     * Only the author's current editable draft can be submitted, and only when it has at least one
     * line; otherwise nothing changes and false is returned.
     */
    public boolean submitDraft(UUID author) {
        NewsDraft draft = getActiveDraft(author);
        if (draft == null || draft.getLines().isEmpty()) {
            return false;
        }
        draft.markSubmitted();
        m_77762_();
        return true;
    }

    public NewsDraft getDraft(int draftId) {
        return drafts.get(draftId);
    }

    /**
     * Requires isSubmitted, so a draft not currently submitted is left unchanged and false is
     * returned; rejectDraft applies the same check.
     */
    public boolean approveDraft(int draftId, String reviewerName, String note) {
        NewsDraft draft = drafts.get(draftId);
        if (draft == null || !draft.isSubmitted()) {
            return false;
        }
        draft.markApproved(reviewerName, note);
        m_77762_();
        return true;
    }

    public boolean rejectDraft(int draftId, String reviewerName, String note) {
        NewsDraft draft = drafts.get(draftId);
        if (draft == null || !draft.isSubmitted()) {
            return false;
        }
        draft.markRejected(reviewerName, note);
        m_77762_();
        return true;
    }

    /**
     * Default view lists only drafts waiting for review.
     */
    public List<NewsDraft> getSubmittedDrafts() {
        return getSubmittedDrafts(false);
    }

    /** With withApproved the approved drafts, waiting to be published, are listed as well. */
    public List<NewsDraft> getSubmittedDrafts(boolean withApproved) {
        List<NewsDraft> out = new ArrayList<>();
        for (NewsDraft draft : drafts.values()) {
            // && binds tighter than ||, so this reads submitted OR (withApproved AND approved).
            if (draft.isSubmitted() || withApproved && draft.isApproved()) {
                out.add(draft);
            }
        }
        return out;
    }

    /**
     * Only approved drafts publish. The issue copies title, author name and lines, takes the given
     * day rather than the draft's created day and passes false where publishAutoIssue passes true.
     * Removing the draft means a second call with the same id returns null.
     */
    public NewsIssue publishDraft(int draftId, String publisherName, long day) {
        NewsDraft draft = drafts.get(draftId);
        if (draft == null || !draft.isApproved()) {
            return null;
        }
        NewsIssue issue = new NewsIssue(nextIssueId++, draft.getTitle(), draft.getAuthorName(), day, false, draft.getLines());
        issues.put(issue.getId(), issue);
        drafts.remove(draftId);
        m_77762_();
        return issue;
    }

    /**
     * Returns null for null or empty lines; the author is always Gazette Office. The title is not
     * checked here, while NewsService.publishAutoEvent checks it before calling.
     */
    public NewsIssue publishAutoIssue(String title, List<String> lines, long day) {
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        NewsIssue issue = new NewsIssue(nextIssueId++, title, "Gazette Office", day, true, lines);
        issues.put(issue.getId(), issue);
        m_77762_();
        return issue;
    }

    public NewsIssue getIssue(int issueId) {
        return issues.get(issueId);
    }

    /**
     * Walks to the last entry, which is the highest-id issue because ids are assigned in
     * increasing order; null when there are no issues.
     */
    public NewsIssue latestIssue() {
        NewsIssue latest = null;
        for (NewsIssue issue : issues.values()) {
            latest = issue;
        }
        return latest;
    }

    /**
     * Keeps the last issue, in insertion order, that has stock above zero, e.g. issues 1, 2 and 3
     * with stock only for 1 and 2 returns issue 2.
     */
    public NewsIssue latestPrintedIssue() {
        NewsIssue latest = null;
        for (NewsIssue issue : issues.values()) {
            int stock = printedCopies.getOrDefault(issue.getId(), 0);
            if (stock > 0) {
                latest = issue;
            }
        }
        return latest;
    }

    public int getPrintedCopies(int issueId) {
        return Math.max(0, printedCopies.getOrDefault(issueId, 0));
    }

    /**
     * Ignores non-positive ids and counts; the total is capped at 9999, e.g. 9990 plus 20 stores
     * 9999.
     */
    public void addPrintedCopies(int issueId, int count) {
        if (issueId <= 0 || count <= 0) {
            return;
        }
        int updated = Math.max(0, printedCopies.getOrDefault(issueId, 0)) + count;
        printedCopies.put(issueId, Math.min(9999, updated));
        m_77762_();
    }

    /**
     * Takes one copy; taking the last one removes the entry instead of storing zero. With no stock
     * it returns false and changes nothing.
     */
    public boolean consumePrintedCopy(int issueId) {
        if (issueId <= 0) {
            return false;
        }
        int stock = Math.max(0, printedCopies.getOrDefault(issueId, 0));
        if (stock <= 0) {
            return false;
        }
        int next = stock - 1;
        if (next <= 0) {
            printedCopies.remove(issueId);
        } else {
            printedCopies.put(issueId, next);
        }
        m_77762_();
        return true;
    }

    /**
     * Returns the newest maxCount issues, oldest first, and treats maxCount below 1 as 1, e.g. 5
     * issues and maxCount 3 gives from index 2, so issues 3 to 5. The sublist views a fresh copy,
     * so later publishes don't change it.
     */
    public List<NewsIssue> latestIssues(int maxCount) {
        List<NewsIssue> list = new ArrayList<>(issues.values());
        int from = Math.max(0, list.size() - Math.max(1, maxCount));
        return list.subList(from, list.size());
    }

    public boolean isMuted(UUID playerId) {
        if (playerId == null) {
            return false;
        }
        return muted.getOrDefault(playerId, false);
    }

    /**
     * Stores false as an entry instead of removing the player, so the choice is written out by
     * m_7176_.
     */
    public void setMuted(UUID playerId, boolean isMuted) {
        if (playerId == null) {
            return;
        }
        muted.put(playerId, isMuted);
        m_77762_();
    }

    /**
     * Writes the counters, then drafts and issues through their own save, then positive stock
     * entries, then mute flags; the keys must match those that load reads.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("nextDraftId", nextDraftId);
        tag.m_128405_("nextIssueId", nextIssueId);

        ListTag draftList = new ListTag();
        for (NewsDraft draft : drafts.values()) {
            draftList.add(draft.save());
        }
        tag.m_128365_("drafts", draftList);

        ListTag issueList = new ListTag();
        for (NewsIssue issue : issues.values()) {
            issueList.add(issue.save());
        }
        tag.m_128365_("issues", issueList);

        ListTag printList = new ListTag();
        for (Map.Entry<Integer, Integer> entry : printedCopies.entrySet()) {
            // Null or non-positive counts are not written, and load also skips such entries.
            if (entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            CompoundTag printTag = new CompoundTag();
            printTag.m_128405_("issueId", entry.getKey());
            printTag.m_128405_("count", entry.getValue());
            printList.add(printTag);
        }
        tag.m_128365_("printedCopies", printList);

        ListTag muteList = new ListTag();
        for (Map.Entry<UUID, Boolean> entry : muted.entrySet()) {
            CompoundTag muteTag = new CompoundTag();
            muteTag.m_128362_("player", entry.getKey());
            muteTag.m_128379_("muted", entry.getValue());
            muteList.add(muteTag);
        }
        tag.m_128365_("muted", muteList);

        return tag;
    }

    /**
     * Rebuilds state in saved order. Each counter starts at its stored value, at least 1, and is
     * raised past each loaded id, e.g. a stored 2 with a draft of id 5 gives 6.
     */
    public static NewsSavedData load(CompoundTag tag) {
        NewsSavedData data = new NewsSavedData();
        data.nextDraftId = Math.max(1, tag.m_128451_("nextDraftId"));
        data.nextIssueId = Math.max(1, tag.m_128451_("nextIssueId"));

        // A section is read only when its key exists with the expected type, so a save lacking a
        // section loads with that part empty.
        if (tag.m_128425_("drafts", 9)) {
            ListTag draftList = tag.m_128437_("drafts", 10);
            for (int i = 0; i < draftList.size(); i++) {
                NewsDraft draft = NewsDraft.load(draftList.m_128728_(i));
                data.drafts.put(draft.getId(), draft);
                data.nextDraftId = Math.max(data.nextDraftId, draft.getId() + 1);
            }
        }

        if (tag.m_128425_("issues", 9)) {
            ListTag issueList = tag.m_128437_("issues", 10);
            for (int i = 0; i < issueList.size(); i++) {
                NewsIssue issue = NewsIssue.load(issueList.m_128728_(i));
                data.issues.put(issue.getId(), issue);
                data.nextIssueId = Math.max(data.nextIssueId, issue.getId() + 1);
            }
        }

        if (tag.m_128425_("printedCopies", 9)) {
            ListTag printList = tag.m_128437_("printedCopies", 10);
            for (int i = 0; i < printList.size(); i++) {
                CompoundTag printTag = printList.m_128728_(i);
                int issueId = printTag.m_128451_("issueId");
                int count = printTag.m_128451_("count");
                if (issueId > 0 && count > 0) {
                    data.printedCopies.put(issueId, count);
                }
            }
        }

        if (tag.m_128425_("muted", 9)) {
            ListTag muteList = tag.m_128437_("muted", 10);
            for (int i = 0; i < muteList.size(); i++) {
                CompoundTag muteTag = muteList.m_128728_(i);
                // Entries without a player are skipped.
                if (muteTag.m_128403_("player")) {
                    data.muted.put(muteTag.m_128342_("player"), muteTag.m_128471_("muted"));
                }
            }
        }

        return data;
    }
}
