/*
 * Lets a team member invite another player by name. On the main thread, the handler requires the
 * sender to be in a team whose rank holds INVITE, and it resolves the name through m_11255_. It
 * then records the invite in TeamManager under the target's UUID and tells the target the team id
 * to use with /team join.
 */
package com.ralrora.network.packet;

import com.ralrora.data.Permission;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SInvitePacket {
    private final String targetName;

    public C2SInvitePacket(String targetName) { this.targetName = targetName; }

    public static void encode(C2SInvitePacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.targetName);
    }
    public static C2SInvitePacket decode(FriendlyByteBuf buf) {
        // Reads back the single string that encode wrote.
        return new C2SInvitePacket(buf.m_130136_(32767));
    }
    public static void handle(C2SInvitePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer sender = ctx.getSender();
            if (sender == null) return;
            ServerLevel level = sender.m_284548_();
            TeamManager manager = TeamManager.get(level);
            Team team = manager.getTeamOf(sender.m_20148_());
            if (team == null) {
                sender.m_213846_(Component.m_237113_("You are not in a team."));
                return;
            }
            Rank rank = team.getMembers().get(sender.m_20148_());
            if (!team.hasPermission(rank, Permission.INVITE)) {
                sender.m_213846_(Component.m_237113_("You cannot invite for this team."));
                return;
            }
            // A null result stops the handler before any invite is stored.
            ServerPlayer target = level.m_7654_().m_6846_().m_11255_(pkt.targetName);
            if (target == null) {
                sender.m_213846_(Component.m_237113_("Target not found."));
                return;
            }
            // The invite is stored before either message is sent.
            manager.addInvite(target.m_20148_(), team.getId());
            target.m_213846_(Component.m_237113_("You were invited to join " + team.getDisplayName() + ". Use /team join " + team.getId()));
            sender.m_213846_(Component.m_237113_("Invite sent."));
        });
        ctx.setPacketHandled(true);
    }
}
