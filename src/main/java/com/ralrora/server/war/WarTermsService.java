/*
 * Runs the server side of the nation war screen: declaring or escalating wars, sending, accepting
 * and rejecting peace offers, war chat, expiring offers on tick, and ending wars with their
 * effects. Each player request first builds a WarContext that resolves the player's team, nation
 * and active war, and whether the player may act for the nation. State changes go into the War,
 * Nation, Team and treasury objects, and the changed manager is then flagged through m_77762_.
 * Afterwards buildTerms creates a per-viewer PacketWarTerms, which broadcastTerms sends to every
 * online participant. Ending a war runs a fixed order: resolve the outcome, apply its effects,
 * then call endWar for cleanup, notifications, awards and news.
 */
package com.ralrora.server.war;

import com.ralrora.DiplomacyConfig;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.NationRank;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarCaptureKey;
import com.ralrora.data.war.WarCaptureState;
import com.ralrora.data.war.WarManager;
import com.ralrora.data.war.WarOffer;
import com.ralrora.data.war.WarType;
import com.ralrora.data.war.WarTypeDefinition;
import com.ralrora.data.war.WarTypeRegistry;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.lore.NewsService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketWarChatLine;
import com.ralrora.network.PacketWarOutcome;
import com.ralrora.network.PacketWarTerms;
import com.ralrora.server.AdvancementUtil;
import com.ralrora.server.SyncUtil;
import com.ralrora.technology.TechnologyService;

import java.util.HashSet;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static-only holder. The private constructor below stops instances from being created.
 */
public final class WarTermsService {
    private WarTermsService() {
    }

    /**
     * A full sync goes out before the terms packet, so the client already has the base data that
     * the terms screen refers to. The packet is built for this one player, and it is an empty
     * packet if they have no nation.
     */
    public static void handleWarTermsRequest(ServerPlayer player) {
        SyncUtil.sendFullSyncTo(player);
        PacketWarTerms packet = buildTerms(player);
        ModNetwork.sendToPlayer(packet, player);
    }

    /**
     * Only one live offer is allowed per war. A new one is blocked while an unexpired offer exists
     * or while the cooldown from the last offer is still running. lastOfferAt is stored on the War
     * and not per nation, so an offer from either side restarts the cooldown for both sides.
     */
    public static void handleOfferSurrender(ServerPlayer player, String typeId) {
        WarContext ctx = WarContext.of(player);
        if (!ctx.isReady()) return;
        if (!ctx.canAct) {
            player.m_5661_(Component.m_237113_("[Diplomacy] Only the leader town may send offers."), false);
            return;
        }
        War war = ctx.war;
        WarOffer existing = war.getCurrentOffer();
        if (existing != null && !existing.isExpired()) {
            player.m_5661_(Component.m_237113_("[Diplomacy] There is already an active offer."), false);
            return;
        }
        long now = System.currentTimeMillis();
        long last = war.getLastOfferAt();
        // A lastOfferAt of 0 means no offer has been sent yet, so the cooldown check is skipped.
        if (last > 0L) {
            // Remaining milliseconds of cooldown. For example, with a 60 second cooldown and the
            // last offer sent 45 seconds ago, this gives 60000 - 45000 = 15000, and the player
            // sees "Wait 15s".
            long remaining = DiplomacyConfig.WAR_OFFER_COOLDOWN_SECONDS * 1000L - (now - last);
            if (remaining > 0L) {
                // Integer division rounds down, so 500 ms left would show as 0 seconds. The max
                // keeps the message at 1 second or more while the request is still refused.
                long secs = Math.max(1L, remaining / 1000L);
                player.m_5661_(Component.m_237113_("[Diplomacy] Wait " + secs + "s before sending another offer."), false);
                return;
            }
        }
        WarType type = WarType.fromId(typeId);
        // The offer stays valid for WAR_OFFER_EXPIRE_SECONDS from now. After that, isExpired lets
        // the next offer through, and tick clears it.
        long expiresAt = now + DiplomacyConfig.WAR_OFFER_EXPIRE_SECONDS * 1000L;
        WarOffer offer = new WarOffer(type, ctx.nation.getId(), now, expiresAt);
        war.setCurrentOffer(offer);
        war.setLastOfferAt(now);
        war.addWarLog("[War] " + nationLabel(ctx.nation) + " offered " + type.id() + " terms.");
        ctx.warManager.m_77762_();
        // Both sides are re-sent terms so their screens show the new offer, its sender and its
        // countdown.
        broadcastTerms(ctx.level, war);
    }

