/*
 * Immutable record of a named, typed marker at an x, y, z position in a dimension.
 */
package com.ralrora.data.view;

public record InfrastructureMarkerView(
        String id,
        String name,
        String type,
        String dimension,
        int x,
        int y,
        int z
) {
}
