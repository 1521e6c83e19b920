/*
 * Kinds of infrastructure block whose placements and removals are tallied per chunk.
 */
package com.ralrora.infrastructure;

public enum InfrastructureBlockType {
    ROAD,
    AIRPORT,
    SEAPORT
}
