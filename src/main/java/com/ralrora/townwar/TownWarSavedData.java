/*
 * Level saved data for town wars: the list of running conflicts and, per town, the tick of its
 * last declaration. Mutators mark the data dirty so m_7176_ writes both as lists of compounds, and
 * load rebuilds them. Town keys are lower-cased on every read and write, and ticks are floored at
 * 0.
 */
package com.ralrora.townwar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class TownWarSavedData extends SavedData {

    private static final String DATA_NAME = "diplomacy_town_war_data";

    /**
     * Insertion order is kept and duplicates are not checked. TownWarConflict defines no equals,
     * so removeConflict matches only the same instance.
     */
    private final List<TownWarConflict> activeConflicts;
    private final Map<String, Long> lastDeclarationTickByTown;

    public TownWarSavedData() {
        this.activeConflicts = new ArrayList<>();
        this.lastDeclarationTickByTown = new HashMap<>();
    }

    public static TownWarSavedData get(final ServerLevel level) {
        return level.m_8895_().m_164861_(TownWarSavedData::load, TownWarSavedData::new, DATA_NAME);
    }

    /**
     * Returns the live list, so callers that change it directly must mark the data dirty
     * themselves for the change to be saved.
     */
    public List<TownWarConflict> getActiveConflicts() {
        return activeConflicts;
    }

    public void addConflict(final TownWarConflict conflict) {
        if (conflict == null) {
            return;
        }
        activeConflicts.add(conflict);
        this.m_77762_();
    }

    public void removeConflict(final TownWarConflict conflict) {
        if (conflict == null) {
            return;
        }
        // Marks the data dirty even when the conflict was not in the list.
        activeConflicts.remove(conflict);
        this.m_77762_();
    }

    public long getLastDeclarationTick(final String townId) {
        if (townId == null || townId.isBlank()) {
            return 0L;
        }
        // Unknown or blank towns read as tick 0.
        return Math.max(0L, lastDeclarationTickByTown.getOrDefault(townId.toLowerCase(), 0L));
    }

    public void setLastDeclarationTick(final String townId, final long tick) {
        if (townId == null || townId.isBlank()) {
            return;
        }
        lastDeclarationTickByTown.put(townId.toLowerCase(), Math.max(0L, tick));
        this.m_77762_();
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        final ListTag conflicts = new ListTag();
        for (TownWarConflict conflict : activeConflicts) {
            conflicts.add(conflict.save());
        }
        tag.m_128365_("conflicts", conflicts);

        final ListTag lastDecl = new ListTag();
        for (Map.Entry<String, Long> entry : lastDeclarationTickByTown.entrySet()) {
            final CompoundTag row = new CompoundTag();
            row.m_128359_("town", entry.getKey());
            row.m_128356_("tick", Math.max(0L, entry.getValue()));
            lastDecl.add(row);
        }
        tag.m_128365_("lastDeclaration", lastDecl);

        return tag;
    }

    public static TownWarSavedData load(final CompoundTag tag) {
        final TownWarSavedData out = new TownWarSavedData();

        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("conflicts", 9)) {
            // A missing or wrongly typed entry is skipped, leaving that collection empty.
            final ListTag conflicts = tag.m_128437_("conflicts", 10);
            for (int i = 0; i < conflicts.size(); i++) {
                out.activeConflicts.add(TownWarConflict.load(conflicts.m_128728_(i)));
            }
        }

        if (tag.m_128425_("lastDeclaration", 9)) {
            final ListTag list = tag.m_128437_("lastDeclaration", 10);
            for (int i = 0; i < list.size(); i++) {
                final CompoundTag row = list.m_128728_(i);
                final String town = row.m_128461_("town").toLowerCase();
                // Blank names are dropped, so loaded keys match the non-blank keys that
                // setLastDeclarationTick accepts.
                if (!town.isBlank()) {
                    out.lastDeclarationTickByTown.put(town, Math.max(0L, row.m_128454_("tick")));
                }
            }
        }

        return out;
    }
}
