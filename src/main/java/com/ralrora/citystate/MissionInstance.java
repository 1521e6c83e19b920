/*
 * Describes a mission with a fixed target tag, count, day window and rewards, and counts progress
 * separately for each owner by that owner's key. Progress only grows, since non-positive amounts
 * are ignored, and an owner is done once its total reaches the target count. save writes every
 * field plus one list entry per owner, and load rebuilds the same state. When the stored type name
 * is unknown, load falls back to DELIVERY.
 */
package com.ralrora.citystate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class MissionInstance {
    private final MissionType type;
    private final ResourceLocation targetTag;
    private final int targetCount;
    private final long createdDay;
    private final long expiryDay;
    private final int rewardInfluence;
    private final int rewardMoney;
    /**
     * Maps an owner's key to its summed progress; owners absent from the map count as zero.
     */
    private final Map<String, Integer> progress = new HashMap<>();

    public MissionInstance(MissionType type, ResourceLocation targetTag, int targetCount,
            long createdDay, long expiryDay, int rewardInfluence, int rewardMoney) {
        this.type = type;
        this.targetTag = targetTag;
        this.targetCount = targetCount;
        this.createdDay = createdDay;
        this.expiryDay = expiryDay;
        this.rewardInfluence = rewardInfluence;
        this.rewardMoney = rewardMoney;
    }

    public MissionType getType() {
        return type;
    }

    public ResourceLocation getTargetTag() {
        return targetTag;
    }

    public int getTargetCount() {
        return targetCount;
    }

    public long getCreatedDay() {
        return createdDay;
    }

    public long getExpiryDay() {
        return expiryDay;
    }

    public int getRewardInfluence() {
        return rewardInfluence;
    }

    public int getRewardMoney() {
        return rewardMoney;
    }

    public int getProgress(InfluenceOwner owner) {
        return progress.getOrDefault(owner.key(), 0);
    }

    /**
     * Adding 3 then 4 for the same owner stores 7; amounts of zero or less leave the map
     * unchanged, so no empty entry is created.
     */
    public void addProgress(InfluenceOwner owner, int amount) {
        if (amount <= 0) {
            return;
        }
        String key = owner.key();
        progress.put(key, getProgress(owner) + amount);
    }

    /**
     * A target count of zero or less makes every owner complete, even one with no recorded
     * progress.
     */
    public boolean isComplete(InfluenceOwner owner) {
        return getProgress(owner) >= targetCount;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.name());
        tag.m_128359_("targetTag", targetTag.toString());
        tag.m_128405_("targetCount", targetCount);
        tag.m_128356_("createdDay", createdDay);
        tag.m_128356_("expiryDay", expiryDay);
        tag.m_128405_("rewardInfluence", rewardInfluence);
        tag.m_128405_("rewardMoney", rewardMoney);
        // Each entry pairs the owner key with its count so load can refill the map directly.
        ListTag progressList = new ListTag();
        for (Map.Entry<String, Integer> entry : progress.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("ownerKey", entry.getKey());
            entryTag.m_128405_("progress", entry.getValue());
            progressList.add(entryTag);
        }
        tag.m_128365_("progress", progressList);
        return tag;
    }

    public static MissionInstance load(CompoundTag tag) {
        MissionType type;
        try {
            // valueOf matches the exact constant name written by save; any other text throws and
            // is replaced by DELIVERY below.
            type = MissionType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException ex) {
            type = MissionType.DELIVERY;
        }
        ResourceLocation targetTag = new ResourceLocation(tag.m_128461_("targetTag"));
        int targetCount = tag.m_128451_("targetCount");
        long createdDay = tag.m_128454_("createdDay");
        long expiryDay = tag.m_128454_("expiryDay");
        int rewardInfluence = tag.m_128451_("rewardInfluence");
        int rewardMoney = tag.m_128451_("rewardMoney");
        MissionInstance instance = new MissionInstance(type, targetTag, targetCount, createdDay,
                expiryDay, rewardInfluence, rewardMoney);
        // Progress is restored only when this check on the stored progress list passes; otherwise
        // the mission starts with no progress for anyone.
        if (tag.m_128425_("progress", 9)) {
            ListTag progressList = tag.m_128437_("progress", 10);
            for (int i = 0; i < progressList.size(); i++) {
                CompoundTag entryTag = progressList.m_128728_(i);
                instance.progress.put(entryTag.m_128461_("ownerKey"), entryTag.m_128451_("progress"));
            }
        }
        return instance;
    }
}
