/*
 * Records one player's appointment in a nation: the role, when it was made, and an authority level
 * kept apart from the role's default. A null role falls back to CITIZEN, and a negative time or
 * level becomes zero. save writes these values into a CompoundTag, and load reads them back,
 * returning null when the player id cannot be parsed, so callers of load must handle null.
 */
package com.ralrora.governance;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public class NationRoleAssignment {
    private final UUID playerUUID;
    private NationPoliticalRole roleType;
    private long appointmentTime;
    /**
     * Setting the role does not change this level, so after setRoleType the two can disagree until
     * setAuthorityLevel is called.
     */
    private int authorityLevel;

    public NationRoleAssignment(UUID playerUUID,
                                NationPoliticalRole roleType,
                                long appointmentTime,
                                int authorityLevel) {
        this.playerUUID = playerUUID;
        this.roleType = roleType == null ? NationPoliticalRole.CITIZEN : roleType;
        this.appointmentTime = Math.max(0L, appointmentTime);
        this.authorityLevel = Math.max(0, authorityLevel);
    }

    public UUID getPlayerUUID() {
        return playerUUID;
    }

    public NationPoliticalRole getRoleType() {
        return roleType;
    }

    public void setRoleType(NationPoliticalRole roleType) {
        this.roleType = roleType == null ? NationPoliticalRole.CITIZEN : roleType;
    }

    public long getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(long appointmentTime) {
        this.appointmentTime = Math.max(0L, appointmentTime);
    }

    public int getAuthorityLevel() {
        return authorityLevel;
    }

    public void setAuthorityLevel(int authorityLevel) {
        this.authorityLevel = Math.max(0, authorityLevel);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (playerUUID != null) {
            tag.m_128359_("uuid", playerUUID.toString());
        }
        tag.m_128359_("role", roleType.name());
        tag.m_128356_("appointmentTime", appointmentTime);
        tag.m_128405_("authorityLevel", authorityLevel);
        return tag;
    }

    public static NationRoleAssignment load(CompoundTag tag) {
        UUID uuid;
        try {
            // Without a parseable player id the whole assignment is dropped rather than kept with
            // no owner.
            uuid = UUID.fromString(tag.m_128461_("uuid"));
        } catch (IllegalArgumentException ex) {
            return null;
        }
        NationPoliticalRole role;
        try {
            // An unrecognized role name falls back to CITIZEN instead of discarding the
            // assignment.
            role = NationPoliticalRole.valueOf(tag.m_128461_("role"));
        } catch (IllegalArgumentException ex) {
            role = NationPoliticalRole.CITIZEN;
        }
        long appointmentTime = tag.m_128454_("appointmentTime");
        // When no level was stored, the role's default is used; a MINISTER_WAR entry without the
        // key loads with 75.
        int authorityLevel = tag.m_128441_("authorityLevel")
                ? tag.m_128451_("authorityLevel")
                : role.authorityLevel();
        return new NationRoleAssignment(uuid, role, appointmentTime, authorityLevel);
    }
}
