/*
 * Keeps world-level governance state in maps: council sessions, active motions, legitimacy scores,
 * emergency expiry times, approved war plans, role assignments, rebel factions, active civil wars
 * and civil-war history. The accessors lower-case nation ids, so callers can pass any case, and
 * they answer a null or blank id with a fixed default or by doing nothing. Setters and removers
 * call m_77762_() after changing a map. m_7176_ writes each map as a list under its own key, and
 * the static load rebuilds a new instance from those keys. get reaches the shared instance through
 * the level, passing load, the constructor and DATA_NAME.
 */
package com.ralrora.governance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent state for council governance sessions, motions, and related per-nation data.
 */
public class CouncilSavedData extends SavedData {
    /**
     * Name passed to the level's storage in get; changing it would stop existing saved state from
     * being found.
     */
    private static final String DATA_NAME = "diplomacy_council_data";

    private final Map<String, CouncilSession> sessionsByNation = new HashMap<>();
    /**
     * Keyed by the exact motion id, with no lower-casing, unlike the nation-keyed maps.
     */
    private final Map<String, CouncilMotion> activeMotionsById = new HashMap<>();
    /**
     * Values held within 0..100; a nation with no entry reads as 100.
     */
    private final Map<String, Integer> legitimacyByNation = new HashMap<>();
    /**
     * Holds a game time; a missing entry reads as 0, the same as a stored 0.
     */
    private final Map<String, Long> emergencyUntilByNation = new HashMap<>();
    /**
     * This map and the type map below are filled and cleared together by setApprovedWarPlan, so
     * any nation with a target also has a type.
     */
    private final Map<String, String> approvedWarTargetByNation = new HashMap<>();
    private final Map<String, String> approvedWarTypeByNation = new HashMap<>();
    /**
     * Nation id, then lower-cased player UUID string, then assignment; an inner map is dropped
     * once clearRoleAssignment empties it.
     */
    private final Map<String, Map<String, NationRoleAssignment>> rolesByNation = new HashMap<>();
    private final Map<String, RebelFaction> rebelFactionsByNation = new HashMap<>();
    private final Map<String, CivilWarInstance> activeCivilWarsByNation = new HashMap<>();
    /**
     * Records are kept in their saved tag form and decoded on each read, with at most 64 per
     * nation after addCivilWarRecord.
     */
    private final Map<String, ListTag> civilWarRecordTagsByNation = new HashMap<>();