    /**
     * Accepting ends the war at once. The offer picks the kind of terms, but resolveOutcome still
     * decides the winner from the current scores. So an offer can be accepted by the side that is
     * ahead, and equal scores give a draw with no effects applied.
     */
    public static void handleAcceptSurrender(ServerPlayer player) {
        WarContext ctx = WarContext.of(player);
        if (!ctx.isReady()) return;
        if (!ctx.canAct) {
            player.m_5661_(Component.m_237113_("[Diplomacy] Only the leader town may accept offers."), false);
            return;
        }
        War war = ctx.war;
        WarOffer offer = war.getCurrentOffer();
        if (offer == null) {
            player.m_5661_(Component.m_237113_("[Diplomacy] There is no active offer."), false);
            return;
        }
        // An expired offer that tick has not cleared yet is removed here. Clients are updated so
        // the stale offer disappears, and the player is told instead of the war ending.
        if (offer.isExpired()) {
            war.clearOffer();
            ctx.warManager.m_77762_();
            broadcastTerms(ctx.level, war);
            player.m_5661_(Component.m_237113_("[Diplomacy] That offer has expired."), false);
            return;
        }
        // The offer stores the sending nation's id. The same leader town cannot end the war by
        // accepting its own terms, and ids are compared without regard to case, as elsewhere in
        // this class.
        if (offer.getFromNationId().equalsIgnoreCase(ctx.nation.getId())) {
            player.m_5661_(Component.m_237113_("[Diplomacy] You cannot accept your own offer."), false);
            return;
        }
        WarType type = offer.getType();
        WarOutcome outcome = resolveOutcome(war, type);
        // Effects are applied and the offer cleared before endWar runs, so the war log and
        // managers already reflect the settlement when participants receive the final sync.
        applyOutcome(ctx.level, war, outcome);
        war.addWarLog("[War] Offer accepted. War ended with " + type.id() + " terms.");
        war.clearOffer();
        ctx.warManager.m_77762_();
        endWar(ctx.level, war, outcome, "Offer accepted");
    }

    /**
     * Any acting leader of either nation can clear the current offer, so the sending side can use
     * this to withdraw its own offer. Expiry is not checked, because clearing an expired offer has
     * the same result.
     */
    public static void handleDenySurrender(ServerPlayer player) {
        WarContext ctx = WarContext.of(player);
        if (!ctx.isReady()) return;
        if (!ctx.canAct) {
            player.m_5661_(Component.m_237113_("[Diplomacy] Only the leader town may reject offers."), false);
            return;
        }
        War war = ctx.war;
        WarOffer offer = war.getCurrentOffer();
        if (offer == null) {
            player.m_5661_(Component.m_237113_("[Diplomacy] There is no active offer."), false);
            return;
        }
        war.clearOffer();
        war.addWarLog("[War] Offer rejected by " + nationLabel(ctx.nation) + ".");
        ctx.warManager.m_77762_();
        broadcastTerms(ctx.level, war);
    }

    /**
     * Blank or null text is dropped before any lookup. Messages are trimmed, prefixed with the
     * sender's profile name, and sent only to online members of the two nations in the sender's
     * active war. A player whose nation is not at war sends nothing.
     */
    public static void handleWarChat(ServerPlayer player, String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        WarContext ctx = WarContext.of(player);
        if (!ctx.isReady()) {
            return;
        }
        String clean = text.trim();
        String line = "[War] " + player.m_36316_().getName() + ": " + clean;
        PacketWarChatLine packet = new PacketWarChatLine(line);
        broadcastToParticipants(ctx.level, ctx.war, p -> {
            ModNetwork.sendToPlayer(packet, p);
        });
    }

