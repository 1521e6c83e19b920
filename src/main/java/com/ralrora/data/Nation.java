/*
 * Holds one nation's state (member towns and their ranks, diplomacy sets, puppet status,
 * government, laws, capped history timelines and five 0 to 100 stats) and converts it to and from
 * an NBT compound. addTeam, setLeaderTeamId, addAlly and addEnemy lowercase the ids they store, so
 * lookups by getRank, removeTeam and NationManager.getTeamNation match regardless of case. Leader
 * changes go through setLeaderTeamId or removeTeam, and each one keeps the new leader in
 * memberTeams with rank LEADER. toNBT writes every field under fixed keys, and fromNBT reads them
 * back, checking optional keys for presence so that a partial tag keeps the field defaults.
 */
package com.ralrora.data;

import com.ralrora.governance.CouncilVoteRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class Nation {
    /**
     * Lowercased in both constructors. NationManager uses it as the map key for this nation.
     */
    private final String id;
    private String displayName;
    /**
     * Lowercased id of the leading town. removeTeam sets it to an empty string when the last
     * member leaves.
     */
    private String leaderTeamId;
    private String description = "";
    /**
     * Epoch milliseconds taken from System.currentTimeMillis at creation, or the value loaded from
     * NBT.
     */
    private long foundingDate;
    /**
     * Team ids in insertion order. The order matters because removeTeam promotes the first
     * remaining entry when the leader leaves.
     */
    private final List<String> memberTeams = new ArrayList<>();
    /**
     * Rank per team id. getRank reports a team missing from this map as MEMBER.
     */
    private final Map<String, NationRank> teamRanks = new HashMap<>();
    /**
     * addAlly and addEnemy remove a nation id from the other set, so these two sets stay disjoint
     * when changed through those methods.
     */
    private final Set<String> allies = new HashSet<>();
    private final Set<String> enemies = new HashSet<>();
    /**
     * Nation ids this nation is at war with. Any entry makes isAtWar return true.
     */
    private final Set<String> wars = new HashSet<>();
    private boolean diplomacyDisabled = false;
    /**
     * Puppet status needs both a non-blank overlord id and a puppetUntil deadline, in epoch
     * milliseconds, that is still in the future (see isPuppet).
     */
    private String overlordId;
    private long puppetUntil;
    private boolean admin;

    /**
     * Never read as null: both getGovernmentType and setGovernmentType substitute CHIEFDOM.
     */
    private GovernmentType governmentType = GovernmentType.CHIEFDOM;
    /**
     * addVoteRecord caps this at 300 records and drops the oldest first.
     */
    private final List<CouncilVoteRecord> voteHistory = new ArrayList<>();
    private final List<String> activeLaws = new ArrayList<>();
    /**
     * appendTimeline caps this list and the two below it at 200, 300 and 200 entries respectively.
     */
    private final List<String> leadershipHistory = new ArrayList<>();
    private final List<String> warHistory = new ArrayList<>();
    private final List<String> ideologyHistory = new ArrayList<>();

    /**
     * Each of the five stats starts at 50 and is clamped to 0..100 by clampStat on every set,
     * every get and every load.
     */
    private int stability = 50;
    private int legitimacy = 50;
    private int warSupport = 50;
    private int economicStrength = 50;
    private int ideologyPressure = 50;

    /**
     * Creates a nation founded now, with the leader town as its first member at rank LEADER. The
     * ids must be non-null because toLowerCase is called on them.
     */
    public Nation(String id, String displayName, String leaderTeamId) {
        this.id = id.toLowerCase();
        this.displayName = displayName;
        this.leaderTeamId = leaderTeamId.toLowerCase();
        this.foundingDate = System.currentTimeMillis();
        // Passes the raw id; addTeam lowercases it, so it matches leaderTeamId.
        addTeam(leaderTeamId, NationRank.LEADER);
    }

    /**
     * Bare instance used by fromNBT, which fills the remaining fields itself. displayName and
     * leaderTeamId stay null until then.
     */
    public Nation(String id) {
        this.id = id.toLowerCase();
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getLeaderTeamId() {
        return leaderTeamId;
    }

    /**
     * Promotes a town to leader and adds it as a member if needed. The previous leader stays a
     * member, is demoted to MEMBER, and the change is logged. For example, with leader "north",
     * calling setLeaderTeamId("South") leaves both towns in memberTeams, sets the ranks
     * north=MEMBER and south=LEADER, and adds one leadership history entry.
     */
    public void setLeaderTeamId(String teamId) {
        if (teamId == null || teamId.isBlank()) {
            return;
        }
        String next = teamId.toLowerCase();
        String prev = this.leaderTeamId;
        this.leaderTeamId = next;
        if (!memberTeams.contains(next)) {
            memberTeams.add(next);
        }
        teamRanks.put(next, NationRank.LEADER);
        // Skips the demotion when the same town is set again in different case; otherwise the
        // MEMBER put would overwrite the LEADER rank granted just above.
        if (prev != null && !prev.isBlank() && !prev.equalsIgnoreCase(next)) {
            teamRanks.put(prev.toLowerCase(), NationRank.MEMBER);
            addLeadershipHistory("Leader town changed from " + prev + " to " + next);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getFoundingDate() {
        return foundingDate;
    }

    public void setFoundingDate(long foundingDate) {
        this.foundingDate = foundingDate;
    }

    /**
     * Returns the live list, so changes made through it skip addTeam's lowercasing and rank
     * bookkeeping.
     */
    public List<String> getMemberTeams() {
        return memberTeams;
    }

    public Map<String, NationRank> getTeamRanks() {
        return teamRanks;
    }

    public Set<String> getAllies() {
        return allies;
    }

    public Set<String> getEnemies() {
        return enemies;
    }

    public Set<String> getWars() {
        return wars;
    }

    public boolean isDiplomacyDisabled() {
        return diplomacyDisabled;
    }

    public void setDiplomacyDisabled(boolean disabled) {
        this.diplomacyDisabled = disabled;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getOverlordId() {
        return overlordId;
    }

    public void setOverlordId(String overlordId) {
        this.overlordId = overlordId;
    }

    public long getPuppetUntil() {
        return puppetUntil;
    }

    public void setPuppetUntil(long puppetUntil) {
        this.puppetUntil = puppetUntil;
    }

    public GovernmentType getGovernmentType() {
        return governmentType == null ? GovernmentType.CHIEFDOM : governmentType;
    }

    public void setGovernmentType(GovernmentType type) {
        this.governmentType = type == null ? GovernmentType.CHIEFDOM : type;
    }

    /**
     * Read-only view; new records must go through addVoteRecord so the 300 cap holds.
     */
    public List<CouncilVoteRecord> getVoteHistory() {
        return Collections.unmodifiableList(voteHistory);
    }

    /**
     * Ignores null. Adding the 301st record removes index 0, which keeps the newest 300.
     */
    public void addVoteRecord(CouncilVoteRecord record) {
        if (record == null) {
            return;
        }
        voteHistory.add(record);
        if (voteHistory.size() > 300) {
            voteHistory.remove(0);
        }
    }

    public List<String> getActiveLaws() {
        return Collections.unmodifiableList(activeLaws);
    }

    /**
     * Stores the trimmed text only once. The duplicate check here is case-sensitive, while
     * removeActiveLaw matches ignoring case.
     */
    public void addActiveLaw(String law) {
        if (law == null || law.isBlank()) {
            return;
        }
        String cleaned = law.trim();
        if (!activeLaws.contains(cleaned)) {
            activeLaws.add(cleaned);
        }
    }

    public void removeActiveLaw(String law) {
        if (law == null || law.isBlank()) {
            return;
        }
        // Removes every entry equal to the trimmed argument ignoring case. For example,
        // removeActiveLaw(" Martial ") removes both "martial" and "MARTIAL".
        activeLaws.removeIf(x -> x.equalsIgnoreCase(law.trim()));
    }

    public List<String> getLeadershipHistory() {
        return Collections.unmodifiableList(leadershipHistory);
    }

    public void addLeadershipHistory(String event) {
        appendTimeline(leadershipHistory, event, 200);
    }

    public List<String> getWarHistory() {
        return Collections.unmodifiableList(warHistory);
    }

    public void addWarHistory(String event) {
        appendTimeline(warHistory, event, 300);
    }

    public List<String> getIdeologyHistory() {
        return Collections.unmodifiableList(ideologyHistory);
    }

    public void addIdeologyHistory(String event) {
        appendTimeline(ideologyHistory, event, 200);
    }

    /**
     * Getters clamp again on read, in addition to the clamp applied by the setters.
     */
    public int getStability() {
        return clampStat(stability);
    }

    public void setStability(int value) {
        this.stability = clampStat(value);
    }

    public int getLegitimacy() {
        return clampStat(legitimacy);
    }

    public void setLegitimacy(int value) {
        this.legitimacy = clampStat(value);
    }

    public int getWarSupport() {
        return clampStat(warSupport);
    }

    public void setWarSupport(int value) {
        this.warSupport = clampStat(value);
    }

    public int getEconomicStrength() {
        return clampStat(economicStrength);
    }

    public void setEconomicStrength(int value) {
        this.economicStrength = clampStat(value);
    }

    public int getIdeologyPressure() {
        return clampStat(ideologyPressure);
    }

    public void setIdeologyPressure(int value) {
        this.ideologyPressure = clampStat(value);
    }

    /**
     * Pins a value to 0..100: 150 becomes 100, -5 becomes 0 and 42 stays 42.
     */
    private static int clampStat(int value) {
        return Math.max(0, Math.min(100, value));
    }

    /**
     * Appends the trimmed event and then drops the oldest entries until at most max remain; a max
     * below 1 is treated as 1. Null or blank events are ignored. With max 200 and 200 entries, one
     * more add removes index 0 and the list stays at 200.
     */
    private static void appendTimeline(List<String> timeline, String event, int max) {
        if (timeline == null || event == null || event.isBlank()) {
            return;
        }
        timeline.add(event.trim());
        while (timeline.size() > Math.max(1, max)) {
            timeline.remove(0);
        }
    }

    /**
     * True only while an overlord is set and puppetUntil is later than now. Once the deadline
     * passes, this returns false even though overlordId is not cleared.
     */
    public boolean isPuppet() {
        return overlordId != null && !overlordId.isBlank() && puppetUntil > System.currentTimeMillis();
    }

    /**
     * Lowercases the lookup and defaults to MEMBER, so a team outside the nation also reports
     * MEMBER. teamId must be non-null.
     */
    public NationRank getRank(String teamId) {
        return teamRanks.getOrDefault(teamId.toLowerCase(), NationRank.MEMBER);
    }

    /**
     * Adds the team only once but overwrites its rank on every call, so this method also changes
     * an existing member's rank.
     */
    public void addTeam(String teamId, NationRank rank) {
        String t = teamId.toLowerCase();
        if (!memberTeams.contains(t))
            memberTeams.add(t);
        teamRanks.put(t, rank);
    }

    /**
     * Removing the leader promotes the first remaining town in memberTeams, or leaves leaderTeamId
     * empty when no members remain. Example: members [a, b, c] with leader a; removeTeam("A")
     * leaves [b, c] with b as LEADER.
     */
    public void removeTeam(String teamId) {
        String t = teamId.toLowerCase();
        memberTeams.remove(t);
        teamRanks.remove(t);
        if (leaderTeamId.equalsIgnoreCase(t)) {
            leaderTeamId = memberTeams.isEmpty() ? "" : memberTeams.get(0);
            if (!leaderTeamId.isEmpty())
                teamRanks.put(leaderTeamId, NationRank.LEADER);
        }
    }

    /**
     * Adding an ally removes the same id from enemies, and addEnemy does the reverse.
     */
    public void addAlly(String nationId) {
        allies.add(nationId.toLowerCase());
        enemies.remove(nationId.toLowerCase());
    }

    public void addEnemy(String nationId) {
        enemies.add(nationId.toLowerCase());
        allies.remove(nationId.toLowerCase());
    }

    /**
     * Tells the online members of every member town.
     */
    public void sendMessage(Component msg) {
        // Does nothing when ServerLifecycleHooks reports no running server.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Teams are looked up in the TeamManager for the level returned by the server. Ids with no
        // matching team are skipped.
        TeamManager teams = TeamManager.get(server.m_129783_());
        for (String teamId : memberTeams) {
            Team team = teams.getTeam(teamId);
            if (team != null) team.sendMessage(msg);
        }
    }

    /**
     * Writes every field under fixed keys that fromNBT reads back. Members are stored as team/rank
     * pairs, and each diplomacy set is stored as a list of compounds holding one "nation" string.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", id);
        tag.m_128359_("display", displayName);
        tag.m_128359_("leader", leaderTeamId);
        tag.m_128359_("description", description);
        tag.m_128356_("foundingDate", foundingDate);
        ListTag memberList = new ListTag();
        for (String team : memberTeams) {
            CompoundTag member = new CompoundTag();
            member.m_128359_("team", team);
            // The rank goes through getRank, so a member missing from teamRanks is saved as
            // MEMBER.
            member.m_128359_("rank", getRank(team).name());
            memberList.add(member);
        }
        tag.m_128365_("members", memberList);
        ListTag alliesTag = new ListTag();
        for (String ally : allies) {
            CompoundTag tag2 = new CompoundTag();
            tag2.m_128359_("nation", ally);
            alliesTag.add(tag2);
        }
        tag.m_128365_("allies", alliesTag);
        ListTag enemiesTag = new ListTag();
        for (String enemy : enemies) {
            CompoundTag tag2 = new CompoundTag();
            tag2.m_128359_("nation", enemy);
            enemiesTag.add(tag2);
        }
        tag.m_128365_("enemies", enemiesTag);
        ListTag warTag = new ListTag();
        for (String war : wars) {
            CompoundTag tag2 = new CompoundTag();
            tag2.m_128359_("nation", war);
            warTag.add(tag2);
        }
        tag.m_128365_("wars", warTag);
        tag.m_128379_("disabled", diplomacyDisabled);
        tag.m_128379_("admin", admin);
        // overlord and puppetUntil are written only when set; otherwise fromNBT's presence checks
        // leave the defaults in place.
        if (overlordId != null && !overlordId.isBlank()) {
            tag.m_128359_("overlord", overlordId);
        }
        if (puppetUntil > 0) {
            tag.m_128356_("puppetUntil", puppetUntil);
        }
        // Stored by enum name; fromNBT maps an unknown name back to CHIEFDOM.
        tag.m_128359_("governmentType", getGovernmentType().name());
        ListTag voteTag = new ListTag();
        for (CouncilVoteRecord record : voteHistory) {
            voteTag.add(record.save());
        }
        tag.m_128365_("voteHistory", voteTag);
        ListTag lawsTag = new ListTag();
        for (String law : activeLaws) {
            if (law != null && !law.isBlank()) {
                CompoundTag t = new CompoundTag();
                t.m_128359_("law", law);
                lawsTag.add(t);
            }
        }
        tag.m_128365_("activeLaws", lawsTag);
        tag.m_128365_("leadershipHistory", saveStringList(leadershipHistory, "entry"));
        tag.m_128365_("warHistory", saveStringList(warHistory, "entry"));
        tag.m_128365_("ideologyHistory", saveStringList(ideologyHistory, "entry"));
        // Stats are written through the getters, so the saved values are already clamped.
        tag.m_128405_("stability", getStability());
        tag.m_128405_("legitimacy", getLegitimacy());
        tag.m_128405_("warSupport", getWarSupport());
        tag.m_128405_("economicStrength", getEconomicStrength());
        tag.m_128405_("ideologyPressure", getIdeologyPressure());
        return tag;
    }

    /**
     * Writes each non-blank string as a compound under the given key. loadStringList reads the key
     * "entry", which every call here passes.
     */
    private static ListTag saveStringList(List<String> values, String key) {
        ListTag list = new ListTag();
        for (String value : values) {
            if (value != null && !value.isBlank()) {
                CompoundTag t = new CompoundTag();
                t.m_128359_(key, value);
                list.add(t);
            }
        }
        return list;
    }

    /**
     * Builds the nation with the id-only constructor and sets fields directly, so loading adds no
     * leadership history entries and triggers no setter side effects.
     */
    public static Nation fromNBT(CompoundTag tag) {
        String id = tag.m_128461_("id");
        Nation n = new Nation(id);
        n.displayName = tag.m_128461_("display");
        n.leaderTeamId = tag.m_128461_("leader");
        if (tag.m_128441_("description"))
            n.description = tag.m_128461_("description");
        if (tag.m_128441_("foundingDate"))
            n.foundingDate = tag.m_128454_("foundingDate");
        ListTag memberList = tag.m_128437_("members", 10);
        for (int i = 0; i < memberList.size(); i++) {
            CompoundTag member = memberList.m_128728_(i);
            String team = member.m_128461_("team");
            NationRank rank;
            // An unrecognized rank name falls back to MEMBER instead of failing the whole load.
            try {
                rank = NationRank.valueOf(member.m_128461_("rank"));
            } catch (IllegalArgumentException e) {
                rank = NationRank.MEMBER;
            }
            // Teams are added exactly as stored, without addTeam's lowercasing or duplicate check.
            n.memberTeams.add(team);
            n.teamRanks.put(team, rank);
        }
        ListTag alliesList = tag.m_128437_("allies", 10);
        for (int i = 0; i < alliesList.size(); i++)
            n.allies.add(alliesList.m_128728_(i).m_128461_("nation"));
        ListTag enemiesList = tag.m_128437_("enemies", 10);
        for (int i = 0; i < enemiesList.size(); i++)
            n.enemies.add(enemiesList.m_128728_(i).m_128461_("nation"));
        ListTag warsList = tag.m_128437_("wars", 10);
        for (int i = 0; i < warsList.size(); i++)
            n.wars.add(warsList.m_128728_(i).m_128461_("nation"));
        if (tag.m_128441_("disabled"))
            n.diplomacyDisabled = tag.m_128471_("disabled");
        if (tag.m_128441_("admin"))
            n.admin = tag.m_128471_("admin");
        if (tag.m_128441_("overlord"))
            n.overlordId = tag.m_128461_("overlord");
        if (tag.m_128441_("puppetUntil"))
            n.puppetUntil = tag.m_128454_("puppetUntil");
        if (tag.m_128441_("governmentType")) {
            try {
                n.governmentType = GovernmentType.valueOf(tag.m_128461_("governmentType"));
            } catch (IllegalArgumentException ignored) {
                n.governmentType = GovernmentType.CHIEFDOM;
            }
        }
        if (tag.m_128441_("voteHistory")) {
            ListTag list = tag.m_128437_("voteHistory", 10);
            for (int i = 0; i < list.size(); i++) {
                n.voteHistory.add(CouncilVoteRecord.load(list.m_128728_(i)));
            }
        }
        if (tag.m_128441_("activeLaws")) {
            ListTag list = tag.m_128437_("activeLaws", 10);
            for (int i = 0; i < list.size(); i++) {
                String law = list.m_128728_(i).m_128461_("law");
                // Blank law entries are skipped, matching what toNBT writes.
                if (!law.isBlank()) {
                    n.activeLaws.add(law);
                }
            }
        }
        loadStringList(tag, "leadershipHistory", n.leadershipHistory);
        loadStringList(tag, "warHistory", n.warHistory);
        loadStringList(tag, "ideologyHistory", n.ideologyHistory);
        // Clamped on load, so a saved 250 loads as 100 and a saved -3 as 0.
        if (tag.m_128441_("stability")) n.stability = clampStat(tag.m_128451_("stability"));
        if (tag.m_128441_("legitimacy")) n.legitimacy = clampStat(tag.m_128451_("legitimacy"));
        if (tag.m_128441_("warSupport")) n.warSupport = clampStat(tag.m_128451_("warSupport"));
        if (tag.m_128441_("economicStrength")) n.economicStrength = clampStat(tag.m_128451_("economicStrength"));
        if (tag.m_128441_("ideologyPressure")) n.ideologyPressure = clampStat(tag.m_128451_("ideologyPressure"));
        return n;
    }

    /**
     * Appends the non-blank "entry" strings stored under key to out. A missing key leaves out
     * untouched.
     */
    private static void loadStringList(CompoundTag tag, String key, List<String> out) {
        if (!tag.m_128441_(key)) {
            return;
        }
        ListTag list = tag.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            String value = list.m_128728_(i).m_128461_("entry");
            if (!value.isBlank()) {
                out.add(value);
            }
        }
    }

    public boolean isAtWar() {
        return !wars.isEmpty();
    }

    public void addWarExhaustion(int amount) {
    }
}
