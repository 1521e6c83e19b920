/*
 * Carries out server-side town actions for a player: founding a town, joining by invite, inviting,
 * leaving, disbanding, toggling invite-only and handing over the mayor role. Each action takes the
 * player's level, checks rank through the Team member map in TeamManager, and then updates
 * TeamManager and TeamInviteManager. Disbanding also updates NationManager, TownTaxManager and
 * ClaimManager. Each action ends with SyncUtil updates and a chat reply. Every boolean action
 * catches any Throwable, prints it and returns false. Town ids are lower-cased with Locale.ROOT
 * before lookups, except in createAndJoin, which relies on the id the Team holds.
 */
package com.ralrora.team;

import com.ralrora.data.ClaimManager;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.lore.NewsService;
import com.ralrora.server.SyncUtil;
import com.ralrora.town.TownTaxManager;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Server-side helpers for creating, joining, leaving and managing towns. */
public final class TeamJoinHooks {

    private TeamJoinHooks() {}

    /** Create and join a new town, bypassing invite check. */
    public static boolean createAndJoin(ServerPlayer player, String townId) {
        // Runs in a fixed order: reject a player who already has a town, reject a taken id, add
        // the team, make the founder MAYOR, mark the town invite-only, then sync and publish news.
        try {
            ServerLevel level = player.m_284548_();
            TeamManager tm = TeamManager.get(level);

            // player must not already have a town
            if (tm.getTeamOf(player.m_20148_()) != null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] You are already in a town."), false);
                return false;
            }

            // The id is used as given: the Team constructor lower-cases it, so later lookups by
            // join, invite or disband find it, and the display name keeps its capitals.
            String townKey = townId;
            if (tm.getTeam(townKey) != null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] A town with that ID already exists."), false);
                return false;
            }

            // create team with player as owner
            Team team = new Team(townKey, townKey, player.m_20148_());
            tm.addTeam(team);

            // assign mayor
            tm.addPlayerToTeam(player.m_20148_(), team.getId(), Rank.MAYOR);

            // mark town invite-only by default (requires explicit enable to open)
            TeamInviteManager invm = TeamInviteManager.get(level);
            // Because new towns start invite-only, joinIfInvited turns away uninvited players
            // until setInvitedOnly is called with false.
            invm.setInvitedOnly(team.getId(), true);

            // sync
            SyncUtil.sendFullSyncTo(player);
            // Only the founder gets a full sync; everyone else in the level learns of the town
            // through the directory broadcast.
            SyncUtil.broadcastTownDirectory(level);

            player.m_5661_(Component.m_237113_("[Diplomacy] Created and joined town: " + team.getId()), false);
            NewsService.publishAutoEvent(level, "Town Founded",
                    List.of(
                            team.getDisplayName() + " has been founded.",
                            "Founder: " + player.m_36316_().getName()
                    ));
            return true;

        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /** Join a town only if invited. Consumes the invite on success. */
    public static boolean joinIfInvited(ServerPlayer player, String townId) {
        try {
            var level = player.m_284548_();
            // Lower-casing matches the keys that invite and setInvitedOnly store, so "MyTown" and
            // "mytown" refer to the same invite entries.
            String townKey = townId.toLowerCase(Locale.ROOT);

            TeamInviteManager inv = TeamInviteManager.get(level);
            // The invite check comes first. For a town that isn't invite-only, any player passes.
            // An id with no team also passes here and is then refused with "Town not found".
            if (inv.isInvitedOnly(townKey) && !inv.hasInvite(townKey, player.m_20148_())) {
                player.m_5661_(Component.m_237113_("[Diplomacy] You are not invited to that town."), false);
                return false;
            }

            TeamManager tm = TeamManager.get(level);
            if (tm.getTeamOf(player.m_20148_()) != null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] You are already in a town."), false);
                return false;
            }

            Team town = tm.getTeam(townKey);
            if (town == null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] Town not found."), false);
                return false;
            }

            tm.addPlayerToTeam(player.m_20148_(), town.getId(), Rank.RESIDENT);
            // The invite is used up only after the player has been added. For an open town this
            // also clears any invite the player still held.
            inv.consumeInvite(townKey, player.m_20148_());

