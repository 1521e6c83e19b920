/*
 * Immutable record of a route between two named ends: chunk coordinates, distance in chunks,
 * active flag, and the gold and influence amounts tied to it.
 */
package com.ralrora.data.view;

public record InfrastructureRouteView(
        String id,
        String type,
        String fromName,
        String toName,
        boolean toCityState,
        boolean active,
        String dimension,
        int fromChunkX,
        int fromChunkZ,
        int toChunkX,
        int toChunkZ,
        int distanceChunks,
        int ownerGold,
        int destinationGold,
        int nationBonusGold,
        int cityStateInfluence
) {
}
