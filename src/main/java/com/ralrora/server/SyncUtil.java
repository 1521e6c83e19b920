/*
 * Builds the server-side snapshots that keep each client's view of towns, nations, claims, plots,
 * treasuries, wars, HUDs and directories up to date, and sends them through ModNetwork. The
 * per-player `send*To` methods read the saved managers for the player's level and push one packet
 * kind each. `sendFullSyncTo` chains them all for a single player. The `broadcast*` methods loop
 * over the server's player list and reuse the same senders. Nearly every send sits in its own
 * try/catch on Throwable, so a failing section is skipped silently and the sections after it still
 * run.
 */
package com.ralrora.server;

import com.ralrora.DiplomacyConfig;
import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateSavedData;
import com.ralrora.citystate.CityStateUtil;
import com.ralrora.citystate.InfluenceOwner;
import com.ralrora.citystate.InfluenceRecord;
import com.ralrora.claims.ClaimPlot;
import com.ralrora.claims.PlotGroup;
import com.ralrora.claims.PlotPermissions;
import com.ralrora.compat.MapFrontiersCompat;
import com.ralrora.culture.CultureService;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientCityStateData;
import com.ralrora.data.client.ClientTownDirectoryData;
import com.ralrora.data.upkeep.UpkeepCalculator;
import com.ralrora.data.upkeep.UpkeepConfig;
import com.ralrora.data.view.PlotView;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarCaptureKey;
import com.ralrora.data.war.WarCaptureState;
import com.ralrora.data.war.WarDeclarationVote;
import com.ralrora.data.war.WarManager;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketCityStateDirectorySync;
import com.ralrora.network.PacketCultureSync;
import com.ralrora.network.PacketInfrastructureSync;
import com.ralrora.network.PacketMcaTownNpcSync;
import com.ralrora.network.PacketNationHud;
import com.ralrora.network.PacketPolicySync;
import com.ralrora.network.PacketSyncNations;
import com.ralrora.network.PacketSyncPlots;
import com.ralrora.network.PacketSyncTeams;
import com.ralrora.network.PacketTechnologySync;
import com.ralrora.network.PacketTownDirectorySync;
import com.ralrora.network.PacketTreasuryUpdate;
import com.ralrora.network.PacketWarHud;
import com.ralrora.network.PacketWarUpdate;
import com.ralrora.team.TeamInviteManager;
import com.ralrora.technology.TechDefinition;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechTreeRegistry;
import com.ralrora.technology.TechnologyService;
import com.ralrora.util.ColorUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated, and it holds
 * no state between calls.
 */
public final class SyncUtil {
    private SyncUtil() {}

