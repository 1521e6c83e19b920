/*
 * Carries one flag from client to server, asking to claim or release the ChunkPos built from the
 * sender's m_20183_ value. The handler checks that the sender is in a team and that the sender's
 * rank holds CLAIM. It then asks TeamManager to change the claim, and only when that succeeds does
 * it add or remove the matching waypoint marker before replying.
 */
package com.ralrora.network.packet;

import com.ralrora.data.Permission;
import com.ralrora.data.Rank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.integration.XaeroWaypointManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.network.NetworkEvent;

public class C2SClaimPacket {
    /**
     * true asks for a claim and false asks for a release.
     */
    private final boolean claim;

    public C2SClaimPacket(boolean claim) { this.claim = claim; }

    public static void encode(C2SClaimPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.claim);
    }
    public static C2SClaimPacket decode(FriendlyByteBuf buf) {
        return new C2SClaimPacket(buf.readBoolean());
    }
    public static void handle(C2SClaimPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            ServerPlayer player = ctx.getSender();
            // enqueueWork runs this on the main server thread. A null sender ends the work before
            // anything changes.
            if (player == null) return;
            ServerLevel level = player.m_284548_();
            TeamManager manager = TeamManager.get(level);
            Team team = manager.getTeamOf(player.m_20148_());
            if (team == null) {
                player.m_213846_(Component.m_237113_("You are not in a team."));
                return;
            }
            Rank rank = team.getMembers().get(player.m_20148_());
            // The same CLAIM permission controls releasing as well as claiming. The rank is read
            // directly from the team's member map.
            if (!team.hasPermission(rank, Permission.CLAIM)) {
                player.m_213846_(Component.m_237113_("You are not authorized to claim territory."));
                return;
            }
            ChunkPos pos = new ChunkPos(player.m_20183_());
            if (pkt.claim) {
                // When claimChunk returns false, neither the claim nor the marker file is changed.
                if (manager.claimChunk(team.getId(), pos)) {
                    XaeroWaypointManager.addClaimMarker(level, pos, team.getId(), team.getColor(), team.getTag());
                    player.m_213846_(Component.m_237113_("Sector secured."));
                } else {
                    player.m_213846_(Component.m_237113_("This sector is already claimed."));
                }
            } else {
                if (manager.unclaimChunk(team.getId(), pos)) {
                    XaeroWaypointManager.removeClaimMarker(level, pos, team.getId());
                    player.m_213846_(Component.m_237113_("Sector released."));
                } else {
                    player.m_213846_(Component.m_237113_("No claim here."));
                }
            }
        });
        // The packet is marked handled right away, before the queued work has run.
        ctx.setPacketHandled(true);
    }
}
