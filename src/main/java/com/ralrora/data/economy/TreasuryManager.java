/*
 * Keeps per-team and per-nation integer balances for one server level and saves them as data named
 * "diplomacy_treasury". Callers get the instance through get, which either loads the stored tag or
 * builds an empty manager, always bound to the level. That binding lets the player-based helpers
 * find a player's team through TeamManager. Deposits, withdrawals and transfers update the maps
 * and then call m_77762_. Withdrawals and transfers return false and leave both maps untouched
 * when the source holds less than the amount.
 */
package com.ralrora.data.economy;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TreasuryManager extends SavedData {

    /**
     * Read only by the player-based helpers to reach TeamManager; the balance maps and transfers
     * never use it.
     */
    private final ServerLevel level;

    // team_id -> balance
    private final Map<String, Integer> teamBalances = new HashMap<>();

    // nation_id -> balance
    private final Map<String, Integer> nationBalances = new HashMap<>();

    public TreasuryManager(ServerLevel level) {
        this.level = level;
    }

    // ======================================================
    // PLAYER-BASED HELPERS
    // ======================================================

    public int getTeamBalance(java.util.UUID player) {
        // A player in no team reads as 0 rather than causing an error, so callers need not check
        // membership first.
        Team t = TeamManager.get(level).getTeamOf(player);
        if (t == null) return 0;
        return getTeamBalance(t.getId());
    }

    public int getNationBalance(java.util.UUID player) {
        Team t = TeamManager.get(level).getTeamOf(player);
        // Both "no team" and "a team with no nation id" give 0. playerHasNation applies the same
        // two checks, so callers can tell these cases apart from a real zero balance.
        if (t == null || t.getNationId() == null) return 0;
        return getNationBalance(t.getNationId());
    }

    public boolean playerHasNation(java.util.UUID player) {
        Team t = TeamManager.get(level).getTeamOf(player);
        return t != null && t.getNationId() != null;
    }

    // ======================================================
    // INTERNAL BALANCE ACCESSORS
    // ======================================================

    public int getTeamBalance(String teamId) {
        return teamBalances.getOrDefault(teamId, 0);
    }

    public int getNationBalance(String nationId) {
        return nationBalances.getOrDefault(nationId, 0);
    }

    public void depositTeam(String teamId, int amount) {
        teamBalances.put(teamId, getTeamBalance(teamId) + amount);
        m_77762_();
    }

    public void depositNation(String nationId, int amount) {
        nationBalances.put(nationId, getNationBalance(nationId) + amount);
        m_77762_();
    }

    public boolean withdrawTeam(String teamId, int amount) {
        int bal = getTeamBalance(teamId);
        // A short balance returns false with no change. For example, 40 stored and 60 asked leaves
        // 40.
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

    // ======================================================
    // SAVE / LOAD
    // ======================================================

    @Override
    public net.minecraft.nbt.CompoundTag m_7176_(net.minecraft.nbt.CompoundTag tag) {
        ListTag teamList = new ListTag();
        for (Map.Entry<String, Integer> entry : teamBalances.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("id", entry.getKey());
            t.m_128405_("bal", entry.getValue());
            teamList.add(t);
        }
        // load reads these same capitalised "Teams" and "Nations" keys, so the names must change
        // together.
        tag.m_128365_("Teams", teamList);

        ListTag nationList = new ListTag();
        for (Map.Entry<String, Integer> entry : nationBalances.entrySet()) {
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

        // Each entry is read by index as a compound. A missing list has size 0 and leaves the map
        // empty.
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
        // The lambdas capture level because both load and the constructor need it to build the
        // manager.
        return level.m_8895_().m_164861_(
            tag -> load(level, tag),
            () -> new TreasuryManager(level),
            "diplomacy_treasury"
        );
    }

    // ======================================================
    // TRANSFERS BETWEEN TEAM AND NATION
    // ======================================================

    public boolean teamToNation(String teamId, String nationId, int amount) {
        // Null ids refuse the transfer before any balance is read.
        if (teamId == null || nationId == null) return false;

        int tb = getTeamBalance(teamId);
        if (tb < amount) return false;

        // Both map updates happen before a single m_77762_ call. A team with 100 and a nation with
        // 20 end at 70 and 50 after moving 30. With only 20 in the team, moving 30 is refused.
        teamBalances.put(teamId, tb - amount);
        nationBalances.put(nationId, getNationBalance(nationId) + amount);

        m_77762_();
        return true;
    }

    public boolean nationToTeam(String nationId, String teamId, int amount) {
        if (teamId == null || nationId == null) return false;

        int nb = getNationBalance(nationId);
        if (nb < amount) return false;

        // Mirrors teamToNation with the nation as the source, so only the nation balance is
        // checked against the amount.
        nationBalances.put(nationId, nb - amount);
        teamBalances.put(teamId, getTeamBalance(teamId) + amount);

        m_77762_();
        return true;
    }
}
