/*
 * Registers the "eco" command tree and moves currency between a player's bank balance and the town
 * and nation treasuries. Each player handler takes the same path: it resolves the executing player
 * and their level and finds their team through TeamManager. It then checks town or nation
 * membership and, for outgoing funds, mayor rank. Only after those checks does it change
 * CurrencyServices and TreasuryManager balances, report the result, and push fresh balances to the
 * client with syncEconomyTo. Admin handlers skip the player lookup and edit treasuries directly by
 * id. All state lives in the managers fetched per level, not in this class.
 */
package com.ralrora.commands;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.economy.TreasuryManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Has no fields and only static methods, so each call reads the current managers for the level it
 * is given.
 */
public class EconomyCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every subcommand hangs off the single "eco" root. Player amounts use integer(1), so
        // Brigadier rejects 0 and negatives before any handler runs. Admin amounts use integer()
        // and accept any int, which is passed to TreasuryManager unchanged.
        dispatcher.register(
            Commands.m_82127_("eco")
                .requires(src -> src.m_6761_(0))

                // player status request
                .then(Commands.m_82127_("balance")
                    .executes(ctx -> balance(ctx.getSource()))
                )

                // TEAM <-> BANK
                .then(Commands.m_82127_("town")
                    .then(Commands.m_82127_("deposit")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> teamDeposit(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                    .then(Commands.m_82127_("withdraw")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> teamWithdraw(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                )

                // NATION <-> BANK
                .then(Commands.m_82127_("nation")
                    .then(Commands.m_82127_("deposit")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> nationDeposit(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                    .then(Commands.m_82127_("withdraw")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> nationWithdraw(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                )

                // TRANSFERS
                .then(Commands.m_82127_("transfer")
                    .then(Commands.m_82127_("towntonation")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> teamToNationTransfer(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                    .then(Commands.m_82127_("nationtotown")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> nationToTeamTransfer(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                )

                // CONVERT
                .then(Commands.m_82127_("convert")
                    .executes(ctx -> convertItems(ctx.getSource()))
                )

                // ADMIN ops
                .then(Commands.m_82127_("admin")
                    .requires(s -> s.m_6761_(2))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82127_("town")
                            .then(Commands.m_82129_("id", StringArgumentType.string())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                    .executes(ctx -> adminSetTeam(ctx.getSource(), ctx.getArgument("id", String.class), IntegerArgumentType.getInteger(ctx, "amount")))))
                        )
                        .then(Commands.m_82127_("nation")
                            .then(Commands.m_82129_("id", StringArgumentType.string())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                    .executes(ctx -> adminSetNation(ctx.getSource(), ctx.getArgument("id", String.class), IntegerArgumentType.getInteger(ctx, "amount")))))
                        )
                    )
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82127_("town")
                            .then(Commands.m_82129_("id", StringArgumentType.string())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                    .executes(ctx -> adminAddTeam(ctx.getSource(), ctx.getArgument("id", String.class), IntegerArgumentType.getInteger(ctx, "amount")))))
                        )
                        .then(Commands.m_82127_("nation")
                            .then(Commands.m_82129_("id", StringArgumentType.string())
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                    .executes(ctx -> adminAddNation(ctx.getSource(), ctx.getArgument("id", String.class), IntegerArgumentType.getInteger(ctx, "amount")))))
                        )
                    )
                )
        );
    }

    private static int balance(CommandSourceStack src) {
        // Uses the executing player's own level, so all three balances come from the managers
        // attached to that level.
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();

        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());

        TreasuryManager treasury = TreasuryManager.get(level);

        // The membership check comes after the treasury lookup, but nothing has been changed yet,
        // so returning 0 here leaves all state as it was.
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a town."));
            return 0;
        }

        int teamBal = treasury.getTeamBalance(team.getId());
        // Stays 0 when the team has no nation or the nation id no longer resolves in
        // NationManager.
        int nationBal = 0;

        NationManager nm = NationManager.get(level);
        Nation nation = nm.getNation(team.getNationId());
        if (nation != null) {
            nationBal = treasury.getNationBalance(nation.getId());
        }

        int bankBal = com.ralrora.economy.currency.CurrencyServices.get().getBankBalance(p.m_20148_());
        // nationBal is reassigned inside the if, so it is not effectively final and cannot be
        // captured by the message lambda directly. These final copies make all three values
        // capturable.
        final int teamBalAmt = teamBal, nationBalAmt = nationBal, bankBalAmt = bankBal;
        // Only this read-only report passes false as the second argument; every handler that
        // changes money passes true.
        src.m_288197_(() -> Component.m_237113_("Bank Balance: " + bankBalAmt + "\nTown Balance: " + teamBalAmt + "\nNation Balance: " + nationBalAmt), false);

        // sync after passive request
        syncEconomyTo(p, level);

        return 1;
    }

    /* TEAM TREASURY OPS */

    private static int teamDeposit(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a town."));
            return 0;
        }

        // The team check runs before this, so a player without a town never loses bank money. The
        // bank is debited first, and the treasury is credited only if that withdrawal returned
        // true. For example, a bank of 30 and an amount of 50 fails here with no change anywhere.
        if (!com.ralrora.economy.currency.CurrencyServices.get().withdrawBank(p.m_20148_(), amount)) {
            src.m_81352_(Component.m_237113_("You do not have enough money to deposit."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        tr.depositTeam(team.getId(), amount);
        src.m_288197_(() -> Component.m_237113_("Deposited " + amount + " into your town treasury."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    /**
     * Mirrors teamDeposit in reverse: the treasury is debited first, and the player's bank is
     * credited only after that succeeds.
     */
    private static int teamWithdraw(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a team."));
            return 0;
        }
        // A player with no rank entry in the team is treated like a non-mayor and refused.
        Rank rank = team.getRank(p.m_20148_());
        if (rank == null || !rank.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the town mayor can withdraw from the town treasury."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        // A false result means the treasury was not debited, so returning before depositBank keeps
        // the total amount of money unchanged.
        if (!tr.withdrawTeam(team.getId(), amount)) {
            src.m_81352_(Component.m_237113_("Your team treasury does not have enough funds."));
            return 0;
        }

        com.ralrora.economy.currency.CurrencyServices.get().depositBank(p.m_20148_(), amount);
        src.m_288197_(() -> Component.m_237113_("You withdrew " + amount + " from your team treasury."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    /* NATION TREASURY OPS */

    private static int nationDeposit(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        // Only the presence of a nation id is checked; any team member may deposit, with no rank
        // requirement and no lookup of the nation itself.
        if (team == null || team.getNationId() == null) {
            src.m_81352_(Component.m_237113_("You are not in a nation."));
            return 0;
        }

        if (!com.ralrora.economy.currency.CurrencyServices.get().withdrawBank(p.m_20148_(), amount)) {
            src.m_81352_(Component.m_237113_("You do not have enough money to deposit."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        tr.depositNation(team.getNationId(), amount);
        src.m_288197_(() -> Component.m_237113_("Deposited " + amount + " into your nation's treasury."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    private static int nationWithdraw(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null) {
            src.m_81352_(Component.m_237113_("You are not in a nation."));
            return 0;
        }
        // Withdrawal needs the stricter leader-mayor test, not just mayor of the player's own
        // town. A mayor of a member town that is not the leader is refused.
        if (!isLeaderMayor(level, team, p)) {
            src.m_81352_(Component.m_237113_("Only the leader town's mayor can withdraw from the nation treasury."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        if (!tr.withdrawNation(team.getNationId(), amount)) {
            src.m_81352_(Component.m_237113_("Your nation treasury does not have enough funds."));
            return 0;
        }

        // Reached only after withdrawNation returned true, so money leaves the nation treasury
        // before it enters the player's bank.
        com.ralrora.economy.currency.CurrencyServices.get().depositBank(p.m_20148_(), amount);
        src.m_288197_(() -> Component.m_237113_("Withdrew " + amount + " from your nation's treasury."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    /* TRANSFERS */

    private static int teamToNationTransfer(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();

        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        // Any mayor in the nation may move their own town's funds upward; the leader-town check
        // applies only in the opposite direction.
        Rank rank = team.getRank(p.m_20148_());
        if (rank == null || !rank.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the town mayor can transfer town funds."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        // The move stays inside TreasuryManager and the player's bank is never touched. A false
        // result is reported as a team shortfall with nothing moved.
        if (!tr.teamToNation(team.getId(), team.getNationId(), amount)) {
            src.m_81352_(Component.m_237113_("Team treasury does not have enough funds."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("Transferred " + amount + " from team -> nation."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    private static int nationToTeamTransfer(CommandSourceStack src, int amount) {
        ServerPlayer p = src.m_230896_();
        ServerLevel level = p.m_284548_();

        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        // Pulling funds down from the nation needs the leader town's mayor, the same rule as
        // nationWithdraw.
        if (!isLeaderMayor(level, team, p)) {
            src.m_81352_(Component.m_237113_("Only the leader town's mayor can transfer nation funds."));
            return 0;
        }

        TreasuryManager tr = TreasuryManager.get(level);
        // The money goes to the caller's own team. The leader mayor can therefore only pull nation
        // funds into the leader town through this command.
        if (!tr.nationToTeam(team.getNationId(), team.getId(), amount)) {
            src.m_81352_(Component.m_237113_("Nation treasury does not have enough funds."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_("Transferred " + amount + " from nation -> team."), true);
        syncEconomyTo(p, level);
        return 1;
    }

    /** The nation treasury answers to the mayor of the nation's leader town. */
    private static boolean isLeaderMayor(ServerLevel level, Team team, ServerPlayer p) {
        // Returns false if the nation id no longer resolves, if the player has no rank, or if the
        // rank is not mayor.
        Nation nation = NationManager.get(level).getNation(team.getNationId());
        Rank rank = team.getRank(p.m_20148_());
        // The team id and leader id are compared ignoring case, so a team "North" matches a leader
        // id stored as "north". All three conditions must hold before true is returned.
        return nation != null && team.getId().equalsIgnoreCase(nation.getLeaderTeamId()) && rank != null && rank.isMayor();
    }

    /* ADMIN OPS */

    private static int adminSetTeam(CommandSourceStack src, String teamId, int amount) {
        // Takes the level from the command source rather than from a player, so these admin
        // handlers also run from a source that is not a player.
        ServerLevel level = src.m_81372_();   // from CommandSourceStack
        TreasuryManager tr = TreasuryManager.get(level);
        // Setting is done as withdraw-all then deposit. For example, a balance of 150 set to 40
        // first withdraws 150 to reach 0, then deposits 40. The result of the withdrawal is
        // ignored, and no player's client is synced afterwards.
        tr.withdrawTeam(teamId, tr.getTeamBalance(teamId));
        tr.depositTeam(teamId, amount);
        src.m_288197_(() -> Component.m_237113_("Team '" + teamId + "' balance set to " + amount), true);
        return 1;
    }

    private static int adminSetNation(CommandSourceStack src, String nationId, int amount) {
        ServerLevel level = src.m_81372_();
        TreasuryManager tr = TreasuryManager.get(level);
        // Uses the same two-step set as adminSetTeam, applied to the nation treasury by id. The id
        // is not checked against NationManager.
        tr.withdrawNation(nationId, tr.getNationBalance(nationId));
        tr.depositNation(nationId, amount);
        src.m_288197_(() -> Component.m_237113_("Nation '" + nationId + "' balance set to " + amount), true);
        return 1;
    }

    private static int adminAddTeam(CommandSourceStack src, String teamId, int amount) {
        ServerLevel level = src.m_81372_();
        TreasuryManager tr = TreasuryManager.get(level);
        // Credits the given amount directly to the treasury by id, without any membership, rank,
        // or existence check on the team.
        tr.depositTeam(teamId, amount);
        src.m_288197_(() -> Component.m_237113_("Added " + amount + " to team '" + teamId + "'"), true);
        return 1;
    }

    private static int adminAddNation(CommandSourceStack src, String nationId, int amount) {
        ServerLevel level = src.m_81372_();
        TreasuryManager tr = TreasuryManager.get(level);
        // Like adminAddTeam but for a nation id. No client sync follows, so online players see the
        // new balance only on their next sync.
        tr.depositNation(nationId, amount);
        src.m_288197_(() -> Component.m_237113_("Added " + amount + " to nation '" + nationId + "'"), true);
        return 1;
    }

    /* CONVERSION: turns the player's items into currency */
    private static int convertItems(CommandSourceStack src) {
        ServerPlayer p = src.m_230896_();
        // Only this handler checks for a missing player before using it. It answers with an error
        // and returns 0 instead of going on.
        if (p == null) {
            src.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        com.ralrora.economy.currency.CurrencyConversionService.Result r =
                com.ralrora.economy.currency.CurrencyConversionService.convertAll(p);
        if (!r.success) {
            src.m_81352_(Component.m_237113_(r.message));
            // On failure, the service's own message is shown to the caller as the error text.
            return 0;
        }
        int items = r.itemsConverted;
        int gained = r.currencyGained;
        src.m_288197_(() -> Component.m_237113_("Converted " + items + " items into " + gained + " currency."), true);

        // sync after currency-changing action
        com.ralrora.server.SyncUtil.sendEconomyTo(p);

        return 1;
    }

    // pushes the player's current team, nation and bank balances to the client
    private static void syncEconomyTo(ServerPlayer p, ServerLevel level) {
        TeamManager tm = TeamManager.get(level);
        Team team = tm.getTeamOf(p.m_20148_());
        com.ralrora.economy.TreasuryManager tr = com.ralrora.economy.TreasuryManager.get(level);

        // All values default to 0 and false, so a player without a team gets a packet of zeroes
        // plus their bank balance.
        int teamBal = 0, nationBal = 0;
        boolean hasNation = false;
        if (team != null) {
            teamBal = tr.getTeamBalance(team.getId());
            // An empty nation id counts as no nation here. hasNation becomes true before the
            // lookup, so a nation id that does not resolve sends hasNation true with a nation
            // balance of 0.
            if (team.getNationId() != null && !team.getNationId().isEmpty()) {
                hasNation = true;
                com.ralrora.data.NationManager nm = com.ralrora.data.NationManager.get(level);
                Nation nation = nm.getNation(team.getNationId());
                if (nation != null) {
                    nationBal = tr.getNationBalance(nation.getId());
                }
            }
        }

        int bankBal = com.ralrora.economy.currency.CurrencyServices.get().getBankBalance(p.m_20148_());
        com.ralrora.network.PacketTreasuryUpdate pkt =
            new com.ralrora.network.PacketTreasuryUpdate(teamBal, nationBal, bankBal, hasNation);
        // PacketDistributor.PLAYER addresses the packet to this one player only. Other members of
        // the same town or nation are not updated by this call.
        com.ralrora.network.ModNetwork.CHANNEL.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> p), pkt);
    }
}