    /**
     * This does not use isReady because a war is usually not active yet. Only level, nation and
     * team must exist. The checks run in a fixed order: the leader check, then the type and
     * target, then the technology requirement. After that there are two paths: nuclear escalation
     * of an existing war, or a new war proposal. Neither path starts a war directly. It is only
     * proposed, and the declaring nation votes on it.
     */
    public static void handleWarDeclare(ServerPlayer player, String targetRaw, String typeRaw) {
        WarContext ctx = WarContext.of(player);
        if (ctx.level == null || ctx.nation == null || ctx.team == null) {
            player.m_5661_(Component.m_237113_("[Diplomacy] You must be in a nation to declare war."), false);
            return;
        }
        if (!ctx.canAct) {
            player.m_5661_(Component.m_237113_("[Diplomacy] Only the leader town may propose war."), false);
            return;
        }
        WarTypeDefinition selected = WarTypeRegistry.resolve(typeRaw);
        WarType type = selected.baseType();
        NationManager nm = NationManager.get(ctx.level);
        // The target can be given as a nation id or as a display name. See resolveNation for the
        // order of lookup.
        Nation target = resolveNation(nm, targetRaw);
        if (target == null) {
            player.m_5661_(Component.m_237113_("[Diplomacy] Target nation not found."), false);
            return;
        }
        if (target.getId().equalsIgnoreCase(ctx.nation.getId())) {
            player.m_5661_(Component.m_237113_("[Diplomacy] You cannot declare war on yourself."), false);
            return;
        }
        Optional<War> existingWar = ctx.warManager.getWarBetween(ctx.nation.getId(), target.getId());
        // The tech requirement is checked before the war or no-war split, so it applies to both
        // escalation and new declarations. A blank requirement means no tech is needed.
        if (!selected.requiresNationTech().isBlank()
            && !TechnologyService.hasTech(ctx.level, ctx.nation.getId(), selected.requiresNationTech())) {
            player.m_5661_(Component.m_237113_("Missing required technology: " + selected.requiresNationTech() + "."), false);
            return;
        }
        if (existingWar.isPresent()) {
            // An existing war can only be escalated to nuclear
            if (!selected.supportsEscalation()) {
                player.m_5661_(Component.m_237113_("This war type can only be declared before war starts."), false);
                return;
            }
            if (type != WarType.NUCLEAR) {
                player.m_5661_(Component.m_237113_("You are already at war with that nation."), false);
                return;
            }
            if (existingWar.get().getWarType() == WarType.NUCLEAR) {
                player.m_5661_(Component.m_237113_("That war is already nuclear."), false);
                return;
            }
            // The proposal reuses the same war proposal path with NUCLEAR as its base type, and
            // keeps the selected definition id as the variant. The member teams are copied into a
            // new HashSet, so later roster changes do not alter the set stored with the proposal.
            ctx.warManager.proposeWar(ctx.nation.getId(), target.getId(), WarType.NUCLEAR, selected.id(),
                new HashSet<>(ctx.nation.getMemberTeams()));
            ctx.warManager.m_77762_();
            player.m_5661_(Component.m_237113_(selected.displayName() + " escalation proposed against " + nationLabel(target) + "."), false);
            // Only members of the declaring nation are prompted to vote. The target nation hears
            // nothing until the proposal is approved.
            broadcastToNation(ctx.level, ctx.nation.getId(),
                Component.m_237113_("Vote to approve " + selected.displayName() + " escalation: /nation war vote <true|false>"));
            return;
        }
        // A definition can allow escalation, new wars, or both. Types that only allow escalation
        // stop here when no war exists.
        if (!selected.supportsNewWar()) {
            player.m_5661_(Component.m_237113_("This war type can only be used to escalate an active war."), false);
            return;
        }
        if (type == WarType.NUCLEAR) {
            player.m_5661_(Component.m_237113_("Nuclear war can only be declared during an active war."), false);
            return;
        }
        // The claim, member and treasury checks read live data. The balance is only compared here
        // and is not withdrawn.
        int claimCount = ClaimManager.get(ctx.level).getNationClaimCount(ctx.nation.getId(), ctx.level);
        if (claimCount < DiplomacyConfig.WAR_MIN_CLAIMS) {
            player.m_5661_(Component.m_237113_("Your nation needs at least 3 claims to declare war."), false);
            return;
        }
        int memberCount = countMembers(TeamManager.get(ctx.level), ctx.nation);
        if (memberCount < DiplomacyConfig.WAR_MIN_MEMBERS) {
            player.m_5661_(Component.m_237113_("Your nation needs at least 1 members to declare war."), false);
            return;
        }
        TreasuryManager treasury = TreasuryManager.get(ctx.level);
        int balance = treasury.getNationBalance(ctx.nation.getId());
        if (balance < DiplomacyConfig.WAR_DECLARE_COST) {
            player.m_5661_(Component.m_237113_("You need 10 gold in the nation treasury to declare war."), false);
            return;
        }
        // Puppets are limited to one kind of war: a FREEDOM war aimed at their own overlord. The
        // next check stops non-puppets from using FREEDOM at all. Together these keep FREEDOM wars
        // between puppets and their overlords.
        if (ctx.nation.isPuppet()) {
            if (type != WarType.FREEDOM) {
                player.m_5661_(Component.m_237113_("Puppets may only declare Freedom wars."), false);
                return;
            }
            if (!target.getId().equalsIgnoreCase(ctx.nation.getOverlordId())) {
                player.m_5661_(Component.m_237113_("Freedom wars must target your overlord."), false);
                return;
            }
        }
        if (type == WarType.FREEDOM && !ctx.nation.isPuppet()) {
            player.m_5661_(Component.m_237113_("Only puppets can declare Freedom wars."), false);
            return;
        }
        ctx.warManager.proposeWar(ctx.nation.getId(), target.getId(), type, selected.id(),
            new HashSet<>(ctx.nation.getMemberTeams()));
        ctx.warManager.m_77762_();
        player.m_5661_(Component.m_237113_(selected.displayName() + " war proposed against " + nationLabel(target) + "."), false);
        broadcastToNation(ctx.level, ctx.nation.getId(),
            Component.m_237113_("Vote to approve " + selected.displayName() + " war: /nation war vote <true|false>"));
    }

    /**
     * Meant to run on each server tick. It clears expired offers on all active wars and tells the
     * participants of each affected war. Managers are flagged only when at least one offer was
     * removed, which avoids a flag on every tick.
     */
    public static void tick(ServerLevel level) {
        if (level == null) return;
        WarManager wm = WarManager.get(level);
        boolean changed = false;
        for (War war : wm.getActiveWars()) {
            WarOffer offer = war.getCurrentOffer();
            if (offer == null) continue;
            if (offer.isExpired()) {
                war.clearOffer();
                war.addWarLog("[War] Offer expired.");
                changed = true;
                broadcastTerms(level, war);
            }
        }
        if (changed) {
            wm.m_77762_();
        }
    }

    /**
     * Terms are built separately for each recipient. The packet holds viewer-relative data (which
     * side is "you", whose points, and which capture counts as vulnerable), so a single shared
     * packet would be wrong for one side.
     */
    public static void broadcastTerms(ServerLevel level, War war) {
        if (level == null || war == null) return;
        broadcastToParticipants(level, war, player -> {
            PacketWarTerms packet = buildTerms(player);
            ModNetwork.sendToPlayer(packet, player);
        });
    }

