/*
 * Caches plot views on the client, keyed by the long value ChunkPos.m_45589_ builds from a plot's
 * x and z. set rebuilds the map, and get looks up a plot by coordinates or by position.
 */
package com.ralrora.data.client;

import com.ralrora.data.view.PlotView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public final class ClientPlotData {
    private static final Map<Long, PlotView> PLOTS = new HashMap<>();

    private ClientPlotData() {}

    /**
     * The map is cleared first, so a null list leaves the cache empty; null entries are skipped,
     * and a later view with the same coordinates replaces an earlier one.
     */
    public static void set(List<PlotView> plots) {
        PLOTS.clear();
        if (plots == null) return;
        for (PlotView view : plots) {
            if (view == null) continue;
            PLOTS.put(ChunkPos.m_45589_(view.x(), view.z()), view);
        }
    }

    public static PlotView get(int x, int z) {
        return PLOTS.get(ChunkPos.m_45589_(x, z));
    }

    /**
     * A null position returns null instead of throwing.
     */
    public static PlotView get(ChunkPos pos) {
        if (pos == null) return null;
        return get(pos.f_45578_, pos.f_45579_);
    }

    public static Map<Long, PlotView> getAll() {
        return PLOTS;
    }
}
