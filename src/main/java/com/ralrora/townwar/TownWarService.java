/*
 * Runs small wars between single towns: declaring them, reporting and ending them, counting kills,
 * and closing them when time runs out. declare checks rank, nation membership, existing wars,
 * claim counts and a per-town cooldown before it stores a TownWarConflict in TownWarSavedData.
 * tick and end both pass through resolveConflict, which scores the war, adjusts the nations
 * involved, broadcasts the result and removes the record. The static lookups lowercase their town
 * ids before matching, so every caller shares the same per-level store. Nation stats change only
 * at declaration and at resolution.
 */
package com.ralrora.townwar;

import com.ralrora.DiplomacyConfig;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.lore.NewsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Service ops for medium/small town/city-state wars.
 */
public final class TownWarService {
    private TownWarService() {
    }

    /**
     * Outcome of a player-facing action: the flag reports success or failure, and the message is
     * meant to be shown to the player.
     */
    public record ActionResult(boolean ok, String message) {
        public static ActionResult ok(String message) {
            return new ActionResult(true, message);
        }

        public static ActionResult fail(String message) {
            return new ActionResult(false, message);
        }
    }

    /**
     * Checks run in a fixed order and the first failure is returned. Nothing is stored until every
     * check has passed, so a rejected declaration leaves no conflict, cooldown or nation change
     * behind.
     */
    public static ActionResult declare(ServerLevel level, ServerPlayer actor, String targetTownId) {
        if (level == null || actor == null || targetTownId == null || targetTownId.isBlank()) {
            return ActionResult.fail("Invalid declaration request.");
        }

        TeamManager tm = TeamManager.get(level);
        Team attacker = tm.getTeamOf(actor.m_20148_());
        if (attacker == null) {
            return ActionResult.fail("You must be in a town.");
        }

        Rank rank = attacker.getRank(actor.m_20148_());
        if (rank == null || !rank.isMayor()) {
            return ActionResult.fail("Only the mayor can declare town war.");
        }

        Team defender = tm.getTeam(targetTownId);
        if (defender == null) {
            return ActionResult.fail("Target town not found: " + targetTownId);
        }
        if (attacker.getId().equalsIgnoreCase(defender.getId())) {
            return ActionResult.fail("You cannot declare war on your own town.");
        }

        String attackerNation = attacker.getNationId();
        String defenderNation = defender.getNationId();
        // Both ids must be non-blank to count as the same nation. Two unaffiliated towns therefore
        // pass this check and may fight.
        boolean sameNation = !isBlank(attackerNation) && !isBlank(defenderNation) && attackerNation.equalsIgnoreCase(defenderNation);
        if (sameNation) {
            return ActionResult.fail("Towns in the same nation cannot start town wars.");
        }

        TownWarSavedData data = TownWarSavedData.get(level);
        // One town can be in at most one town war at a time. These two checks keep
        // getActiveConflict's findFirst unambiguous for either town.
        if (getActiveConflict(level, attacker.getId()).isPresent()) {
            return ActionResult.fail("Your town is already in an active town war.");
        }
        if (getActiveConflict(level, defender.getId()).isPresent()) {
            return ActionResult.fail("Target town is already in an active town war.");
        }

        ClaimManager cm = ClaimManager.get(level);
        int attackerClaims = cm.getTeamClaimCount(attacker.getId());
        int defenderClaims = cm.getTeamClaimCount(defender.getId());
        // With the cap of 40, a town with exactly 40 claims may still fight; one with 41 on either
        // side cannot.
        int maxClaims = Math.max(1, DiplomacyConfig.TOWN_WAR_MAX_CLAIMS);
        if (attackerClaims > maxClaims || defenderClaims > maxClaims) {
            return ActionResult.fail("Town war is limited to smaller conflicts (max " + maxClaims + " claims per town). Use nation war for large-scale conflicts.");
        }

        // An unaffiliated town attacking a nation town waits only half the usual cooldown.
        boolean loneTownVsNationTown = isBlank(attackerNation) && !isBlank(defenderNation);
        // Worked example: a cooldown of 6000 for a lone town attacking a nation town becomes 3000.
        // With last = 1000 and now = 3500, only 2500 ticks have passed, so the declaration is
        // refused with 500 remaining.
        long cooldown = DiplomacyConfig.TOWN_WAR_DECLARE_COOLDOWN_TICKS;
        if (loneTownVsNationTown) {
            cooldown = Math.max(0L, cooldown / 2L);
        }
        long now = level.m_46467_();
        long last = data.getLastDeclarationTick(attacker.getId());
        // A configured cooldown of zero or less turns the check off entirely.
        if (cooldown > 0L && (now - last) < cooldown) {
            long remaining = cooldown - (now - last);
            return ActionResult.fail("Your town must wait " + remaining + " more ticks before declaring another town war.");
        }

        // Every war lasts at least 200 ticks. If the configured duration is 50, the end tick is
        // still now + 200.
        TownWarConflict conflict = new TownWarConflict(
            attacker.getId(),
            defender.getId(),
            now,
            now + Math.max(200L, DiplomacyConfig.TOWN_WAR_DURATION_TICKS)
        );

        data.addConflict(conflict);
        // The cooldown is stamped only for the attacker, so the defender can still declare its own
        // war later.
        data.setLastDeclarationTick(attacker.getId(), now);
        applyNationImpactOnDeclaration(level, attacker, defender, loneTownVsNationTown);

        broadcastToTown(level, attacker.getId(), Component.m_237113_("[Town War] War declared against " + defender.getDisplayName() + "."));
        broadcastToTown(level, defender.getId(), Component.m_237113_("[Town War] " + attacker.getDisplayName() + " declared war on your town."));
        NewsService.publishAutoEvent(level, "Town War Declared", List.of(
            attacker.getDisplayName() + " has declared town war on " + defender.getDisplayName() + "."
        ));
        return ActionResult.ok("Town war started: " + attacker.getDisplayName() + " vs " + defender.getDisplayName());
    }

