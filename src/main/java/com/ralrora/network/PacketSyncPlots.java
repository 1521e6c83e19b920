/*
 * Sends the client a list of plot views, one per chunk position, each with a type and five
 * permission masks. `encode` and `decode` walk the entries in the same fixed field order. `handle`
 * replaces the client's plot store with the decoded list on the main thread.
 */
package com.ralrora.network;

import com.ralrora.claims.PlotType;
import com.ralrora.data.client.ClientPlotData;
import com.ralrora.data.view.PlotView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** Server → client sync of plots. */
public class PacketSyncPlots {

    /**
     * Kept as passed. `encode` writes its size first, then one fixed-width record per plot.
     */
    private final List<PlotView> plots;

    public PacketSyncPlots(List<PlotView> plots) {
        this.plots = plots;
    }

    public static void encode(PacketSyncPlots msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.plots.size());
        for (PlotView v : msg.plots) {
            buf.writeInt(v.x());
            buf.writeInt(v.z());
            // The type travels as its enum ordinal in one byte, so both sides must share the same
            // `PlotType` order.
            buf.writeByte(v.type().ordinal());
            buf.writeBoolean(v.customPermissions());
            // The five masks follow in town, nation, ally, enemy, outsider order, and `decode`
            // reads them in that order.
            buf.writeInt(v.townMask());
            buf.writeInt(v.nationMask());
            buf.writeInt(v.allyMask());
            buf.writeInt(v.enemyMask());
            buf.writeInt(v.outsiderMask());
        }
    }

    public static PacketSyncPlots decode(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<PlotView> out = new ArrayList<>(Math.max(0, size));
        PlotType[] values = PlotType.values();
        for (int i = 0; i < size; i++) {
            int x = buf.readInt();
            int z = buf.readInt();
            // `readByte` is signed, so an ordinal above 127 arrives negative and falls back to
            // DEFAULT, as does any ordinal past the end of `values`.
            int typeOrd = buf.readByte();
            PlotType type = (typeOrd >= 0 && typeOrd < values.length)
                    ? values[typeOrd] : PlotType.DEFAULT;
            boolean custom = buf.readBoolean();
            int townMask = buf.readInt();
            int nationMask = buf.readInt();
            int allyMask = buf.readInt();
            int enemyMask = buf.readInt();
            int outsiderMask = buf.readInt();
            out.add(new PlotView(x, z, type, custom, townMask, nationMask, allyMask, enemyMask, outsiderMask));
        }
        return new PacketSyncPlots(out);
    }

    public static void handle(PacketSyncPlots msg, Supplier<NetworkEvent.Context> ctx) {
        // Replaces the whole client plot set rather than merging, so plots missing from this
        // packet disappear on the client.
        ctx.get().enqueueWork(() -> ClientPlotData.set(msg.plots));
        ctx.get().setPacketHandled(true);
    }
}
