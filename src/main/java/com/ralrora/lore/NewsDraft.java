/*
 * Tracks an authored news text through a review workflow (DRAFT, SUBMITTED, APPROVED, REJECTED),
 * keeping its title, body lines and the reviewer's name and note, and persists it to NBT. Lines
 * added through addLine or replaceLines are trimmed and never blank. isEditable treats only DRAFT
 * and REJECTED as editable, and the mutators leave that check to their callers. load accepts both
 * a string status and a boolean submitted flag.
 */
package com.ralrora.lore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class NewsDraft {
    private final int id;
    private final UUID author;
    private final String authorName;
    private String title;
    private final long createdDay;
    private final List<String> lines;
    private Status status;
    private String reviewerName;
    private String reviewNote;

    public enum Status {
        DRAFT,
        SUBMITTED,
        APPROVED,
        REJECTED
    }

    /**
     * Nulls are replaced: authorName becomes "Unknown", title becomes "Untitled", status becomes
     * DRAFT and the review fields become "". The given list is copied, so later changes to it do
     * not reach the draft.
     */
    public NewsDraft(int id, UUID author, String authorName, String title, long createdDay, List<String> lines,
            Status status, String reviewerName, String reviewNote) {
        this.id = id;
        this.author = author;
        this.authorName = authorName == null ? "Unknown" : authorName;
        this.title = title == null ? "Untitled" : title;
        this.createdDay = createdDay;
        this.lines = lines == null ? new ArrayList<>() : new ArrayList<>(lines);
        this.status = status == null ? Status.DRAFT : status;
        this.reviewerName = reviewerName == null ? "" : reviewerName;
        this.reviewNote = reviewNote == null ? "" : reviewNote;
    }

    public int getId() {
        return id;
    }

    public UUID getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * A null or blank title is ignored and the old one kept; otherwise it is stored trimmed,
     * unlike the constructor, which keeps the title as given.
     */
    public void setTitle(String title) {
        if (title == null || title.isBlank()) {
            return;
        }
        this.title = title.trim();
    }

    public long getCreatedDay() {
        return createdDay;
    }

    /**
     * Returns the internal list itself, so callers that change it bypass the trimming and blank
     * filtering of addLine and replaceLines.
     */
    public List<String> getLines() {
        return lines;
    }

    public Status getStatus() {
        return status;
    }

    public boolean isSubmitted() {
        return status == Status.SUBMITTED;
    }

    public boolean isApproved() {
        return status == Status.APPROVED;
    }

    public boolean isEditable() {
        return status == Status.DRAFT || status == Status.REJECTED;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    public String getReviewNote() {
        return reviewNote;
    }

    /**
     * Earlier review details are cleared so a resubmitted rejected draft no longer shows the old
     * reviewer or note.
     */
    public void markSubmitted() {
        status = Status.SUBMITTED;
        reviewerName = "";
        reviewNote = "";
    }

    public void markApproved(String reviewerName, String note) {
        status = Status.APPROVED;
        this.reviewerName = reviewerName == null ? "" : reviewerName;
        this.reviewNote = note == null ? "" : note;
    }

    public void markRejected(String reviewerName, String note) {
        status = Status.REJECTED;
        this.reviewerName = reviewerName == null ? "" : reviewerName;
        this.reviewNote = note == null ? "" : note;
    }

    public void addLine(String line) {
        if (line == null || line.isBlank()) {
            return;
        }
        lines.add(line.trim());
    }

    /**
     * The body is cleared first, so a null argument empties it; e.g. [" a ", "", null, "b"]
     * becomes ["a", "b"].
     */
    public void replaceLines(List<String> nextLines) {
        lines.clear();
        if (nextLines == null) {
            return;
        }
        for (String line : nextLines) {
            if (line == null || line.isBlank()) {
                continue;
            }
            lines.add(line.trim());
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("id", id);
        // The author is written only when known; on load a failed author check leaves it null.
        if (author != null) {
            tag.m_128362_("author", author);
        }
        tag.m_128359_("authorName", authorName);
        tag.m_128359_("title", title);
        tag.m_128356_("createdDay", createdDay);
        tag.m_128359_("status", status.name());
        tag.m_128359_("reviewerName", reviewerName);
        tag.m_128359_("reviewNote", reviewNote);

        // Each line is wrapped in its own compound under "text", which load reads back by index.
        ListTag body = new ListTag();
        for (String line : lines) {
            CompoundTag lineTag = new CompoundTag();
            lineTag.m_128359_("text", line);
            body.add(lineTag);
        }
        tag.m_128365_("lines", body);
        return tag;
    }

    public static NewsDraft load(CompoundTag tag) {
        UUID author = tag.m_128403_("author") ? tag.m_128342_("author") : null;
        Status status;
        // 8 = string tag
        if (tag.m_128425_("status", 8)) {
            try {
                status = Status.valueOf(tag.m_128461_("status"));
            } catch (IllegalArgumentException ignored) {
                status = Status.DRAFT;
            }
        } else {
            status = tag.m_128471_("submitted") ? Status.SUBMITTED : Status.DRAFT;
        }

        List<String> lines = new ArrayList<>();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("lines", 9)) {
            ListTag body = tag.m_128437_("lines", 10);
            for (int i = 0; i < body.size(); i++) {
                String line = body.m_128728_(i).m_128461_("text");
                // Blank lines are skipped on load, but the kept lines are not trimmed here as they
                // are in addLine.
                if (!line.isBlank()) {
                    lines.add(line);
                }
            }
        }

        return new NewsDraft(tag.m_128451_("id"), author, tag.m_128461_("authorName"), tag.m_128461_("title"),
                tag.m_128454_("createdDay"), lines, status, tag.m_128461_("reviewerName"), tag.m_128461_("reviewNote"));
    }
}
