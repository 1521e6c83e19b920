/*
 * Keeps the client's latest city-state update packet and a read-only list of city-state entries in
 * static fields, so any client code can read them without holding a reference. apply and
 * setDirectory replace each piece on its own, and reset puts both back to their empty starting
 * values.
 */
package com.ralrora.data.client;

import com.ralrora.network.PacketCityStateUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-side mirror of city-state state. Holds the last received
 * {@link com.ralrora.network.PacketCityStateUpdate} plus the directory of
 * known city-states.
 */
public final class ClientCityStateData {

    public record CityStateEntry(
            String id, String name, String type, String size,
            String traitA, String traitB,
            int influence, int favour, String status, String suzerainName
    ) {}

    private static PacketCityStateUpdate last = PacketCityStateUpdate.empty();
    private static List<CityStateEntry> directory = List.of();

    private ClientCityStateData() {}

    /**
     * A null update is ignored, so the previous packet stays visible; only reset clears it.
     */
    public static void apply(PacketCityStateUpdate update) {
        if (update != null) last = update;
    }

    public static PacketCityStateUpdate snapshot() { return last; }

    /**
     * A null list clears the directory; otherwise a copy is stored, so later changes to the
     * caller's list do not show up here.
     */
    public static void setDirectory(List<CityStateEntry> entries) {
        if (entries == null) {
            directory = List.of();
            return;
        }
        directory = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public static List<CityStateEntry> directory() { return directory; }

    public static void reset() {
        last = PacketCityStateUpdate.empty();
        directory = List.of();
    }
}