            SyncUtil.sendFullSyncTo(player);
            SyncUtil.broadcastTownDirectory(level);
            player.m_5661_(Component.m_237113_("[Diplomacy] Joined town: " + townKey), false);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /** Invite a player to your town. Mayor or assistant only. */
    public static boolean invite(ServerPlayer owner, String townId, UUID target) {
        try {
            var level = owner.m_284548_();
            String townKey = townId.toLowerCase(Locale.ROOT);

            // Rank is read from the town's member map. An unknown town id therefore gives the
            // permission message, not "not found".
            if (!isMayorOrAssistant(level, townKey, owner.m_20148_())) {
                owner.m_5661_(Component.m_237113_("[Diplomacy] You lack permission to invite."), false);
                return false;
            }

            // The target is not checked for being online or townless; joinIfInvited refuses them
            // later if they already have a town.
            TeamInviteManager.get(level).invite(townKey, target);
            SyncUtil.broadcastTownDirectory(level);
            owner.m_5661_(Component.m_237113_("[Diplomacy] Invited " + target + " to " + townKey), false);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /** Leave your current town. Mayor must disband or transfer first. */
    public static boolean leave(ServerPlayer player) {
        try {
            var level = player.m_284548_();
            TeamManager tm = TeamManager.get(level);
            Team t = tm.getTeamOf(player.m_20148_());
            if (t == null) {
                player.m_5661_(Component.m_237113_("[Diplomacy] You are not in a town."), false);
                return false;
            }
            String townId = t.getId();
            var r = t.getRank(player.m_20148_());
            // Only a mayor is blocked. A member whose rank is null may leave.
            if (r != null && r.isMayor()) {
                player.m_5661_(Component.m_237113_("[Diplomacy] Transfer mayorship or disband first."), false);
                return false;
            }
            tm.removePlayerFromTeam(player.m_20148_());
            SyncUtil.sendFullSyncTo(player);
            SyncUtil.broadcastTownDirectory(level);
            player.m_5661_(Component.m_237113_("[Diplomacy] You left town: " + townId), false);
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /** Disband a town entirely. Mayor only. Clears its invites, taxes and claims. */
    public static boolean disband(ServerPlayer caller, String townId) {
        try {
            var level = caller.m_284548_();
            String townKey = townId.toLowerCase(Locale.ROOT);

            // The check uses the MAYOR rank in the member map, not the team's owner field.
            if (!isMayor(level, townKey, caller.m_20148_())) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Only the mayor can disband."), false);
                return false;
            }

            TeamManager tm = TeamManager.get(level);
            Team t = tm.getTeam(townKey);
            if (t == null) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Town not found."), false);
                return false;
            }

            // Remove from nation if bound
            String nId = t.getNationId();
            // The nation link is cleared before the team is removed, and NationManager is told of
            // the change with nm.m_77762_.
            if (nId != null && !nId.isEmpty()) {
                NationManager nm = NationManager.get(level);
                Nation nation = nm.getNation(nId);
                if (nation != null) {
                    nation.removeTeam(t.getId());
                    nm.m_77762_();
                }
            }

            // Disband
            if (!tm.removeTeam(townKey)) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Could not disband town."), false);
                return false;
            }

            // Clear data
            TeamInviteManager.get(level).removeTown(townKey);
            TownTaxManager.get(level).clearTown(townKey);
            ClaimManager.get(level).clearClaimsForTeam(townKey);

            // Sync
            SyncUtil.sendFullSyncTo(caller);
            SyncUtil.broadcastTownDirectory(level);

            caller.m_5661_(Component.m_237113_("[Diplomacy] Disbanded town: " + townKey), false);
            // t still refers to the removed Team, so its display name is available for the news
            // entry.
            NewsService.publishAutoEvent(level, "Town Disbanded",
                    List.of(
                            t.getDisplayName() + " has been disbanded.",
                            "Order given by " + caller.m_36316_().getName()
                    ));
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /** Toggle invite-only for your town. Mayor or assistant only. */
    public static void setInvitedOnly(ServerPlayer caller, String townId, boolean value) {
        // Unlike the other actions, this has no try/catch, so any exception reaches the caller.
        var level = caller.m_284548_();
        String townKey = townId.toLowerCase(Locale.ROOT);
        if (!isMayorOrAssistant(level, townKey, caller.m_20148_())) {
            caller.m_5661_(Component.m_237113_("[Diplomacy] You lack permission."), false);
            return;
        }
        TeamInviteManager.get(level).setInvitedOnly(townKey, value);
        SyncUtil.broadcastTownDirectory(level);
        caller.m_5661_(Component.m_237113_("[Diplomacy] Town " + townKey + " invited-only: " + value), false);
    }

    /** Transfer mayorship to another town member. Old mayor becomes assistant. */
    public static boolean transferMayor(ServerPlayer caller, String townId, UUID target) {
        try {
            var level = caller.m_284548_();
            String townKey = townId.toLowerCase(Locale.ROOT);
            if (!isMayor(level, townKey, caller.m_20148_())) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Only the mayor may transfer mayorship."), false);
                return false;
            }

            TeamManager tm = TeamManager.get(level);
            Team t = tm.getTeam(townKey);
            if (t == null) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Town not found."), false);
                return false;
            }
            // Membership is checked before self-transfer. A mayor who names themselves is a
            // member, so they reach the "already the mayor" reply.
            if (!t.getMembers().containsKey(target)) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] Target is not a resident of this town."), false);
                return false;
            }
            if (target.equals(caller.m_20148_())) {
                caller.m_5661_(Component.m_237113_("[Diplomacy] You are already the mayor of this town."), false);
                return false;
            }

            // Update owner and ranks
            t.setOwner(target);
            tm.addPlayerToTeam(target, townKey, Rank.MAYOR);
            tm.addPlayerToTeam(caller.m_20148_(), townKey, Rank.ASSISTANT);

            // Only the caller gets a full sync. The new mayor gets just a chat line, and only if
            // the lookup below finds them.
            SyncUtil.sendFullSyncTo(caller);

            MutableComponent msg = Component.m_237113_("[Diplomacy] Transferred mayorship to " + target);
            caller.m_5661_(msg, false);

            // The null check covers a target who cannot be found among the server's players, in
            // which case no message is sent.
            ServerPlayer tp = caller.m_20194_().m_6846_().m_11259_(target);
            if (tp != null) tp.m_5661_(Component.m_237113_("[Diplomacy] You are now MAYOR of " + townKey), false);

            String oldMayor = caller.m_36316_().getName();
            String newMayor = TeamJoinHooks.resolveName(target);
            NewsService.publishAutoEvent(level, "Town Leadership Change",
                    List.of(
                            t.getDisplayName() + " has appointed a new mayor.",
                            "Outgoing mayor: " + oldMayor,
                            "Incoming mayor: " + newMayor
                    ));
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * First looks the token up as a player name in the server's profile cache, then tries to parse
     * it as a UUID. If both fail, for example for an unknown name such as "Steve", UUID.fromString
     * throws and the catch returns null, so callers must handle null.
     */
    public static UUID resolveUuid(MinecraftServer server, String token) {
        try {
            Optional<GameProfile> prof = server.m_129927_().m_10996_(token);
            if (prof.isPresent()) return prof.get().getId();
            // fallback from string UUID
            return UUID.fromString(token);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Falls back to the UUID's string form when there is no running server or no cached profile,
     * so news text always gets some name.
     */
    public static String resolveName(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return uuid.toString();
        Optional<GameProfile> prof = server.m_129927_().m_11002_(uuid);
        return prof.isPresent() ? prof.get().getName() : uuid.toString();
    }


    /**
     * Returns false both for an unknown town and for a player who is not a member.
     */
    private static boolean isMayor(ServerLevel level, String townId, UUID who) {
        Team t = TeamManager.get(level).getTeam(townId);
        if (t == null) return false;
        Rank r = t.getMembers().get(who);
        return r != null && r.isMayor();
    }

    /**
     * What counts as staff is decided by Rank.isStaff. Like isMayor, this returns false for an
     * unknown town or a non-member.
     */
    private static boolean isMayorOrAssistant(ServerLevel level, String townId, UUID who) {
        Team t = TeamManager.get(level).getTeam(townId);
        if (t == null) return false;
        Rank r = t.getMembers().get(who);
        return r != null && r.isStaff();
    }
}
