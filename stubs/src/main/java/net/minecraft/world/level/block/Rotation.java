// Stand-in of the host API (Minecraft 1.20.1): a quarter-turn rotation.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction m_55954_(Direction d) {
        for (int i = 0; i < ordinal(); i++) d = d.clockWise();
        return d;
    }
}