    /** Envoie tout à un joueur (teams, nations, claims, trésorerie, guerre, hud, infra, culture/techs/policies, annuaire des townes, annuaire des city-states, MCA). */
    public static void sendFullSyncTo(ServerPlayer player) {
        // Every manager lookup in this method goes through this one level, so all sections read
        // the same world's data.
        ServerLevel level = player.m_284548_();

        // Teams
        try {
            // Each section below has its own try block, so an exception in teams, nations or
            // claims does not stop the treasury, war or HUD packets that follow.
            TeamManager tm = TeamManager.get(level);
            Collection<Team> teams = tm.getAllTeams();
            ModNetwork.sendToPlayer(new com.ralrora.network.PacketSyncTeams(new ArrayList<>(teams)), player);
        } catch (Throwable ignored) {}

        // Nations complets
        try {
            NationManager nm = NationManager.get(level);
            Collection<Nation> nations = nm.getAllNations();
            ModNetwork.sendToPlayer(new com.ralrora.network.PacketSyncNations(new ArrayList<>(nations)), player);
        } catch (Throwable ignored) {}

        // Claims
        try {
            ClaimManager cm = ClaimManager.get(level);
            // The claims map and the plot list are separate packets; the first maps "x,z" chunk
            // keys to team ids, the second carries per-plot type and permission masks.
            Map<String, String> claims = buildClaimsMap(level, cm);
            ModNetwork.sendToPlayer(new com.ralrora.network.PacketSyncClaims(claims), player);
            ModNetwork.sendToPlayer(new PacketSyncPlots(buildPlotViews(cm)), player);
        } catch (Throwable ignored) {}
        // MapFrontiers compat (claims + city-states)
        MapFrontiersCompat.syncClaimsIfNeeded(level);
        MapFrontiersCompat.syncCityStatesIfNeeded(level);

        // Treasury (ville, nation et banque)
        try {
            TreasuryManager tre = TreasuryManager.get(level);
            Team t = TeamManager.get(level).getTeamOf(player.m_20148_());
            // A player with no team gets 0 for both the town and nation balances; the bank balance
            // is still read per player.
            int teamBal   = (t == null) ? 0 : tre.getTeamBalance(t.getId());
            String nationId = (t == null) ? null : t.getNationId();
            int nationBal = (nationId == null) ? 0 : tre.getNationBalance(nationId);
            int bankBal   = CurrencyServices.get().getBankBalance(player.m_20148_());
            // Here only a null nation id means "no nation"; `sendEconomyTo` also treats an empty
            // id as no nation.
            boolean hasNation = nationId != null;
            ModNetwork.sendToPlayer(new PacketTreasuryUpdate(teamBal, nationBal, bankBal, hasNation), player);
        } catch (Throwable ignored) {}

        // État de guerre
        try {
            Team t = TeamManager.get(level).getTeamOf(player.m_20148_());
            // A player without a nation, or whose nation has no active war, gets an explicit
            // inactive war packet.
            Optional<War> active = t == null || t.getNationId() == null ? Optional.empty()
                    : WarManager.get(level).getActiveWarFor(t.getNationId());
            // The inactive packet uses empty ids, zero scores and the type id "classic" with the
            // active flag false, so the client gets a concrete state to reset to.
            ModNetwork.sendToPlayer(active.map(war ->
                    new PacketWarUpdate(war.getAttackerId(), war.getDefenderId(), war.getAttackerScore(), war.getDefenderScore(), war.getWarTypeId(), true))
                    .orElseGet(() -> new PacketWarUpdate("", "", 0, 0, "classic", false)), player);
        } catch (Throwable ignored) {}

        // Votes de guerre (ta nation propose / les autres villes votent)
        try {
            Team t = TeamManager.get(level).getTeamOf(player.m_20148_());
            // Players without a nation get no proposal packet at all, so the client keeps whatever
            // it last received.
            if (t != null && t.getNationId() != null) {
                WarManager wm = WarManager.get(level);
                Map<String, Map<String, Boolean>> proposals = new HashMap<>();
                for (WarDeclarationVote v : wm.getActiveProposals()) {
                    // Only proposals started by the player's own nation are kept, matched
                    // case-insensitively; they are keyed by target nation, so two proposals
                    // against the same target leave only the later one in the map.
                    if (v.getInitiatingNationId().equalsIgnoreCase(t.getNationId())) {
                        proposals.put(v.getTargetNationId(), v.getTownVotes());
                    }
                }
                ModNetwork.sendToPlayer(new com.ralrora.network.PacketSyncWarProposals(proposals), player);
            }
        } catch (Throwable ignored) {}

        // HUD complet (liste/stat)
        sendHudTo(player);
        // Infrastructure
        sendInfrastructureTo(player);
        // Technologies (nation + town)
        sendTechnologyTo(player);
        // Culture
        sendCultureTo(player);
        // Policies
        sendPolicyTo(player);
        // Annuaire des townes
        sendTownDirectoryTo(player);
        // Annuaire des city-states connues
        sendCityStateDirectoryTo(player);
        // MCA town NPC snapshot
        sendMcaTownTo(player);
    }