    /**
     * Shared cleanup for every way a war ends. It removes each nation from the other's wars and
     * enemies, sends the outcome packet, grants advancements, removes the war from WarManager, and
     * then fully syncs the participants. Finally it announces the end to the whole server and
     * publishes a news event. Either nation may be missing, in which case its raw id is used in
     * the labels.
     */
    public static void endWar(ServerLevel level, War war, WarOutcome outcome, String reason) {
        if (level == null || war == null) return;
        NationManager nm = NationManager.get(level);
        Nation nA = nm.getNation(war.getAttackerId());
        Nation nB = nm.getNation(war.getDefenderId());
        if (nA != null) {
            nA.getWars().remove(war.getDefenderId());
            nA.getEnemies().remove(war.getDefenderId());
        }
        if (nB != null) {
            nB.getWars().remove(war.getAttackerId());
            nB.getEnemies().remove(war.getAttackerId());
        }
        nm.m_77762_();
        // The outcome packet and the awards are handled before wm.endWar, while the war is still
        // registered with the manager.
        broadcastOutcome(level, war, outcome, reason);
        awardWarOutcomes(level, war, outcome);
        WarManager wm = WarManager.get(level);
        wm.endWar(war);
        // The participants are found from the war object itself, so its two nations are still
        // reached after the manager has dropped it. They receive a full sync showing the cleared
        // war state.
        broadcastToParticipants(level, war, SyncUtil::sendFullSyncTo);
        // The server-wide chat line shows the raw winner id. The news entry below resolves display
        // names instead, and falls back to the raw id when neither side matches the winner.
        String winnerName = outcome.winnerId == null ? "draw" : outcome.winnerId;
        level.m_7654_().m_6846_().m_240416_(Component.m_237113_("[War] War ended (" + reason + "). Winner: " + winnerName), false);
        String attackerLabel = nA == null ? war.getAttackerId() : nationLabel(nA);
        String defenderLabel = nB == null ? war.getDefenderId() : nationLabel(nB);
        String winnerName2;
        if (outcome.winnerId == null || outcome.winnerId.isBlank()) {
            winnerName2 = "draw";
        } else {
            if (nA != null && outcome.winnerId.equalsIgnoreCase(nA.getId())) {
                winnerName2 = nationLabel(nA);
            } else if (nB != null && outcome.winnerId.equalsIgnoreCase(nB.getId())) {
                winnerName2 = nationLabel(nB);
            } else {
                winnerName2 = outcome.winnerId;
            }
        }
        NewsService.publishAutoEvent(level, "Nation War Ended", java.util.List.of(
            attackerLabel + " vs " + defenderLabel,
            "Winner: " + winnerName2,
            "Resolution: " + reason
        ));
    }

    /**
     * For wars ended by score. The war's own type decides the effects, and the side with more
     * points wins. Equal scores end the war as a draw with no effects.
     */
    public static void endWarByScore(ServerLevel level, War war, String reason) {
        if (level == null || war == null) return;
        WarOutcome outcome = resolveOutcome(war, war.getWarType());
        applyOutcome(level, war, outcome);
        endWar(level, war, outcome, reason);
    }

    /**
     * Reaching 100 attacker exhaustion hands victory to the defender. In every other case,
     * including when neither side has reached 100, the attacker wins. For example, attacker
     * exhaustion 100 and defender 40 gives the defender the win. Attacker 60 and defender 100
     * gives the attacker the win.
     */
    public static void endWarByExhaustion(ServerLevel level, War war, String reason) {
        if (level == null || war == null) return;
        String winnerId = war.getAttackerExhaustion() >= 100 ? war.getDefenderId() : war.getAttackerId();
        String loserId = winnerId.equalsIgnoreCase(war.getAttackerId()) ? war.getDefenderId() : war.getAttackerId();
        WarOutcome outcome = new WarOutcome(war.getWarType(), winnerId, loserId);
        applyOutcome(level, war, outcome);
        endWar(level, war, outcome, reason);
    }

