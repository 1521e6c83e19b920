/*
 * Holds one council motion: its proposer, nation, type, text, voting window, required majority,
 * chamber location and a map of votes keyed by voter UUID. The constructor normalizes its inputs.
 * A blank id gets a random UUID, null strings become empty, and the times and majority are
 * clamped. load reads the values stored by save under the same key names and passes them back
 * through that constructor, so reloaded data gets the same normalization. It then replays each
 * stored vote through castVote.
 */
package com.ralrora.governance;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Represents an active council motion (law, war, regime change, etc.)
 */
public class CouncilMotion {
    
    /**
     * Never blank after construction, and CouncilSavedData uses it as the map key for active
     * motions.
     */
    private final String motionId;
    /**
     * May be null; save then leaves out the proposerUUID key, and load leaves it null.
     */
    private final UUID proposerUUID;
    /**
     * Lower-cased, and empty rather than null when none is given.
     */
    private final String nationId;
    private final CouncilMotionType motionType;
    private final String subject;
    private final String notes;
    private final long startTime;
    private final long endTime;
    /**
     * Always within 0.0 to 1.0 after construction.
     */
    private final double requiredMajority;
    private final String chamberDimension;
    private final int chamberX, chamberY, chamberZ;
    
    // Votes: playerUUID -> vote choice
    private final Map<UUID, CouncilVoteChoice> votes = new HashMap<>();

    public CouncilMotion(String motionId, UUID proposerUUID, String nationId, CouncilMotionType motionType,
                        String subject, String notes, long startTime, long endTime, double requiredMajority,
                        String chamberDimension, int chamberX, int chamberY, int chamberZ) {
        this.motionId = motionId == null || motionId.isBlank() ? UUID.randomUUID().toString() : motionId;
        this.proposerUUID = proposerUUID;
        this.nationId = nationId == null ? "" : nationId.toLowerCase();
        this.motionType = motionType == null ? CouncilMotionType.LAW : motionType;
        this.subject = subject == null ? "" : subject;
        this.notes = notes == null ? "" : notes;
        this.startTime = Math.max(0L, startTime);
        // Clamped against the already clamped start, so start 500 with end 200 gives a 500..500
        // window, and start -10 with end -5 gives 0..0.
        this.endTime = Math.max(this.startTime, endTime);
        // For example, 0.6 stays 0.6, 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.requiredMajority = Math.max(0.0D, Math.min(1.0D, requiredMajority));
        this.chamberDimension = (chamberDimension == null || chamberDimension.isBlank()) ? "minecraft:overworld" : chamberDimension;
        this.chamberX = chamberX;
        this.chamberY = chamberY;
        this.chamberZ = chamberZ;
    }

    // Getters
    public String getMotionId() { return motionId; }
    public UUID getProposerUUID() { return proposerUUID; }
    public String getNationId() { return nationId; }
    public CouncilMotionType getMotionType() { return motionType; }
    public String getSubject() { return subject; }
    public String getNotes() { return notes; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public double getRequiredMajority() { return requiredMajority; }
    public String getChamberDimension() { return chamberDimension; }
    public int getChamberX() { return chamberX; }
    public int getChamberY() { return chamberY; }
    public int getChamberZ() { return chamberZ; }
    /**
     * Returns the live map rather than a copy, so entries put through it skip castVote's null
     * checks but are still written by save.
     */
    public Map<UUID, CouncilVoteChoice> getVotes() { return votes; }

    /**
     * A null voter or choice is ignored. A repeat vote by the same UUID overwrites the earlier
     * one, so each voter holds one choice.
     */
    public void castVote(UUID uuid, CouncilVoteChoice vote) {
        if (uuid == null || vote == null) {
            return;
        }
        votes.put(uuid, vote);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("motionId", motionId);
        if (proposerUUID != null) {
            tag.m_128359_("proposerUUID", proposerUUID.toString());
        }
        tag.m_128359_("nationId", nationId);
        tag.m_128359_("motionType", motionType.name());
        tag.m_128359_("subject", subject);
        tag.m_128359_("notes", notes);
        tag.m_128356_("startTime", startTime);
        tag.m_128356_("endTime", endTime);
        tag.m_128347_("requiredMajority", requiredMajority);
        tag.m_128359_("chamberDimension", chamberDimension);
        tag.m_128405_("chamberX", chamberX);
        tag.m_128405_("chamberY", chamberY);
        tag.m_128405_("chamberZ", chamberZ);

        // Each vote becomes a small compound with the UUID string and the choice name, in HashMap
        // iteration order rather than voting order.
        ListTag list = new ListTag();
        for (Map.Entry<UUID, CouncilVoteChoice> entry : votes.entrySet()) {
            CompoundTag vt = new CompoundTag();
            vt.m_128359_("uuid", entry.getKey().toString());
            vt.m_128359_("choice", entry.getValue().name());
            list.add(vt);
        }
        tag.m_128365_("votes", list);

        return tag;
    }

    public static CouncilMotion load(CompoundTag tag) {
        String motionId = tag.m_128461_("motionId");
        UUID proposerUUID = null;
        // An unparseable stored UUID leaves the proposer null instead of failing the whole load.
        if (tag.m_128441_("proposerUUID")) {
            try {
                proposerUUID = UUID.fromString(tag.m_128461_("proposerUUID"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        String nationId = tag.m_128461_("nationId");
        CouncilMotionType motionType;
        // An unknown type name falls back to LAW, matching the constructor's default.
        try {
            motionType = CouncilMotionType.valueOf(tag.m_128461_("motionType"));
        } catch (IllegalArgumentException ignored) {
            motionType = CouncilMotionType.LAW;
        }
        String subject = tag.m_128461_("subject");
        String notes = tag.m_128461_("notes");
        long startTime = tag.m_128454_("startTime");
        long endTime = tag.m_128454_("endTime");
        double requiredMajority = tag.m_128459_("requiredMajority");
        String chamberDimension = tag.m_128461_("chamberDimension");
        int chamberX = tag.m_128451_("chamberX");
        int chamberY = tag.m_128451_("chamberY");
        int chamberZ = tag.m_128451_("chamberZ");

        // Going through the constructor reapplies every clamp, so a stored majority of 2.0 loads
        // as 1.0.
        CouncilMotion motion = new CouncilMotion(motionId, proposerUUID, nationId, motionType, subject, notes,
                startTime, endTime, requiredMajority, chamberDimension, chamberX, chamberY, chamberZ);

        // A vote entry with a bad UUID or an unknown choice is skipped, and the remaining votes
        // still load.
        if (tag.m_128425_("votes", 9)) {
            ListTag list = tag.m_128437_("votes", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag vt = list.m_128728_(i);
                try {
                    UUID uuid = UUID.fromString(vt.m_128461_("uuid"));
                    CouncilVoteChoice choice = CouncilVoteChoice.valueOf(vt.m_128461_("choice"));
                    motion.castVote(uuid, choice);
                } catch (IllegalArgumentException ignored) {
                }
            }
        }

        return motion;
    }
}
