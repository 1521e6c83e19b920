/*
 * Runs a nation council on top of the team, nation and policy stores: a rostrum opens a per-nation
 * session in CouncilSavedData, proposals create a single active motion tied to that session, and
 * members vote while standing in the chamber near a desk. Resolution happens either when
 * resolveExpired finds a motion past its end tick or when a speaker or leader calls resolveNow.
 * Both go through resolveMotion, which tallies weighted votes, applies ideology side effects and
 * the motion's outcome, archives a vote record and then unlinks the motion from the session.
 * Alongside this it stores per-player council role assignments, which override rank-derived roles
 * in getRole, and the approved war plan that a later war declaration checks and consumes.
 */
package com.ralrora.governance;

import com.ralrora.data.GovernmentType;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.NationRank;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.WarType;
import com.ralrora.lore.NewsService;
import com.ralrora.policy.NationPolicyState;
import com.ralrora.policy.PolicySavedData;
import com.ralrora.policy.PolicyService;
import com.ralrora.registry.ModBlocks;
import com.ralrora.server.SyncUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stateless holder of static council operations; every method reads and writes the shared saved
 * data through the level, so there is nothing to instantiate.
 */
public final class CouncilService {
    /**
     * Half-width of the chamber cube around the session position, checked per axis, so the chamber
     * spans 37 blocks on each axis.
     */
    private static final int CHAMBER_RADIUS_BLOCKS = 18;
    /**
     * Horizontal reach of the desk search in isNearVotingDesk; the vertical reach there is fixed
     * at one block below to two above.
     */
    private static final int DESK_ELIGIBILITY_RADIUS = 3;
    /**
     * 20 ticks per second times 60 times 6 gives 7200 ticks, six minutes of game time for a normal
     * motion.
     */
    private static final long BASE_MOTION_DURATION_TICKS = 20L * 60L * 6L;
    /**
     * 20 × 60 × 4 = 4800 ticks, the shorter voting window used when the nation's ideology is
     * order.
     */
    private static final long ORDER_MOTION_DURATION_TICKS = 20L * 60L * 4L;

    private CouncilService() {
    }

