// Stand-in of the host API (Minecraft 1.20.1): the placing of a block.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class BlockPlaceContext extends UseOnContext {
    public BlockPlaceContext(Player player, BlockPos pos) {
        super(player, pos);
    }
}
