/*
 * Holds the client's copy of one team snapshot in static fields. S2CTeamDataPacket's handler calls
 * update, which replaces every field and rebuilds both lists, and screens read the result through
 * the getters. Until the first update, the strings are null, color is 0 and both lists are empty.
 */
package com.ralrora.client.state;

import com.ralrora.data.Rank;
import com.ralrora.network.packet.S2CTeamDataPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

/**
 * Stores the latest team snapshot the server sent via S2CTeamDataPacket.
 */
public class ClientTeamState {
    private static String teamId;
    private static String displayName;
    private static String tag;
    private static int color;

    /**
     * A client-side copy of a member entry. update fills it field by field, so this state keeps no
     * reference to the packet's MemberEntry objects.
     */
    public static class ClientMember {
        public UUID id;
        public String name;
        public Rank rank;
    }

    private static final List<ClientMember> members = new ArrayList<>();
    private static final List<ChunkPos> claims = new ArrayList<>();

    public static void update(S2CTeamDataPacket pkt) {
        teamId = pkt.getTeamId();
        displayName = pkt.getDisplayName();
        tag = pkt.getTag();
        color = pkt.getColor();

        members.clear();
        for (S2CTeamDataPacket.MemberEntry e : pkt.getMembers()) {
            ClientMember cm = new ClientMember();
            cm.id = e.id;
            cm.name = e.name;
            cm.rank = e.rank;
            members.add(cm);
        }

        claims.clear();
        claims.addAll(pkt.getClaims());
    }

    public static String getTeamId() { return teamId; }
    public static String getDisplayName() { return displayName; }
    public static String getTag() { return tag; }
    public static int getColor() { return color; }

    /**
     * Returns the live list, not a copy, so a caller that keeps it will see the next update's
     * clear and refill.
     */
    public static List<ClientMember> getMembers() { return members; }
    public static List<ChunkPos> getClaims() { return claims; }
}
