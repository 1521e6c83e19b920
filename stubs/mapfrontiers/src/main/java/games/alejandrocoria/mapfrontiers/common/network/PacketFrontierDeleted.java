// Stand-in of MapFrontiers (another mod; loaded only with --mods mapfrontiers): tells the clients a frontier is gone.
package games.alejandrocoria.mapfrontiers.common.network;

import java.util.UUID;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class PacketFrontierDeleted {
    private final ResourceKey<Level> dimension;
    private final UUID id;

    /**
     * personal and playerId are dropped; MapFrontiers' packet keeps them.
     */
    public PacketFrontierDeleted(ResourceKey<Level> dimension, UUID id, boolean personal, int playerId) {
        this.dimension = dimension;
        this.id = id;
    }

    @Override
    public String toString() { return "frontier deleted: " + id + " in " + dimension.m_135782_(); }
}
