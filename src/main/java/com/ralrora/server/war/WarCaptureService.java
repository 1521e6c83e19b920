/*
 * Advances capture progress once per call for every active war. Each run first builds every
 * nation's town regions, then for each war lets attackers capture defender chunks and defenders
 * capture attacker chunks. A side works on the chunk where its online players most outnumber the
 * other side's. Progress rises by one second while that lead holds and decays otherwise; at the
 * required total the side secures the chunk, the capture is logged and broadcast, and score is
 * added. Nations with no regions in the dimension fall back to their teams' claimed chunks, and
 * WarManager is marked dirty only when some war reports a change.
 */
package com.ralrora.server.war;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.PlotType;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarCaptureKey;
import com.ralrora.data.war.WarCaptureState;
import com.ralrora.data.war.WarManager;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketWarChatLine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

/** Handles war capture ticking. */
public final class WarCaptureService {
    private WarCaptureService() {}

    /**
     * Runs once a second. Region maps are built once per run for every nation and shared across
     * all active wars; the manager is marked dirty only if some war changed.
     */
    public static void tick(ServerLevel level) {
        WarManager wm = WarManager.get(level);
        if (wm.getActiveWars().isEmpty()) return;

        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);
        ClaimManager cm = ClaimManager.get(level);
        // Each region's dimension is compared with this id string, so only regions in the ticked
        // level can be targets.
        String dim = level.m_46472_().m_135782_().toString();

        // Built for every nation, not only those at war, and shared by all wars in this run.
        Map<String, java.util.List<TownRegion>> regionsByNation = new HashMap<>();
        for (Nation nation : nm.getAllNations()) {
            regionsByNation.put(nation.getId(), collectRegionsForNation(tm, nation));
        }

        List<ServerPlayer> players = level.m_7654_().m_6846_().m_11314_();
        boolean changed = false;

