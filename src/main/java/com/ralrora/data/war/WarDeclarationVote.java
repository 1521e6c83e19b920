/*
 * Tracks one nation's proposal to declare war on another, gated by a yes/no vote from each member
 * town and a deadline 24 hours after creation. Nation and town ids are lowercased, and every town
 * starts at false. castVote only updates towns already listed, and the proposal counts as approved
 * once all listed towns vote true. toNBT and fromNBT round-trip the ids, type, deadline and votes.
 */
package com.ralrora.data.war;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class WarDeclarationVote {
    private final String initiatingNationId;
    private final String targetNationId;
    private final WarType warType;
    private final String warTypeId;
    private final Map<String, Boolean> townVotes = new HashMap<>();
    private final long expiryTime;

    public WarDeclarationVote(String initiatingNationId, String targetNationId, WarType warType, Set<String> memberTowns) {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. A null type is stored as SKIRMISH with its id.
        // memberTowns must be non-null and hold no null entries.
        this(initiatingNationId, targetNationId, warType, warType == null ? WarType.SKIRMISH.id() : warType.id(), System.currentTimeMillis() + (24 * 60 * 60 * 1000)); // 24h
        for (String townId : memberTowns) {
            // Towns whose ids differ only by case collapse into one entry.
            townVotes.put(townId.toLowerCase(), false);
        }
    }

    public WarDeclarationVote(String initiatingNationId, String targetNationId, WarType warType, String warTypeId, Set<String> memberTowns) {
        this(initiatingNationId, targetNationId, warType, warTypeId, System.currentTimeMillis() + (24 * 60 * 60 * 1000));
        for (String townId : memberTowns) {
            townVotes.put(townId.toLowerCase(), false);
        }
    }

    /**
     * Shared by both public constructors and fromNBT. The nation ids must be non-null, and a null
     * or blank warTypeId falls back to the resolved type's id.
     */
    private WarDeclarationVote(String initiatingNationId, String targetNationId, WarType warType, String warTypeId, long expiryTime) {
        this.initiatingNationId = initiatingNationId.toLowerCase();
        this.targetNationId = targetNationId.toLowerCase();
        this.warType = warType == null ? WarType.SKIRMISH : warType;
        this.warTypeId = warTypeId == null || warTypeId.isBlank() ? this.warType.id() : warTypeId.toLowerCase();
        this.expiryTime = expiryTime;
    }

    public String getInitiatingNationId() { return initiatingNationId; }
    public String getTargetNationId() { return targetNationId; }
    public WarType getWarType() { return warType; }
    public String getWarTypeId() { return warTypeId == null || warTypeId.isBlank() ? warType.id() : warTypeId; }
    /**
     * Returns the map itself, so entries put through it skip castVote's membership check.
     */
    public Map<String, Boolean> getTownVotes() { return townVotes; }
    public long getExpiryTime() { return expiryTime; }

    /**
     * Unknown towns are ignored, so a vote cannot add a voter, and a repeated vote overwrites the
     * earlier one. townId must be non-null.
     */
    public void castVote(String townId, boolean vote) {
        if (townVotes.containsKey(townId.toLowerCase())) {
            townVotes.put(townId.toLowerCase(), vote);
        }
    }

    public boolean isApproved() {
        // allMatch is true on an empty stream, so a proposal with no member towns is approved at
        // once.
        return townVotes.values().stream().allMatch(v -> v);
    }

    public boolean isExpired() {
        // Strictly after the deadline, so the vote is still open at exactly expiryTime.
        return System.currentTimeMillis() > expiryTime;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("initiator", initiatingNationId);
        tag.m_128359_("target", targetNationId);
        tag.m_128359_("warType", warType.id());
        tag.m_128359_("warTypeId", getWarTypeId());
        tag.m_128356_("expiry", expiryTime);
        ListTag votes = new ListTag();
        for (Map.Entry<String, Boolean> entry : townVotes.entrySet()) {
            CompoundTag vTag = new CompoundTag();
            vTag.m_128359_("town", entry.getKey());
            vTag.m_128379_("vote", entry.getValue());
            votes.add(vTag);
        }
        tag.m_128365_("votes", votes);
        return tag;
    }

    public static WarDeclarationVote fromNBT(CompoundTag tag) {
        WarType warType = WarType.fromId(tag.m_128461_("warType"));
        String warTypeId = tag.m_128441_("warTypeId") ? tag.m_128461_("warTypeId") : warType.id();
        WarDeclarationVote vote = new WarDeclarationVote(
                tag.m_128461_("initiator"), 
                tag.m_128461_("target"), 
                warType,
                warTypeId,
                tag.m_128454_("expiry"));
        ListTag votes = tag.m_128437_("votes", 10);
        for (int i = 0; i < votes.size(); i++) {
            CompoundTag vTag = votes.m_128728_(i);
            // Town keys are put in as stored, without lowercasing, into the map that starts empty.
            vote.townVotes.put(vTag.m_128461_("town"), vTag.m_128471_("vote"));
        }
        return vote;
    }
}
