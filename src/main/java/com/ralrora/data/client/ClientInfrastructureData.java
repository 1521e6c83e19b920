/*
 * Holds the client's current infrastructure routes and markers as read-only lists; apply replaces
 * both together, and the getters hand out the same list objects until the next apply.
 */
package com.ralrora.data.client;

import com.ralrora.data.view.InfrastructureMarkerView;
import com.ralrora.data.view.InfrastructureRouteView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClientInfrastructureData {

    private static List<InfrastructureRouteView> routes = Collections.emptyList();
    private static List<InfrastructureMarkerView> markers = Collections.emptyList();

    private ClientInfrastructureData() {}

    /**
     * Each argument is handled on its own: null or empty becomes the shared empty list, and
     * anything else is copied and wrapped read-only. An empty marker list therefore clears the
     * markers even when routes are given.
     */
    public static void apply(List<InfrastructureRouteView> updatedRoutes, List<InfrastructureMarkerView> updatedMarkers) {
        if (updatedRoutes == null || updatedRoutes.isEmpty()) {
            routes = Collections.emptyList();
        } else {
            routes = Collections.unmodifiableList(new ArrayList<>(updatedRoutes));
        }
        if (updatedMarkers == null || updatedMarkers.isEmpty()) {
            markers = Collections.emptyList();
        } else {
            markers = Collections.unmodifiableList(new ArrayList<>(updatedMarkers));
        }
    }

    public static List<InfrastructureRouteView> getRoutes() {
        return routes;
    }

    public static List<InfrastructureMarkerView> getMarkers() {
        return markers;
    }
}
