/*
 * Builds the /council command tree and turns each leaf into a call on CouncilService or
 * CivilWarService. Each handler first checks that the source is a player, then turns any word
 * tokens into enums through their fromToken lookups. An unknown token is reported as a failure and
 * no service is called. Most handlers get back an ActionResult: send shows its message as success
 * or failure text, and its ok flag becomes the command result, 1 or 0. The opposition, coup and
 * civil-war status handlers share that flow through withPlayerResult and the PlayerAction
 * callback.
 */
package com.ralrora.commands;

import com.ralrora.governance.CivilWarService;
import com.ralrora.governance.CouncilMotionType;
import com.ralrora.governance.CouncilService;
import com.ralrora.governance.CouncilVoteChoice;
import com.ralrora.governance.NationPoliticalRole;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Only static members; the private constructor stops anyone creating an instance.
 */
public final class CouncilCommand {
    private CouncilCommand() {
    }

    /**
     * Under propose, each of three nested nodes can run, so subject and notes are optional.
     * "/council propose <type>" passes empty strings for both. Adding one subject passes that
     * subject and empty notes. The subject node takes a single word or a quoted string. Whatever
     * follows the subject becomes notes, spaces included, because that argument is greedy.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("council")
                        .then(Commands.m_82127_("status")
                                .executes(CouncilCommand::status))
                        .then(Commands.m_82127_("propose")
                                .then(Commands.m_82129_("type", StringArgumentType.word())
                                        .executes(ctx -> propose(ctx, "", ""))
                                        .then(Commands.m_82129_("subject", StringArgumentType.string())
                                                .executes(ctx -> propose(ctx, StringArgumentType.getString(ctx, "subject"), ""))
                                                .then(Commands.m_82129_("notes", StringArgumentType.greedyString())
                                                        .executes(ctx -> propose(ctx, StringArgumentType.getString(ctx, "subject"), StringArgumentType.getString(ctx, "notes")))))))
                        .then(Commands.m_82127_("vote")
                                .then(Commands.m_82129_("choice", StringArgumentType.word())
                                        .executes(CouncilCommand::vote)))
                        .then(Commands.m_82127_("resolve")
                                .executes(CouncilCommand::resolve))
                        .then(Commands.m_82127_("archive")
                                .executes(CouncilCommand::archive))
                        .then(Commands.m_82127_("role")
                                .then(Commands.m_82127_("assign")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("role", StringArgumentType.word())
                                                        .executes(CouncilCommand::assignRole))))
                                .then(Commands.m_82127_("clear")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(CouncilCommand::clearRole)))
                                .then(Commands.m_82127_("list")
                                        .executes(CouncilCommand::listRoles)))
                        .then(Commands.m_82127_("opposition")
                                .then(Commands.m_82127_("form")
                                        .executes(CouncilCommand::oppositionForm))
                                .then(Commands.m_82127_("join")
                                        .executes(CouncilCommand::oppositionJoin))
                                .then(Commands.m_82127_("leave")
                                        .executes(CouncilCommand::oppositionLeave))
                                .then(Commands.m_82127_("status")
                                        .executes(CouncilCommand::oppositionStatus))
                                .then(Commands.m_82127_("chat")
                                        .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                                                .executes(CouncilCommand::oppositionChat))))
                        .then(Commands.m_82127_("coup")
                                .then(Commands.m_82127_("attempt")
                                        .executes(CouncilCommand::coupAttempt)))
                        .then(Commands.m_82127_("civilwar")
                                .then(Commands.m_82127_("status")
                                        .executes(CouncilCommand::civilWarStatus))
                                .then(Commands.m_82127_("resolve")
                                        .then(Commands.m_82129_("winner", StringArgumentType.word())
                                                .executes(CouncilCommand::civilWarResolve)))));
    }

    /**
     * If the source has no player, as with the console, the command fails with 0 before any
     * service call.
     */
    private static int status(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.status(player.m_284548_(), player);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * subject and notes come from the branch lambdas, not from ctx, because Brigadier's getString
     * throws for an argument the matched branch did not parse. The type argument exists on every
     * propose branch, so it can be read here directly.
     */
    private static int propose(CommandContext<CommandSourceStack> ctx, String subject, String notes) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String typeToken = StringArgumentType.getString(ctx, "type");
        CouncilMotionType type = CouncilMotionType.fromToken(typeToken);
        // A null from fromToken means the token matched no motion type; the raw token is echoed
        // back so the player can see their typo.
        if (type == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown motion type: " + typeToken));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.proposeMotion(player.m_284548_(), player, type, subject, notes);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * Same pattern as propose: player check, then token to enum, then the service call. A null
     * choice stops the command before a vote is cast.
     */
    private static int vote(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        String voteToken = StringArgumentType.getString(ctx, "choice");
        CouncilVoteChoice vote = CouncilVoteChoice.fromToken(voteToken);
        if (vote == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown vote choice: " + voteToken));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.castVote(player.m_284548_(), player, vote);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * Takes no arguments and passes the caller straight to resolveNow; the success flag and the
     * text both come from the returned ActionResult.
     */
    private static int resolve(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.resolveNow(player.m_284548_(), player);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * showArchive returns nothing here, so after the player check the command always reports 1 and
     * sends nothing itself.
     */
    private static int archive(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CouncilService.showArchive(player.m_284548_(), player);
        return 1;
    }

    /**
     * Checks run in order: actor, then target, then role. A bad role token with a valid target
     * therefore still fails before the service is reached, and nothing changes.
     */
    private static int assignRole(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer actor = ctx.getSource().m_230896_();
        if (actor == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        ServerPlayer target;
        try {
            // Resolving the selector can throw CommandSyntaxException, for example when no online
            // player matches. The exception is caught and becomes a plain failure message, so it
            // does not propagate as a syntax error.
            target = EntityArgument.m_91474_(ctx, "player");
        } catch (CommandSyntaxException ex) {
            ctx.getSource().m_81352_(Component.m_237113_("Target player not found."));
            return 0;
        }
        String roleToken = StringArgumentType.getString(ctx, "role");
        NationPoliticalRole role = NationPoliticalRole.fromToken(roleToken);
        if (role == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown role: " + roleToken));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.assignRole(actor.m_284548_(), actor, target, role);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * Same actor and target checks as assignRole, but with no role token; the service call
     * receives only the two players.
     */
    private static int clearRole(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer actor = ctx.getSource().m_230896_();
        if (actor == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        ServerPlayer target;
        try {
            target = EntityArgument.m_91474_(ctx, "player");
        } catch (CommandSyntaxException ex) {
            ctx.getSource().m_81352_(Component.m_237113_("Target player not found."));
            return 0;
        }
        CouncilService.ActionResult result = CouncilService.clearRole(actor.m_284548_(), actor, target);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * Like archive, showRoles returns nothing, so this always returns 1 once the caller is known
     * to be a player.
     */
    private static int listRoles(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CouncilService.showRoles(player.m_284548_(), player);
        return 1;
    }

    /**
     * This handler and the others down to civilWarStatus only pick the service call;
     * withPlayerResult does the player check, the reporting and the return code.
     */
    private static int oppositionForm(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.formOpposition(player.m_284548_(), player));
    }

    private static int oppositionJoin(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.joinOpposition(player.m_284548_(), player));
    }

    private static int oppositionLeave(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.leaveOpposition(player.m_284548_(), player));
    }

    private static int oppositionStatus(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.oppositionStatus(player.m_284548_(), player));
    }

    /**
     * The message is read inside the lambda, so it is only read once the player check has passed.
     * Because the argument is greedy, it holds the rest of the line.
     */
    private static int oppositionChat(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.oppositionChat(
                player.m_284548_(),
                player,
                StringArgumentType.getString(ctx, "message")
        ));
    }

    private static int coupAttempt(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.attemptCoup(player.m_284548_(), player));
    }

    private static int civilWarStatus(CommandContext<CommandSourceStack> ctx) {
        return withPlayerResult(ctx, player -> CivilWarService.civilWarStatus(player.m_284548_(), player));
    }

    /**
     * Cannot use withPlayerResult, because the winner token has to be checked before any service
     * call, and a bad token must fail without reaching the service.
     */
    private static int civilWarResolve(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        // Trimming and lower-casing make matching ignore case and outer spaces, so "Rebels" and "
        // GOV" are both accepted. Example: "State" becomes "state", which sets rebelsWin to false.
        String token = StringArgumentType.getString(ctx, "winner").trim().toLowerCase();
        boolean rebelsWin;
        if (token.equals("rebel") || token.equals("rebels") || token.equals("opposition")) {
            rebelsWin = true;
        } else if (token.equals("government") || token.equals("gov") || token.equals("state")) {
            rebelsWin = false;
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("Winner must be rebels or government."));
            return 0;
        }
        CouncilService.ActionResult result = CivilWarService.resolveCivilWar(player.m_284548_(), player, rebelsWin);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * The common body for the simple handlers. The action runs only once player is non-null, so a
     * lambda can use it without checking.
     */
    private static int withPlayerResult(CommandContext<CommandSourceStack> ctx, PlayerAction action) {
        ServerPlayer player = ctx.getSource().m_230896_();
        if (player == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CouncilService.ActionResult result = action.run(player);
        send(ctx.getSource(), result);
        return result.ok() ? 1 : 0;
    }

    /**
     * On ok, the text is sent as a success message built lazily by the supplier; the false flag
     * keeps it from being broadcast to operators. Otherwise the same text is sent as a failure.
     * The early return stops a message from being sent twice.
     */
    private static void send(CommandSourceStack src, CouncilService.ActionResult result) {
        if (result.ok()) {
            src.m_288197_(() -> Component.m_237113_(result.message()), false);
            return;
        }
        src.m_81352_(Component.m_237113_(result.message()));
    }

    /**
     * Lets a handler pass its service call as a lambda that takes the already-checked player and
     * returns the ActionResult to report.
     */
    @FunctionalInterface
    private interface PlayerAction {
        CouncilService.ActionResult run(ServerPlayer player);
    }
}
