/*
 * Sends a player's town culture status from server to client for ClientCultureData. build looks up
 * the player's team, its CultureState and its plot counts by PlotType. With no team, build returns
 * a default packet with inTown false. encode and decode move the thirteen fields in one fixed
 * order, and handle passes them on the main thread to ClientCultureData as a Snapshot.
 */
package com.ralrora.network;

import com.ralrora.claims.PlotType;
import com.ralrora.culture.CultureService;
import com.ralrora.culture.CultureState;
import com.ralrora.data.ClaimManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.client.ClientCultureData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketCultureSync {
    private final boolean inTown;
    private final String townId;
    private final String townName;
    private final int level;
    private final int storedCulture;
    private final int totalCultureEarned;
    private final int culturePerUpkeep;
    private final int nextLevelCost;
    private final int toNextLevel;
    private final int memberCount;
    private final int publicPlots;
    private final int innPlots;
    private final int hallPlots;

    /**
     * Every number is clamped at 0 except nextLevelCost, which is at least 1 and so never zero.
     * For example, a nextLevelCost of 0 is stored as 1.
     */
    public PacketCultureSync(boolean inTown,
            String townId,
            String townName,
            int level,
            int storedCulture,
            int totalCultureEarned,
            int culturePerUpkeep,
            int nextLevelCost,
            int toNextLevel,
            int memberCount,
            int publicPlots,
            int innPlots,
            int hallPlots) {
        this.inTown = inTown;
        this.townId = townId == null ? "" : townId;
        this.townName = townName == null ? "" : townName;
        this.level = Math.max(0, level);
        this.storedCulture = Math.max(0, storedCulture);
        this.totalCultureEarned = Math.max(0, totalCultureEarned);
        this.culturePerUpkeep = Math.max(0, culturePerUpkeep);
        this.nextLevelCost = Math.max(1, nextLevelCost);
        this.toNextLevel = Math.max(0, toNextLevel);
        this.memberCount = Math.max(0, memberCount);
        this.publicPlots = Math.max(0, publicPlots);
        this.innPlots = Math.max(0, innPlots);
        this.hallPlots = Math.max(0, hallPlots);
    }

    public static PacketCultureSync build(ServerLevel level, ServerPlayer player) {
        Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
        if (team == null || team.getId() == null || team.getId().isBlank()) {
            // The no-town default sets nextLevelCost and toNextLevel to 1 rather than 0.
            return new PacketCultureSync(false, "", "", 0, 0, 0, 0, 1, 1, 0, 0, 0, 0);
        }
        CultureState state = CultureService.getTownState(level, team.getId());
        // nextCost is what cultureToNextLevel returns for the current level. toNextLevel below
        // subtracts the stored culture and clamps at 0, so a cost of 500 with 620 stored gives 0,
        // not -120.
        int nextCost = CultureService.cultureToNextLevel(state.getLevel());
        ClaimManager cm = ClaimManager.get(level);
        // The plot counts are taken per team id for three plot types only; other types are not
        // sent.
        int publicPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.PUBLIC);
        int innPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.INN);
        int hallPlots = cm.getTeamPlotCountByType(team.getId(), PlotType.TOWN_HALL);
        return new PacketCultureSync(
                true,
                team.getId(),
                team.getDisplayName(),
                state.getLevel(),
                state.getStoredCulture(),
                state.getTotalCultureEarned(),
                CultureService.cultureGainPerUpkeep(level, team),
                nextCost,
                Math.max(0, nextCost - state.getStoredCulture()),
                team.getMembers().size(),
                publicPlots,
                innPlots,
                hallPlots);
    }

    /**
     * This write order must match the argument order in decode exactly, because decode feeds each
     * read straight into the constructor.
     */
    public static void encode(PacketCultureSync msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.inTown);
        buf.m_130070_(msg.townId);
        buf.m_130070_(msg.townName);
        buf.writeInt(msg.level);
        buf.writeInt(msg.storedCulture);
        buf.writeInt(msg.totalCultureEarned);
        buf.writeInt(msg.culturePerUpkeep);
        buf.writeInt(msg.nextLevelCost);
        buf.writeInt(msg.toNextLevel);
        buf.writeInt(msg.memberCount);
        buf.writeInt(msg.publicPlots);
        buf.writeInt(msg.innPlots);
        buf.writeInt(msg.hallPlots);
    }

    public static PacketCultureSync decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, which is what makes this inline read
        // sequence follow encode's order.
        return new PacketCultureSync(
                buf.readBoolean(),
                buf.m_130277_(),
                buf.m_130277_(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt(),
                buf.readInt());
    }

    /**
     * The snapshot is built from the already clamped fields, so ClientCultureData receives the
     * normalized values.
     */
    public static void handle(PacketCultureSync msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> ClientCultureData.apply(new ClientCultureData.Snapshot(
                msg.inTown,
                msg.townId,
                msg.townName,
                msg.level,
                msg.storedCulture,
                msg.totalCultureEarned,
                msg.culturePerUpkeep,
                msg.nextLevelCost,
                msg.toNextLevel,
                msg.memberCount,
                msg.publicPlots,
                msg.innPlots,
                msg.hallPlots)));
        ctx.get().setPacketHandled(true);
    }
}