    /**
     * Builds the terms snapshot from the requesting player's point of view. A player without a
     * nation gets PacketWarTerms.empty(). In peace, the packet lists other nations and the types
     * available for new wars. At war, it carries scores, captures, preparation time, the live
     * offer and escalation options. Every field starts at a neutral default, so the packet is
     * always fully populated.
     */
    private static PacketWarTerms buildTerms(ServerPlayer player) {
        WarContext ctx = WarContext.of(player);
        boolean has = ctx.nation != null;
        boolean atWar = ctx.war != null;
        if (!has) {
            return PacketWarTerms.empty();
        }
        String youNation = nationLabel(ctx.nation);
        String theirNation = "";
        String warType = "";
        int prepSeconds = 0;
        int captureSeconds = DiplomacyConfig.WAR_CAPTURE_SECONDS;
        int youSecured = 0;
        int youContested = 0;
        int themSecured = 0;
        int themContested = 0;
        int warPointsYou = 0;
        int warPointsThem = 0;
        int winPointsPerSkirmish = DiplomacyConfig.WAR_SKIRMISH_BASE_POINTS;
        int puppetDays = DiplomacyConfig.WAR_PUPPET_DAYS;
        String capitalStatus = "";
        boolean hasOffer = false;
        String offerFrom = "";
        String offerType = "";
        int offerExpiresSeconds = 0;
        java.util.List<String> offerEffectsGain = new java.util.ArrayList<>();
        java.util.List<String> offerEffectsLose = new java.util.ArrayList<>();
        java.util.List<String> offerNotes = new java.util.ArrayList<>();
        UUID youLeader = leaderUuid(ctx.level, ctx.nation);
        UUID theirLeader = null;
        java.util.List<String> warLog = java.util.List.of();
        java.util.List<String> youOnlinePlayers = onlinePlayers(ctx.level, ctx.nation.getId());
        java.util.List<String> theirOnlinePlayers = java.util.List.of();
        java.util.List<String> declareOptions = new java.util.ArrayList<>();
        java.util.List<UUID> declareLeaders = new java.util.ArrayList<>();
        java.util.List<String> declareTypeIds = new java.util.ArrayList<>();
        java.util.List<String> declareTypeNames = new java.util.ArrayList<>();
        java.util.List<String> declareTypeDescs = new java.util.ArrayList<>();

        if (atWar) {
            War war = ctx.war;
            String opponentId = war.getOpponent(ctx.nation.getId());
            Nation opponent = opponentId == null ? null : NationManager.get(ctx.level).getNation(opponentId);
            theirNation = opponent == null ? opponentId : nationLabel(opponent);
            theirLeader = opponent == null ? null : leaderUuid(ctx.level, opponent);
            warType = war.getWarTypeId();
            // For example, if the war started 30 seconds ago and WAR_PREP_SECONDS is 120,
            // prepSeconds becomes 90. Once preparation is over it stays 0. The max guards against
            // a start time in the future.
            long elapsedSeconds = Math.max(0L, (System.currentTimeMillis() - war.getStartTime()) / 1000L);
            if (elapsedSeconds < DiplomacyConfig.WAR_PREP_SECONDS) {
                prepSeconds = (int) (DiplomacyConfig.WAR_PREP_SECONDS - elapsedSeconds);
            }
            // Attacker and defender fields are mapped into "ours" and "theirs" from this flag, so
            // the client can show the same layout on either side.
            boolean isAttacker = war.getAttackerId().equalsIgnoreCase(ctx.nation.getId());
            java.util.Set<WarCaptureKey> ourSecured = isAttacker ? war.getAttackerSecured() : war.getDefenderSecured();
            java.util.Set<WarCaptureKey> theirSecured = isAttacker ? war.getDefenderSecured() : war.getAttackerSecured();
            WarCaptureState ourUnder = isAttacker ? war.getAttackerCapture() : war.getDefenderCapture();
            WarCaptureState theirUnder = isAttacker ? war.getDefenderCapture() : war.getAttackerCapture();

            youSecured = ourSecured.size();
            themSecured = theirSecured.size();
            // Contested counts the secured targets plus one if a capture is currently running for
            // that side. For example, 2 secured targets and an active capture give 3.
            youContested = youSecured + (ourUnder == null ? 0 : 1);
            themContested = themSecured + (theirUnder == null ? 0 : 1);
            int ourPoints = isAttacker ? war.getAttackerScore() : war.getDefenderScore();
            int enemyPoints = isAttacker ? war.getDefenderScore() : war.getAttackerScore();
            warPointsYou = ourPoints;
            warPointsThem = enemyPoints;

            // Preparation overrides everything. Otherwise the status shows as vulnerable only
            // while the opponent's capture state is present, and the target is named through
            // formatTarget.
            if (prepSeconds > 0) {
                capitalStatus = "Preparation";
            } else if (theirUnder != null) {
                capitalStatus = "Vulnerable: " + formatTarget(theirUnder.getKey());
            } else {
                capitalStatus = "Safe";
            }

            WarOffer offer = war.getCurrentOffer();
            // Expired offers are hidden here even before tick clears them. For example, an offer
            // expiring in 12.8 seconds shows 12, and a past expiry time shows 0.
            if (offer != null && !offer.isExpired()) {
                hasOffer = true;
                offerType = offer.getType().id();
                offerFrom = offerNationLabel(ctx.level, offer.getFromNationId());
                offerExpiresSeconds = (int) Math.max(0L, (offer.getExpiresAt() - System.currentTimeMillis()) / 1000L);
                buildOfferLines(offer.getType(), youContested, themContested, winPointsPerSkirmish, offerEffectsGain, offerEffectsLose, offerNotes);
            }

            warLog = war.getWarLog();
            if (opponentId != null) {
                theirOnlinePlayers = onlinePlayers(ctx.level, opponentId);
            }
            // While at war, only escalation options are offered. A nuclear option is skipped once
            // the war is already nuclear, which matches the refusal in handleWarDeclare.
            for (WarTypeDefinition def : WarTypeRegistry.declareOptions(ctx.level, ctx.nation, true)) {
                if (def.baseType() == WarType.NUCLEAR && war.getWarType() == WarType.NUCLEAR) {
                    continue;
                }
                declareTypeIds.add(def.id());
                declareTypeNames.add(def.displayName());
                declareTypeDescs.add(def.description());
            }
        } else {
            // In peace, every other nation is listed as a target, paired by index with its
            // leader's UUID, which may be null.
            for (Nation n : NationManager.get(ctx.level).getAllNations()) {
                if (n.getId().equalsIgnoreCase(ctx.nation.getId())) continue;
                declareOptions.add(nationLabel(n));
                declareLeaders.add(leaderUuid(ctx.level, n));
            }
            for (WarTypeDefinition def : WarTypeRegistry.declareOptions(ctx.level, ctx.nation, false)) {
                declareTypeIds.add(def.id());
                declareTypeNames.add(def.displayName());
                declareTypeDescs.add(def.description());
            }
        }

        return new PacketWarTerms(
            has,
            ctx.canAct,
            youNation,
            theirNation == null ? "" : theirNation,
            warType == null ? "" : warType,
            atWar,
            prepSeconds,
            captureSeconds,
            youSecured,
            youContested,
            themSecured,
            themContested,
            warPointsYou,
            warPointsThem,
            winPointsPerSkirmish,
            puppetDays,
            capitalStatus == null ? "" : capitalStatus,
            hasOffer,
            offerFrom == null ? "" : offerFrom,
            offerType == null ? "" : offerType,
            offerExpiresSeconds,
            offerEffectsGain,
            offerEffectsLose,
            offerNotes,
            youLeader,
            theirLeader,
            warLog == null ? java.util.List.of() : warLog,
            youOnlinePlayers,
            theirOnlinePlayers,
            declareOptions,
            declareLeaders,
            declareTypeIds,
            declareTypeNames,
            declareTypeDescs
        );
    }

