/*
 * Records one war between an attacker town and a defender town over a tick window, with a kill
 * score for each side. Town ids are lower-cased on entry and on every query, so matching ignores
 * case. Null ids become empty strings, which no query can match because blank queries are rejected
 * first. save and load round-trip all six fields through a CompoundTag.
 */
package com.ralrora.townwar;

import net.minecraft.nbt.CompoundTag;

public class TownWarConflict {

    private final String attackerTownId;
    private final String defenderTownId;
    private final long startTick;
    private final long endTick;
    private int attackerScore;
    private int defenderScore;

    public TownWarConflict(final String attackerTownId, final String defenderTownId, final long startTick, final long endTick) {
        this.attackerTownId = attackerTownId == null ? "" : attackerTownId.toLowerCase();
        this.defenderTownId = defenderTownId == null ? "" : defenderTownId.toLowerCase();
        // Start is clamped to at least 0, and end to at least one tick after start. For example,
        // start 100 with end 50 gives end 101, so the window is never empty.
        this.startTick = Math.max(0L, startTick);
        this.endTick = Math.max(this.startTick + 1L, endTick);
        this.attackerScore = 0;
        this.defenderScore = 0;
    }

    public String getAttackerTownId() {
        return attackerTownId;
    }

    public String getDefenderTownId() {
        return defenderTownId;
    }

    public long getStartTick() {
        return startTick;
    }

    public long getEndTick() {
        return endTick;
    }

    public int getAttackerScore() {
        return attackerScore;
    }

    public int getDefenderScore() {
        return defenderScore;
    }

    /**
     * A null or blank query returns false early, which also stops it from matching an empty stored
     * id.
     */
    public boolean isParticipant(final String townId) {
        if (townId == null || townId.isBlank()) {
            return false;
        }
        final String key = townId.toLowerCase();
        return attackerTownId.equals(key) || defenderTownId.equals(key);
    }

    /**
     * Returns "" for a blank id or for a town outside this conflict, never null.
     */
    public String getOpponent(final String townId) {
        if (townId == null || townId.isBlank()) {
            return "";
        }
        final String key = townId.toLowerCase();
        if (attackerTownId.equals(key)) {
            return defenderTownId;
        }
        if (defenderTownId.equals(key)) {
            return attackerTownId;
        }
        return "";
    }

    /**
     * Kills credited to a town outside the conflict are ignored. If the attacker and defender ids
     * are equal, only the attacker score grows.
     */
    public void addKillFor(final String townId) {
        if (townId == null || townId.isBlank()) {
            return;
        }
        final String key = townId.toLowerCase();
        if (attackerTownId.equals(key)) {
            attackerScore++;
        } else if (defenderTownId.equals(key)) {
            defenderScore++;
        }
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        tag.m_128359_("attackerTown", attackerTownId);
        tag.m_128359_("defenderTown", defenderTownId);
        tag.m_128356_("startTick", startTick);
        tag.m_128356_("endTick", endTick);
        tag.m_128405_("attackerScore", attackerScore);
        tag.m_128405_("defenderScore", defenderScore);
        return tag;
    }

    /**
     * Going through the constructor reapplies lower-casing and tick clamping to the stored values.
     * Scores are set afterwards and floored at 0.
     */
    public static TownWarConflict load(final CompoundTag tag) {
        final TownWarConflict conflict = new TownWarConflict(
                tag.m_128461_("attackerTown"),
                tag.m_128461_("defenderTown"),
                tag.m_128454_("startTick"),
                tag.m_128454_("endTick")
        );
        conflict.attackerScore = Math.max(0, tag.m_128451_("attackerScore"));
        conflict.defenderScore = Math.max(0, tag.m_128451_("defenderScore"));
        return conflict;
    }
}
