/*
 * Lets a member change another member's rank. decode rebuilds the rank from its enum name. On the
 * main thread, the handler allows the change only when the sender holds PROMOTE and the target is
 * a different member of the same team. covers must also confirm that the sender's rank has every
 * permission of both the target's current rank and the requested rank. After updating the member
 * map, it calls manager.m_77762_.
 */
package com.ralrora.network.packet;

import com.ralrora.data.Permission;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class C2SPromotePacket {
    private final UUID target;
    private final Rank rank;

    public C2SPromotePacket(UUID target, Rank rank) {
        this.target = target; this.rank = rank;
    }

    public static void encode(C2SPromotePacket pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.target);
        buf.m_130070_(pkt.rank.name());
    }
    public static C2SPromotePacket decode(FriendlyByteBuf buf) {
        UUID id = buf.m_130259_();
        // Rank.valueOf throws IllegalArgumentException for a name that is not a Rank constant.
        // encode sends name(), so a valid rank survives the round trip.
        Rank r = Rank.valueOf(buf.m_130136_(16));
        return new C2SPromotePacket(id, r);
    }
    public static void handle(C2SPromotePacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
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
            Rank senderRank = team.getMembers().get(sender.m_20148_());
            if (!team.hasPermission(senderRank, Permission.PROMOTE)) {
                sender.m_213846_(Component.m_237113_("You cannot change ranks."));
                return;
            }
            if (!team.getMembers().containsKey(pkt.target)) {
                sender.m_213846_(Component.m_237113_("Target is not in your team."));
                return;
            }
            Rank targetRank = team.getMembers().get(pkt.target);
            // Refusing a change to the sender's own entry stops a member from raising their own
            // rank through this packet.
            if (pkt.target.equals(sender.m_20148_())
                    || !covers(team, senderRank, targetRank)
                    || !covers(team, senderRank, pkt.rank)) {
                sender.m_213846_(Component.m_237113_("You cannot change that rank."));
                return;
            }
            team.getMembers().put(pkt.target, pkt.rank);
            manager.m_77762_();
            sender.m_213846_(Component.m_237113_("Rank updated."));
        });
        ctx.setPacketHandled(true);
    }

    /**
     * Returns false at the first permission that other holds and senderRank lacks. For example,
     * other with CLAIM and KICK against senderRank with CLAIM, INVITE and PROMOTE fails on KICK.
     * An equal rank, or a rank with no permissions, always passes.
     */
    private static boolean covers(Team team, Rank senderRank, Rank other) {
        for (Permission p : Permission.values()) {
            if (team.hasPermission(other, p) && !team.hasPermission(senderRank, p)) return false;
        }
        return true;
    }
}
