// Stand-in of the host API (Minecraft 1.20.1): a mirror across an axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Rotation m_54846_(Direction d) {
        boolean northSouth = d == Direction.NORTH || d == Direction.SOUTH;
        return (this == LEFT_RIGHT && northSouth) || (this == FRONT_BACK && !northSouth) ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