    /**
     * Reports only the caller's own town. It fails if the player has no town and succeeds with a
     * plain message when there is no war.
     */
    public static ActionResult status(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null) {
            return ActionResult.fail("You must be in a town.");
        }

        Optional<TownWarConflict> active = getActiveConflict(level, team.getId());
        if (active.isEmpty()) {
            return ActionResult.ok("No active town war for your town.");
        }

        TownWarConflict c = active.get();
        // Clamped at zero so an expired war that tick has not resolved yet reads "Ends in 0 ticks"
        // and not a negative count.
        long remaining = Math.max(0L, c.getEndTick() - level.m_46467_());
        String line = "Town war active vs " + c.getOpponent(team.getId())
            + " | Score " + c.getAttackerTownId() + ":" + c.getAttackerScore()
            + " / " + c.getDefenderTownId() + ":" + c.getDefenderScore()
            + " | Ends in " + remaining + " ticks";
        return ActionResult.ok(line);
    }

    /**
     * Either side's mayor can end the war, because getActiveConflictBetween ignores which town
     * attacked. A blank or unknown target gives an empty result and a failure.
     */
    public static ActionResult end(ServerLevel level, ServerPlayer actor, String targetTownId) {
        Team own = TeamManager.get(level).getTeamOf(actor.m_20148_());
        if (own == null) {
            return ActionResult.fail("You must be in a town.");
        }
        Rank rank = own.getRank(actor.m_20148_());
        if (rank == null || !rank.isMayor()) {
            return ActionResult.fail("Only the mayor can end town war by treaty.");
        }

        Optional<TownWarConflict> conflict = getActiveConflictBetween(level, own.getId(), targetTownId);
        if (conflict.isEmpty()) {
            return ActionResult.fail("No active town war found between these towns.");
        }

        resolveConflict(level, conflict.get(), "Treaty settlement");
        return ActionResult.ok("Town war ended by treaty.");
    }

    /**
     * Expired conflicts are gathered first and resolved afterwards, because resolveConflict
     * removes each one from the same active list being scanned.
     */
    public static void tick(ServerLevel level) {
        TownWarSavedData data = TownWarSavedData.get(level);
        List<TownWarConflict> expired = new ArrayList<>();
        for (TownWarConflict conflict : data.getActiveConflicts()) {
            if (level.m_46467_() >= conflict.getEndTick()) {
                expired.add(conflict);
            }
        }

        for (TownWarConflict conflict : expired) {
            resolveConflict(level, conflict, "Time limit");
        }
    }

    public static boolean areTownsAtWar(ServerLevel level, String townA, String townB) {
        if (level == null || isBlank(townA) || isBlank(townB)) {
            return false;
        }
        return getActiveConflictBetween(level, townA, townB).isPresent();
    }

    /**
     * The id is lowercased before isParticipant is called. Callers may pass any casing.
     */
    public static Optional<TownWarConflict> getActiveConflict(ServerLevel level, String townId) {
        if (level == null || isBlank(townId)) {
            return Optional.empty();
        }
        String key = townId.toLowerCase();
        return TownWarSavedData.get(level).getActiveConflicts().stream()
            .filter(c -> c.isParticipant(key))
            .findFirst();
    }

    /**
     * The match is symmetric: (a, b) finds a war declared by either town on the other. Both ids
     * are lowercased and then compared exactly with the stored attacker and defender ids.
     */
    public static Optional<TownWarConflict> getActiveConflictBetween(ServerLevel level, String townA, String townB) {
        if (level == null || isBlank(townA) || isBlank(townB)) {
            return Optional.empty();
        }
        String a = townA.toLowerCase();
        String b = townB.toLowerCase();
        return TownWarSavedData.get(level).getActiveConflicts().stream()
            .filter(c -> (c.getAttackerTownId().equals(a) && c.getDefenderTownId().equals(b))
                || (c.getAttackerTownId().equals(b) && c.getDefenderTownId().equals(a)))
            .findFirst();
    }

    /**
     * Kills between towns not at war with each other are ignored. A kill only counts toward the
     * shared conflict of the two towns given.
     */
    public static void recordKill(ServerLevel level, String killerTownId, String victimTownId) {
        Optional<TownWarConflict> conflict = getActiveConflictBetween(level, killerTownId, victimTownId);
        if (conflict.isEmpty()) {
            return;
        }

        // The killer's id is passed through as given, not lowercased, so the conflict decides
        // which side's score it raises.
        conflict.get().addKillFor(killerTownId);
        TownWarSavedData.get(level).m_77762_();
    }

    /**
     * Either team may be missing by the time a war ends. In that case broadcasts to that side are
     * skipped and the news entry falls back to the stored town id.
     */
    private static void resolveConflict(ServerLevel level, TownWarConflict conflict, String reason) {
        TownWarSavedData data = TownWarSavedData.get(level);
        TeamManager tm = TeamManager.get(level);

        Team attacker = tm.getTeam(conflict.getAttackerTownId());
        Team defender = tm.getTeam(conflict.getDefenderTownId());

        String result;
        // A strictly higher score wins. Equal scores, including 0 to 0 or 3 to 3, give "draw".
        if (conflict.getAttackerScore() > conflict.getDefenderScore()) {
            result = "attacker_victory";
        } else if (conflict.getDefenderScore() > conflict.getAttackerScore()) {
            result = "defender_victory";
        } else {
            result = "draw";
        }

        // Nation effects are applied before the conflict is removed. The result string built above
        // selects the branch in applyNationImpactOnResolution.
        applyNationImpactOnResolution(level, attacker, defender, result);

        if (attacker != null) {
            broadcastToTown(level, attacker.getId(), Component.m_237113_("[Town War] War ended (" + reason + ") | Result: " + result));
        }
        if (defender != null) {
            broadcastToTown(level, defender.getId(), Component.m_237113_("[Town War] War ended (" + reason + ") | Result: " + result));
        }
        String attackerName = attacker == null ? conflict.getAttackerTownId() : attacker.getDisplayName();
        String defenderName = defender == null ? conflict.getDefenderTownId() : defender.getDisplayName();
        NewsService.publishAutoEvent(level, "Town War Ended", List.of(
            attackerName + " vs " + defenderName,
            "Result: " + result,
            "Cause: " + reason
        ));

        // Removal comes last, so the conflict still counts as active while the messages and news
        // for its end are being produced.
        data.removeConflict(conflict);
    }

    /**
     * Only one branch can apply. A lone town attacking a nation town costs the defender's nation 6
     * legitimacy and 4 stability and adds 5 ideology pressure. Two different nations each gain 2
     * war support. All other pairings change nothing and do not flag the manager.
     */
    private static void applyNationImpactOnDeclaration(ServerLevel level, Team attacker, Team defender, boolean loneTownVsNationTown) {
        NationManager nm = NationManager.get(level);
        boolean changed = false;

        // A blank or absent nation id yields null here instead of a lookup. The null checks on
        // each team guard against a missing Team.
        Nation attackerNation = isBlank(attacker == null ? null : attacker.getNationId()) ? null : nm.getNation(attacker.getNationId());
        Nation defenderNation = isBlank(defender == null ? null : defender.getNationId()) ? null : nm.getNation(defender.getNationId());

        if (loneTownVsNationTown && defenderNation != null) {
            defenderNation.setLegitimacy(defenderNation.getLegitimacy() - 6);
            defenderNation.setStability(defenderNation.getStability() - 4);
            defenderNation.setIdeologyPressure(defenderNation.getIdeologyPressure() + 5);
            defenderNation.addLeadershipHistory("Council angered by unaffiliated town war near national holdings.");
            changed = true;
        } else if (attackerNation != null && defenderNation != null && !attackerNation.getId().equalsIgnoreCase(defenderNation.getId())) {
            attackerNation.setWarSupport(attackerNation.getWarSupport() + 2);
            defenderNation.setWarSupport(defenderNation.getWarSupport() + 2);
            attackerNation.addWarHistory("Town war tension increased against " + defenderNation.getDisplayName());
            defenderNation.addWarHistory("Town war tension increased against " + attackerNation.getDisplayName());
            changed = true;
        }

        if (changed) {
            nm.m_77762_();
        }
    }

    private static void applyNationImpactOnResolution(ServerLevel level, Team attacker, Team defender, String result) {
        NationManager nm = NationManager.get(level);
        Nation attackerNation = isBlank(attacker == null ? null : attacker.getNationId()) ? null : nm.getNation(attacker.getNationId());
        Nation defenderNation = isBlank(defender == null ? null : defender.getNationId()) ? null : nm.getNation(defender.getNationId());

        // Effects of each result: if the attacker wins against a nation town, the defender's
        // nation loses 4 legitimacy and 3 stability when the attacker is a lone town. If both
        // sides have a nation, the attacker's nation gains 2 war support and the defender's nation
        // loses 2 stability.
        if ("attacker_victory".equals(result)) {
            if (attackerNation == null && defenderNation != null) {
                defenderNation.setLegitimacy(defenderNation.getLegitimacy() - 4);
                defenderNation.setStability(defenderNation.getStability() - 3);
                defenderNation.addLeadershipHistory("Council credibility damaged after losing a town-war to an unaffiliated town.");
            } else if (attackerNation != null && defenderNation != null) {
                attackerNation.setWarSupport(attackerNation.getWarSupport() + 2);
                defenderNation.setStability(defenderNation.getStability() - 2);
            }
        } else if ("defender_victory".equals(result)) {
            if (defenderNation == null && attackerNation != null) {
                attackerNation.setLegitimacy(attackerNation.getLegitimacy() - 2);
            } else if (defenderNation != null) {
                defenderNation.setLegitimacy(defenderNation.getLegitimacy() + 1);
            }
        }

        // Unlike the declaration path, this call runs on every resolution, even when no nation was
        // changed.
        nm.m_77762_();
    }

    /**
     * Town ids are compared without regard to case, so a lowercased id stored in a conflict still
     * reaches players whose team id has different casing.
     */
    private static void broadcastToTown(ServerLevel level, String townId, Component message) {
        if (level == null || level.m_7654_() == null || isBlank(townId)) {
            return;
        }
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team != null && townId.equalsIgnoreCase(team.getId())) {
                player.m_213846_(message);
            }
        }
    }

    /**
     * Treats null, empty and whitespace-only strings alike. Every id check in this service goes
     * through it.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }
}
