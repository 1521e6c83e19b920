// Stand-in of the host API (Minecraft 1.20.1): the six directions.
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP;
            case UP -> DOWN;
            case NORTH -> SOUTH;
            case SOUTH -> NORTH;
            case WEST -> EAST;
            case EAST -> WEST;
        };
    }

    /** The horizontal direction a quarter turn clockwise (seen from above). */
    public Direction clockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            // UP and DOWN return themselves here; the game throws.
            default -> this;
        };
    }

    /** The horizontal direction a body faces at this yaw, as the game reckons it (0 = south). */
    public static Direction fromYRot(float yRot) {
        int q = Math.floorMod(Math.round(yRot / 90f), 4);
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[q];
    }
}
