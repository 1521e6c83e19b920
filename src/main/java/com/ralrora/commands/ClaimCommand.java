/*
 * Registers the claim command tree and carries out claiming and unclaiming, of single chunks or of
 * rectangles, for the player's town, plus a hint for the map. The single-chunk handlers read null
 * coordinates as the player's current chunk. The area handlers call the same per-chunk methods
 * with broadcasting and feedback turned off, add up their 1 or 0 results, and broadcast the claims
 * once at the end. Claiming charges the town treasury a price that grows with the town's claim
 * count, and unclaiming refunds a percentage of the price of the latest claim. Team, claim, nation
 * and treasury state come from per-level managers that are fetched on each call.
 */
package com.ralrora.commands;

import com.ralrora.DiplomacyConfig;
import com.ralrora.claims.ClaimClusterUtil;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.TownRegion;
import com.ralrora.data.view.RegionKind;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.server.SyncUtil;
import com.ralrora.technology.TechnologyService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

public class ClaimCommand {

    /**
     * Builds one literal root with five subcommands, and every node sits behind m_6761_(0). The
     * chunk and unclaim nodes run on their own for the player's current chunk, or with both x and
     * z for an explicit chunk. The area and unclaimarea nodes run only when all four corner
     * arguments are given.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("claim")
                .requires(src -> src.m_6761_(0))
                // claim current chunk (optionally claim at explicit chunk coords)
                .then(Commands.m_82127_("chunk")
                    .executes(ctx -> claimChunk(ctx.getSource()))
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                            .executes(ctx -> claimChunkAt(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "x"),
                                IntegerArgumentType.getInteger(ctx, "z"))))))
                // unclaim current chunk (optionally unclaim at explicit chunk coords)
                .then(Commands.m_82127_("unclaim")
                    .executes(ctx -> unclaimChunk(ctx.getSource()))
                    .then(Commands.m_82129_("x", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z", IntegerArgumentType.integer())
                            .executes(ctx -> unclaimChunkAt(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "x"),
                                IntegerArgumentType.getInteger(ctx, "z"))))))
                // claim a rectangular area (x1,z1) to (x2,z2)
                .then(Commands.m_82127_("area")
                    .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                    .executes(ctx -> claimArea(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "x1"),
                                        IntegerArgumentType.getInteger(ctx, "z1"),
                                        IntegerArgumentType.getInteger(ctx, "x2"),
                                        IntegerArgumentType.getInteger(ctx, "z2"))))))))
                // unclaim a rectangular area (x1,z1) to (x2,z2)
                .then(Commands.m_82127_("unclaimarea")
                    .then(Commands.m_82129_("x1", IntegerArgumentType.integer())
                        .then(Commands.m_82129_("z1", IntegerArgumentType.integer())
                            .then(Commands.m_82129_("x2", IntegerArgumentType.integer())
                                .then(Commands.m_82129_("z2", IntegerArgumentType.integer())
                                    .executes(ctx -> unclaimArea(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "x1"),
                                        IntegerArgumentType.getInteger(ctx, "z1"),
                                        IntegerArgumentType.getInteger(ctx, "x2"),
                                        IntegerArgumentType.getInteger(ctx, "z2"))))))))
                // claim map (points the player to the GUI)
                .then(Commands.m_82127_("map")
                    .executes(ctx -> openClaimMap(ctx.getSource())))
        );
    }

    private static int claimChunk(CommandSourceStack source) {
        // Passing null for both coordinates makes the full overload use the chunk the player
        // stands in.
        return claimChunkAt(source, null, null);
    }

    private static int claimChunkAt(CommandSourceStack source, Integer x, Integer z) {
        // A single claim both broadcasts and reports. The area path turns both off and handles
        // them itself.
        return claimChunkAt(source, x, z, true, true);
    }

    /**
     * Checks run in a fixed order: player, town, mayor rank, foreign owner, own chunk, adjacency,
     * town limit, nation limit, foreign distance, home distance, cost. Each failure returns 0
     * before anything is changed. The treasury is charged only after every check passes. Returns 1
     * on success so area callers can sum the results.
     */
    private static int claimChunkAt(CommandSourceStack source, Integer x, Integer z, boolean shouldBroadcast, boolean showFeedback) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This command must be run by a player."));
            }
            return 0;
        }
        ServerLevel level = player.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("You are not in a town."));
            }
            return 0;
        }
        // Sources that pass m_6761_(2) skip the mayor-rank check, so they can claim for any town
        // they belong to.
        if (!source.m_6761_(2)) {
            Rank rank = team.getRank(player.m_20148_());
            if (rank == null || !rank.isMayor()) {
                if (showFeedback) {
                    source.m_81352_(Component.m_237113_("Only the town mayor may claim chunks."));
                }
                return 0;
            }
        }
        // Explicit coordinates are used only when both are non-null, and the command tree always
        // supplies both or neither.
        ChunkPos pos = x != null && z != null ? new ChunkPos(x, z) : new ChunkPos(player.m_146902_().f_45578_, player.m_146902_().f_45579_);
        ClaimManager cm = ClaimManager.get(level);
        String currentOwner = cm.getOwnerTeamId(pos);
        if (currentOwner != null && !currentOwner.equals(team.getId())) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This chunk is already claimed by another town."));
            }
            return 0;
        }
        // A chunk the town already owns is refused here, before the cost is charged.
        if (currentOwner != null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This chunk is already claimed."));
            }
            return 0;
        }
        // An admin town needs both the team flag and m_6761_(2) on the source. When both hold, it
        // skips adjacency, both claim limits, the foreign-nation distance, the home distance and
        // the cost.
        boolean adminTown = team.isAdmin() && source.m_6761_(2);
        Set<ChunkPos> teamClaimSet = cm.getClaims(team.getId());
        // A town with no claims yet may place its first chunk anywhere that passes the later
        // checks. The connection rule applies only once a cluster exists.
        if (!adminTown && !teamClaimSet.isEmpty()) {
            if (!teamClaimSet.contains(pos)) {
                // Require being adjacent to an existing claim only when a cluster already exists.
                boolean adjacent = ClaimClusterUtil.isAdjacent(teamClaimSet, pos);
                if (!adjacent) {
                    // Chunks inside one of the town's outpost regions may be claimed without connecting
                    String dim = player.m_9236_().m_46472_().m_135782_().toString();
                    TownRegion region = team.getRegionAt(dim, pos);
                    boolean isOutpost = region != null && region.getKind() == RegionKind.OUTPOST;
                    if (!isOutpost) {
                        if (showFeedback) {
                            source.m_81352_(Component.m_237113_("Claims must connect to your town. Use an outpost to claim externally."));
                        }
                        return 0;
                    }
                }
            }
        }
        int teamClaims = cm.getTeamClaimCount(team.getId());
        int teamClaimLimit = TechnologyService.getTeamClaimLimit(level, team);
        // A limit of zero or less counts as unlimited. A town at 20 claims with a limit of 20 is
        // refused, and at 19 it may claim one more.
        if (!adminTown && teamClaimLimit > 0 && teamClaims >= teamClaimLimit) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("Your town has reached its claim limit ("
                    + teamClaims + "/" + teamClaimLimit
                    + "). Grow your town population, join a nation, or unlock claim-cap tech."));
            }
            return 0;
        }
        // The nation limit is checked only when the nation id is non-null and not blank. The count
        // is taken across the whole level, so other member towns' claims count toward it.
        if (!adminTown && team.getNationId() != null && !team.getNationId().isBlank()) {
            Nation nation = NationManager.get(level).getNation(team.getNationId());
            int nationClaimLimit = TechnologyService.getNationClaimLimit(level, nation);
            int nationClaims = cm.getNationClaimCount(team.getNationId(), level);
            if (nationClaimLimit > 0 && nationClaims >= nationClaimLimit) {
                if (showFeedback) {
                    source.m_81352_(Component.m_237113_("Your nation has reached its claim limit ("
                        + nationClaims + "/" + nationClaimLimit
                        + "). Increase nation size or unlock nation claim-cap tech."));
                }
                return 0;
            }
        }
        // Keep a minimum distance from foreign nations' territory
        if (!adminTown && cm.isTooCloseToForeignNation(level, team, pos, DiplomacyConfig.MIN_NATION_CLAIM_DISTANCE)) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("You cannot claim this close to another nation's territory (min distance: 2 chunks)."));
            }
            return 0;
        }
        // Distance limit from the home chunk
        if (!adminTown) {
            ChunkPos home = team.getHomeChunk();
            if (home != null) {
                int dx = Math.abs(home.f_45578_ - pos.f_45578_);
                int dz = Math.abs(home.f_45579_ - pos.f_45579_);
                int dist = Math.max(dx, dz); // chebyshev distance in chunks
                // Example: with the home at (0,0) and a target at (30,-51), dx is 30 and dz is 51.
                // The distance is 51, which is over 50, so the claim is refused. A town with no
                // home chunk skips this check.
                if (dist > MAX_HOME_DISTANCE) {
                    if (showFeedback) {
                    source.m_81352_(Component.m_237113_("This claim is too far from your town's home region."));
                    }
                    return 0;
                }
            }
        }
        // Check treasury for claim cost
            int cost = calculateClaimCost(teamClaims);
            // Any source passing m_6761_(2) claims for free, even for a town that is not an admin
            // town.
            boolean adminBypass = adminTown || source.m_6761_(2);
        if (cost > 0 && !adminBypass) {
            TreasuryManager treasury = TreasuryManager.get(level);
            int bal = treasury.getTeamBalance(team.getId());
            // Checking the balance first lets the refusal show both the needed amount and the
            // current amount. The withdrawal below can still fail on its own.
            if (bal < cost) {
                if (showFeedback) {
                source.m_81352_(Component.m_237113_("Your town treasury needs " + cost + " to claim this chunk. (Current: " + bal + ")"));
                }
                return 0;
            }
            // Withdraw cost from treasury
            boolean withdrawn = treasury.withdrawTeam(team.getId(), cost);
            if (!withdrawn) {
                if (showFeedback) {
                source.m_81352_(Component.m_237113_("Your town treasury does not have enough funds to claim this chunk."));
                }
                return 0;
            }
        }
        // Attempt to claim
        boolean ok = cm.claimChunk(level, team, pos);
            if (!ok) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This chunk is already claimed."));
            }
            return 0;
        }
        // The success message names the price only when a price was actually charged.
        if (showFeedback && cost > 0 && !adminBypass) {
        source.m_288197_(() -> Component.m_237113_("Chunk successfully claimed for " + cost + " currency."), true);
        } else if (showFeedback) {
        source.m_288197_(() -> Component.m_237113_("Chunk successfully claimed."), true);
        }
            // Area callers pass false here and broadcast once after the loop, so clients are not
            // sent one update per chunk.
            if (shouldBroadcast) {
            SyncUtil.broadcastClaims(level);
            }
        return 1;
    }

    /**
     * Normalizes the corners, trims the rectangle to what a non-operator may claim, refuses
     * rectangles that are still too large, and then tries every chunk row by row in increasing z
     * and x. Each chunk is priced at the town's count at that moment, so costs rise across the
     * area. The claim set is read again on each call, so a chunk whose only link to the town is a
     * chunk visited later in this pass is refused.
     */
    private static int claimArea(CommandSourceStack source, int x1, int z1, int x2, int z2) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        int claimed = 0;
        // The total uses long arithmetic, so corners far apart, up to the full int range, cannot
        // overflow. It counts the rectangle as given, before any trimming.
        long total = ((long) maxX - minX + 1) * ((long) maxZ - minZ + 1);
        ServerPlayer player = source.m_230896_();
        long fromX = minX;
        long toX = maxX;
        long fromZ = minZ;
        long toZ = maxZ;
        if (!source.m_6761_(2)) {
            // Without operator rights only a mayor can claim, and only within the home region
            Team team = player == null ? null : TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
            Rank rank = team == null ? null : team.getRank(player.m_20148_());
            if (rank == null || !rank.isMayor()) {
                // A non-mayor, or a source with no player or no team, gets an empty range. toX -
                // fromX becomes -1, the size check passes, the loop runs zero times, and every
                // chunk is reported as failed.
                toX = fromX - 1;
            } else {
                ChunkPos home = team.getHomeChunk();
                if (home != null) {
                    // Clips the rectangle to the square of half-width MAX_HOME_DISTANCE around
                    // home. For example, with the home at x=0, a request from -200 to 200 becomes
                    // -50 to 50. A mayor's town with no home chunk is not clipped.
                    fromX = Math.max(fromX, (long) home.f_45578_ - MAX_HOME_DISTANCE);
                    toX = Math.min(toX, (long) home.f_45578_ + MAX_HOME_DISTANCE);
                    fromZ = Math.max(fromZ, (long) home.f_45579_ - MAX_HOME_DISTANCE);
                    toZ = Math.min(toZ, (long) home.f_45579_ + MAX_HOME_DISTANCE);
                }
            }
        }
        // Every chunk left is tried, so a rectangle wider than the home square on either side is
        // refused rather than walked.
        long homeSide = 2L * MAX_HOME_DISTANCE + 1;
        // A difference of 101 means 102 chunks, which is refused, while 101 chunks (a difference
        // of 100) is allowed. Operators are not clipped, so this check alone bounds how much they
        // can walk.
        if (toX - fromX >= homeSide || toZ - fromZ >= homeSide) {
            source.m_81352_(Component.m_237113_("That area is too large: at most " + homeSide + " chunks on each side."));
            return 0;
        }
        for (long z = fromZ; z <= toZ; z++) {
            for (long x = fromX; x <= toX; x++) {
                // The casts cannot overflow because every value lies between the int corners the
                // caller passed in.
                claimed += claimChunkAt(source, (int) x, (int) z, false, false);
            }
        }
        if (claimed > 0 && player != null) {
            SyncUtil.broadcastClaims(player.m_284548_());
        }

        // Failed chunks include every chunk cut off by trimming and every chunk a per-chunk check
        // refused.
        long failed = total - claimed;
        final int claimedFinal = claimed;
        final long totalFinal = total;
        final long failedFinal = failed;
        source.m_288197_(() -> Component.m_237113_(
            "Area claim complete: " + claimedFinal + "/" + totalFinal + " chunks claimed" +
            (failedFinal > 0 ? " (" + failedFinal + " failed)." : ".")
        ), true);
        // Returns 1 only if at least one chunk was claimed, even when others failed.
        return claimed > 0 ? 1 : 0;
    }

    private static int unclaimChunk(CommandSourceStack source) {
        return unclaimChunkAt(source, null, null);
    }

    private static int unclaimChunkAt(CommandSourceStack source, Integer x, Integer z) {
        return unclaimChunkAt(source, x, z, true, true);
    }

    /**
     * Mirrors the claim checks for player, team, mayor rank and ownership, then removes the claim
     * and pays a refund. It has no distance, adjacency or limit checks, and it returns 1 on
     * success so area callers can add up the results.
     */
    private static int unclaimChunkAt(CommandSourceStack source, Integer x, Integer z, boolean shouldBroadcast, boolean showFeedback) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This command must be run by a player."));
            }
            return 0;
        }
        ServerLevel level = player.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("You are not in a team."));
            }
            return 0;
        }

        if (!source.m_6761_(2)) {
            Rank rank = team.getRank(player.m_20148_());
            if (rank == null || !rank.isMayor()) {
                if (showFeedback) {
                    source.m_81352_(Component.m_237113_("Only the town mayor may unclaim chunks."));
                }
                return 0;
            }
        }

        // Coordinates are resolved the same way as when claiming, and the player's current chunk
        // is used when either one is null.
        ChunkPos pos = x != null && z != null ? new ChunkPos(x, z) : new ChunkPos(player.m_146902_().f_45578_, player.m_146902_().f_45579_);
        ClaimManager cm = ClaimManager.get(level);
        String owner = cm.getOwnerTeamId(pos);
        if (owner == null) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("This chunk is not claimed."));
            }
            return 0;
        }
        if (!owner.equals(team.getId())) {
            if (showFeedback) {
                source.m_81352_(Component.m_237113_("Your team does not own this chunk."));
            }
            return 0;
        }

        // Calculate refund
        int refund = 0;
        // The count is read before the claim is removed, so the refund is based on the price of
        // the town's latest claim. At 10 claims, the chunk that made the tenth was priced at 50 +
        // 5*9 = 95.
        int teamClaims = cm.getTeamClaimCount(team.getId());
        refund = calculateRefund(teamClaims);
        cm.unclaimChunk(level, team, pos);
            // The treasury deposit happens whether or not feedback is on. Only the message differs
            // between the first two branches.
            if (showFeedback && refund > 0) {
                TreasuryManager treasury = TreasuryManager.get(level);
                treasury.depositTeam(team.getId(), refund);
                int refundAmt = refund;
                source.m_288197_(() -> Component.m_237113_("Chunk unclaimed. Refunded " + refundAmt + " to team treasury."), true);
            } else if (refund > 0) {
                // Non-feedback refund (batch operations)
                TreasuryManager treasury = TreasuryManager.get(level);
                treasury.depositTeam(team.getId(), refund);
            } else if (showFeedback) {
            source.m_288197_(() -> Component.m_237113_("Chunk unclaimed."), true);
        }
        if (shouldBroadcast) {
            SyncUtil.broadcastClaims(level);
        }
        return 1;
    }

    private static int unclaimArea(CommandSourceStack source, int x1, int z1, int x2, int z2) {
        int minX = Math.min(x1, x2);
        int maxX = Math.max(x1, x2);
        int minZ = Math.min(z1, z2);
        int maxZ = Math.max(z1, z2);

        int unclaimed = 0;
        long total = ((long) maxX - minX + 1) * ((long) maxZ - minZ + 1);
        ServerPlayer player = source.m_230896_();
        // A source with no player or no team visits nothing, so every chunk in the rectangle is
        // reported as failed.
        Team team = player == null ? null : TeamManager.get(player.m_284548_()).getTeamOf(player.m_20148_());
        if (team != null) {
            // Only chunks the town owns can be unclaimed, so its claims inside the area are visited
            List<ChunkPos> inArea = new ArrayList<>();
            // Only the town's own claims inside the bounds are gathered, so the work is bounded by
            // the claim count and not by the rectangle's size. Collecting them first means the
            // loop below never iterates the claim set while unclaimChunk runs.
            for (ChunkPos pos : ClaimManager.get(player.m_284548_()).getClaims(team.getId())) {
                if (pos.f_45578_ >= minX && pos.f_45578_ <= maxX && pos.f_45579_ >= minZ && pos.f_45579_ <= maxZ) {
                    inArea.add(pos);
                }
            }
            for (ChunkPos pos : inArea) {
                // Each call repeats the mayor-rank check, so a non-mayor without m_6761_(2)
                // unclaims nothing.
                unclaimed += unclaimChunkAt(source, pos.f_45578_, pos.f_45579_, false, false);
            }
        }
        if (unclaimed > 0 && player != null) {
            SyncUtil.broadcastClaims(player.m_284548_());
        }

        // The total covers the whole rectangle, so chunks that were never owned count as failed.
        long failed = total - unclaimed;
        final int unclaimedFinal = unclaimed;
        final long totalFinal = total;
        final long failedFinal = failed;
        source.m_288197_(() -> Component.m_237113_(
            "Area unclaim complete: " + unclaimedFinal + "/" + totalFinal + " chunks unclaimed" +
            (failedFinal > 0 ? " (" + failedFinal + " failed)." : ".")
        ), true);
        return unclaimed > 0 ? 1 : 0;
    }

    private static int openClaimMap(CommandSourceStack source) {
        // The map lives in the GUI; only a hint is sent here
        source.m_81352_(Component.m_237113_("Open the Diplomacy GUI to view the claim map."));
        // Returns 1 even though the hint is sent on the error channel.
        return 1;
    }


    // Claim cost economy.
    // Set BASE/INCREMENT to non-zero to enable a scaling cost based on town claim count.
    private static final int CLAIM_COST_BASE = 50; // set to 0 to disable fixed claim fee
    /**
     * The cost is CLAIM_COST_BASE + CLAIM_COST_INCREMENT times the current claim count, so each
     * further claim costs 5 more than the last.
     */
    private static final int CLAIM_COST_INCREMENT = 5; // set to 0 for constant cost

    // Maximum chebyshev distance in chunks between a claim and the town's home chunk
    private static final int MAX_HOME_DISTANCE = 50;

    /**
     * Returns 0 only when both constants are zero or less. Otherwise the formula is computed in
     * long arithmetic so the multiplication cannot overflow before the check.
     */
    private static int calculateClaimCost(int currentTeamClaims) {
        if (CLAIM_COST_BASE <= 0 && CLAIM_COST_INCREMENT <= 0) return 0;
        // cost = base + increment * currentTeamClaims
        long cost = (long)CLAIM_COST_BASE + (long)CLAIM_COST_INCREMENT * (long)currentTeamClaims;
        // A negative long result is clamped to Integer.MAX_VALUE.
        if (cost < 0) cost = Integer.MAX_VALUE;
        return (int)cost;
    }

    /**
     * Refund a percentage of the claim cost based on current claim count.
     * This refunds at the same rate as you'd pay for your next claim after the removal.
     */
    private static int calculateRefund(int currentTeamClaims) {
        // The refund is based on what it would cost if you claimed from this position
        // (one claim less than current), refunded at a percentage
        int cost = calculateClaimCost(Math.max(0, currentTeamClaims - 1));
        // Continuing the example, 10 claims give a price of 95. A percent of 50 would then give
        // 95*50/100 = 47, because integer division drops the remainder.
        long refund = (long)cost * DiplomacyConfig.REFUND_ON_UNCLAIM_PERCENT / 100; // 50% refund
        // Clamps the result into the int range, so a negative configured percent yields no refund
        // rather than a charge.
        if (refund < 0) refund = 0;
        if (refund > Integer.MAX_VALUE) refund = Integer.MAX_VALUE;
        return (int)refund;
    }
}
