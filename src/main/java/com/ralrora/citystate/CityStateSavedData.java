/*
 * Per-level persistent store of city-states, keyed by dimension id plus bell coordinates. Handlers
 * call get for the level's instance, use getOrCreate or getByBell for bell lookups, and use
 * findByPosition for any position. processDaily advances every city-state at most once per day
 * number. Saving writes each city-state plus the last processed day, and load rebuilds keys from
 * each loaded city-state's own dimension and bell position.
 */
package com.ralrora.citystate;

import com.ralrora.compat.MapFrontiersCompat;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.saveddata.SavedData;

public class CityStateSavedData extends SavedData {
    private static final String DATA_NAME = "diplomacy_city_states";
    /**
     * Keys come from makeKey, so there is one city-state per bell block per dimension.
     */
    private final Map<String, CityState> cityStates = new HashMap<>();
    /**
     * Highest day already handled by processDaily. It starts at 0, so a fresh store ignores day 0.
     */
    private long lastProcessedDay;

    public static CityStateSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(CityStateSavedData::load, CityStateSavedData::new, DATA_NAME);
    }

    /**
     * On a bell's first use this creates the city-state, stores it, calls m_77762_ and syncs
     * MapFrontiersCompat. Later calls return the stored one unchanged.
     */
    public CityState getOrCreate(ServerLevel level, BlockPos bellPos) {
        String key = makeKey(level.m_46472_().m_135782_().toString(), bellPos);
        CityState cityState = cityStates.get(key);
        if (cityState == null) {
            cityState = CityState.create(level, bellPos);
            cityStates.put(key, cityState);
            m_77762_();
            MapFrontiersCompat.syncCityStates(level);
        }
        return cityState;
    }

    public CityState getByBell(ServerLevel level, BlockPos bellPos) {
        return cityStates.get(makeKey(level.m_46472_().m_135782_().toString(), bellPos));
    }

    /**
     * Among city-states in this dimension whose isInside accepts pos, it picks the one whose bell
     * is nearest horizontally, ignoring y. Squared distances are compared. For example, bells 3
     * and 5 blocks away on x give 9 and 25, so the first wins. Ties keep the first found in
     * HashMap iteration order.
     */
    public CityState findByPosition(ServerLevel level, BlockPos pos) {
        CityState best = null;
        double bestDist = Double.MAX_VALUE;
        String dim = level.m_46472_().m_135782_().toString();
        for (CityState cityState : cityStates.values()) {
            if (!cityState.getDimension().equals(dim)) continue;
            if (cityState.isInside(pos)) {
                double dx = pos.m_123341_() - cityState.getBellPos().m_123341_();
                double dz = pos.m_123343_() - cityState.getBellPos().m_123343_();
                double dist = dx * dx + dz * dz;
                if (dist < bestDist) {
                    bestDist = dist;
                    best = cityState;
                }
            }
        }
        return best;
    }

    /**
     * Returns the map's live values view, not a copy.
     */
    public Collection<CityState> getAll() {
        return cityStates.values();
    }

    /**
     * A day not greater than lastProcessedDay is ignored, so repeat calls for one day do nothing
     * and skipped days are not replayed one by one. Each city-state gets its own RandomSource,
     * seeded by XOR of level.m_7328_(), its bell's m_121878_ and day times 31, so the seed varies
     * with both bell and day.
     */
    public void processDaily(ServerLevel level, long day) {
        if (day <= lastProcessedDay) {
            return;
        }
        boolean dirty = false;
        for (CityState cityState : cityStates.values()) {
            long seed = level.m_7328_() ^ cityState.getBellPos().m_121878_() ^ (day * 31L);
            RandomSource random = RandomSource.m_216335_(seed);
            if (cityState.applyDaily(level, day, random)) {
                dirty = true;
            }
        }
        lastProcessedDay = day;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (CityState cityState : cityStates.values()) {
            list.add(cityState.save());
        }
        tag.m_128365_("cityStates", list);
        tag.m_128356_("lastProcessedDay", lastProcessedDay);
        return tag;
    }

    /**
     * Entries are re-keyed from each loaded city-state, so two saved entries sharing a dimension
     * and bell position leave only the later one.
     */
    public static CityStateSavedData load(CompoundTag tag) {
        CityStateSavedData data = new CityStateSavedData();
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_("cityStates", 9)) {
            ListTag list = tag.m_128437_("cityStates", 10);
            for (int i = 0; i < list.size(); i++) {
                CityState cityState = CityState.load(list.m_128728_(i));
                String key = makeKey(cityState.getDimension(), cityState.getBellPos());
                data.cityStates.put(key, cityState);
            }
        }
        data.lastProcessedDay = tag.m_128454_("lastProcessedDay");
        return data;
    }

    /**
     * For example, a bell at 10, 64, -5 in dimension D gives D|10|64|-5.
     */
    private static String makeKey(String dimension, BlockPos pos) {
        return dimension + "|" + pos.m_123341_() + "|" + pos.m_123342_() + "|" + pos.m_123343_();
    }
}
