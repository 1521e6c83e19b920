// Stand-in of the host API (Minecraft 1.20.1): a use of an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class UseOnContext {
    private final Player player;
    private final BlockPos pos;

    public UseOnContext(Player player, BlockPos pos) {
        this.player = player;
        this.pos = pos;
    }

    public Player m_43723_() { return player; }
    public BlockPos m_8083_() { return pos; }
    public Direction m_8125_() { return player == null ? Direction.NORTH : Direction.fromYRot(player.m_146908_()); }
}
