// Stand-in of MapFrontiers (another mod; loaded only with --mods mapfrontiers): the manager of global frontiers, as this project reflects on it.
package games.alejandrocoria.mapfrontiers.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class FrontiersManager {
    public static FrontiersManager instance = new FrontiersManager();
    private final Map<ResourceKey<Level>, List<FrontierData>> globalFrontiers = new HashMap<>();

    public List<FrontierData> getAllGlobalFrontiers(ResourceKey<Level> dimension) {
        return globalFrontiers.computeIfAbsent(dimension, d -> new ArrayList<>());
    }

    /** A frontier is drawn either through its vertices or as the chunks it covers. */
    public FrontierData createNewGlobalFrontier(ResourceKey<Level> dimension, ServerPlayer owner, List<BlockPos> vertices, List<ChunkPos> chunks) {
        FrontierData frontier = new FrontierData(dimension, owner.m_20148_(), vertices, chunks);
        getAllGlobalFrontiers(dimension).add(frontier);
        return frontier;
    }

    /** The manager holds the frontier itself, so its changes are already kept. */
    public void updateGlobalFrontier(FrontierData frontier) {}

    public boolean deleteGlobalFrontier(ResourceKey<Level> dimension, UUID id) {
        return getAllGlobalFrontiers(dimension).removeIf(f -> f.getId().equals(id));
    }

    /**
     * Writes nothing here; MapFrontiers saves its frontiers to disk.
     */
    public void saveData() {}
}