    /**
     * Outcome returned to command handlers: a success flag plus the text to show the player.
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
     * Creates or moves the nation's council session to the rostrum at pos; returns failure without
     * touching saved data when the player lacks a town, nation or the right to open sessions.
     */
    public static ActionResult openOrRefreshSession(ServerLevel level, ServerPlayer player, BlockPos pos) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null) {
            return ActionResult.fail("You must be in a town to start a council session.");
        }
        if (town.getNationId() == null || town.getNationId().isBlank()) {
            return ActionResult.fail("Your town must join a nation first.");
        }

        Nation nation = NationManager.get(level).getNation(town.getNationId());
        if (nation == null) {
            return ActionResult.fail("Nation data could not be found.");
        }
        // The role is read first because an assigned speaker or leader may open a session even if
        // their town and nation ranks alone would not allow it.
        NationPoliticalRole role = getRole(level, nation.getId(), player.m_20148_());
        if (!canInitiateMotion(town, nation, player.m_20148_())
            && role != NationPoliticalRole.COUNCIL_SPEAKER
            && role != NationPoliticalRole.LEADER) {
            return ActionResult.fail("Only town leaders and nation ministers may start sessions.");
        }

        CouncilSavedData data = CouncilSavedData.get(level);
        String nationId = nation.getId();
        CouncilSession existing = data.getSession(nationId);
        // A session moved to another rostrum keeps the motion that was already running
        if (existing == null || !isSameChamber(existing, level.m_46472_().m_135782_().toString(), pos)) {
            // The new session records the opener, the dimension key as a string, the rostrum
            // position and the current tick; reopening at the exact same rostrum skips this and
            // leaves the stored session unchanged.
            existing = new CouncilSession(
                nationId,
                player.m_20148_(),
                level.m_46472_().m_135782_().toString(),
                pos.m_123341_(),
                pos.m_123342_(),
                pos.m_123343_(),
                level.m_46467_(),
                existing == null ? "" : existing.getActiveMotionId()
            );
            data.setSession(existing);
        }

        // Reports success both when a session was created and when the existing one at this
        // rostrum was simply kept.
        return ActionResult.ok("Council session opened for " + nation.getDisplayName() + ".");
    }

    /**
     * Prints the council menu as clickable command suggestions, then a summary of the nation's
     * active motion if one exists.
     */
    public static void showRostrumMenu(ServerLevel level, ServerPlayer player) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            player.m_213846_(Component.m_237113_("[Council] You are not in a nation."));
            return;
        }
        // Looked up before printing so the footer can show the motion's remaining time.
        CouncilMotion active = getActiveMotion(level, town.getNationId());

        player.m_213846_(Component.m_237113_("Council Session Menu"));
        player.m_213846_(Component.m_237113_("--------------------"));
        sendMenuAction(player, "Propose Law", "/council propose law \"Law Name\" \"Summary\"");
        sendMenuAction(player, "Declare War", "/council propose war_declaration <target_nation_id> \"Reason\"");
        sendMenuAction(player, "Leadership Vote", "/council propose leader_removal <new_leader_town_id> \"Reason\"");
        sendMenuAction(player, "Regime Reform", "/council propose regime_change <government_or_ideology> \"Notes\"");
        sendMenuAction(player, "Emergency Powers", "/council propose emergency_power \"Emergency Context\"");
        sendMenuAction(player, "View Active Motions", "/council status");
        sendMenuAction(player, "Vote YES", "/council vote yes");
        sendMenuAction(player, "Vote NO", "/council vote no");
        sendMenuAction(player, "Vote ABSTAIN", "/council vote abstain");
        sendMenuAction(player, "Assign Role", "/council role assign <player> <role>");
        sendMenuAction(player, "Opposition", "/council opposition status");
        sendMenuAction(player, "Attempt Coup", "/council coup attempt");

        if (active != null) {
            // Clamped at zero because a motion past its end tick stays active until resolveExpired
            // or resolveNow removes it.
            long remaining = Math.max(0L, active.getEndTime() - level.m_46467_());
            player.m_213846_(Component.m_237113_(
                "[Council] Active motion: " + active.getMotionType().label()
                    + " | Subject: " + active.getSubject()
                    + " | Ticks left: " + remaining
            ));
        } else {
            player.m_213846_(Component.m_237113_("[Council] No active motion."));
        }
    }

    /**
     * Sends one aqua menu line whose click places the command text in the player's chat box for
     * editing instead of running it.
     */
    private static void sendMenuAction(ServerPlayer player, String label, String command) {
        player.m_213846_(Component.m_237113_("- " + label + " → " + command)
            .m_130938_(style -> style
                .m_131140_(ChatFormatting.AQUA)
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command))
            ));
    }

    /**
     * Validates the proposer in a fixed order (nation, general right to propose, right for this
     * motion type, open session, presence in the chamber, no other motion) and only then stores
     * the motion and links it to the session.
     */
    public static ActionResult proposeMotion(ServerLevel level, ServerPlayer proposer, CouncilMotionType type, String subject, String notes) {
        Team town = TeamManager.get(level).getTeamOf(proposer.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }

        Nation nation = NationManager.get(level).getNation(town.getNationId());
        if (nation == null) {
            return ActionResult.fail("Nation not found.");
        }
        NationPoliticalRole role = getRole(level, nation.getId(), proposer.m_20148_());
        // First gate: rank-derived initiators and any speaker, leader or minister role pass; a
        // plain council member who is neither a mayor nor staff of a leader or officer town is
        // refused here.
        if (!canInitiateMotion(town, nation, proposer.m_20148_())
            && role != NationPoliticalRole.COUNCIL_SPEAKER
            && role != NationPoliticalRole.LEADER
            && role != NationPoliticalRole.MINISTER_WAR
            && role != NationPoliticalRole.MINISTER_INTERIOR
            && role != NationPoliticalRole.MINISTER_ECONOMY) {
            return ActionResult.fail("Only town leaders and nation ministers may propose motions.");
        }
        // Second gate per motion type, e.g. a war minister may propose a war declaration but not a
        // leader removal, while a law needs at least council-member authority.
        if (!canProposeMotionByRole(role, type)) {
            return ActionResult.fail(role.label() + " cannot propose " + type.label() + ".");
        }

        CouncilSavedData data = CouncilSavedData.get(level);
        CouncilSession session = data.getSession(nation.getId());
        // Motions hang off a session, so the rostrum must have been used first; the session also
        // supplies the chamber position copied into the motion.
        if (session == null) {
            return ActionResult.fail("No active council session. Use the Council Rostrum first.");
        }
        if (!isPlayerInChamber(proposer, session)) {
            return ActionResult.fail("You must stand inside the council chamber to propose.");
        }
        // At most one motion per nation at a time, since the session stores a single active motion
        // id.
        CouncilMotion existing = getActiveMotion(level, nation.getId());
        if (existing != null) {
            return ActionResult.fail("Another motion is already active.");
        }

        // Freedom needs a larger majority; order votes run shorter
        String ideology = normalizeIdeology(PolicyService.getActiveIdeology(level, nation.getId()));
        // The majority is a fraction of all counted weight including abstentions, e.g. freedom
        // needs 0.60, so 6 YES out of 10 passes and 5 out of 10 does not.
        double requiredMajority = ideology.equals("freedom") ? 0.60D : 0.50D;
        long duration = ideology.equals("order") ? ORDER_MOTION_DURATION_TICKS : BASE_MOTION_DURATION_TICKS;

        // The chamber is copied into the motion so resolution still has a location if the session
        // later stops pointing at this motion.
        CouncilMotion motion = new CouncilMotion(
            UUID.randomUUID().toString(),
            proposer.m_20148_(),
            nation.getId(),
            type,
            subject == null ? "" : subject,
            notes == null ? "" : notes,
            level.m_46467_(),
            level.m_46467_() + duration,
            requiredMajority,
            session.getDimension(),
            session.getX(),
            session.getY(),
            session.getZ()
        );
        // The motion is stored before the session points at it, so getActiveMotion never resolves
        // an id that has no motion behind it.
        data.putMotion(motion);

        session.setActiveMotionId(motion.getMotionId());
        data.setSession(session);
        // Required majority is shown as a rounded percent, e.g. 0.60 becomes 60%.
        announceToNation(
            level,
            nation.getId(),
            Component.m_237113_("[Council] New motion: " + type.label()
                + " | Subject: " + displaySubject(motion.getSubject())
                + " | Required majority: " + (int) Math.round(requiredMajority * 100.0D) + "%")
        );
        return ActionResult.ok("Motion started: " + type.label());
    }

    /**
     * Records a player's choice on the nation's active motion; the stored vote is provisional,
     * because resolveMotion counts it only if the voter is online, in the chamber and near a desk
     * at resolution time.
     */
    public static ActionResult castVote(ServerLevel level, ServerPlayer player, CouncilVoteChoice choice) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }

        CouncilSavedData data = CouncilSavedData.get(level);
        CouncilSession session = data.getSession(town.getNationId());
        if (session == null) {
            return ActionResult.fail("No active council session.");
        }
        CouncilMotion motion = getActiveMotion(level, town.getNationId());
        if (motion == null) {
            return ActionResult.fail("No active motion to vote on.");
        }
        if (!isPlayerInChamber(player, session)) {
            return ActionResult.fail("You must be inside the council chamber to vote.");
        }
        // Checked against the player's current block position; the failure text mirrors
        // DESK_ELIGIBILITY_RADIUS.
        if (!isNearVotingDesk(level, player.m_20183_())) {
            return ActionResult.fail("You must be within 3 blocks of a council desk to vote.");
        }
        if (!isNationMember(level, motion.getNationId(), player.m_20148_())) {
            return ActionResult.fail("Only nation members can vote.");
        }
        NationPoliticalRole role = getRole(level, motion.getNationId(), player.m_20148_());
        // getRole yields CITIZEN both for members without staff standing and for explicit CITIZEN
        // assignments, so both are refused.
        if (role == NationPoliticalRole.CITIZEN) {
            return ActionResult.fail("Citizens are not eligible council voters.");
        }

        motion.castVote(player.m_20148_(), choice);
        data.m_77762_();
        return ActionResult.ok("Vote recorded: " + choice.name());
    }

    /**
     * Finds the active motion through the session's stored id; returns null for a blank nation id,
     * a missing session, a blank active id, or an id whose motion is no longer stored.
     */
    public static CouncilMotion getActiveMotion(ServerLevel level, String nationId) {
        if (nationId == null || nationId.isBlank()) {
            return null;
        }
        CouncilSavedData data = CouncilSavedData.get(level);
        CouncilSession session = data.getSession(nationId);
        if (session == null || session.getActiveMotionId().isBlank()) {
            return null;
        }
        return data.getMotion(session.getActiveMotionId());
    }

    /**
     * Returns a one-line summary: legitimacy, stability band and emergency state when idle, or the
     * active motion's type, subject and ticks left.
     */
    public static ActionResult status(ServerLevel level, ServerPlayer player) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }
        String nationId = town.getNationId();
        CouncilMotion active = getActiveMotion(level, nationId);
        int legitimacy = CouncilSavedData.get(level).getLegitimacy(nationId);
        long emergencyUntil = CouncilSavedData.get(level).getEmergencyUntil(nationId);
        Nation nation = NationManager.get(level).getNation(nationId);
        if (active == null) {
            // Shows "n/a" when the nation record is missing rather than failing the whole status
            // call.
            String stability = nation == null ? "n/a" : String.valueOf(nation.getStability());
            String band = nation == null ? "n/a" : stabilityBand(nation.getStability());
            // Emergency counts as active only while the stored end tick is strictly ahead of the
            // current tick.
            return ActionResult.ok("No active motion. Legitimacy: " + legitimacy + " | Stability: " + stability + " (" + band + ") | Emergency: " + (emergencyUntil > level.m_46467_() ? "ACTIVE" : "inactive"));
        }
        long remaining = Math.max(0L, active.getEndTime() - level.m_46467_());
        return ActionResult.ok("Active: " + active.getMotionType().label()
            + " | Subject: " + displaySubject(active.getSubject())
            + " | Ends in " + remaining + " ticks"
            + " | Legitimacy: " + legitimacy);
    }

    /**
     * Resolves every stored active motion whose end tick has been reached, in unforced mode.
     */
    public static void resolveExpired(ServerLevel level) {
        CouncilSavedData data = CouncilSavedData.get(level);
        List<String> resolveIds = new ArrayList<>();
        for (CouncilMotion motion : data.getAllActiveMotions()) {
            if (level.m_46467_() >= motion.getEndTime()) {
                resolveIds.add(motion.getMotionId());
            }
        }
        // Resolution is done in a second loop so motions are removed from the store only after the
        // scan over it has finished.
        for (String motionId : resolveIds) {
            resolveMotion(level, motionId, false);
        }
    }

    /**
     * Lets the speaker or leader end the active motion early; the tally rules are the same and
     * forced only adds "(resolved early)" to the archived summary.
     */
    public static ActionResult resolveNow(ServerLevel level, ServerPlayer player) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }
        CouncilMotion motion = getActiveMotion(level, town.getNationId());
        if (motion == null) {
            return ActionResult.fail("No active motion to resolve.");
        }

        NationPoliticalRole role = getRole(level, town.getNationId(), player.m_20148_());
        if (role != NationPoliticalRole.COUNCIL_SPEAKER && role != NationPoliticalRole.LEADER) {
            return ActionResult.fail("Only the Council Speaker or Leader can finalize votes.");
        }

        resolveMotion(level, motion.getMotionId(), true);
        return ActionResult.ok("Motion resolved.");
    }

    /**
     * Tallies the motion, applies side effects and results, archives a record, announces it,
     * unlinks it, then pushes team, nation and policy sync to clients.
     */
    private static void resolveMotion(ServerLevel level, String motionId, boolean forced) {
        CouncilSavedData data = CouncilSavedData.get(level);
        CouncilMotion motion = data.getMotion(motionId);
        if (motion == null) {
            return;
        }

        NationManager nm = NationManager.get(level);
        TeamManager tm = TeamManager.get(level);
        Nation nation = nm.getNation(motion.getNationId());
        // A motion whose nation no longer exists is discarded without a tally.
        if (nation == null) {
            removeMotionAndSession(data, motion);
            return;
        }

        String ideology = normalizeIdeology(PolicyService.getActiveIdeology(level, nation.getId()));
        // Every member of every member town is a potential voter; the set removes duplicates.
        Set<UUID> voters = collectNationVoters(tm, nation);
        int yes = 0;
        int no = 0;
        int abstain = 0;
        CouncilSession session = data.getSession(motion.getNationId());
        // While the session still points at this motion its current chamber is used, so a session
        // moved via the rostrum mid-vote moves the counting area too; otherwise the chamber saved
        // in the motion applies.
        boolean useSession = session != null && motion.getMotionId().equalsIgnoreCase(session.getActiveMotionId());
        String chamberDimension = useSession ? session.getDimension() : motion.getChamberDimension();
        BlockPos chamber = useSession
            ? new BlockPos(session.getX(), session.getY(), session.getZ())
            : new BlockPos(motion.getChamberX(), motion.getChamberY(), motion.getChamberZ());

        // A vote only counts if its caster is still online at a desk in the chamber; everyone else abstains
        for (UUID voter : voters) {
            // Weight comes from town rank, e.g. mayor 3, assistant 2, others 1.
            int weight = voteWeight(tm, voter);
            ServerPlayer online = level.m_7654_().m_6846_().m_11259_(voter);
            CouncilVoteChoice choice = CouncilVoteChoice.ABSTAIN;
            if (online != null
                && online.m_284548_().m_46472_().m_135782_().toString().equals(chamberDimension)
                && isWithinRadius(online.m_20183_(), chamber)
                && isNearVotingDesk(level, online.m_20183_())
                && motion.getVotes().containsKey(voter)) {
                choice = motion.getVotes().get(voter);
            }
            switch (choice) {
                case YES -> yes += weight;
                case NO -> no += weight;
                case ABSTAIN -> abstain += weight;
            }
        }

        // The floor of 1 keeps the division defined for a nation with no voters; yes is then 0 and
        // the motion fails. Example: mayor YES (3), assistant NO (2), two absent members (1 each)
        // give total 7 and 3/7 ≈ 0.43, which fails a 0.50 majority.
        int total = Math.max(1, yes + no + abstain);
        boolean passed = (yes / (double) total) >= motion.getRequiredMajority();

        // Under autocracy a YES from the leader town's staff carries the motion
        if (ideology.equals("autocracy") && !passed) {
            // This check reads the recorded votes directly, so a leader-town staff YES carries the
            // motion even if that player was not counted in the tally.
            if (nationHasLeaderYesVote(level, nation, motion)) {
                passed = true;
            }
        }

        // Side effects run before the motion result and receive the final passed flag, including
        // the autocracy override.
        applyIdeologySideEffects(level, nation.getId(), ideology, yes, no, abstain, total, passed);
        applyMotionResult(level, nation, motion, passed);

        // The record keeps the full recorded vote map, including votes that were turned into
        // abstentions in the tally.
        CouncilVoteRecord record = new CouncilVoteRecord(
            motion.getMotionType().name(),
            passed,
            System.currentTimeMillis(),
            yes,
            no,
            abstain,
            motionSummary(motion, forced),
            motion.getVotes()
        );
        nation.addVoteRecord(record);
        nm.m_77762_();

        announceToNation(
            level,
            nation.getId(),
            Component.m_237113_("[Council] Motion " + motion.getMotionType().label() + " " + (passed ? "PASSED" : "FAILED")
                + " | YES=" + yes + " NO=" + no + " ABSTAIN=" + abstain)
        );

        // The motion is unlinked only after the record and announcement, which both still read it.
        removeMotionAndSession(data, motion);
        SyncUtil.broadcastTeamsAndNations(level);
        if (level.m_7654_() != null) {
            // Every online player gets fresh policy data, since ideology effects and regime
            // changes may have altered policy state.
            for (ServerPlayer p : level.m_7654_().m_6846_().m_11314_()) {
                SyncUtil.sendPolicyTo(p);
            }
        }
    }

    /**
     * Adjusts council and nation standing according to ideology and outcome; the nation's
     * legitimacy always moves by +1 on pass or -2 on fail when the nation exists.
     */
    private static void applyIdeologySideEffects(
        ServerLevel level,
        String nationId,
        String ideology,
        int yes,
        int no,
        int abstain,
        int total,
        boolean passed
    ) {
        CouncilSavedData council = CouncilSavedData.get(level);
        NationPolicyState state = PolicyService.getState(level, nationId);
        Nation nation = NationManager.get(level).getNation(nationId);

        if (ideology.equals("freedom")) {
            // Under freedom, abstained weight (absentees included) is treated as missed
            // participation.
            int missed = Math.max(0, abstain);
            // Loss is the abstain share scaled to 10 and rounded up, e.g. 3 of 10 gives 3 and 1 of
            // 7 gives ceil(1.43) = 2; both the council and the nation legitimacy counters drop by
            // it.
            int loss = (int) Math.ceil((missed / (double) Math.max(1, total)) * 10.0D);
            council.setLegitimacy(nationId, council.getLegitimacy(nationId) - loss);
            if (nation != null) {
                nation.setLegitimacy(nation.getLegitimacy() - loss);
                // Pressure grows by at least 1 even when loss is 0, e.g. loss 3 adds 1 and loss 5
                // adds 2.
                nation.setIdeologyPressure(nation.getIdeologyPressure() + Math.max(1, loss / 2));
            }
        }

        // Order rewards passed motions with lower unrest, more stored influence, stability and
        // economy.
        if (ideology.equals("order") && passed) {
            state.setUnrest(state.getUnrest() - 5);
            state.setStoredInfluence(state.getStoredInfluence() + 6);
            if (nation != null) {
                nation.setStability(nation.getStability() + 4);
                nation.setEconomicStrength(nation.getEconomicStrength() + 2);
            }
            PolicySavedData.get(level).m_77762_();
        }

        // Reached under autocracy only when neither the majority nor a leader-town staff YES
        // carried the motion.
        if (ideology.equals("autocracy") && !passed) {
            state.setUnrest(state.getUnrest() + 6);
            if (nation != null) {
                nation.setStability(nation.getStability() - 4);
                nation.setIdeologyPressure(nation.getIdeologyPressure() + 5);
            }
            PolicySavedData.get(level).m_77762_();
        }

        if (nation != null) {
            if (passed) {
                nation.setLegitimacy(nation.getLegitimacy() + 1);
            } else {
                nation.setLegitimacy(nation.getLegitimacy() - 2);
            }
            NationManager.get(level).m_77762_();
        }
    }

    /**
     * Applies a passed motion's effect by type; failed motions change nothing here.
     */
    private static void applyMotionResult(ServerLevel level, Nation nation, CouncilMotion motion, boolean passed) {
        if (!passed) {
            return;
        }
        NationManager nm = NationManager.get(level);
        switch (motion.getMotionType()) {
            // A law with a blank subject passes without enacting anything.
            case LAW -> {
                if (!motion.getSubject().isBlank()) {
                    nation.addActiveLaw(motion.getSubject());
                    nation.setStability(nation.getStability() + 2);
                    nation.setEconomicStrength(nation.getEconomicStrength() + 1);
                    NewsService.publishAutoEvent(
                        level,
                        "Law Enacted",
                        java.util.List.of(
                            nation.getDisplayName() + " enacted: " + motion.getSubject(),
                            "Council motion passed and law is now active."
                        )
                    );
                }
            }
            case WAR_DECLARATION -> {
                // The subject is treated as a nation id, lower-cased; a blank subject, the nation
                // itself or an unknown id approves nothing.
                String target = motion.getSubject() == null ? "" : motion.getSubject().trim().toLowerCase(Locale.ROOT);
                if (!target.isBlank() && !target.equalsIgnoreCase(nation.getId())) {
                    Nation targetNation = nm.getNation(target);
                    if (targetNation != null) {
                        WarType warType = parseWarType(motion.getNotes());
                        // A nation holds one approved plan; a new approval replaces any earlier
                        // target and type.
                        CouncilSavedData.get(level).setApprovedWarPlan(nation.getId(), targetNation.getId(), warType.id());
                        nation.addWarHistory("Council approved " + warType.name() + " war plan vs " + targetNation.getDisplayName());
                        nation.setWarSupport(nation.getWarSupport() + 8);
                        nation.setStability(nation.getStability() - 2);
                        announceToNation(
                            level,
                            nation.getId(),
                            Component.m_237113_("[Council] War approved against " + targetNation.getDisplayName()
                                + ". Use War Planning Table, then /nation war propose " + targetNation.getId() + " " + warType.id())
                        );
                        NewsService.publishAutoEvent(
                            level,
                            "War Plan Approved",
                            java.util.List.of(
                                nation.getDisplayName() + " approved a " + warType.name() + " war plan.",
                                "Target: " + targetNation.getDisplayName()
                            )
                        );
                    }
                }
            }
            case LEADER_REMOVAL -> {
                // The subject must be a member town id after lower-casing; otherwise leadership
                // stays as it is.
                String nextLeaderTown = motion.getSubject() == null ? "" : motion.getSubject().trim().toLowerCase(Locale.ROOT);
                if (!nextLeaderTown.isBlank() && nation.getMemberTeams().contains(nextLeaderTown)) {
                    nation.setLeaderTeamId(nextLeaderTown);
                    nation.addLeadershipHistory("Leadership changed to town: " + nextLeaderTown);
                    nation.setLegitimacy(nation.getLegitimacy() + 3);
                }
            }
            case REGIME_CHANGE -> {
                String token = motion.getSubject() == null ? "" : motion.getSubject().trim().toLowerCase(Locale.ROOT);
                // The same token is tried both as a government type and as an ideology, and
                // either, both or neither may apply.
                GovernmentType gov = GovernmentType.fromToken(token);
                if (gov != null) {
                    nation.setGovernmentType(gov);
                }
                if (isIdeologyToken(token)) {
                    NationPolicyState state = PolicyService.getState(level, nation.getId());
                    state.setSelectedIdeology(token);
                    // Stores the change day as the level value divided by 24000 ticks per day.
                    state.setIdeologyLastChangedDay(level.m_46468_() / 24000L);
                    PolicySavedData.get(level).m_77762_();
                    nation.addIdeologyHistory("Ideology shifted to " + token);
                    // Pressure drops by 8 but never below 0.
                    nation.setIdeologyPressure(Math.max(0, nation.getIdeologyPressure() - 8));
                }
            }
            case EMERGENCY_POWER -> {
                // 20 × 60 × 60 = 72000 ticks, one hour of game time from now.
                CouncilSavedData.get(level).setEmergencyUntil(nation.getId(), level.m_46467_() + (20L * 60L * 60L));
                nation.addLeadershipHistory("Emergency powers enacted.");
                nation.setStability(nation.getStability() + 4);
                nation.setLegitimacy(nation.getLegitimacy() - 6);
            }
        }
        nm.m_77762_();
    }

    /**
     * The whole trimmed note must equal a keyword, e.g. "Annexation" gives ANNEXATION while "annex
     * them" or empty notes give SKIRMISH.
     */
    private static WarType parseWarType(String notes) {
        if (notes == null || notes.isBlank()) {
            return WarType.SKIRMISH;
        }
        String key = notes.trim().toLowerCase(Locale.ROOT);
        return switch (key) {
            case "annexation" -> WarType.ANNEXATION;
            case "tribute" -> WarType.TRIBUTE;
            case "puppet" -> WarType.PUPPET;
            case "nuclear" -> WarType.NUCLEAR;
            case "freedom" -> WarType.FREEDOM;
            default -> WarType.SKIRMISH;
        };
    }

    /**
     * Returns "" for bad input; otherwise whatever target the council store holds for the nation.
     */
    public static String getApprovedWarTarget(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return "";
        }
        return CouncilSavedData.get(level).getApprovedWarTarget(nationId);
    }

    /**
     * Unknown or cleared type ids fall back to SKIRMISH, so callers always get a usable war type.
     */
    public static WarType getApprovedWarType(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return WarType.SKIRMISH;
        }
        String typeId = CouncilSavedData.get(level).getApprovedWarType(nationId);
        WarType type = WarType.fromId(typeId);
        return type == null ? WarType.SKIRMISH : type;
    }

    /**
     * Matches the requested target against the approved one ignoring case; after
     * consumeApprovedWarPlan the stored target is empty and no non-blank target matches.
     */
    public static boolean hasApprovedWarPlan(ServerLevel level, String nationId, String targetNationId) {
        if (level == null || nationId == null || nationId.isBlank() || targetNationId == null || targetNationId.isBlank()) {
            return false;
        }
        String approved = getApprovedWarTarget(level, nationId);
        return approved.equalsIgnoreCase(targetNationId);
    }

    /**
     * Clears both target and type, so an approved plan can back one war declaration only.
     */
    public static void consumeApprovedWarPlan(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return;
        }
        CouncilSavedData.get(level).setApprovedWarPlan(nationId, "", "");
    }

    /**
     * True when any staff-ranked member of the leader town has a recorded YES; false when the
     * leader town cannot be found.
     */
    private static boolean nationHasLeaderYesVote(ServerLevel level, Nation nation, CouncilMotion motion) {
        Team leaderTown = TeamManager.get(level).getTeam(nation.getLeaderTeamId());
        if (leaderTown == null) {
            return false;
        }
        for (UUID uuid : leaderTown.getMembers().keySet()) {
            Rank r = leaderTown.getRank(uuid);
            if (r != null && r.isStaff() && motion.getVotes().get(uuid) == CouncilVoteChoice.YES) {
                return true;
            }
        }
        return false;
    }

    /**
     * Summary text stored in the archive record, e.g. "Law - Tax Act (resolved early)".
     */
    private static String motionSummary(CouncilMotion motion, boolean forced) {
        String suffix = forced ? " (resolved early)" : "";
        return motion.getMotionType().label() + " - " + displaySubject(motion.getSubject()) + suffix;
    }

    private static String displaySubject(String subject) {
        return subject == null || subject.isBlank() ? "(none)" : subject;
    }

    /**
     * Folds any ideology string onto freedom, order or autocracy, e.g. " Freedom " becomes
     * "freedom" and null, blank or "anarchy" become "order".
     */
    private static String normalizeIdeology(String ideology) {
        if (ideology == null || ideology.isBlank()) {
            return "order";
        }
        String key = ideology.trim().toLowerCase(Locale.ROOT);
        if (!key.equals("freedom") && !key.equals("order") && !key.equals("autocracy")) {
            return "order";
        }
        return key;
    }

    private static boolean isIdeologyToken(String token) {
        return "freedom".equals(token) || "order".equals(token) || "autocracy".equals(token);
    }

    /**
     * Towns listed in the nation but missing from the team store are skipped.
     */
    private static Set<UUID> collectNationVoters(TeamManager tm, Nation nation) {
        Set<UUID> voters = new HashSet<>();
        for (String townId : nation.getMemberTeams()) {
            Team town = tm.getTeam(townId);
            if (town == null) {
                continue;
            }
            voters.addAll(town.getMembers().keySet());
        }
        return voters;
    }

    /**
     * Players without a town or rank still weigh 1, so every voter counts at least once.
     */
    private static int voteWeight(TeamManager tm, UUID playerId) {
        Team town = tm.getTeamOf(playerId);
        if (town == null) {
            return 1;
        }
        Rank rank = town.getRank(playerId);
        if (rank == null) {
            return 1;
        }
        return switch (rank) {
            case MAYOR -> 3;
            case ASSISTANT -> 2;
            default -> 1;
        };
    }

    /**
     * Removes the motion and clears the session's link only if it still points at this motion; the
     * session itself stays open for the next proposal.
     */
    private static void removeMotionAndSession(CouncilSavedData data, CouncilMotion motion) {
        data.removeMotion(motion.getMotionId());
        CouncilSession session = data.getSession(motion.getNationId());
        if (session != null && motion.getMotionId().equalsIgnoreCase(session.getActiveMotionId())) {
            session.setActiveMotionId("");
            data.setSession(session);
        }
    }

    /**
     * False for a null player or session and for any other dimension before the distance test.
     */
    private static boolean isPlayerInChamber(ServerPlayer player, CouncilSession session) {
        if (player == null || session == null) {
            return false;
        }
        String playerDim = player.m_284548_().m_46472_().m_135782_().toString();
        if (!playerDim.equals(session.getDimension())) {
            return false;
        }
        BlockPos center = new BlockPos(session.getX(), session.getY(), session.getZ());
        return isWithinRadius(player.m_20183_(), center);
    }

    /**
     * Cube test per axis rather than a sphere, so diagonal corners 18 blocks out on all axes still
     * count.
     */
    private static boolean isWithinRadius(BlockPos playerPos, BlockPos center) {
        return Math.abs(playerPos.m_123341_() - center.m_123341_()) <= CHAMBER_RADIUS_BLOCKS
            && Math.abs(playerPos.m_123342_() - center.m_123342_()) <= CHAMBER_RADIUS_BLOCKS
            && Math.abs(playerPos.m_123343_() - center.m_123343_()) <= CHAMBER_RADIUS_BLOCKS;
    }

    /**
     * Scans 7 × 4 × 7 = 196 positions around pos, from one block below to two above, and stops at
     * the first desk found.
     */
    private static boolean isNearVotingDesk(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        // One mutable cursor is reused for every probe instead of allocating a position per block.
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -DESK_ELIGIBILITY_RADIUS; dx <= DESK_ELIGIBILITY_RADIUS; dx++) {
            for (int dy = -1; dy <= 2; dy++) {
                for (int dz = -DESK_ELIGIBILITY_RADIUS; dz <= DESK_ELIGIBILITY_RADIUS; dz++) {
                    cursor.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    if (isCouncilDeskBlock(level, cursor)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any of the five desk variants, speaker desk included, qualifies a voter.
     */
    private static boolean isCouncilDeskBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(ModBlocks.COUNCIL_DESK.get())
            || state.m_60713_(ModBlocks.COUNCIL_DESK_STRAIGHT.get())
            || state.m_60713_(ModBlocks.COUNCIL_DESK_INNER_CORNER.get())
            || state.m_60713_(ModBlocks.COUNCIL_DESK_OUTER_CORNER.get())
            || state.m_60713_(ModBlocks.COUNCIL_SPEAKER_DESK.get());
    }

    /**
     * Same chamber means same dimension key and exactly the same block coordinates; a rostrum one
     * block away counts as a new chamber.
     */
    private static boolean isSameChamber(CouncilSession s, String dimension, BlockPos pos) {
        if (s == null || pos == null || dimension == null) {
            return false;
        }
        return s.getDimension().equals(dimension)
            && s.getX() == pos.m_123341_()
            && s.getY() == pos.m_123342_()
            && s.getZ() == pos.m_123343_();
    }

    /**
     * A mayor of any town may initiate; otherwise the player needs a staff rank in a town whose
     * nation rank is leader or officer.
     */
    private static boolean canInitiateMotion(Team town, Nation nation, UUID playerId) {
        Rank townRank = town.getRank(playerId);
        NationRank nationRank = nation.getRank(town.getId());
        boolean townLeader = townRank != null && townRank.isMayor();
        boolean nationMinisterTown = nationRank == NationRank.LEADER || nationRank == NationRank.OFFICER;
        boolean nationMinister = nationMinisterTown && townRank != null && townRank.isStaff();
        return townLeader || nationMinister;
    }

    /**
     * Compares the player's current town nation against the given id ignoring case.
     */
    private static boolean isNationMember(ServerLevel level, String nationId, UUID playerId) {
        Team town = TeamManager.get(level).getTeamOf(playerId);
        if (town == null || town.getNationId() == null) {
            return false;
        }
        return town.getNationId().equalsIgnoreCase(nationId);
    }

    /**
     * Sends the message to online players whose town belongs to the nation; offline members miss
     * it.
     */
    public static void announceToNation(ServerLevel level, String nationId, Component message) {
        if (level == null || level.m_7654_() == null || nationId == null || nationId.isBlank() || message == null) {
            return;
        }
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) {
                continue;
            }
            if (team.getNationId().equalsIgnoreCase(nationId)) {
                player.m_213846_(message);
            }
        }
    }

    /**
     * Prints the archive: all active laws, the six newest vote records newest first, the last five
     * leadership, war and ideology entries oldest first, and the five newest civil war records
     * newest first.
     */
    public static void showArchive(ServerLevel level, ServerPlayer player) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            player.m_213846_(Component.m_237113_("[Archive] You must be in a nation."));
            return;
        }
        Nation nation = NationManager.get(level).getNation(town.getNationId());
        if (nation == null) {
            player.m_213846_(Component.m_237113_("[Archive] Nation data not found."));
            return;
        }

        player.m_213846_(Component.m_237113_("National Archive"));
        player.m_213846_(Component.m_237113_("----------------"));
        player.m_213846_(Component.m_237113_("Active Laws:"));
        if (nation.getActiveLaws().isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            for (String law : nation.getActiveLaws()) {
                player.m_213846_(Component.m_237113_("- " + law));
            }
        }

        player.m_213846_(Component.m_237113_("Historical Votes:"));
        List<CouncilVoteRecord> history = nation.getVoteHistory();
        if (history.isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            // Start index for the newest six records, e.g. 10 records gives indices 9 down to 4.
            int from = Math.max(0, history.size() - 6);
            for (int i = history.size() - 1; i >= from; i--) {
                CouncilVoteRecord r = history.get(i);
                player.m_213846_(Component.m_237113_(
                    "- " + r.getMotionType() + " " + (r.isPassed() ? "PASSED" : "FAILED")
                        + " (Y:" + r.getYesWeight() + " N:" + r.getNoWeight() + " A:" + r.getAbstainWeight() + ")"
                ));
            }
        }

        player.m_213846_(Component.m_237113_("Past Leaders:"));
        if (nation.getLeadershipHistory().isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            for (String entry : tail(nation.getLeadershipHistory(), 5)) {
                player.m_213846_(Component.m_237113_("- " + entry));
            }
        }

        player.m_213846_(Component.m_237113_("War History:"));
        if (nation.getWarHistory().isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            for (String entry : tail(nation.getWarHistory(), 5)) {
                player.m_213846_(Component.m_237113_("- " + entry));
            }
        }

        player.m_213846_(Component.m_237113_("Ideological Timeline:"));
        if (nation.getIdeologyHistory().isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            for (String entry : tail(nation.getIdeologyHistory(), 5)) {
                player.m_213846_(Component.m_237113_("- " + entry));
            }
        }

        player.m_213846_(Component.m_237113_("Civil War Records:"));
        List<CivilWarRecord> civilWars = CouncilSavedData.get(level).getCivilWarRecords(nation.getId());
        if (civilWars.isEmpty()) {
            player.m_213846_(Component.m_237113_("- None"));
        } else {
            int from = Math.max(0, civilWars.size() - 5);
            for (int i = civilWars.size() - 1; i >= from; i--) {
                CivilWarRecord r = civilWars.get(i);
                // Null, blank and "none" all display as "none".
                String ideologyShift = r.getIdeologyChange() == null || r.getIdeologyChange().isBlank() || "none".equalsIgnoreCase(r.getIdeologyChange())
                    ? "none"
                    : r.getIdeologyChange();
                player.m_213846_(Component.m_237113_(
                    "- Day " + r.getStartDate()
                        + " | Result: " + r.getResult()
                        + " | Casualties: " + r.getCasualties()
                        + " | Ideology Shift: " + ideologyShift
                ));
            }
        }
    }

    /**
     * Stores a role for a player in the same nation; only the leader or speaker may assign, and
     * only the leader may appoint a new leader.
     */
    public static ActionResult assignRole(ServerLevel level, ServerPlayer actor, ServerPlayer target, NationPoliticalRole roleType) {
        if (roleType == null) {
            return ActionResult.fail("Unknown role.");
        }
        Team actorTeam = TeamManager.get(level).getTeamOf(actor.m_20148_());
        Team targetTeam = TeamManager.get(level).getTeamOf(target.m_20148_());
        if (actorTeam == null || actorTeam.getNationId() == null || actorTeam.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }
        if (targetTeam == null || targetTeam.getNationId() == null || !targetTeam.getNationId().equalsIgnoreCase(actorTeam.getNationId())) {
            return ActionResult.fail("Target player must be in your nation.");
        }
        String nationId = actorTeam.getNationId();
        NationPoliticalRole actorRole = getRole(level, nationId, actor.m_20148_());
        if (actorRole != NationPoliticalRole.LEADER && actorRole != NationPoliticalRole.COUNCIL_SPEAKER) {
            return ActionResult.fail("Only Leader or Council Speaker can assign roles.");
        }
        if (roleType == NationPoliticalRole.LEADER && actorRole != NationPoliticalRole.LEADER) {
            return ActionResult.fail("Only Leader can appoint a new Leader.");
        }
        // The authority level is saved with the assignment at the time it is made.
        CouncilSavedData.get(level).setRoleAssignment(
            nationId,
            new NationRoleAssignment(target.m_20148_(), roleType, level.m_46467_(), roleType.authorityLevel())
        );
        // Appointing a leader also makes the target's town the nation's leader town, which getRole
        // uses for mayors of that town.
        if (roleType == NationPoliticalRole.LEADER) {
            Team leaderTown = TeamManager.get(level).getTeamOf(target.m_20148_());
            Nation nation = NationManager.get(level).getNation(nationId);
            if (leaderTown != null && nation != null) {
                nation.setLeaderTeamId(leaderTown.getId());
                nation.addLeadershipHistory("Leadership appointed to " + target.m_7755_().getString() + " by council role assignment.");
                NationManager.get(level).m_77762_();
            }
        }
        return ActionResult.ok("Assigned " + roleType.label() + " to " + target.m_7755_().getString() + ".");
    }

    /**
     * The leader or speaker may remove any nation member's assignment, after which getRole falls
     * back to rank-derived roles.
     */
    public static ActionResult clearRole(ServerLevel level, ServerPlayer actor, ServerPlayer target) {
        Team actorTeam = TeamManager.get(level).getTeamOf(actor.m_20148_());
        Team targetTeam = TeamManager.get(level).getTeamOf(target.m_20148_());
        if (actorTeam == null || actorTeam.getNationId() == null || actorTeam.getNationId().isBlank()) {
            return ActionResult.fail("You must be in a nation.");
        }
        if (targetTeam == null || targetTeam.getNationId() == null || !targetTeam.getNationId().equalsIgnoreCase(actorTeam.getNationId())) {
            return ActionResult.fail("Target player must be in your nation.");
        }
        String nationId = actorTeam.getNationId();
        NationPoliticalRole actorRole = getRole(level, nationId, actor.m_20148_());
        if (actorRole != NationPoliticalRole.LEADER && actorRole != NationPoliticalRole.COUNCIL_SPEAKER) {
            return ActionResult.fail("Only Leader or Council Speaker can clear roles.");
        }
        CouncilSavedData.get(level).clearRoleAssignment(nationId, target.m_20148_().toString());
        return ActionResult.ok("Cleared role assignment for " + target.m_7755_().getString() + ".");
    }

    /**
     * Lists stored assignments; offline players are shown by UUID string because their name is
     * read only from online players.
     */
    public static void showRoles(ServerLevel level, ServerPlayer player) {
        Team town = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (town == null || town.getNationId() == null || town.getNationId().isBlank()) {
            player.m_213846_(Component.m_237113_("[Council] You must be in a nation."));
            return;
        }
        String nationId = town.getNationId();
        Map<String, NationRoleAssignment> roles = CouncilSavedData.get(level).getRoleAssignments(nationId);
        player.m_213846_(Component.m_237113_("Council Roles:"));
        player.m_213846_(Component.m_237113_("-------------"));
        if (roles.isEmpty()) {
            player.m_213846_(Component.m_237113_("- None assigned"));
            return;
        }
        for (NationRoleAssignment assignment : roles.values()) {
            String name = assignment.getPlayerUUID().toString();
            if (level.m_7654_() != null) {
                ServerPlayer online = level.m_7654_().m_6846_().m_11259_(assignment.getPlayerUUID());
                if (online != null) {
                    name = online.m_7755_().getString();
                }
            }
            player.m_213846_(Component.m_237113_(
                "- " + name + ": " + assignment.getRoleType().label() + " (authority " + assignment.getAuthorityLevel() + ")"
            ));
        }
    }

    /**
     * Resolution order: an explicit assignment wins, then a mayor of the leader town is LEADER,
     * then staff of a leader or officer town is COUNCIL_MEMBER, else CITIZEN.
     */
    public static NationPoliticalRole getRole(ServerLevel level, String nationId, UUID playerId) {
        if (level == null || nationId == null || nationId.isBlank() || playerId == null) {
            return NationPoliticalRole.CITIZEN;
        }
        // An explicit council assignment wins over the role derived from town and nation rank
        NationRoleAssignment assignment = CouncilSavedData.get(level).getRoleAssignment(nationId, playerId.toString());
        // The assignment is returned before checking the player's town still belongs to this
        // nation.
        if (assignment != null && assignment.getRoleType() != null) {
            return assignment.getRoleType();
        }
        // The rank-derived path applies only to players whose current town is in this nation.
        Team town = TeamManager.get(level).getTeamOf(playerId);
        Nation nation = NationManager.get(level).getNation(nationId);
        if (town == null || town.getNationId() == null || nation == null || !town.getNationId().equalsIgnoreCase(nationId)) {
            return NationPoliticalRole.CITIZEN;
        }
        Rank rank = town.getRank(playerId);
        if (rank != null && rank.isMayor() && town.getId().equalsIgnoreCase(nation.getLeaderTeamId())) {
            return NationPoliticalRole.LEADER;
        }
        if (rank != null && rank.isStaff()) {
            NationRank nationRank = nation.getRank(town.getId());
            if (nationRank == NationRank.LEADER || nationRank == NationRank.OFFICER) {
                return NationPoliticalRole.COUNCIL_MEMBER;
            }
        }
        return NationPoliticalRole.CITIZEN;
    }

    /**
     * Counts non-citizen assignments plus the leader town's staff, counting that town as at least
     * 1 even with no staff; a nation without a leader town gets only the assignment count.
     */
    public static int countGovernmentRoles(ServerLevel level, String nationId) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return 0;
        }
        int count = 0;
        for (NationRoleAssignment assignment : CouncilSavedData.get(level).getRoleAssignments(nationId).values()) {
            if (assignment.getRoleType() != null && assignment.getRoleType() != NationPoliticalRole.CITIZEN) {
                count++;
            }
        }
        Nation nation = NationManager.get(level).getNation(nationId);
        if (nation != null) {
            Team leaderTown = TeamManager.get(level).getTeam(nation.getLeaderTeamId());
            if (leaderTown != null) {
                count += Math.max(1, (int) leaderTown.getMembers().entrySet().stream()
                    .filter(entry -> entry.getValue() != null && entry.getValue().isStaff())
                    .count());
            }
        }
        return count;
    }

    /**
     * Per-type proposal rights; a null role or type grants nothing.
     */
    private static boolean canProposeMotionByRole(NationPoliticalRole role, CouncilMotionType type) {
        if (role == null || type == null) {
            return false;
        }
        return switch (type) {
            case LAW -> role.authorityLevel() >= NationPoliticalRole.COUNCIL_MEMBER.authorityLevel();
            case WAR_DECLARATION -> role == NationPoliticalRole.LEADER
                || role == NationPoliticalRole.COUNCIL_SPEAKER
                || role == NationPoliticalRole.MINISTER_WAR;
            case LEADER_REMOVAL -> role == NationPoliticalRole.LEADER || role == NationPoliticalRole.COUNCIL_SPEAKER;
            case REGIME_CHANGE -> role == NationPoliticalRole.LEADER
                || role == NationPoliticalRole.COUNCIL_SPEAKER
                || role == NationPoliticalRole.MINISTER_INTERIOR;
            case EMERGENCY_POWER -> role == NationPoliticalRole.LEADER
                || role == NationPoliticalRole.COUNCIL_SPEAKER
                || role == NationPoliticalRole.MINISTER_INTERIOR;
        };
    }

    /**
     * Clamps to 0..100 before banding, e.g. 150 is "stable", 50 "strained", 30 "critical" and -5
     * "collapse-risk".
     */
    private static String stabilityBand(int stability) {
        int value = Math.max(0, Math.min(100, stability));
        if (value >= 70) {
            return "stable";
        }
        if (value >= 45) {
            return "strained";
        }
        if (value >= 25) {
            return "critical";
        }
        return "collapse-risk";
    }

    /**
     * Returns the last count entries in their original order as a view of the list; a count below
     * 1 is treated as 1.
     */
    private static List<String> tail(List<String> values, int count) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }
        int from = Math.max(0, values.size() - Math.max(1, count));
        return values.subList(from, values.size());
    }
}
