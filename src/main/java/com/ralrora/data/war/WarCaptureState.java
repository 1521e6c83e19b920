/*
 * Pairs a capture key with a progress count in seconds, where progress is the only mutable part,
 * and round-trips through NBT.
 */
package com.ralrora.data.war;

import net.minecraft.nbt.CompoundTag;

public final class WarCaptureState {
    private final WarCaptureKey key;
    private int progressSeconds;

    public WarCaptureState(WarCaptureKey key, int progressSeconds) {
        this.key = key;
        this.progressSeconds = progressSeconds;
    }

    public WarCaptureKey getKey() {
        return key;
    }

    public int getProgressSeconds() {
        return progressSeconds;
    }

    public void setProgressSeconds(int progressSeconds) {
        this.progressSeconds = progressSeconds;
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        // A null key is left out of the tag, and fromNBT then returns null for that tag.
        if (key != null) {
            tag.m_128365_("key", key.toNBT());
        }
        tag.m_128405_("progress", progressSeconds);
        return tag;
    }

    public static WarCaptureState fromNBT(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        WarCaptureKey key = tag.m_128441_("key") ? WarCaptureKey.fromNBT(tag.m_128469_("key")) : null;
        int progress = tag.m_128451_("progress");
        // A state without a key is returned as null instead of being built, so the progress read
        // above is dropped.
        if (key == null) {
            return null;
        }
        return new WarCaptureState(key, progress);
    }
}
