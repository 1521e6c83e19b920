/*
 * Caches nations by id in a mutable static map that set replaces and update adds to or overwrites.
 */
package com.ralrora.data.client;

import com.ralrora.data.Nation;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Client-side cache of nation data. */
public class ClientNationData {

    private static final Map<String, Nation> NATIONS = new HashMap<>();

    public static void update(Nation nation) {
        NATIONS.put(nation.getId(), nation);
    }

    public static void set(Collection<Nation> nations) {
        NATIONS.clear();
        for (Nation n : nations) NATIONS.put(n.getId(), n);
    }

    /**
     * The id is lower-cased before lookup, so it matches only nations stored under an already
     * lower-case id; a null id throws.
     */
    public static Nation get(String id) {
        return NATIONS.get(id.toLowerCase());
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, Nation> getAll() { return NATIONS; }
}
