/*
 * Carries a council or civil-war action from a client to the server as an Action plus four string
 * slots, and on the server dispatches it to CouncilService or CivilWarService. Which slots matter
 * depends on the action: motionTypeToken for proposals, subject as a player name for role changes,
 * notes for proposals and opposition chat, and extra for the role token. The constructor replaces
 * nulls with defaults so encode() always has values to write, and decode() reads the slots back in
 * the same order.
 */
package com.ralrora.network;

import com.ralrora.governance.CivilWarService;
import com.ralrora.governance.CouncilMotionType;
import com.ralrora.governance.CouncilService;
import com.ralrora.governance.CouncilVoteChoice;
import com.ralrora.governance.NationPoliticalRole;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> Server request carrying a council action.
 * The handler runs the action on the server, reports its message to the sender
 * and sends back refreshed council info.
 */
public class PacketCouncilAction {
    /**
     * Only PROPOSE, ROLE_ASSIGN, ROLE_CLEAR and OPPOSITION_CHAT read any string slot; every other
     * constant acts on the sender alone.
     */
    public enum Action {
        /** args: motionType (token), subject, notes */
        PROPOSE,
        VOTE_YES,
        VOTE_NO,
        VOTE_ABSTAIN,
        /** force-resolve */
        RESOLVE_NOW,
        /** ROLE_ASSIGN args: subject=target player name, extra=role token */
        ROLE_ASSIGN,
        ROLE_CLEAR,
        OPPOSITION_FORM,
        OPPOSITION_JOIN,
        OPPOSITION_LEAVE,
        OPPOSITION_STATUS,
        OPPOSITION_CHAT,
        COUP_ATTEMPT,
        CIVIL_WAR_STATUS,
        CIVIL_WAR_RESOLVE_REBELS,
        CIVIL_WAR_RESOLVE_GOVERNMENT
    }

    private final Action action;
    private final String motionTypeToken;
    private final String subject;
    private final String notes;
    private final String extra; // generic auxiliary slot

    /**
     * Four-argument form for actions that need no extra slot; it fills extra with an empty string.
     */
    public PacketCouncilAction(Action action, String motionTypeToken, String subject, String notes) {
        this(action, motionTypeToken, subject, notes, "");
    }

    public PacketCouncilAction(Action action, String motionTypeToken, String subject, String notes, String extra) {
        // A null action becomes VOTE_ABSTAIN and null strings become empty, so the packet never
        // holds null and encode() can write every slot.
        this.action = action == null ? Action.VOTE_ABSTAIN : action;
        this.motionTypeToken = motionTypeToken == null ? "" : motionTypeToken;
        this.subject = subject == null ? "" : subject;
        this.notes = notes == null ? "" : notes;
        this.extra = extra == null ? "" : extra;
    }

    public static void encode(PacketCouncilAction msg, FriendlyByteBuf buf) {
        buf.m_130068_(msg.action);
        buf.m_130070_(msg.motionTypeToken);
        buf.m_130070_(msg.subject);
        buf.m_130070_(msg.notes);
        buf.m_130070_(msg.extra);
    }

    public static PacketCouncilAction decode(FriendlyByteBuf buf) {
        // Reads the five values in the order encode() wrote them, and the constructor then applies
        // its null defaults again.
        Action action = buf.m_130066_(Action.class);
        String motionTypeToken = buf.m_130277_();
        String subject = buf.m_130277_();
        String notes = buf.m_130277_();
        String extra = buf.m_130277_();
        return new PacketCouncilAction(action, motionTypeToken, subject, notes, extra);
    }