    /**
     * Fills the three caller-supplied lists with the text for each offer type. Nothing is
     * returned. Types without a case, and a null type, leave the lists unchanged.
     */
    private static void buildOfferLines(WarType type, int youContested, int themContested, int winPoints,
                                        java.util.List<String> gain,
                                        java.util.List<String> lose,
                                        java.util.List<String> notes) {
        if (type == null) return;
        switch (type) {
            case SKIRMISH -> {
                gain.add("You gain +" + winPoints + " points.");
                lose.add("They lose -" + winPoints + " points.");
                notes.add("No land changes.");
            }
            case ANNEXATION -> {
                gain.add("Captured towns transfer to the winner.");
                notes.add("You currently hold " + youContested + " targets.");
                notes.add("They currently hold " + themContested + " targets.");
            }
            case TRIBUTE -> {
                gain.add("One-time tribute payment.");
                gain.add("You gain +10 tribute.");
                notes.add("No land changes.");
            }
            case PUPPET -> {
                gain.add("Loser becomes your puppet nation.");
                notes.add("Puppet duration: 7 days.");
            }
            case FREEDOM -> {
                gain.add("Puppet status removed if accepted.");
            }
            default -> {
            }
        }
    }

    /**
     * The side with the higher score wins. Equal scores, including 0 to 0, and a null war produce
     * a draw with both ids null, which applyOutcome, broadcastOutcome and awardWarOutcomes all
     * treat as "no winner".
     */
    private static WarOutcome resolveOutcome(War war, WarType type) {
        if (war == null) {
            return new WarOutcome(type, null, null);
        }
        int pAtt = war.getAttackerScore();
        int pDef = war.getDefenderScore();
        if (pAtt == pDef) {
            return new WarOutcome(type, null, null);
        }
        String winnerId = pAtt > pDef ? war.getAttackerId() : war.getDefenderId();
        String loserId = pAtt > pDef ? war.getDefenderId() : war.getAttackerId();
        return new WarOutcome(type, winnerId, loserId);
    }

    /**
     * Effects run only when both a winner and a loser id are present and both nations still exist.
     * The outcome type picks the effect, and types without a case only have the managers flagged
     * afterwards.
     */
    private static void applyOutcome(ServerLevel level, War war, WarOutcome outcome) {
        if (level == null || war == null || outcome == null) return;
        if (outcome.winnerId == null || outcome.loserId == null) {
            return;
        }
        NationManager nm = NationManager.get(level);
        TeamManager tm = TeamManager.get(level);
        Nation winner = nm.getNation(outcome.winnerId);
        Nation loser = nm.getNation(outcome.loserId);
        if (winner == null || loser == null) return;

        switch (outcome.type) {
            case ANNEXATION -> applyAnnexation(tm, nm, war, winner, loser);
            case TRIBUTE -> applyTribute(level, winner, loser);
            case PUPPET -> applyPuppet(loser, winner);
            // Under Freedom terms a puppet that beats its overlord loses its puppet status; if the
            // overlord wins, nothing changes.
            case FREEDOM -> {
                // The winner is freed only if its overlord is the loser. A FREEDOM outcome won by
                // the overlord leaves both nations as they were.
                if (loser.getId().equalsIgnoreCase(winner.getOverlordId())) {
                    clearPuppet(winner);
                }
            }
            default -> {
            }
        }
        nm.m_77762_();
        tm.m_77762_();
    }

    /**
     * Only the winner's secured captures are used. Their town ids are lower-cased and
     * de-duplicated, then looked up as team ids. A team moves to the winner as a MEMBER only if it
     * still belongs to the loser. Teams that are missing or already belong to someone else are
     * skipped.
     */
    private static void applyAnnexation(TeamManager tm, NationManager nm, War war, Nation winner, Nation loser) {
        java.util.Set<WarCaptureKey> winnerCaptures = winner.getId().equalsIgnoreCase(war.getAttackerId())
            ? war.getAttackerSecured()
            : war.getDefenderSecured();
        java.util.Set<String> captureTowns = new java.util.HashSet<>();
        for (WarCaptureKey key : winnerCaptures) {
            // Keys without a usable town id are ignored, so malformed captures cannot produce an
            // empty lookup.
            if (key == null || key.townId() == null || key.townId().isBlank()) continue;
            captureTowns.add(key.townId().toLowerCase(java.util.Locale.ROOT));
        }
        if (captureTowns.isEmpty()) return;

        for (String teamId : captureTowns) {
            Team team = tm.getTeam(teamId);
            if (team == null) continue;
            if (team.getNationId() == null || !team.getNationId().equalsIgnoreCase(loser.getId())) continue;
            loser.removeTeam(team.getId());
            winner.addTeam(team.getId(), NationRank.MEMBER);
            team.setNationId(winner.getId());
        }

        nm.m_77762_();
        tm.m_77762_();
    }

