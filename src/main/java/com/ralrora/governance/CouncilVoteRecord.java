/*
 * Keeps the outcome of one finished motion: its type, whether it passed, a timestamp, the weighted
 * yes, no and abstain tallies, a summary and each voter's choice. The constructor turns null text
 * into defaults, clamps negative numbers to zero and copies the voter map, so nothing but the
 * fields set at construction defines a record. save writes the scalars plus a list of uuid and
 * vote-name pairs, and load rebuilds the record from that list, skipping entries it cannot parse.
 */
package com.ralrora.governance;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class CouncilVoteRecord {
    private final String motionType;
    private final boolean passed;
    private final long timestamp;
    private final int yesWeight;
    private final int noWeight;
    private final int abstainWeight;
    private final String summary;
    private final Map<UUID, CouncilVoteChoice> voters;

    public CouncilVoteRecord(String motionType,
                             boolean passed,
                             long timestamp,
                             int yesWeight,
                             int noWeight,
                             int abstainWeight,
                             String summary,
                             Map<UUID, CouncilVoteChoice> voters) {
        this.motionType = motionType == null ? "UNKNOWN" : motionType;
        this.passed = passed;
        this.timestamp = Math.max(0L, timestamp);
        // Tallies are clamped at zero, so a weight of -3 is stored as 0.
        this.yesWeight = Math.max(0, yesWeight);
        this.noWeight = Math.max(0, noWeight);
        this.abstainWeight = Math.max(0, abstainWeight);
        this.summary = summary == null ? "" : summary;
        // Copying the map means later changes to the caller's map do not alter the record.
        this.voters = voters == null ? new HashMap<>() : new HashMap<>(voters);
    }

    public String getMotionType() {
        return motionType;
    }

    public boolean isPassed() {
        return passed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getYesWeight() {
        return yesWeight;
    }

    public int getNoWeight() {
        return noWeight;
    }

    public int getAbstainWeight() {
        return abstainWeight;
    }

    public String getSummary() {
        return summary;
    }

    public Map<UUID, CouncilVoteChoice> getVoters() {
        // Map.copyOf returns an unmodifiable snapshot and throws on null keys or values, so the
        // voter map must not hold nulls.
        return Map.copyOf(voters);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("motionType", motionType);
        tag.m_128379_("passed", passed);
        tag.m_128356_("timestamp", timestamp);
        tag.m_128405_("yesWeight", yesWeight);
        tag.m_128405_("noWeight", noWeight);
        tag.m_128405_("abstainWeight", abstainWeight);
        tag.m_128359_("summary", summary);

        ListTag votersList = new ListTag();
        // Each entry's key and value are dereferenced, so a null uuid or choice here would throw
        // instead of being skipped.
        for (Map.Entry<UUID, CouncilVoteChoice> entry : voters.entrySet()) {
            CompoundTag vt = new CompoundTag();
            vt.m_128359_("uuid", entry.getKey().toString());
            // Choices are stored by enum constant name so load can use valueOf; renaming a
            // constant would make older saved votes unreadable.
            vt.m_128359_("vote", entry.getValue().name());
            votersList.add(vt);
        }
        tag.m_128365_("voters", votersList);
        return tag;
    }

    public static CouncilVoteRecord load(CompoundTag tag) {
        String motionType = tag.m_128461_("motionType");
        boolean passed = tag.m_128471_("passed");
        long timestamp = tag.m_128454_("timestamp");
        int yesWeight = tag.m_128451_("yesWeight");
        int noWeight = tag.m_128451_("noWeight");
        int abstainWeight = tag.m_128451_("abstainWeight");
        String summary = tag.m_128461_("summary");

        Map<UUID, CouncilVoteChoice> voters = new HashMap<>();
        // When the voters key is absent, the record loads with an empty voter map.
        if (tag.m_128425_("voters", 9)) {
            ListTag votersList = tag.m_128437_("voters", 10);
            for (int i = 0; i < votersList.size(); i++) {
                CompoundTag vt = votersList.m_128728_(i);
                // A bad uuid or an unknown vote name raises IllegalArgumentException, which drops
                // only that voter; valueOf is case-sensitive, so "yes" is skipped while "YES"
                // loads.
                try {
                    UUID uuid = UUID.fromString(vt.m_128461_("uuid"));
                    CouncilVoteChoice vote = CouncilVoteChoice.valueOf(vt.m_128461_("vote"));
                    voters.put(uuid, vote);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        return new CouncilVoteRecord(
                motionType,
                passed,
                timestamp,
                yesWeight,
                noWeight,
                abstainWeight,
                summary,
                voters
        );
    }
}