        for (War war : wm.getActiveWars()) {
            boolean warChanged = updateWar(level, war, tm, nm, cm, players, regionsByNation, dim);
            if (warChanged) changed = true;
        }
        if (changed) {
            wm.m_77762_();
        }
    }

    private static boolean updateWar(ServerLevel level, War war, TeamManager tm, NationManager nm, ClaimManager cm,
                                     List<ServerPlayer> players, Map<String, java.util.List<TownRegion>> regionsByNation,
                                     String dim) {
        // Elapsed time uses wall-clock milliseconds since the war started, clamped to zero if the
        // start lies in the future; a start 90500 ms ago gives 90 seconds.
        long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - war.getStartTime()) / 1000L);
        // no captures during the preparation phase
        if (elapsedSeconds < DiplomacyConfig.WAR_PREP_SECONDS) {
            // During preparation any in-progress capture is dropped, and a change is reported only
            // if one existed.
            return clearCaptures(war);
        }

        List<ServerPlayer> attackerPlayers = filterPlayers(players, tm, war.getAttackerId(), level);
        List<ServerPlayer> defenderPlayers = filterPlayers(players, tm, war.getDefenderId(), level);

        // When the defender has no regions in this dimension, its member teams' claims are used
        // instead, and each claimed chunk is treated as a MAIN region.
        Map<Long, TownRegion> defenderRegions = regionMap(regionsByNation.get(war.getDefenderId()), dim);
        if (defenderRegions.isEmpty()) {
            Nation defenderNation = nm.getNation(war.getDefenderId());
            defenderRegions = claimRegionMap(cm, tm, defenderNation, dim);
        }
        Map<Long, TownRegion> attackerRegions = regionMap(regionsByNation.get(war.getAttackerId()), dim);
        if (attackerRegions.isEmpty()) {
            Nation attackerNation = nm.getNation(war.getAttackerId());
            attackerRegions = claimRegionMap(cm, tm, attackerNation, dim);
        }

        boolean changed = false;
        // Because |= always evaluates its right side, both sides update on every tick even when
        // the first side already changed.
        changed |= updateCaptureForSide(level, war, true, attackerPlayers, defenderPlayers, defenderRegions, cm);
        // Same logic with roles swapped: defenders are the capturers and attacker regions are the
        // targets.
        changed |= updateCaptureForSide(level, war, false, defenderPlayers, attackerPlayers, attackerRegions, cm);
        return changed;
    }

    private static boolean clearCaptures(War war) {
        boolean changed = false;
        if (war.getAttackerCapture() != null) {
            war.setAttackerCapture(null);
            changed = true;
        }
        if (war.getDefenderCapture() != null) {
            war.setDefenderCapture(null);
            changed = true;
        }
        return changed;
    }

    /**
     * Called once a second, so progress is counted in seconds.
     */
    private static boolean updateCaptureForSide(ServerLevel level, War war, boolean attackerSide,
                                               List<ServerPlayer> attackers, List<ServerPlayer> defenders,
                                               Map<Long, TownRegion> targetRegions, ClaimManager cm) {
        if (targetRegions.isEmpty()) return false;

        Map<Long, Integer> attackerCounts = countPlayersInRegions(attackers, targetRegions);
        Map<Long, Integer> defenderCounts = countPlayersInRegions(defenders, targetRegions);

        WarCaptureState current = attackerSide ? war.getAttackerCapture() : war.getDefenderCapture();
        Set<WarCaptureKey> secured = attackerSide ? war.getAttackerSecured() : war.getDefenderSecured();
        // Chunks this side has already secured are excluded from selection.
        WarCaptureKey target = selectTarget(targetRegions, attackerCounts, defenderCounts, secured);

        // With no qualifying chunk, existing progress decays by one per second and the state is
        // cleared at zero; 3 seconds of progress is gone after three idle ticks. True is returned
        // whenever a state existed.
        if (target == null) {
            if (current == null) return false;
            int progress = Math.max(0, current.getProgressSeconds() - 1);
            current.setProgressSeconds(progress);
            if (progress == 0) {
                if (attackerSide) {
                    war.setAttackerCapture(null);
                } else {
                    war.setDefenderCapture(null);
                }
            }
            return true;
        }

        // Switching to a different chunk restarts progress at zero, because progress does not
        // carry over between targets.
        if (current == null || !current.getKey().equals(target)) {
            current = new WarCaptureState(target, 0);
        }

        int attackersPresent = attackerCounts.getOrDefault(target.chunkKey(), 0);
        int defendersPresent = defenderCounts.getOrDefault(target.chunkKey(), 0);
        if (attackersPresent > defendersPresent) {
            current.setProgressSeconds(current.getProgressSeconds() + 1);
        } else {
            current.setProgressSeconds(Math.max(0, current.getProgressSeconds() - 1));
        }

        // For example, with a base of 60 seconds and an extra 30 for military bases, a
        // military-base chunk needs 90 seconds.
        int captureSecondsRequired = requiredCaptureSeconds(cm, target);
        if (current.getProgressSeconds() >= captureSecondsRequired) {
            // A secured chunk is skipped by selectTarget for the rest of the war. Setting current
            // to null makes the next tick start a fresh capture.
            secured.add(target);
            String side = attackerSide ? "Attacker" : "Defender";
            war.addWarLog("[War] " + side + " captured " + formatTarget(target) + ".");
            // The war log entry is always added; the chat packet is sent only when a level is
            // available.
            if (level != null) {
                PacketWarChatLine packet = new PacketWarChatLine("[War] " + side + " captured " + formatTarget(target) + ".");
                broadcastToParticipants(level, war, p -> ModNetwork.sendToPlayer(packet, p));
            }
            int points = DiplomacyConfig.WAR_POINTS_PER_TARGET;
            // A zero or negative points setting awards nothing.
            if (points > 0) {
                if (attackerSide) {
                    war.addAttackerScore(points);
                } else {
                    war.addDefenderScore(points);
                }
            }
            current = null;
        }

        if (attackerSide) {
            war.setAttackerCapture(current);
        } else {
            war.setDefenderCapture(current);
        }
        return true;
    }

    private static int requiredCaptureSeconds(ClaimManager cm, WarCaptureKey target) {
        // The base is clamped to at least 1 and the military-base extra to at least 0, so a
        // capture always takes at least one tick.
        int base = Math.max(1, DiplomacyConfig.WAR_CAPTURE_SECONDS);
        if (cm == null || target == null) {
            return base;
        }
        ChunkPos pos = new ChunkPos(target.chunkX(), target.chunkZ());
        PlotType type = cm.getPlotType(pos);
        if (type == PlotType.MILITARY_BASE) {
            return base + Math.max(0, DiplomacyConfig.WAR_CAPTURE_EXTRA_SECONDS_MILITARY_BASE);
        }
        return base;
    }

    private static WarCaptureKey selectTarget(Map<Long, TownRegion> regions, Map<Long, Integer> attackerCounts,
                                             Map<Long, Integer> defenderCounts, Set<WarCaptureKey> secured) {
        WarCaptureKey best = null;
        // Picks the chunk with the largest margin of capturers over defenders; for example, 4
        // against 1 (margin 3) beats 2 against 0 (margin 2). On a tie the first chunk met in
        // HashMap iteration order is kept.
        int bestScore = 0;
        for (Map.Entry<Long, TownRegion> entry : regions.entrySet()) {
            long key = entry.getKey();
            TownRegion region = entry.getValue();
            int attackers = attackerCounts.getOrDefault(key, 0);
            int defenders = defenderCounts.getOrDefault(key, 0);
            // Only chunks where the capturing side strictly outnumbers the other side are
            // candidates.
            if (attackers <= defenders || attackers == 0) continue;
            WarCaptureKey captureKey = toCaptureKey(region);
            if (secured.contains(captureKey)) continue;
            int score = attackers - defenders;
            if (best == null || score > bestScore) {
                best = captureKey;
                bestScore = score;
            }
        }
        return best;
    }

    private static String formatTarget(WarCaptureKey key) {
        // Falls back to the MAIN label for keys without a kind and to the town id for unnamed
        // regions, giving text such as "<label> <name>".
        String label = key.kind() == null ? RegionKind.MAIN.label() : key.kind().label();
        String name = key.regionName() == null || key.regionName().isBlank()
                ? key.townId()
                : key.regionName();
        return label + " " + name;
    }

    private static Map<Long, Integer> countPlayersInRegions(List<ServerPlayer> players, Map<Long, TownRegion> regions) {
        Map<Long, Integer> counts = new HashMap<>();
        for (ServerPlayer player : players) {
            ChunkPos pos = player.m_146902_();
            // Players are keyed by the same packed chunk coordinates as the region maps, so
            // lookups match; only players standing in target chunks are counted.
            long key = ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_);
            if (regions.containsKey(key)) {
                counts.put(key, counts.getOrDefault(key, 0) + 1);
            }
        }
        return counts;
    }

    private static Map<Long, TownRegion> regionMap(List<TownRegion> regions, String dim) {
        Map<Long, TownRegion> map = new HashMap<>();
        if (regions == null) return map;
        for (TownRegion region : regions) {
            if (region == null) continue;
            String regionDim = region.getDimension();
            if (regionDim == null || regionDim.isBlank()) {
                // A region with no dimension is treated as overworld.
                regionDim = "minecraft:overworld";
            }
            if (!dim.equals(regionDim)) continue;
            long key = ChunkPos.m_45589_(region.getChunkX(), region.getChunkZ());
            // With putIfAbsent, the first region listed for a chunk wins and later duplicates are
            // ignored.
            map.putIfAbsent(key, region);
        }
        return map;
    }

    private static Map<Long, TownRegion> claimRegionMap(ClaimManager cm, TeamManager tm, Nation nation, String dim) {
        Map<Long, TownRegion> map = new HashMap<>();
        if (cm == null || tm == null || nation == null) return map;
        String dimension = (dim == null || dim.isBlank()) ? "minecraft:overworld" : dim;
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team == null) continue;
            String label = team.getDisplayName();
            if (label == null || label.isBlank()) {
                label = team.getId();
            }
            // Each claimed chunk becomes a MAIN region labelled with the team's display name, or
            // its id when the name is blank.
            for (ChunkPos pos : cm.getClaims(team.getId())) {
                long key = ChunkPos.m_45589_(pos.f_45578_, pos.f_45579_);
                map.putIfAbsent(key, new TownRegion(team.getId(), RegionKind.MAIN, label, dimension, pos.f_45578_, pos.f_45579_));
            }
        }
        return map;
    }

    private static WarCaptureKey toCaptureKey(TownRegion region) {
        String townId = region.getTownId();
        String regionName = region.getName();
        return new WarCaptureKey(
                townId,
                region.getKind(),
                regionName,
                region.getDimension(),
                region.getChunkX(),
                region.getChunkZ()
        );
    }

    private static java.util.List<TownRegion> collectRegionsForNation(TeamManager tm, Nation nation) {
        java.util.List<TownRegion> regions = new java.util.ArrayList<>();
        if (nation == null) return regions;
        // Regions are deduplicated by keyFor, with the capital added first, so a capital that also
        // appears in getRegions is listed once.
        Set<String> seen = new HashSet<>();
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team == null) continue;
            TownRegion capital = team.getCapitalRegion();
            if (capital != null) {
                String key = keyFor(capital);
                if (seen.add(key)) {
                    regions.add(capital);
                }
            }
            for (TownRegion region : team.getRegions()) {
                String key = keyFor(region);
                if (seen.add(key)) {
                    regions.add(region);
                }
            }
        }
        return regions;
    }

    private static String keyFor(TownRegion region) {
        if (region == null) return "";
        // The key leaves out the region name, so regions that differ only by name count as the
        // same.
        return region.getTownId() + "|" + region.getKind().name() + "|" + region.getDimension() + "|" + region.getChunkX() + "|" + region.getChunkZ();
    }

    private static void broadcastToParticipants(ServerLevel level, War war, Consumer<ServerPlayer> action) {
        if (level == null || war == null || action == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            com.ralrora.data.Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) continue;
            // Every online player whose team's nation takes part in the war receives the action,
            // in any dimension.
            if (war.isParticipant(team.getNationId())) {
                action.accept(player);
            }
        }
    }

    private static List<ServerPlayer> filterPlayers(List<ServerPlayer> players, TeamManager tm, String nationId, ServerLevel level) {
        List<ServerPlayer> out = new java.util.ArrayList<>();
        for (ServerPlayer player : players) {
            // Only players in the ticked level are kept, and nation ids are matched without regard
            // to case.
            if (player.m_284548_() != level) continue;
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) continue;
            if (team.getNationId().equalsIgnoreCase(nationId)) {
                out.add(player);
            }
        }
        return out;
    }
}