    /**
     * Moves at most WAR_TRIBUTE_POINTS from the loser's treasury to the winner's, limited by what
     * the loser has. For example, with a tribute of 10 and a loser balance of 4, 4 is moved. A
     * negative balance becomes 0 and nothing is moved.
     */
    private static void applyTribute(ServerLevel level, Nation winner, Nation loser) {
        TreasuryManager tm = TreasuryManager.get(level);
        int balance = tm.getNationBalance(loser.getId());
        int amount = Math.min(DiplomacyConfig.WAR_TRIBUTE_POINTS, Math.max(0, balance));
        if (amount <= 0) {
            return;
        }
        tm.withdrawNation(loser.getId(), amount);
        tm.depositNation(winner.getId(), amount);
    }

    private static void applyPuppet(Nation loser, Nation winner) {
        loser.setOverlordId(winner.getId());
        // The 24L literal makes the arithmetic long, so large day counts do not overflow int. For
        // example, 7 days adds 604,800,000 ms to the current time.
        long until = System.currentTimeMillis() + DiplomacyConfig.WAR_PUPPET_DAYS * 24L * 60L * 60L * 1000L;
        loser.setPuppetUntil(until);
    }

    /**
     * Setting the overlord to null and puppetUntil to 0 together mark the nation as no longer a
     * puppet.
     */
    private static void clearPuppet(Nation nation) {
        if (nation == null) return;
        nation.setOverlordId(null);
        nation.setPuppetUntil(0L);
    }

    /**
     * An exact id lookup goes first. If that fails, display names are compared ignoring case, and
     * the first match in the manager's iteration order wins. Null or blank input returns null,
     * which the caller reports as target not found.
     */
    private static Nation resolveNation(NationManager nm, String token) {
        if (nm == null || token == null || token.isBlank()) return null;
        Nation byId = nm.getNation(token);
        if (byId != null) return byId;
        for (Nation nation : nm.getAllNations()) {
            if (nation.getDisplayName() != null && nation.getDisplayName().equalsIgnoreCase(token)) {
                return nation;
            }
        }
        return null;
    }

