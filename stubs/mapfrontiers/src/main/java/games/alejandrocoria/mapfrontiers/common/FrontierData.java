// Stand-in of MapFrontiers (another mod; loaded only with --mods mapfrontiers): one frontier, its outline and names.
package games.alejandrocoria.mapfrontiers.common;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class FrontierData {
    public final UUID id = UUID.randomUUID();
    public final ResourceKey<Level> dimension;
    public final UUID owner;
    public final List<BlockPos> vertices;
    public final List<ChunkPos> chunks;
    public String name1 = "";
    public String name2 = "";
    public int color;
    public boolean visible;
    public boolean fullscreenVisible;
    public boolean minimapVisible;
    public boolean fullscreenNameVisible;
    public boolean minimapNameVisible;

    FrontierData(ResourceKey<Level> dimension, UUID owner, List<BlockPos> vertices, List<ChunkPos> chunks) {
        this.dimension = dimension;
        this.owner = owner;
        this.vertices = vertices == null ? List.of() : List.copyOf(vertices);
        this.chunks = chunks == null ? List.of() : List.copyOf(chunks);
    }

    public UUID getId() { return id; }
    /**
     * Gives a fixed false in this stub for every frontier, unlike MapFrontiers, whose frontier
     * data returns its own personal flag.
     */
    public boolean getPersonal() { return false; }
    public String getName2() { return name2; }
    public void setName1(String name) { name1 = name; }
    public void setName2(String name) { name2 = name; }
    public void setColor(int color) { this.color = color; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setFullscreenVisible(boolean visible) { fullscreenVisible = visible; }
    public void setMinimapVisible(boolean visible) { minimapVisible = visible; }
    public void setFullscreenNameVisible(boolean visible) { fullscreenNameVisible = visible; }
    public void setMinimapNameVisible(boolean visible) { minimapNameVisible = visible; }

    @Override
    public String toString() {
        String outline = chunks.isEmpty() ? vertices.size() + " vertices" : chunks.size() + " chunks";
        return "\"" + name1 + "\" (" + name2 + ") in " + dimension.m_135782_() + ", " + outline;
    }
}
