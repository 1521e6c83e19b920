/*
 * Describes a request aimed at one owner, with an optional target tag, a count, a day window and
 * rewards in influence, favour and money. Progress is counted per owner key and only grows, and an
 * owner is done once its total reaches the target count. save writes the target tag only when
 * present and load leaves it null when absent, so requests without a tag survive a round trip. An
 * unknown stored type name falls back to AID_REQUEST.
 */
package com.ralrora.citystate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public class RequestInstance {
    private final RequestType type;
    private final ResourceLocation targetTag;
    private final int targetCount;
    private final long createdDay;
    private final long expiryDay;
    private final int rewardInfluence;
    private final int rewardFavour;
    private final int rewardMoney;
    /**
     * Stored as its own nested tag under targetOwner and rebuilt by InfluenceOwner.load.
     */
    private final InfluenceOwner targetOwner;
    /**
     * Keyed by owner key rather than by owner object, so any owners with equal keys share one
     * count.
     */
    private final Map<String, Integer> progress = new HashMap<>();

    public RequestInstance(RequestType type, ResourceLocation targetTag, int targetCount,
            long createdDay, long expiryDay, int rewardInfluence, int rewardFavour,
            int rewardMoney, InfluenceOwner targetOwner) {
        this.type = type;
        this.targetTag = targetTag;
        this.targetCount = targetCount;
        this.createdDay = createdDay;
        this.expiryDay = expiryDay;
        this.rewardInfluence = rewardInfluence;
        this.rewardFavour = rewardFavour;
        this.rewardMoney = rewardMoney;
        this.targetOwner = targetOwner;
    }

    public RequestType getType() {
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

    public int getRewardFavour() {
        return rewardFavour;
    }

    public int getRewardMoney() {
        return rewardMoney;
    }

    public InfluenceOwner getTargetOwner() {
        return targetOwner;
    }

    public int getProgress(InfluenceOwner owner) {
        return progress.getOrDefault(owner.key(), 0);
    }

    /**
     * Amounts of zero or less are ignored; for example, 2 then 5 for the same owner leaves 7.
     */
    public void addProgress(InfluenceOwner owner, int amount) {
        if (amount <= 0) {
            return;
        }
        String key = owner.key();
        progress.put(key, getProgress(owner) + amount);
    }

    /**
     * A target count of zero or less is met by every owner before any progress.
     */
    public boolean isComplete(InfluenceOwner owner) {
        return getProgress(owner) >= targetCount;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.name());
        // Skipping the key here is what lets load tell that the tag is missing and restore null.
        if (targetTag != null) {
            tag.m_128359_("targetTag", targetTag.toString());
        }
        tag.m_128405_("targetCount", targetCount);
        tag.m_128356_("createdDay", createdDay);
        tag.m_128356_("expiryDay", expiryDay);
        tag.m_128405_("rewardInfluence", rewardInfluence);
        tag.m_128405_("rewardFavour", rewardFavour);
        tag.m_128405_("rewardMoney", rewardMoney);
        tag.m_128365_("targetOwner", targetOwner.save());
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

    public static RequestInstance load(CompoundTag tag) {
        RequestType type;
        try {
            // Any name not matching a constant throws and is replaced with AID_REQUEST.
            type = RequestType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException ex) {
            type = RequestType.AID_REQUEST;
        }
        ResourceLocation targetTag = null;
        // Builds the location only when the key exists; otherwise targetTag stays null.
        if (tag.m_128441_("targetTag")) {
            targetTag = new ResourceLocation(tag.m_128461_("targetTag"));
        }
        int targetCount = tag.m_128451_("targetCount");
        long createdDay = tag.m_128454_("createdDay");
        long expiryDay = tag.m_128454_("expiryDay");
        int rewardInfluence = tag.m_128451_("rewardInfluence");
        int rewardFavour = tag.m_128451_("rewardFavour");
        int rewardMoney = tag.m_128451_("rewardMoney");
        InfluenceOwner targetOwner = InfluenceOwner.load(tag.m_128469_("targetOwner"));
        RequestInstance instance = new RequestInstance(type, targetTag, targetCount, createdDay,
                expiryDay, rewardInfluence, rewardFavour, rewardMoney, targetOwner);
        // Without a stored progress list that passes this check, the request is loaded with no
        // progress for anyone.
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
