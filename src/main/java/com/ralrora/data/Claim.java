/*
 * Records that one chunk position belongs to a team and stores it in a CompoundTag as x, z and
 * team entries.
 */
package com.ralrora.data;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class Claim {
    private final ChunkPos pos;
    private final String teamId;

    public Claim(ChunkPos pos, String teamId) {
        this.pos = pos;
        // Team ids are kept lower-case. A null teamId throws NullPointerException here.
        this.teamId = teamId.toLowerCase();
    }

    public ChunkPos getPos() { return pos; }
    public String getTeamId() { return teamId; }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", pos.f_45578_);
        tag.m_128405_("z", pos.f_45579_);
        tag.m_128359_("team", teamId);
        return tag;
    }

    /**
     * Reads back the three keys that toNBT writes, and the constructor lower-cases the team id
     * again.
     */
    public static Claim fromNBT(CompoundTag tag) {
        int x = tag.m_128451_("x");
        int z = tag.m_128451_("z");
        String team = tag.m_128461_("team");
        return new Claim(new ChunkPos(x, z), team);
    }
}
