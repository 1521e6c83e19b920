/*
 * Moves one team's id, name, tag, color, members and claimed chunks from server to client. encode
 * writes the fields in a fixed order and decode reads them back in the same order. The handler
 * queues applyClient, which copies the result into ClientTeamState. The constructor keeps the
 * lists it is given rather than copies of them.
 */
package com.ralrora.network.packet;

import com.ralrora.client.state.ClientTeamState;
import com.ralrora.data.Rank;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends a compact snapshot of the player's team to the client.
 */
public class S2CTeamDataPacket {
    private final String teamId;
    private final String displayName;
    private final String tag;
    private final int color;
    private final List<MemberEntry> members;
    private final List<net.minecraft.world.level.ChunkPos> claims;

    public static class MemberEntry {
        public UUID id;
        public String name;
        public Rank rank;
    }

    public S2CTeamDataPacket(String teamId, String displayName, String tag, int color, List<MemberEntry> members, List<net.minecraft.world.level.ChunkPos> claims) {
        this.teamId = teamId; this.displayName = displayName; this.tag = tag; this.color = color;
        this.members = members; this.claims = claims;
    }

    /**
     * This field order is the wire format, and decode must match it step for step. For example,
     * two members and three claims write, after the header, a count of 2, two id-name-rank groups,
     * a count of 3 and six ints.
     */
    public static void encode(S2CTeamDataPacket pkt, FriendlyByteBuf buf) {
        buf.m_130070_(pkt.teamId);
        buf.m_130070_(pkt.displayName);
        buf.m_130070_(pkt.tag);
        buf.writeInt(pkt.color);
        buf.m_130130_(pkt.members.size());
        for (MemberEntry m : pkt.members) {
            buf.m_130077_(m.id);
            buf.m_130070_(m.name);
            buf.m_130070_(m.rank.name());
        }
        buf.m_130130_(pkt.claims.size());
        for (net.minecraft.world.level.ChunkPos cp : pkt.claims) {
            buf.writeInt(cp.f_45578_);
            buf.writeInt(cp.f_45579_);
        }
    }

    public static S2CTeamDataPacket decode(FriendlyByteBuf buf) {
        // Each read matches the write at the same position in encode. Changing one side without
        // the other shifts every later field.
        String id = buf.m_130136_(64);
        String disp = buf.m_130136_(128);
        String tag = buf.m_130136_(32);
        int color = buf.readInt();
        int mc = buf.m_130242_();
        List<MemberEntry> members = new ArrayList<>(mc);
        for (int i = 0; i < mc; i++) {
            MemberEntry e = new MemberEntry();
            e.id = buf.m_130259_();
            e.name = buf.m_130136_(64);
            // Throws IllegalArgumentException if the name is not a Rank constant.
            e.rank = Rank.valueOf(buf.m_130136_(16));
            members.add(e);
        }
        int cc = buf.m_130242_();
        List<net.minecraft.world.level.ChunkPos> claims = new ArrayList<>(cc);
        for (int i = 0; i < cc; i++) {
            int x = buf.readInt();
            int z = buf.readInt();
            // The two ints are passed in write order, so f_45578_ fills the constructor's first
            // argument and f_45579_ fills its second.
            claims.add(new net.minecraft.world.level.ChunkPos(x, z));
        }
        return new S2CTeamDataPacket(id, disp, tag, color, members, claims);
    }

    public static void handle(S2CTeamDataPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> applyClient(pkt));
        ctx.setPacketHandled(true);
    }

    @OnlyIn(Dist.CLIENT)
    private static void applyClient(S2CTeamDataPacket pkt) {
        ClientTeamState.update(pkt);
    }

    public String getTeamId() { return teamId; }
    public String getDisplayName() { return displayName; }
    public String getTag() { return tag; }
    public int getColor() { return color; }
    public List<MemberEntry> getMembers() { return members; }
    public List<net.minecraft.world.level.ChunkPos> getClaims() { return claims; }
}