    /**
     * Pass this level's storage the loader, the constructor for a fresh instance and the storage
     * name.
     */
    public static CouncilSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CouncilSavedData::load, CouncilSavedData::new, DATA_NAME);
    }

    public CouncilSession getSession(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        // Case-insensitive, because setSession stores under the lower-cased id.
        return sessionsByNation.get(nationId.toLowerCase());
    }

    /**
     * A session whose nation id is blank is ignored, and a later session for the same nation
     * replaces the earlier one.
     */
    public void setSession(CouncilSession session) {
        if (session == null || session.getNationId().isBlank()) {
            return;
        }
        sessionsByNation.put(session.getNationId().toLowerCase(), session);
        m_77762_();
    }

    public void clearSession(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        sessionsByNation.remove(nationId.toLowerCase());
        m_77762_();
    }

    public void putMotion(CouncilMotion motion) {
        if (motion == null) {
            return;
        }
        // Replaces any motion already stored under the same id.
        activeMotionsById.put(motion.getMotionId(), motion);
        m_77762_();
    }

    public CouncilMotion getMotion(String motionId) {
        if (motionId == null || motionId.isBlank()) {
            return null;
        }
        // Exact, case-sensitive match, because motion ids are stored as given.
        return activeMotionsById.get(motionId);
    }

    public void removeMotion(String motionId) {
        if (motionId == null || motionId.isBlank()) {
            return;
        }
        activeMotionsById.remove(motionId);
        m_77762_();
    }

    /**
     * A live view of the map's values, so it reflects later puts and removes. Calling putMotion or
     * removeMotion while iterating it can throw ConcurrentModificationException from the HashMap.
     */
    public Collection<CouncilMotion> getAllActiveMotions() {
        return activeMotionsById.values();
    }

    public int getLegitimacy(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return 100;
        }
        // Clamped again on read; a blank id or an unknown nation gives 100.
        return Math.max(0, Math.min(100, legitimacyByNation.getOrDefault(nationId.toLowerCase(), 100)));
    }

    public void setLegitimacy(String nationId, int value) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        // For example, 130 is stored as 100 and -5 as 0.
        legitimacyByNation.put(nationId.toLowerCase(), Math.max(0, Math.min(100, value)));
        m_77762_();
    }

    public long getEmergencyUntil(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return 0L;
        }
        // A blank id or an unknown nation gives 0, which cannot be told apart from a stored 0.
        return Math.max(0L, emergencyUntilByNation.getOrDefault(nationId.toLowerCase(), 0L));
    }

    public void setEmergencyUntil(String nationId, long gameTime) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        // A negative game time is stored as 0.
        emergencyUntilByNation.put(nationId.toLowerCase(), Math.max(0L, gameTime));
        m_77762_();
    }

    public String getApprovedWarTarget(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return "";
        }
        // Empty string means no approved target.
        return approvedWarTargetByNation.getOrDefault(nationId.toLowerCase(), "");
    }

    public String getApprovedWarType(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return "";
        }
        return approvedWarTypeByNation.getOrDefault(nationId.toLowerCase(), "");
    }

    /**
     * A blank target clears both the target and the type. Otherwise both are lower-cased and
     * stored, and a null type becomes "skirmish". For example, ("Alpha", "Beta", null) stores
     * alpha -> beta with type skirmish. An empty but non-null type is stored empty and becomes
     * "skirmish" only after a save and load.
     */
    public void setApprovedWarPlan(String nationId, String targetNationId, String warType) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        String key = nationId.toLowerCase();
        if (targetNationId == null || targetNationId.isBlank()) {
            approvedWarTargetByNation.remove(key);
            approvedWarTypeByNation.remove(key);
            m_77762_();
            return;
        }
        approvedWarTargetByNation.put(key, targetNationId.toLowerCase());
        approvedWarTypeByNation.put(key, warType == null ? "skirmish" : warType.toLowerCase());
        m_77762_();
    }

    public NationRoleAssignment getRoleAssignment(String nationId, String uuid) {
        if (nationId == null || nationId.isBlank() || uuid == null || uuid.isBlank()) {
            return null;
        }
        Map<String, NationRoleAssignment> map = rolesByNation.get(nationId.toLowerCase());
        if (map == null) {
            return null;
        }
        // The UUID string is lower-cased to match keys built from UUID.toString().
        return map.get(uuid.toLowerCase());
    }

    public Map<String, NationRoleAssignment> getRoleAssignments(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return Map.of();
        }
        Map<String, NationRoleAssignment> map = rolesByNation.get(nationId.toLowerCase());
        // Map.copyOf gives an unmodifiable snapshot, so writes to the result throw and later
        // assignments do not show in it.
        return map == null ? Map.of() : Map.copyOf(map);
    }

    public void setRoleAssignment(String nationId, NationRoleAssignment assignment) {
        if (nationId == null || nationId.isBlank() || assignment == null || assignment.getPlayerUUID() == null) {
            return;
        }
        String key = nationId.toLowerCase();
        // Keyed by the assignment's own UUID. The nation's inner map is created on its first
        // assignment.
        rolesByNation.computeIfAbsent(key, ignored -> new HashMap<>())
                .put(assignment.getPlayerUUID().toString().toLowerCase(), assignment);
        m_77762_();
    }

    public void clearRoleAssignment(String nationId, String uuid) {
        if (nationId == null || nationId.isBlank() || uuid == null || uuid.isBlank()) {
            return;
        }
        Map<String, NationRoleAssignment> map = rolesByNation.get(nationId.toLowerCase());
        if (map == null) {
            return;
        }
        map.remove(uuid.toLowerCase());
        // Drops the nation's entry once its last assignment goes, so m_7176_ writes no empty
        // group.
        if (map.isEmpty()) {
            rolesByNation.remove(nationId.toLowerCase());
        }
        m_77762_();
    }

    public RebelFaction getRebelFaction(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        return rebelFactionsByNation.get(nationId.toLowerCase());
    }

    public RebelFaction getOrCreateRebelFaction(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            // A blank id gets a new faction with an empty id that is never stored.
            return new RebelFaction("");
        }
        // computeIfAbsent passes the lower-cased id to the constructor, so the created faction's
        // own id matches its key; it is added to the map without a call to m_77762_().
        return rebelFactionsByNation.computeIfAbsent(nationId.toLowerCase(), RebelFaction::new);
    }

    public void putRebelFaction(RebelFaction faction) {
        if (faction == null || faction.getNationId().isBlank()) {
            return;
        }
        // Stored under the faction's lower-cased id, matching the key used by lookups.
        rebelFactionsByNation.put(faction.getNationId().toLowerCase(), faction);
        m_77762_();
    }

    public void removeRebelFaction(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        rebelFactionsByNation.remove(nationId.toLowerCase());
        m_77762_();
    }

    public CivilWarInstance getActiveCivilWar(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        return activeCivilWarsByNation.get(nationId.toLowerCase());
    }

    public void setActiveCivilWar(CivilWarInstance instance) {
        // An instance whose nation id is blank is ignored, and any active civil war already stored
        // for that nation is replaced.
        if (instance == null || instance.getNationId().isBlank()) {
            return;
        }
        // Stored under the instance's lower-cased id, matching the key used by lookups.
        activeCivilWarsByNation.put(instance.getNationId().toLowerCase(), instance);
        m_77762_();
    }

    public void removeActiveCivilWar(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return;
        }
        activeCivilWarsByNation.remove(nationId.toLowerCase());
        m_77762_();
    }

    public List<CivilWarRecord> getCivilWarRecords(String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return List.of();
        }
        ListTag tags = civilWarRecordTagsByNation.get(nationId.toLowerCase());
        if (tags == null || tags.isEmpty()) {
            return List.of();
        }
        // Each call decodes a new list, oldest record first, because records are appended at the
        // end and trimmed from the front.
        List<CivilWarRecord> out = new ArrayList<>();
        for (int i = 0; i < tags.size(); i++) {
            out.add(CivilWarRecord.load(tags.m_128728_(i)));
        }
        return out;
    }

    public void addCivilWarRecord(String nationId, CivilWarRecord record) {
        if (nationId == null || nationId.isBlank() || record == null) {
            return;
        }
        String key = nationId.toLowerCase();
        // The nation's list is created on first use and is kept in the map, so appending to it
        // updates the stored state in place.
        ListTag list = civilWarRecordTagsByNation.computeIfAbsent(key, ignored -> new ListTag());
        list.add(record.save());
        // Drops the oldest records until 64 remain; for example, adding a 65th record removes the
        // first one.
        while (list.size() > 64) {
            list.remove(0);
        }
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag sessions = new ListTag();
        for (CouncilSession session : sessionsByNation.values()) {
            sessions.add(session.save());
        }
        tag.m_128365_("sessions", sessions);

        ListTag motions = new ListTag();
        for (CouncilMotion motion : activeMotionsById.values()) {
            motions.add(motion.save());
        }
        tag.m_128365_("motions", motions);

        ListTag legitimacy = new ListTag();
        for (Map.Entry<String, Integer> entry : legitimacyByNation.entrySet()) {
            CompoundTag lg = new CompoundTag();
            lg.m_128359_("nation", entry.getKey());
            lg.m_128405_("value", Math.max(0, Math.min(100, entry.getValue())));
            legitimacy.add(lg);
        }
        tag.m_128365_("legitimacy", legitimacy);

        ListTag emergency = new ListTag();
        for (Map.Entry<String, Long> entry : emergencyUntilByNation.entrySet()) {
            CompoundTag em = new CompoundTag();
            em.m_128359_("nation", entry.getKey());
            em.m_128356_("until", Math.max(0L, entry.getValue()));
            emergency.add(em);
        }
        tag.m_128365_("emergency", emergency);

        ListTag approvedWar = new ListTag();
        for (Map.Entry<String, String> entry : approvedWarTargetByNation.entrySet()) {
            CompoundTag wt = new CompoundTag();
            wt.m_128359_("nation", entry.getKey());
            wt.m_128359_("target", entry.getValue());
            // The type is written alongside each target, with "skirmish" used if no type entry
            // exists for that nation.
            wt.m_128359_("type", approvedWarTypeByNation.getOrDefault(entry.getKey(), "skirmish"));
            approvedWar.add(wt);
        }
        tag.m_128365_("approvedWar", approvedWar);

        ListTag roles = new ListTag();
        for (Map.Entry<String, Map<String, NationRoleAssignment>> entry : rolesByNation.entrySet()) {
            CompoundTag rt = new CompoundTag();
            rt.m_128359_("nation", entry.getKey());
            ListTag assigns = new ListTag();
            for (NationRoleAssignment assignment : entry.getValue().values()) {
                assigns.add(assignment.save());
            }
            rt.m_128365_("assignments", assigns);
            roles.add(rt);
        }
        tag.m_128365_("roles", roles);

        ListTag factions = new ListTag();
        for (RebelFaction faction : rebelFactionsByNation.values()) {
            factions.add(faction.save());
        }
        tag.m_128365_("rebelFactions", factions);

        ListTag activeCivilWars = new ListTag();
        for (CivilWarInstance instance : activeCivilWarsByNation.values()) {
            activeCivilWars.add(instance.save());
        }
        tag.m_128365_("activeCivilWars", activeCivilWars);

        ListTag civilWarRecords = new ListTag();
        for (Map.Entry<String, ListTag> entry : civilWarRecordTagsByNation.entrySet()) {
            CompoundTag cw = new CompoundTag();
            cw.m_128359_("nation", entry.getKey());
            // The stored record list is written as it is, without decoding the records.
            cw.m_128365_("records", entry.getValue());
            civilWarRecords.add(cw);
        }
        tag.m_128365_("civilWarRecords", civilWarRecords);

        return tag;
    }

    /**
     * Each section is read only when the check on its key passes; a section that fails leaves its
     * map empty.
     */
    public static CouncilSavedData load(CompoundTag tag) {
        CouncilSavedData data = new CouncilSavedData();

        if (tag.m_128425_("sessions", 9)) {
            ListTag sessions = tag.m_128437_("sessions", 10);
            for (int i = 0; i < sessions.size(); i++) {
                CouncilSession session = CouncilSession.load(sessions.m_128728_(i));
                // Sessions with a blank nation id are skipped; the rest are keyed by their
                // lower-cased id.
                if (!session.getNationId().isBlank()) {
                    data.sessionsByNation.put(session.getNationId().toLowerCase(), session);
                }
            }
        }

        if (tag.m_128425_("motions", 9)) {
            ListTag motions = tag.m_128437_("motions", 10);
            for (int i = 0; i < motions.size(); i++) {
                // Motions are not filtered; a stored blank id gets a random one from the
                // CouncilMotion constructor.
                CouncilMotion motion = CouncilMotion.load(motions.m_128728_(i));
                data.activeMotionsById.put(motion.getMotionId(), motion);
            }
        }

        if (tag.m_128425_("legitimacy", 9)) {
            ListTag legitimacy = tag.m_128437_("legitimacy", 10);
            for (int i = 0; i < legitimacy.size(); i++) {
                CompoundTag lg = legitimacy.m_128728_(i);
                // Nation names are lower-cased here, so saved data in any case still matches the
                // accessors.
                String nation = lg.m_128461_("nation").toLowerCase();
                if (!nation.isBlank()) {
                    data.legitimacyByNation.put(nation, Math.max(0, Math.min(100, lg.m_128451_("value"))));
                }
            }
        }

        if (tag.m_128425_("emergency", 9)) {
            ListTag emergency = tag.m_128437_("emergency", 10);
            for (int i = 0; i < emergency.size(); i++) {
                CompoundTag em = emergency.m_128728_(i);
                String nation = em.m_128461_("nation").toLowerCase();
                if (!nation.isBlank()) {
                    data.emergencyUntilByNation.put(nation, Math.max(0L, em.m_128454_("until")));
                }
            }
        }

        if (tag.m_128425_("approvedWar", 9)) {
            ListTag approvedWar = tag.m_128437_("approvedWar", 10);
            for (int i = 0; i < approvedWar.size(); i++) {
                CompoundTag wt = approvedWar.m_128728_(i);
                String nation = wt.m_128461_("nation").toLowerCase();
                String target = wt.m_128461_("target").toLowerCase();
                String type = wt.m_128461_("type").toLowerCase();
                // An entry needs both a nation and a target to load, and a blank type becomes
                // "skirmish".
                if (!nation.isBlank() && !target.isBlank()) {
                    data.approvedWarTargetByNation.put(nation, target);
                    data.approvedWarTypeByNation.put(nation, type.isBlank() ? "skirmish" : type);
                }
            }
        }

        if (tag.m_128425_("roles", 9)) {
            ListTag roles = tag.m_128437_("roles", 10);
            for (int i = 0; i < roles.size(); i++) {
                CompoundTag rt = roles.m_128728_(i);
                String nation = rt.m_128461_("nation").toLowerCase();
                if (nation.isBlank()) {
                    continue;
                }
                // A nation entry with no valid assignments still loads as an empty inner map.
                Map<String, NationRoleAssignment> assignments = new HashMap<>();
                if (rt.m_128425_("assignments", 9)) {
                    ListTag list = rt.m_128437_("assignments", 10);
                    for (int j = 0; j < list.size(); j++) {
                        NationRoleAssignment assignment = NationRoleAssignment.load(list.m_128728_(j));
                        // Assignments that load as null or without a player UUID are dropped.
                        if (assignment != null && assignment.getPlayerUUID() != null) {
                            assignments.put(assignment.getPlayerUUID().toString().toLowerCase(), assignment);
                        }
                    }
                }
                data.rolesByNation.put(nation, assignments);
            }
        }

        if (tag.m_128425_("rebelFactions", 9)) {
            ListTag factions = tag.m_128437_("rebelFactions", 10);
            for (int i = 0; i < factions.size(); i++) {
                RebelFaction faction = RebelFaction.load(factions.m_128728_(i));
                if (!faction.getNationId().isBlank()) {
                    data.rebelFactionsByNation.put(faction.getNationId(), faction);
                }
            }
        }

        if (tag.m_128425_("activeCivilWars", 9)) {
            ListTag activeCivilWars = tag.m_128437_("activeCivilWars", 10);
            for (int i = 0; i < activeCivilWars.size(); i++) {
                CivilWarInstance instance = CivilWarInstance.load(activeCivilWars.m_128728_(i));
                if (!instance.getNationId().isBlank()) {
                    data.activeCivilWarsByNation.put(instance.getNationId(), instance);
                }
            }
        }

        if (tag.m_128425_("civilWarRecords", 9)) {
            ListTag civilWarRecords = tag.m_128437_("civilWarRecords", 10);
            for (int i = 0; i < civilWarRecords.size(); i++) {
                CompoundTag cw = civilWarRecords.m_128728_(i);
                String nation = cw.m_128461_("nation").toLowerCase();
                if (!nation.isBlank() && cw.m_128425_("records", 9)) {
                    // The 64-record cap is not applied here; it applies the next time
                    // addCivilWarRecord runs for that nation.
                    data.civilWarRecordTagsByNation.put(nation, cw.m_128437_("records", 10));
                }
            }
        }

        return data;
    }
}