    /**
     * Runs on the server work queue with the sending player, and does nothing when there is no
     * sender. A null result or a blank message sends no chat line, but the council info refresh
     * still goes out after every action that has a sender, even a failed one.
     */
    public static void handle(PacketCouncilAction msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender == null) return;
            CouncilService.ActionResult result = runAction(sender, msg);
            if (result != null && result.message() != null && !result.message().isBlank()) {
                sender.m_213846_(Component.m_237113_("[Council] " + result.message()));
            }
            // Refresh the client view in any case (state may have changed).
            ModNetwork.sendToPlayer(
                PacketCouncilInfoRequest.build(sender.m_284548_(), sender),
                sender);
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Maps each Action to one service call and returns its ActionResult. Lookups that can fail
     * here (motion type, server, target player, role) yield a fail result instead of calling the
     * service.
     */
    private static CouncilService.ActionResult runAction(ServerPlayer sender, PacketCouncilAction msg) {
        return switch (msg.action) {
            case PROPOSE -> {
                CouncilMotionType type = CouncilMotionType.fromToken(msg.motionTypeToken);
                // An unrecognised token stops here with a failure that names the token.
                if (type == null) yield CouncilService.ActionResult.fail("Unknown motion type: " + msg.motionTypeToken);
                yield CouncilService.proposeMotion(sender.m_284548_(), sender, type, msg.subject, msg.notes);
            }
            case VOTE_YES -> CouncilService.castVote(sender.m_284548_(), sender, CouncilVoteChoice.YES);
            case VOTE_NO -> CouncilService.castVote(sender.m_284548_(), sender, CouncilVoteChoice.NO);
            case VOTE_ABSTAIN -> CouncilService.castVote(sender.m_284548_(), sender, CouncilVoteChoice.ABSTAIN);
            case RESOLVE_NOW -> CouncilService.resolveNow(sender.m_284548_(), sender);
            case ROLE_ASSIGN -> {
                // Checks the server before resolving subject to a player, because the player
                // lookup goes through the server.
                if (sender.m_284548_().m_7654_() == null) yield CouncilService.ActionResult.fail("Server unavailable.");
                ServerPlayer target = sender.m_284548_().m_7654_().m_6846_().m_11255_(msg.subject);
                if (target == null) yield CouncilService.ActionResult.fail("Target player must be online.");
                // The role comes from the extra slot and is checked after the target, so a bad
                // role combined with an offline target reports only the offline target.
                NationPoliticalRole role = NationPoliticalRole.fromToken(msg.extra);
                if (role == null) yield CouncilService.ActionResult.fail("Unknown role: " + msg.extra);
                yield CouncilService.assignRole(sender.m_284548_(), sender, target, role);
            }
            case ROLE_CLEAR -> {
                if (sender.m_284548_().m_7654_() == null) yield CouncilService.ActionResult.fail("Server unavailable.");
                ServerPlayer target = sender.m_284548_().m_7654_().m_6846_().m_11255_(msg.subject);
                if (target == null) yield CouncilService.ActionResult.fail("Target player must be online.");
                yield CouncilService.clearRole(sender.m_284548_(), sender, target);
            }
            case OPPOSITION_FORM -> CivilWarService.formOpposition(sender.m_284548_(), sender);
            case OPPOSITION_JOIN -> CivilWarService.joinOpposition(sender.m_284548_(), sender);
            case OPPOSITION_LEAVE -> CivilWarService.leaveOpposition(sender.m_284548_(), sender);
            case OPPOSITION_STATUS -> CivilWarService.oppositionStatus(sender.m_284548_(), sender);
            case OPPOSITION_CHAT -> CivilWarService.oppositionChat(sender.m_284548_(), sender, msg.notes);
            case COUP_ATTEMPT -> CivilWarService.attemptCoup(sender.m_284548_(), sender);
            case CIVIL_WAR_STATUS -> CivilWarService.civilWarStatus(sender.m_284548_(), sender);
            // The boolean picks the side: true for the rebels, false for the government.
            case CIVIL_WAR_RESOLVE_REBELS -> CivilWarService.resolveCivilWar(sender.m_284548_(), sender, true);
            case CIVIL_WAR_RESOLVE_GOVERNMENT -> CivilWarService.resolveCivilWar(sender.m_284548_(), sender, false);
        };
    }
}
