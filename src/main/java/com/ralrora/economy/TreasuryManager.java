/*
 * Keeps team and nation treasury balances in two maps keyed by string id, saved with the world
 * under diplomacy_treasury. The player-based getters find the player's team through TeamManager
 * and read either the team's balance or its nation's balance, returning 0 when there is no team or
 * nation. Withdrawals and transfers fail when the balance is below the amount. Each successful
 * change marks the data for saving; the maps are written as lists of id and balance entries and
 * rebuilt by load.
 */
package com.ralrora.economy;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Simple Treasury Manager storing team and nation balances.
 */
public class TreasuryManager extends SavedData {
    /**
     * The level is used only to look up teams by player and is not saved.
     */
    private final ServerLevel level;
    private final Map<String, Integer> teamBalances = new HashMap<>();
    private final Map<String, Integer> nationBalances = new HashMap<>();

    public TreasuryManager(ServerLevel level) {
        this.level = level;
    }

    /**
     * The player's team is looked up on every call, so after a team change the new team's balance
     * is read at once.
     */
    public int getTeamBalance(UUID player) { Team t = TeamManager.get(level).getTeamOf(player); if (t==null) return 0; return getTeamBalance(t.getId()); }
    public int getNationBalance(UUID player) { Team t = TeamManager.get(level).getTeamOf(player); if (t==null || t.getNationId()==null) return 0; return getNationBalance(t.getNationId()); }
    public boolean playerHasNation(UUID player) { Team t = TeamManager.get(level).getTeamOf(player); return t!=null && t.getNationId()!=null; }

    public int getTeamBalance(String teamId) { return teamBalances.getOrDefault(teamId, 0); }
    public int getNationBalance(String nationId) { return nationBalances.getOrDefault(nationId, 0); }

    /**
     * Amounts are added exactly as given, with no sign check.
     */
    public void depositTeam(String teamId, int amount) { teamBalances.put(teamId, getTeamBalance(teamId) + amount); m_77762_(); }
    public void depositNation(String nationId, int amount) { nationBalances.put(nationId, getNationBalance(nationId) + amount); m_77762_(); }

    public boolean withdrawTeam(String teamId, int amount) {
        int bal = getTeamBalance(teamId);
        // An equal balance is enough: withdrawing 50 from 50 leaves 0, while 51 fails and leaves
        // the map unchanged.
        if (bal < amount) return false;
        teamBalances.put(teamId, bal - amount);
        m_77762_();
        return true;
    }

    public boolean withdrawNation(String nationId, int amount) {
        int bal = getNationBalance(nationId);
        if (bal < amount) return false;
        nationBalances.put(nationId, bal - amount);
        m_77762_();
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each team becomes a compound holding its id and balance, and the compounds are stored in
        // list form under "Teams".
        ListTag teamList = new ListTag();
        for (Map.Entry<String,Integer> entry : teamBalances.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            t.m_128405_("bal", entry.getValue());
            teamList.add(t);
        }
        tag.m_128365_("Teams", teamList);
        ListTag nationList = new ListTag();
        for (Map.Entry<String,Integer> entry : nationBalances.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            t.m_128405_("bal", entry.getValue());
            nationList.add(t);
        }
        tag.m_128365_("Nations", nationList);
        return tag;
    }

    public static TreasuryManager load(ServerLevel level, CompoundTag tag) {
        TreasuryManager tm = new TreasuryManager(level);
        // Type 10 selects compound elements, which matches what the save method writes.
        ListTag teamList = tag.m_128437_("Teams", 10);
        for (int i = 0; i < teamList.size(); i++) {
            CompoundTag t = teamList.m_128728_(i);
            tm.teamBalances.put(t.m_128461_("id"), t.m_128451_("bal"));
        }
        ListTag nationList = tag.m_128437_("Nations", 10);
        for (int i = 0; i < nationList.size(); i++) {
            CompoundTag t = nationList.m_128728_(i);
            tm.nationBalances.put(t.m_128461_("id"), t.m_128451_("bal"));
        }
        return tm;
    }

    public static TreasuryManager get(ServerLevel level) {
        // Both the load path and the create path bind the instance to the given level.
        return level.m_8895_().m_164861_(tag -> load(level, tag), () -> new TreasuryManager(level), "diplomacy_treasury");
    }

    // Conversions between team and nation banks (1:1)
    public boolean teamToNation(String teamId, String nationId, int amount) {
        // Null ids are refused before any balance moves.
        if (teamId == null || nationId == null) return false;
        int tb = getTeamBalance(teamId);
        if (tb < amount) return false;
        // Both maps change before a single save mark; for example, moving 30 from a team holding
        // 100 leaves the team with 70 and adds 30 to the nation.
        teamBalances.put(teamId, tb - amount);
        nationBalances.put(nationId, getNationBalance(nationId) + amount);
        m_77762_();
        return true;
    }

    public boolean nationToTeam(String nationId, String teamId, int amount) {
        if (teamId == null || nationId == null) return false;
        int nb = getNationBalance(nationId);
        // The same balance rule as withdrawNation applies, so a nation holding 20 can't send 25 to
        // a team.
        if (nb < amount) return false;
        nationBalances.put(nationId, nb - amount);
        teamBalances.put(teamId, getTeamBalance(teamId) + amount);
        m_77762_();
        return true;
    }
}
