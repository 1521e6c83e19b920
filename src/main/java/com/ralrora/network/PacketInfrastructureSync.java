/*
 * Sends the route and marker views that InfrastructureService builds for one player to a client,
 * where ClientInfrastructureData.apply receives them. build gathers both lists on the server,
 * encode writes the route block and then the marker block, each headed by its count, and decode
 * reads them back in exactly that order. handle passes both lists to the client store on the main
 * thread.
 */
package com.ralrora.network;

import com.ralrora.data.client.ClientInfrastructureData;
import com.ralrora.data.view.InfrastructureMarkerView;
import com.ralrora.data.view.InfrastructureRouteView;
import com.ralrora.infrastructure.InfrastructureService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketInfrastructureSync {

    private final List<InfrastructureRouteView> routes;
    private final List<InfrastructureMarkerView> markers;

    /**
     * A null list becomes an empty immutable list, so encode can always take its size and iterate
     * it.
     */
    public PacketInfrastructureSync(List<InfrastructureRouteView> routes,
                                    List<InfrastructureMarkerView> markers) {
        this.routes = routes == null ? List.of() : routes;
        this.markers = markers == null ? List.of() : markers;
    }

    public static PacketInfrastructureSync build(ServerLevel level, ServerPlayer player) {
        return new PacketInfrastructureSync(
                InfrastructureService.buildRouteViews(level, player),
                InfrastructureService.buildMarkerViews(level, player));
    }

    public static void encode(PacketInfrastructureSync msg, FriendlyByteBuf buf) {
        // Each route is written as sixteen fields: four strings, two flags, the dimension string,
        // then nine ints. decode must read the same sequence, or every later field shifts.
        buf.writeInt(msg.routes.size());
        for (InfrastructureRouteView route : msg.routes) {
            buf.m_130070_(route.id());
            buf.m_130070_(route.type());
            buf.m_130070_(route.fromName());
            buf.m_130070_(route.toName());
            buf.writeBoolean(route.toCityState());
            buf.writeBoolean(route.active());
            buf.m_130070_(route.dimension());
            buf.writeInt(route.fromChunkX());
            buf.writeInt(route.fromChunkZ());
            buf.writeInt(route.toChunkX());
            buf.writeInt(route.toChunkZ());
            buf.writeInt(route.distanceChunks());
            buf.writeInt(route.ownerGold());
            buf.writeInt(route.destinationGold());
            buf.writeInt(route.nationBonusGold());
            buf.writeInt(route.cityStateInfluence());
        }
        buf.writeInt(msg.markers.size());
        // Markers follow the last route, each as four strings and then x, y and z as ints.
        for (InfrastructureMarkerView marker : msg.markers) {
            buf.m_130070_(marker.id());
            buf.m_130070_(marker.name());
            buf.m_130070_(marker.type());
            buf.m_130070_(marker.dimension());
            buf.writeInt(marker.x());
            buf.writeInt(marker.y());
            buf.writeInt(marker.z());
        }
    }

    public static PacketInfrastructureSync decode(FriendlyByteBuf buf) {
        // Reading each field into a named local first keeps the read order visibly identical to
        // the write order in encode; the constructor then takes them in its own parameter order.
        int size = buf.readInt();
        List<InfrastructureRouteView> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String id = buf.m_130277_();
            String type = buf.m_130277_();
            String fromName = buf.m_130277_();
            String toName = buf.m_130277_();
            boolean toCityState = buf.readBoolean();
            boolean active = buf.readBoolean();
            String dimension = buf.m_130277_();
            int fromChunkX = buf.readInt();
            int fromChunkZ = buf.readInt();
            int toChunkX = buf.readInt();
            int toChunkZ = buf.readInt();
            int distance = buf.readInt();
            int ownerGold = buf.readInt();
            int destGold = buf.readInt();
            int nationBonus = buf.readInt();
            int influence = buf.readInt();
            list.add(new InfrastructureRouteView(
                    id, type, fromName, toName, toCityState, active, dimension,
                    fromChunkX, fromChunkZ, toChunkX, toChunkZ, distance,
                    ownerGold, destGold, nationBonus, influence));
        }
        // This count is only in the right place once every route field has been consumed, since
        // encode writes it directly after the last route.
        int markerSize = buf.readInt();
        List<InfrastructureMarkerView> markers = new ArrayList<>();
        for (int i = 0; i < markerSize; i++) {
            String id = buf.m_130277_();
            String name = buf.m_130277_();
            String markerType = buf.m_130277_();
            String dimension = buf.m_130277_();
            int x = buf.readInt();
            int y = buf.readInt();
            int z = buf.readInt();
            markers.add(new InfrastructureMarkerView(id, name, markerType, dimension, x, y, z));
        }
        return new PacketInfrastructureSync(list, markers);
    }

    public static void handle(PacketInfrastructureSync msg, Supplier<NetworkEvent.Context> ctx) {
        // Both lists are handed over as decoded, and enqueueWork runs apply on the main thread.
        ctx.get().enqueueWork(() -> ClientInfrastructureData.apply(msg.routes, msg.markers));
        ctx.get().setPacketHandled(true);
    }
}
