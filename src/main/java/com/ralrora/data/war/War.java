/*
 * Holds the state of one war between an attacker and a defender nation and round-trips it through
 * NBT. Both nation ids are lowercased on construction, while isParticipant and getOpponent compare
 * them ignoring case. Scores are added without limit, exhaustion is capped at 100 from above, the
 * war log keeps its 20 newest lines, and each side has a set of secured capture keys plus a single
 * capture state. toNBT writes every field under a fixed key, and fromNBT reads the same keys back;
 * optional parts that were never written stay unset.
 */
package com.ralrora.data.war;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class War {
    private final String attackerId;
    private final String defenderId;
    private final long startTime;
    private WarType warType;
    /**
     * May differ from warType.id(); it is stored lowercased and falls back to warType.id() when
     * blank.
     */
    private String warTypeId;
    private int attackerScore = 0;
    private int defenderScore = 0;
    private int attackerExhaustion = 0;
    private int defenderExhaustion = 0;
    private WarOffer currentOffer;
    /**
     * Zero means no offer time is recorded, and toNBT then leaves out the offerCooldown key.
     */
    private long lastOfferAt;
    /**
     * addWarLog removes entries from index 0, so the newest lines sit at the end.
     */
    private final java.util.List<String> warLog = new java.util.ArrayList<>();
    private final java.util.Set<WarCaptureKey> attackerSecured = new java.util.HashSet<>();
    private final java.util.Set<WarCaptureKey> defenderSecured = new java.util.HashSet<>();
    private WarCaptureState attackerCapture;
    private WarCaptureState defenderCapture;

    public War(String attackerId, String defenderId, WarType warType) {
        // Starts the clock now. A null type is turned into SKIRMISH, both for the id here and for
        // the type in the private constructor.
        this(attackerId, defenderId, System.currentTimeMillis(), warType, warType == null ? WarType.SKIRMISH.id() : warType.id());
    }

    public War(String attackerId, String defenderId, WarType warType, String warTypeId) {
        this(attackerId, defenderId, System.currentTimeMillis(), warType, warTypeId);
    }

    /**
     * Every constructor ends here. attackerId and defenderId must be non-null because they are
     * lowercased. A null or blank warTypeId is replaced by the resolved type's id, so passing
     * (null, null) gives SKIRMISH with SKIRMISH.id().
     */
    private War(String attackerId, String defenderId, long startTime, WarType warType, String warTypeId) {
        this.attackerId = attackerId.toLowerCase();
        this.defenderId = defenderId.toLowerCase();
        this.startTime = startTime;
        this.warType = warType == null ? WarType.SKIRMISH : warType;
        this.warTypeId = warTypeId == null || warTypeId.isBlank() ? this.warType.id() : warTypeId.toLowerCase();
    }

    public String getAttackerId() { return attackerId; }
    public String getDefenderId() { return defenderId; }
    public long getStartTime() { return startTime; }
    public WarType getWarType() { return warType; }
    /**
     * Falls back to warType.id() when the stored id is blank; toNBT writes this value, not the raw
     * field.
     */
    public String getWarTypeId() { return warTypeId == null || warTypeId.isBlank() ? warType.id() : warTypeId; }
    /**
     * A null type is ignored, so warType never becomes null; the id is reset to the new type's id.
     */
    public void setWarType(WarType warType) {
        if (warType != null) {
            this.warType = warType;
            this.warTypeId = warType.id();
        }
    }
    /**
     * Type and id are set separately: a null type keeps the current type, and a null or blank id
     * becomes the current type's id.
     */
    public void setWarType(WarType warType, String warTypeId) {
        if (warType != null) {
            this.warType = warType;
        }
        if (warTypeId != null && !warTypeId.isBlank()) {
            this.warTypeId = warTypeId.toLowerCase();
        } else if (this.warType != null) {
            this.warTypeId = this.warType.id();
        }
    }

    public int getAttackerScore() { return attackerScore; }
    /**
     * No clamping here, so a negative amount lowers the score.
     */
    public void addAttackerScore(int amount) { this.attackerScore += amount; }
    public int getDefenderScore() { return defenderScore; }
    public void addDefenderScore(int amount) { this.defenderScore += amount; }

    public int getAttackerExhaustion() { return attackerExhaustion; }
    /**
     * Capped at 100 from above only: 90 plus 25 gives 100, while a negative amount can take the
     * value below 0.
     */
    public void addAttackerExhaustion(int amount) { this.attackerExhaustion = Math.min(100, attackerExhaustion + amount); }
    public int getDefenderExhaustion() { return defenderExhaustion; }
    public void addDefenderExhaustion(int amount) { this.defenderExhaustion = Math.min(100, defenderExhaustion + amount); }

    public WarOffer getCurrentOffer() { return currentOffer; }
    public void setCurrentOffer(WarOffer offer) { this.currentOffer = offer; }
    public void clearOffer() { this.currentOffer = null; }
    public long getLastOfferAt() { return lastOfferAt; }
    public void setLastOfferAt(long lastOfferAt) { this.lastOfferAt = lastOfferAt; }

    /**
     * Returns the list itself, and lines added through it are not trimmed to 20.
     */
    public java.util.List<String> getWarLog() { return warLog; }

    /**
     * Null or blank lines are dropped. After each add, the oldest entries are removed until 20
     * remain, so a 21st line pushes out the first.
     */
    public void addWarLog(String line) {
        if (line == null || line.isBlank()) {
            return;
        }
        warLog.add(line);
        while (warLog.size() > 20) {
            warLog.remove(0);
        }
    }

    /**
     * These getters return the sets themselves, so callers change the secured keys directly.
     */
    public java.util.Set<WarCaptureKey> getAttackerSecured() { return attackerSecured; }
    public java.util.Set<WarCaptureKey> getDefenderSecured() { return defenderSecured; }
    public WarCaptureState getAttackerCapture() { return attackerCapture; }
    public void setAttackerCapture(WarCaptureState state) { this.attackerCapture = state; }
    public WarCaptureState getDefenderCapture() { return defenderCapture; }
    public void setDefenderCapture(WarCaptureState state) { this.defenderCapture = state; }

    public boolean isParticipant(String nationId) {
        // Matches either side ignoring case; a null nationId matches neither.
        return attackerId.equalsIgnoreCase(nationId) || defenderId.equalsIgnoreCase(nationId);
    }

    /**
     * Returns the other side's stored lowercase id, or null when nationId is not in this war.
     */
    public String getOpponent(String nationId) {
        if (attackerId.equalsIgnoreCase(nationId)) return defenderId;
        if (defenderId.equalsIgnoreCase(nationId)) return attackerId;
        return null;
    }

    /**
     * The offer, the offer time and both capture states are written only when set. The log and
     * both secured sets are always written, even as empty lists.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("attacker", attackerId);
        tag.m_128359_("defender", defenderId);
        tag.m_128356_("startTime", startTime);
        tag.m_128359_("warType", warType.id());
        tag.m_128359_("warTypeId", getWarTypeId());
        tag.m_128405_("attackerScore", attackerScore);
        tag.m_128405_("defenderScore", defenderScore);
        tag.m_128405_("attackerExhaustion", attackerExhaustion);
        tag.m_128405_("defenderExhaustion", defenderExhaustion);
        if (currentOffer != null) {
            tag.m_128365_("offer", currentOffer.toNBT());
        }
        if (lastOfferAt > 0L) {
            tag.m_128356_("offerCooldown", lastOfferAt);
        }
        ListTag logTag = new ListTag();
        for (String line : warLog) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("line", line);
            logTag.add(entry);
        }
        tag.m_128365_("warLog", logTag);
        ListTag attTag = new ListTag();
        for (WarCaptureKey key : attackerSecured) {
            attTag.add(key.toNBT());
        }
        tag.m_128365_("attackerSecured", attTag);
        ListTag defTag = new ListTag();
        for (WarCaptureKey key : defenderSecured) {
            defTag.add(key.toNBT());
        }
        tag.m_128365_("defenderSecured", defTag);
        if (attackerCapture != null) {
            tag.m_128365_("attackerCapture", attackerCapture.toNBT());
        }
        if (defenderCapture != null) {
            tag.m_128365_("defenderCapture", defenderCapture.toNBT());
        }
        return tag;
    }

    public static War fromNBT(CompoundTag tag) {
        // The type is resolved through WarType.fromId first, so a tag without warTypeId takes the
        // resolved type's id.
        WarType type = WarType.fromId(tag.m_128461_("warType"));
        String warTypeId = tag.m_128441_("warTypeId") ? tag.m_128461_("warTypeId") : type.id();
        War war = new War(
                tag.m_128461_("attacker"),
                tag.m_128461_("defender"),
                tag.m_128454_("startTime"),
                type,
                warTypeId
        );
        // Assigned directly, so stored exhaustion is restored as saved and the 100 cap is not
        // applied again.
        war.attackerScore = tag.m_128451_("attackerScore");
        war.defenderScore = tag.m_128451_("defenderScore");
        war.attackerExhaustion = tag.m_128451_("attackerExhaustion");
        war.defenderExhaustion = tag.m_128451_("defenderExhaustion");
        if (tag.m_128441_("offer")) {
            war.currentOffer = WarOffer.fromNBT(tag.m_128469_("offer"));
        }
        if (tag.m_128441_("offerCooldown")) {
            war.lastOfferAt = tag.m_128454_("offerCooldown");
        }
        // Lines are appended in their stored order, without the 20-line trim that addWarLog
        // applies.
        ListTag logTag = tag.m_128437_("warLog", 10);
        for (int i = 0; i < logTag.size(); i++) {
            CompoundTag entry = logTag.m_128728_(i);
            war.warLog.add(entry.m_128461_("line"));
        }
        ListTag attTag = tag.m_128437_("attackerSecured", 10);
        for (int i = 0; i < attTag.size(); i++) {
            WarCaptureKey key = WarCaptureKey.fromNBT(attTag.m_128728_(i));
            // Null keys are skipped when the secured sets are rebuilt.
            if (key != null) {
                war.attackerSecured.add(key);
            }
        }
        ListTag defTag = tag.m_128437_("defenderSecured", 10);
        for (int i = 0; i < defTag.size(); i++) {
            WarCaptureKey key = WarCaptureKey.fromNBT(defTag.m_128728_(i));
            if (key != null) {
                war.defenderSecured.add(key);
            }
        }
        // WarCaptureState.fromNBT returns null for a state saved without a key, which leaves the
        // capture unset.
        if (tag.m_128441_("attackerCapture")) {
            war.attackerCapture = WarCaptureState.fromNBT(tag.m_128469_("attackerCapture"));
        }
        if (tag.m_128441_("defenderCapture")) {
            war.defenderCapture = WarCaptureState.fromNBT(tag.m_128469_("defenderCapture"));
        }
        return war;
    }
}