    /** Envoie la liste des claims à tout le monde (broadcast). */    
    public static void broadcastClaims(ServerLevel level) {
        // Returns early when the level or its server is missing, so neither the packets nor the
        // MapFrontiers sync run in that case.
        if (level == null || level.m_7654_() == null) return;
        try {
            ClaimManager cm = ClaimManager.get(level);
            Map<String, String> claims = buildClaimsMap(level, cm);
            // The claims map is built once and shared by every player, but `buildPlotViews` runs
            // again inside the loop, giving each player a freshly built plot list.
            for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
                ModNetwork.sendToPlayer(new com.ralrora.network.PacketSyncClaims(claims), p);
                ModNetwork.sendToPlayer(new PacketSyncPlots(buildPlotViews(cm)), p);
            }
        } catch (Throwable ignored) {}
        // Runs after the loop even if building or sending the packets threw, since that failure is
        // caught above.
        MapFrontiersCompat.syncClaims(level);
    }

    /** Broadcast teams + nations complets, puis HUD, économie, annuaire et MCA par joueur. */
    public static void broadcastTeamsAndNations(ServerLevel level) {
        if (level == null || level.m_7654_() == null) return;

        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        // Both packets are built once from copies of the manager collections and the same
        // instances are sent to every player.
        PacketSyncTeams teamsPacket = new PacketSyncTeams(new ArrayList<>(tm.getAllTeams()));
        PacketSyncNations nationsPacket = new PacketSyncNations(new ArrayList<>(nm.getAllNations()));

        // After teams and nations, each player also gets their own HUD, balances, town directory
        // and NPC snapshot, because those depend on the player's team.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            ModNetwork.sendToPlayer(teamsPacket, p);
            ModNetwork.sendToPlayer(nationsPacket, p);
            sendHudTo(p);
            sendEconomyTo(p);
            sendTownDirectoryTo(p);
            sendMcaTownTo(p);
        }
    }

    /** MCA town NPC snapshot. */
    public static void sendMcaTownTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        // The team lookup is outside the try block and may be null; it is passed to the packet
        // builder as is.
        Team team = TeamManager.get(level).getTeamOf(p.m_20148_());
        try {
            ModNetwork.sendToPlayer(PacketMcaTownNpcSync.build(level, team), p);
        } catch (Throwable ignored) {
        }
    }

    /** HUD nation + guerre pour un joueur. */
    public static void sendHudTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();

        // The nation HUD and war HUD have separate try blocks, so a failure building one still
        // lets the other reach the player.
        try {
            ModNetwork.sendToPlayer(buildNationHud(level, p), p);
        } catch (Throwable ignored) {}

        try {
            ModNetwork.sendToPlayer(buildWarHud(level, p), p);
        } catch (Throwable ignored) {}
    }

    /** Sync infrastructure pour un joueur. */
    public static void sendInfrastructureTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        // All content is assembled by `PacketInfrastructureSync.build` from the level and the
        // player.
        try {
            ModNetwork.sendToPlayer(PacketInfrastructureSync.build(level, p), p);
        } catch (Throwable ignored) {}
    }

    /** Broadcast infrastructure to all players. */
    public static void broadcastInfrastructure(ServerLevel level) {
        if (level == null || level.m_7654_() == null) return;
        // Sends a separately built packet to each player rather than one shared packet, since the
        // builder takes the player.
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            sendInfrastructureTo(p);
        }
    }    /** Sync techs (nation + town) to one player. */
    public static void sendTechnologyTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        // Both scopes share one try block: if the NATION build throws, the TOWN packet is not sent
        // either.
        try {
            ModNetwork.sendToPlayer(PacketTechnologySync.build(level, p, TechScope.NATION), p);
            ModNetwork.sendToPlayer(PacketTechnologySync.build(level, p, TechScope.TOWN), p);
        } catch (Throwable ignored) {}
    }

    /** Sync culture. */
    public static void sendCultureTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        try {
            ModNetwork.sendToPlayer(PacketCultureSync.build(level, p), p);
        } catch (Throwable ignored) {}
    }

    /** Sync policies. */
    public static void sendPolicyTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        try {
            ModNetwork.sendToPlayer(PacketPolicySync.build(level, p), p);
        } catch (Throwable ignored) {}
    }    /** Envoie l'annuaire des townes (hors la sienne) à un joueur. */
    public static void sendTownDirectoryTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        TeamInviteManager invites = TeamInviteManager.get(level);

        List<ClientTownDirectoryData.TownEntry> entries = new ArrayList<>();
        Team myTown = tm.getTeamOf(p.m_20148_());
        // An empty id stands for "no town", and the blank check below then disables the
        // skip-own-town filter.
        String myTownId = myTown == null ? "" : myTown.getId();
        for (Team team : tm.getAllTeams()) {
            // Teams with a null or blank id are left out of the directory entirely.
            if (team == null || team.getId() == null || team.getId().isBlank()) continue;
            String id = team.getId();
            // The player's own town is left out, compared case-insensitively.
            if (!myTownId.isBlank() && id.equalsIgnoreCase(myTownId)) continue;
            boolean invitedOnly = invites.isInvitedOnly(id);
            // A town is joinable when it is open, or when it is invite-only and holds an invite
            // for this player; for example an invite-only town with no invite for this player is
            // listed with joinable false and invitedOnly true.
            boolean joinable = !invitedOnly || invites.hasInvite(id, p.m_20148_());
            // A null or blank display name falls back to the team id so every entry has a visible
            // label.
            String display = team.getDisplayName() == null || team.getDisplayName().isBlank()
                    ? id
                    : team.getDisplayName();
            entries.add(new ClientTownDirectoryData.TownEntry(id, display, joinable, invitedOnly));
        }
        // Entries are ordered by display name (or id when it is blank), ignoring case, so "alpha"
        // sorts before "Beta".
        entries.sort(java.util.Comparator.comparing(
                e -> e.displayName() == null || e.displayName().isBlank() ? e.id() : e.displayName(),
                String.CASE_INSENSITIVE_ORDER));
        ModNetwork.sendToPlayer(new PacketTownDirectorySync(entries), p);
    }

    /** Broadcast l'annuaire des townes. */
    public static void broadcastTownDirectory(ServerLevel level) {
        if (level == null || level.m_7654_() == null) return;
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            sendTownDirectoryTo(p);
        }
    }

    /** Envoie l'annuaire des city-states connues a un joueur. */
    public static void sendCityStateDirectoryTo(ServerPlayer p) {
        if (p == null) return;
        ServerLevel level = p.m_284548_();
        CityStateSavedData data = CityStateSavedData.get(level);
        // The owner resolved for this player is what influence records are looked up by, so every
        // figure below is from the player's side.
        InfluenceOwner owner = CityStateUtil.resolveOwner(p);
        List<ClientCityStateData.CityStateEntry> entries = new ArrayList<>();
        for (CityState state : data.getAll()) {
            if (state == null) continue;
            // A city-state appears only once "met": the player is standing inside it, or their
            // owner already has an influence record there.
            boolean met = state.isInside(p.m_20183_()) || state.getRecord(owner) != null;
            if (!met) continue;
            InfluenceRecord record = state.getRecord(owner);
            // With no record, influence and favour are sent as 0.
            int influence = record == null ? 0 : record.getInfluence();
            int favour = record == null ? 0 : record.getFavour();
            String status = CityStateUtil.influenceStatus(influence, state.isSuzerain(owner));
            String suzerain = CityStateUtil.formatOwner(level, state.getSuzerain());
            // The entry id joins the dimension and the three bell coordinates, in the form
            // "dimension@x,y,z".
            String id = state.getDimension() + "@" + state.getBellPos().m_123341_() + ","
                    + state.getBellPos().m_123342_() + "," + state.getBellPos().m_123343_();
            entries.add(new ClientCityStateData.CityStateEntry(
                    id,
                    state.getName(),
                    state.getType().name(),
                    state.getSize().name(),
                    state.getTraits().get(0).name(),
                    state.getTraits().get(1).name(),
                    influence,
                    favour,
                    status,
                    suzerain));
        }
        // Sorted by name without regard to case, falling back to the id for nameless entries.
        entries.sort(java.util.Comparator.comparing(
                e -> e.name() == null || e.name().isBlank() ? e.id() : e.name(),
                String.CASE_INSENSITIVE_ORDER));
        ModNetwork.sendToPlayer(new PacketCityStateDirectorySync(entries), p);
    }

    /** Synchronise la trésorerie (ville, nation, banque). */
    public static void sendEconomyTo(ServerPlayer p) {
        if (p == null) return;

        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        int teamBal = 0;
        int nationBal = 0;
        // Starts from zero balances and no nation, so a player without a team gets an all-zero
        // update plus their bank balance.
        boolean hasNation = false;

        if (team != null) {
            teamBal = treasury.getTeamBalance(team.getId());
            // A null or empty nation id both count as "no nation", leaving the nation balance at
            // 0.
            if (team.getNationId() != null && !team.getNationId().isEmpty()) {
                hasNation = true;
                nationBal = treasury.getNationBalance(team.getNationId());
            }
        }

        int bankBal = CurrencyServices.get().getBankBalance(p.m_20148_());
        ModNetwork.sendToPlayer(new PacketTreasuryUpdate(teamBal, nationBal, bankBal, hasNation), p);
    }

    /* ================= builders ================= */

    private static PacketNationHud buildNationHud(ServerLevel level, ServerPlayer p) {
        NationManager nm = NationManager.get(level);
        TeamManager tm = TeamManager.get(level);
        ClaimManager cm = ClaimManager.get(level);
        TreasuryManager treasury = TreasuryManager.get(level);

        // Falls back to 0 when the level has no server.
        int online = (level.m_7654_() == null) ? 0 : level.m_7654_().m_6846_().m_11309_();
        int nationCount = nm.getAllNations().size();

        // Keyed by the lowercased nation id, which is how the online count below looks nations up.
        Map<String, NationStats> statsById = new HashMap<>();
        for (Nation nation : nm.getAllNations()) {
            NationStats stats = new NationStats(nation);
            stats.claimCount = cm.getNationClaimCount(nation.getId(), level);
            stats.townCount = nation.getMemberTeams().size();
            stats.totalMembers = countMembers(tm, nation);
            stats.treasury = treasury.getNationBalance(nation.getId());
            // The stats map key is the lowercased id; any lookup into it must lowercase too, or it
            // will miss.
            statsById.put(nation.getId().toLowerCase(), stats);
        }

        if (level.m_7654_() != null) {
            for (ServerPlayer online_ : level.m_7654_().m_6846_().m_11314_()) {
                Team team = tm.getTeamOf(online_.m_20148_());
                if (team == null || team.getNationId() == null || team.getNationId().isBlank()) continue;
                // Nation ids are matched without regard to case, so a team whose nation id
                // differs in case from the stored one still finds its stats.
                NationStats stats = statsById.get(team.getNationId().toLowerCase());
                if (stats != null) {
                    // Each online player whose team belongs to a known nation adds one to that
                    // nation's online count; players whose nation id has no stats entry are
                    // ignored.
                    stats.onlineMembers++;
                }
            }
        }

        NationStats biggest = null;
        NationStats richest = null;
        NationStats mostOnline = null;
        // Each leader is replaced only on a strictly greater value, so ties keep whichever nation
        // came first in HashMap iteration; with two nations at 5 claims, the leader depends on map
        // order.
        for (NationStats stats : statsById.values()) {
            if (biggest == null || stats.claimCount > biggest.claimCount) biggest = stats;
            if (richest == null || stats.treasury > richest.treasury) richest = stats;
            if (mostOnline == null || stats.onlineMembers > mostOnline.onlineMembers) mostOnline = stats;
        }

        Team playerTeam = tm.getTeamOf(p.m_20148_());
        // A player without a team, or whose team's nation id is unknown to the manager, ends up
        // with hasNation false and every player field at 0 or "".
        Nation playerNation = playerTeam == null ? null : nm.getNation(playerTeam.getNationId());
        boolean hasNation = playerNation != null;

        NationStats playerStats = hasNation ? statsById.get(playerNation.getId().toLowerCase()) : null;
        // The upkeep breakdowns are called even when the team or nation is null, and their fields
        // are sent as they come back.
        var teamUpkeep = UpkeepCalculator.calculateTeamBreakdown(level, playerTeam);
        var nationUpkeep = UpkeepCalculator.calculateNationBreakdown(level, playerNation);

        String biggestName = biggest == null ? "" : nationLabel(biggest.nation);
        String richestName = richest == null ? "" : nationLabel(richest.nation);
        String mostOnlineName = mostOnline == null ? "" : nationLabel(mostOnline.nation);

        String playerNationName = hasNation ? nationLabel(playerNation) : "";
        int playerClaims = playerStats == null ? 0 : playerStats.claimCount;
        int playerTowns = playerStats == null ? 0 : playerStats.townCount;
        int playerMembersTotal = playerStats == null ? 0 : playerStats.totalMembers;
        int playerMembersOnline = playerStats == null ? 0 : playerStats.onlineMembers;
        String playerLeader = hasNation ? leaderLabel(tm, playerNation) : "";
        // The player colour is -1 without a nation, while the three leader colours below use 0
        // when there is no leader.
        int playerColor = hasNation ? ColorUtil.stableColorForId(playerNation.getId()) : -1;

        int sciencePerDay = 0;
        int townCulturePerUpkeep = 0;
        int townCultureStored = 0;
        int townCultureLevel = 0;
        int nationCulturePerUpkeep = 0;
        int nationCultureStored = 0;
        int nationCultureLevel = 0;
        String currentResearchName = "";
        int currentResearchProgress = 0;
        int currentResearchCost = 0;

        // Town culture needs only a team; science and research below need a nation.
        if (playerTeam != null) {
            com.ralrora.culture.CultureState townCulture = CultureService.getTownState(level, playerTeam.getId());
            townCulturePerUpkeep = CultureService.cultureGainPerUpkeep(level, playerTeam);
            townCultureStored = townCulture.getStoredCulture();
            townCultureLevel = townCulture.getLevel();
        }
        if (hasNation) {
            sciencePerDay = TechnologyService.sciencePerDay(level, playerNation);
            com.ralrora.technology.NationTechnologyState techState = TechnologyService.getState(level, playerNation.getId());
            String currentId = techState.getCurrentResearch();
            // Research fields stay at "" and 0 when nothing is being researched or the id is not
            // found in TechTreeRegistry.
            if (currentId != null && !currentId.isBlank()) {
                TechDefinition def = TechTreeRegistry.get(currentId);
                if (def != null) {
                    currentResearchName = def.displayName();
                    currentResearchProgress = techState.getProgress(def.id());
                    // The cost is clamped to at least 1, so a definition with cost 0 or below is
                    // sent as 1.
                    currentResearchCost = Math.max(1, def.cost());
                }
            }
        }

        com.ralrora.data.upkeep.UpkeepScheduler upkeepScheduler = com.ralrora.data.upkeep.UpkeepScheduler.get(level);
        // The remaining ticks and the full interval from UpkeepConfig are sent together, so the
        // client can show progress through the current upkeep cycle.
        int upkeepTicksRemaining = upkeepScheduler.getTicksUntilUpkeep();
        int upkeepCycleTicks = UpkeepConfig.UPKEEP_INTERVAL_TICKS;

        int biggestColor = biggest == null ? 0 : ColorUtil.stableColorForId(biggest.nation.getId());
        int richestColor = richest == null ? 0 : ColorUtil.stableColorForId(richest.nation.getId());
        int mostOnlineColor = mostOnline == null ? 0 : ColorUtil.stableColorForId(mostOnline.nation.getId());

        // Argument order must match the PacketNationHud constructor exactly; the groups are server
        // totals, the three leaders, the player's nation, upkeep, culture and research, then the
        // upkeep timer.
        return new PacketNationHud(
                online,
                nationCount,

                biggestName,
                biggest == null ? 0 : biggest.claimCount,
                biggestColor,

                richestName,
                richest == null ? 0 : richest.treasury,
                richestColor,

                mostOnlineName,
                mostOnline == null ? 0 : mostOnline.onlineMembers,
                mostOnlineColor,

                hasNation,
                playerNationName,
                playerClaims,
                playerTowns,
                playerMembersTotal,
                playerMembersOnline,
                playerLeader,
                playerColor,

                teamUpkeep.baseCost(),
                teamUpkeep.mainClaims(),
                teamUpkeep.outpostClaims(),
                teamUpkeep.mainRate(),
                teamUpkeep.outpostRate(),
                teamUpkeep.totalCost(),
                nationUpkeep.baseCost(),
                nationUpkeep.claims(),
                nationUpkeep.claimRate(),
                nationUpkeep.totalCost(),

                sciencePerDay,
                townCulturePerUpkeep,
                townCultureStored,
                townCultureLevel,
                nationCulturePerUpkeep,
                nationCultureStored,
                nationCultureLevel,
                currentResearchName,
                currentResearchProgress,
                currentResearchCost,

                upkeepTicksRemaining,
                upkeepCycleTicks
        );
    }

    private static PacketWarHud buildWarHud(ServerLevel level, ServerPlayer p) {
        Team team = TeamManager.get(level).getTeamOf(p.m_20148_());
        // Players without a nation and nations without an active war both get the same all-empty
        // packet with the active flag false.
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            return new PacketWarHud(false, "", 0, "", 0, 0, 0, 0, 0, 0, 0, 0, "", 0, "", "", 0, 0);
        }

        String nationId = team.getNationId();
        Optional<War> warOpt = WarManager.get(level).getActiveWarFor(nationId);
        if (warOpt.isEmpty()) {
            return new PacketWarHud(false, "", 0, "", 0, 0, 0, 0, 0, 0, 0, 0, "", 0, "", "", 0, 0);
        }

        War war = warOpt.get();
        // The attacker id is compared case-insensitively; any nation that does not match it is
        // treated as the defender.
        boolean selfAttacker = war.getAttackerId().equalsIgnoreCase(nationId);
        String opponentId = selfAttacker ? war.getDefenderId() : war.getAttackerId();

        Nation opponentNation = NationManager.get(level).getNation(opponentId);
        // When the opponent nation is not found, its raw id is shown, and the colour below is
        // still derived from that id.
        String opponentName = opponentNation == null ? opponentId : nationLabel(opponentNation);
        int opponentColor = ColorUtil.stableColorForId(opponentId);

        // Scores, exhaustion and capture state are all flipped to the player's side, so "self"
        // always means the player's nation.
        int selfScore = selfAttacker ? war.getAttackerScore() : war.getDefenderScore();
        int enemyScore = selfAttacker ? war.getDefenderScore() : war.getAttackerScore();
        int selfExhaustion = selfAttacker ? war.getAttackerExhaustion() : war.getDefenderExhaustion();
        int enemyExhaustion = selfAttacker ? war.getDefenderExhaustion() : war.getAttackerExhaustion();

        // The elapsed time is clamped at 0 for a start time in the future, and the seconds are
        // capped at Integer.MAX_VALUE before the int cast.
        long elapsedMs = Math.max(0L, System.currentTimeMillis() - war.getStartTime());
        int elapsedSeconds = (int) Math.min(Integer.MAX_VALUE, elapsedMs / 1_000L);
        // Time left never goes negative; with a duration of 3600 s and 4000 s elapsed it is 0.
        int timeLeftSeconds = Math.max(0, DiplomacyConfig.WAR_DURATION_SECONDS - elapsedSeconds);

        // The preparation countdown only runs during the first WAR_PREP_SECONDS; with 300 prep
        // seconds and 120 elapsed it is 180, and after that 0.
        int prepSeconds = elapsedSeconds < DiplomacyConfig.WAR_PREP_SECONDS ? Math.max(0, DiplomacyConfig.WAR_PREP_SECONDS - elapsedSeconds) : 0;

        WarCaptureState selfCapture = selfAttacker ? war.getAttackerCapture() : war.getDefenderCapture();
        WarCaptureState enemyCapture = selfAttacker ? war.getDefenderCapture() : war.getAttackerCapture();

        int captureSelfSeconds = selfCapture == null ? 0 : selfCapture.getProgressSeconds();
        int captureEnemySeconds = enemyCapture == null ? 0 : enemyCapture.getProgressSeconds();

        String captureSelfTarget = selfCapture == null ? "" : formatTarget(selfCapture.getKey());
        String captureEnemyTarget = enemyCapture == null ? "" : formatTarget(enemyCapture.getKey());
        String capitalStatus;
        // Preparation takes priority, then an enemy capture in progress makes the capital
        // "Vulnerable" with the target name; otherwise it is "Safe".
        if (prepSeconds > 0) {
            capitalStatus = "Preparation";
        } else if (enemyCapture != null) {
            capitalStatus = "Vulnerable: " + captureEnemyTarget;
        } else {
            capitalStatus = "Safe";
        }

        Set<WarCaptureKey> selfSecured = selfAttacker ? war.getAttackerSecured() : war.getDefenderSecured();
        int securedSelf = selfSecured == null ? 0 : selfSecured.size();
        // The contested count is the secured targets plus one if the player's side has a capture
        // in progress; 2 secured plus an active capture gives 3.
        int contestedSelf = securedSelf + (selfCapture == null ? 0 : 1);

        return new PacketWarHud(
                true,
                opponentName,
                opponentColor,
                war.getWarTypeId(),
                selfScore,
                enemyScore,
                selfExhaustion,
                enemyExhaustion,
                timeLeftSeconds,
                prepSeconds,
                captureSelfSeconds,
                DiplomacyConfig.WAR_CAPTURE_SECONDS,
                captureSelfTarget,
                captureEnemySeconds,
                captureEnemyTarget,
                capitalStatus,
                contestedSelf,
                securedSelf
        );
    }

    /**
     * Builds a label for a capture target: the region name, or the town id when the name is blank,
     * prefixed by the kind's label when there is one; a null key gives "".
     */
    private static String formatTarget(WarCaptureKey key) {
        if (key == null) return "";
        String name = key.regionName();
        if (name == null || name.isBlank()) {
            name = key.townId();
        }
        String label = key.kind() == null ? "" : key.kind().label();
        return label.isBlank() ? name : (label + " " + name);
    }

    /**
     * Adds up the members of the nation's teams; team ids the manager cannot resolve add nothing.
     */
    private static int countMembers(TeamManager tm, Nation nation) {
        int total = 0;
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team != null) total += team.getMembers().size();
        }
        return total;
    }

    /**
     * Prefers the leader team's display name, then the raw leader id, and returns "" when the id
     * is null.
     */
    private static String leaderLabel(TeamManager tm, Nation nation) {
        String leaderId = nation.getLeaderTeamId();
        Team leader = tm.getTeam(leaderId);
        if (leader != null && leader.getDisplayName() != null && !leader.getDisplayName().isBlank()) {
            return leader.getDisplayName();
        }
        return leaderId == null ? "" : leaderId;
    }

    /**
     * Uses the display name when it is set and not blank; otherwise the nation id.
     */
    private static String nationLabel(Nation nation) {
        if (nation == null) return "";
        String name = nation.getDisplayName();
        if (name != null && !name.isBlank()) return name;
        return nation.getId();
    }

    /**
     * Mutable per-nation accumulator used only inside `buildNationHud`; claims, treasury, towns
     * and members are filled first, and online members are counted afterwards.
     */
    private static final class NationStats {
        private final Nation nation;
        private int claimCount;
        private int treasury;
        private int onlineMembers;
        private int totalMembers;
        private int townCount;

        private NationStats(Nation nation) {
            this.nation = nation;
        }
    }

    /* ================= helpers robustes (snapshot claims) ================= */

    /**
     * Construit un snapshot global des claims ("x,z" -> teamId).
     * Utilise en priorité une méthode publique getClaimsSnapshot() si elle existe.
     * Fallbacks : reflection sur getClaimsOfTeam(teamId), puis getClaims(teamId).
     */
    private static Map<String, String> buildClaimsMap(ServerLevel level, ClaimManager cm) {
        // Every strategy below writes into this same map, so a strategy that throws partway leaves
        // its entries for the next one to add to.
        Map<String, String> out = new HashMap<>();

        try {
            // The snapshot method is looked up reflectively; the returned map is used only if the
            // result is a Map, and any other result falls through to the per-team walk.
            Method m = ClaimManager.class.getMethod("getClaimsSnapshot");
            Object res = m.invoke(cm);
            if (res instanceof Map<?, ?> map) {
                for (var e : map.entrySet()) {
                    // Keys and values go through String.valueOf, so a null in the snapshot arrives
                    // as the text "null".
                    String k = String.valueOf(e.getKey());
                    String v = String.valueOf(e.getValue());
                    out.put(k, v);
                }
                return out;
            }
        } catch (NoSuchMethodException ignored) {
            // pas de snapshot -> on tentera un parcours par équipe
        } catch (Throwable ignored) {
            // autre erreur -> on tentera aussi le parcours par équipe
        }

        // Fallback 1 : reflection getClaimsOfTeam(String)
        try {
            // Per-team walk: each claimed ChunkPos becomes an "x,z" key pointing to the team id; a
            // chunk listed under two teams keeps the later team.
            Method mGetClaims = ClaimManager.class.getMethod("getClaimsOfTeam", String.class);
            for (Team t : TeamManager.get(level).getAllTeams()) {
                @SuppressWarnings("unchecked")
                Set<ChunkPos> set = (Set<ChunkPos>) mGetClaims.invoke(cm, t.getId());
                if (set == null) continue;
                for (ChunkPos cp : set) out.put(cp.f_45578_ + "," + cp.f_45579_, t.getId());
            }
            // Returns after the walk even when no team has claims, giving an empty map.
            return out;
        } catch (Throwable ignored) {
            // Fallback 2 : appel direct getClaims(String)
            try {
                for (Team t : TeamManager.get(level).getAllTeams()) {
                    // This second walk runs only after the reflective walk threw, and it
                    // overwrites matching keys that the first walk had already stored.
                    Set<ChunkPos> set = cm.getClaims(t.getId());
                    if (set == null) continue;
                    for (ChunkPos cp : set) out.put(cp.f_45578_ + "," + cp.f_45579_, t.getId());
                }
                return out;
            } catch (Throwable ignored2) {
                // Si rien ne fonctionne, retourne ce qui a déjà été collecté
                return out;
            }
        }
    }

    private static List<PlotView> buildPlotViews(ClaimManager cm) {
        List<PlotView> out = new ArrayList<>();
        // A null manager yields an empty list, not an exception.
        if (cm == null) return out;
        for (var entry : cm.getAllPlots().entrySet()) {
            long key = entry.getKey();
            ClaimPlot plot = entry.getValue();
            if (plot == null) continue;
            // The chunk coordinates are taken from the plot map's long key through ChunkPos, not
            // from the plot object.
            int x = ChunkPos.m_45592_(key);
            int z = ChunkPos.m_45602_(key);
            PlotPermissions perms = plot.getEffectivePermissions();
            // Marks plots whose permissions come from an override, while the masks below are
            // always the effective permissions.
            boolean custom = plot.getPermissionsOverride() != null;
            // One bitmask per permission group, in the fixed order town, nation, ally, enemy,
            // outsider, which PlotView's constructor must match.
            out.add(new PlotView(
                    x,
                    z,
                    plot.getType(),
                    custom,
                    perms.getMask(PlotGroup.TOWN),
                    perms.getMask(PlotGroup.NATION),
                    perms.getMask(PlotGroup.ALLY),
                    perms.getMask(PlotGroup.ENEMY),
                    perms.getMask(PlotGroup.OUTSIDER)
            ));
        }
        return out;
    }
}