    /**
     * Adds up the members of every team the nation lists. Team ids with no team behind them count
     * as zero.
     */
    private static int countMembers(TeamManager tm, Nation nation) {
        if (tm == null || nation == null) return 0;
        int count = 0;
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team == null) continue;
            count += team.getMembers().size();
        }
        return count;
    }

    /**
     * Returns the profile names of online players whose team belongs to the given nation, compared
     * ignoring case. It returns an empty, mutable list for a null level or nation id.
     */
    private static java.util.List<String> onlinePlayers(ServerLevel level, String nationId) {
        java.util.List<String> names = new java.util.ArrayList<>();
        if (level == null || nationId == null) return names;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(p.m_20148_());
            if (team == null || team.getNationId() == null) continue;
            if (team.getNationId().equalsIgnoreCase(nationId)) {
                names.add(p.m_36316_().getName());
            }
        }
        return names;
    }

    /**
     * Uses the display name when it has text, otherwise the nation id. A null nation gives an
     * empty string.
     */
    private static String nationLabel(Nation nation) {
        if (nation == null) return "";
        String name = nation.getDisplayName();
        if (name == null || name.isBlank()) {
            return nation.getId();
        }
        return name;
    }

    private static String offerNationLabel(ServerLevel level, String nationId) {
        if (level == null || nationId == null) return "";
        Nation nation = NationManager.get(level).getNation(nationId);
        return nation == null ? nationId : nationLabel(nation);
    }

    private static String nationLabelById(ServerLevel level, String nationId) {
        if (level == null || nationId == null) return "";
        Nation nation = NationManager.get(level).getNation(nationId);
        return nation == null ? nationId : nationLabel(nation);
    }

    /**
     * The nation's leader is the owner of its leader team. The result is null when the team cannot
     * be found.
     */
    private static UUID leaderUuid(ServerLevel level, Nation nation) {
        if (level == null || nation == null) return null;
        Team leader = TeamManager.get(level).getTeam(nation.getLeaderTeamId());
        return leader == null ? null : leader.getOwner();
    }

    /**
     * Prefers the region name and falls back to the town id. If the capture kind has a label, it
     * goes in front, giving text like "label name".
     */
    private static String formatTarget(WarCaptureKey key) {
        if (key == null) return "";
        String name = key.regionName();
        if (name == null || name.isBlank()) {
            name = key.townId();
        }
        String kind = key.kind() == null ? "" : key.kind().label();
        if (kind.isBlank()) return name;
        return kind + " " + name;
    }

    /**
     * Looks at every online player and runs the action for those whose team's nation takes part in
     * the war, on either side. Players without a team or a nation are skipped.
     */
    private static void broadcastToParticipants(ServerLevel level, War war, java.util.function.Consumer<ServerPlayer> action) {
        if (level == null || war == null || action == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(p.m_20148_());
            if (team == null || team.getNationId() == null) continue;
            if (war.isParticipant(team.getNationId())) {
                action.accept(p);
            }
        }
    }

    /**
     * The labels and endedAt are computed once, so every participant sees the same values. Each
     * player's result is computed separately: 1 if their nation won, 2 if it lost, 0 for a draw.
     */
    private static void broadcastOutcome(ServerLevel level, War war, WarOutcome outcome, String reason) {
        if (level == null || war == null || outcome == null) return;
        TeamManager tm = TeamManager.get(level);
        String warType = war.getWarTypeId();
        String attackerNation = nationLabelById(level, war.getAttackerId());
        String defenderNation = nationLabelById(level, war.getDefenderId());
        String winnerNation = outcome.winnerId == null ? "" : nationLabelById(level, outcome.winnerId);
        String loserNation = outcome.loserId == null ? "" : nationLabelById(level, outcome.loserId);
        long endedAt = System.currentTimeMillis();
        broadcastToParticipants(level, war, player -> {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) return;
            int result = 0;
            if (outcome.winnerId != null && outcome.loserId != null) {
                result = outcome.winnerId.equalsIgnoreCase(team.getNationId()) ? 1 : 2;
            }
            PacketWarOutcome packet = new PacketWarOutcome(
                warType,
                attackerNation,
                defenderNation,
                war.getAttackerScore(),
                war.getDefenderScore(),
                winnerNation,
                loserNation,
                reason == null ? "" : reason,
                endedAt,
                result
            );
            ModNetwork.sendToPlayer(packet, player);
        });
    }

    /**
     * Draws award nothing. Every decisive war gives the win and lose advancements, and nuclear
     * wars add a second pair for each side.
     */
    private static void awardWarOutcomes(ServerLevel level, War war, WarOutcome outcome) {
        if (level == null || war == null || outcome == null) return;
        if (outcome.winnerId == null || outcome.loserId == null) return;
        AdvancementUtil.awardToNation(level, outcome.winnerId, "win_war", "win_war");
        AdvancementUtil.awardToNation(level, outcome.loserId, "lose_war", "lose_war");
        if (war.getWarType() == WarType.NUCLEAR) {
            AdvancementUtil.awardToNation(level, outcome.winnerId, "win_nuclear_war", "nuclear_victory");
            AdvancementUtil.awardToNation(level, outcome.loserId, "destroyed_by_nukes", "nuked");
        }
    }

    /**
     * Sends the message to every online player whose team belongs to the nation, matched ignoring
     * case.
     */
    private static void broadcastToNation(ServerLevel level, String nationId, Component message) {
        if (level == null || nationId == null || message == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(p.m_20148_());
            if (team == null || team.getNationId() == null) continue;
            if (team.getNationId().equalsIgnoreCase(nationId)) {
                p.m_5661_(message, false);
            }
        }
    }

    /**
     * Snapshot of one player's war state, built fresh for each request. Fields stay null where a
     * lookup fails, so callers check isReady or the specific fields they need before using them.
     */
    private static final class WarContext {
        private final ServerLevel level;
        private final Team team;
        private final Nation nation;
        private final War war;
        private final WarManager warManager;
        private final boolean canAct;

        private WarContext(ServerLevel level, Team team, Nation nation, War war, WarManager warManager, boolean canAct) {
            this.level = level;
            this.team = team;
            this.nation = nation;
            this.war = war;
            this.warManager = warManager;
            this.canAct = canAct;
        }

        /**
         * True only when the player belongs to a nation that is currently at war. Offer, accept,
         * deny and chat all need this.
         */
        private boolean isReady() {
            return level != null && team != null && nation != null && war != null;
        }

        /**
         * A null player yields an all-null context with canAct false, so each handler stops at its
         * first check. Each lookup depends on the one before it: no team means no nation, and no
         * nation means no war.
         */
        private static WarContext of(ServerPlayer player) {
            if (player == null) {
                return new WarContext(null, null, null, null, null, false);
            }
            ServerLevel level = player.m_284548_();
            TeamManager tm = TeamManager.get(level);
            NationManager nm = NationManager.get(level);
            WarManager wm = WarManager.get(level);
            Team team = tm.getTeamOf(player.m_20148_());
            Nation nation = team == null ? null : nm.getNation(team.getNationId());
            War war = nation == null ? null : wm.getActiveWarFor(nation.getId()).orElse(null);
            boolean canAct = com.ralrora.server.war.WarTermsService.canAct(player, team, nation);
            return new WarContext(level, team, nation, war, wm, canAct);
        }
    }

    /**
     * Only staff-rank players in the nation's leader team may act for the nation. Members of other
     * towns in the nation, and non-staff members of the leader town, are refused.
     */
    private static boolean canAct(ServerPlayer player, Team team, Nation nation) {
        if (player == null || team == null || nation == null) return false;
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            return false;
        }
        Rank rank = team.getRank(player.m_20148_());
        return rank != null && rank.isStaff();
    }

    /**
     * Holds the resolved war type plus the winner and loser ids. Both ids are null for a draw. A
     * null type becomes SKIRMISH, so the switch statements in applyOutcome and buildOfferLines
     * always receive a type.
     */
    private static final class WarOutcome {
        private final WarType type;
        private final String winnerId;
        private final String loserId;

        private WarOutcome(WarType type, String winnerId, String loserId) {
            this.type = type == null ? WarType.SKIRMISH : type;
            this.winnerId = winnerId;
            this.loserId = loserId;
        }
    }
}
