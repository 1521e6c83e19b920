/*
 * Loads technology definitions from datapack JSON under the technologies folder and publishes them
 * as a read-only map keyed by lowercase namespace:path ids. On each reload, AddReloadListenerEvent
 * registers a Loader. Its apply parses every JSON object into a TechDefinition, and skips and logs
 * any entry that is not an object or fails to parse. It then runs validate and swaps in the whole
 * map with one atomic set. The static accessors read whichever map was last published, so a lookup
 * never sees a half-built reload. Validation warns about missing prerequisites and prerequisite
 * cycles but drops no definition.
 */
package com.ralrora.technology;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechTreeRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Starts as an empty map, so lookups before the first reload return null or empty views. Each
     * reload replaces the reference rather than changing the map in place.
     */
    private static final AtomicReference<Map<String, TechDefinition>> DEFINITIONS = new AtomicReference<>(Map.of());

    private TechTreeRegistry() {
    }

    /**
     * Returns a view of the map published at call time; a later reload installs a new map and
     * leaves this view on the old one.
     */
    public static Collection<TechDefinition> all() {
        return DEFINITIONS.get().values();
    }

    /**
     * Lowercases the id because every key is built from lowercased text, so lookups ignore case;
     * null or blank ids return null without touching the map. No namespace is added here, so a
     * caller must pass the full namespace:path form to match.
     */
    public static TechDefinition get(String techId) {
        if (techId == null || techId.isBlank()) {
            return null;
        }
        return DEFINITIONS.get().get(techId.toLowerCase());
    }

    /**
     * Same snapshot behavior as all(): the set belongs to the map published at call time.
     */
    public static Set<String> ids() {
        return DEFINITIONS.get().keySet();
    }

    public static boolean isKnown(String techId) {
        return get(techId) != null;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        private Loader() {
            super(GSON, "technologies");
        }

        /**
         * A duplicate id overwrites the earlier definition while LinkedHashMap keeps the key at
         * its first position. The map is published even when empty, which clears any previous
         * definitions.
         */
        protected void apply(Map<ResourceLocation, JsonElement> jsonEntries, ResourceManager resourceManager, net.minecraft.util.profiling.ProfilerFiller profiler) {
            Map<String, TechDefinition> loaded = new LinkedHashMap<>();

            for (Map.Entry<ResourceLocation, JsonElement> entry : jsonEntries.entrySet()) {
                ResourceLocation rl = entry.getKey();
                JsonElement element = entry.getValue();
                if (!element.isJsonObject()) {
                    LOGGER.warn("[Diplomacy][Tech] Skipping {} because it is not a JSON object.", rl);
                    continue;
                }

                // Any exception from parse drops only this file, including the
                // IllegalArgumentException from readId or a getAsString failure on an array entry.
                try {
                    TechDefinition def = parse(rl, element.getAsJsonObject());
                    loaded.put(def.id(), def);
                } catch (Exception ex) {
                    LOGGER.warn("[Diplomacy][Tech] Failed to parse {}: {}", rl, ex.getMessage());
                }
            }

            validate(loaded);
            // Wrapped unmodifiable so callers of all() and ids() cannot alter the published map.
            DEFINITIONS.set(Collections.unmodifiableMap(loaded));
            LOGGER.info("[Diplomacy][Tech] Loaded {} technologies.", loaded.size());
        }

        private static TechDefinition parse(ResourceLocation rl, JsonObject obj) {
            String id = readId(rl, obj);
            String name = GsonHelper.m_13851_(obj, "name", id);
            String description = GsonHelper.m_13851_(obj, "description", "");
            TechScope scope = TechScope.fromId(GsonHelper.m_13851_(obj, "scope", "nation"));
            String ideology = GsonHelper.m_13851_(obj, "ideology", "");
            String era = GsonHelper.m_13851_(obj, "era", "generic");
            // cost is clamped to at least 1, so 0 or -5 becomes 1; unlock_policy_slots below is
            // clamped to at least 0.
            int cost = Math.max(1, GsonHelper.m_13824_(obj, "cost", 20));
            int gridX = GsonHelper.m_13824_(obj, "x", 0);
            int gridY = GsonHelper.m_13824_(obj, "y", 0);
            int unlockPolicySlots = Math.max(0, GsonHelper.m_13824_(obj, "unlock_policy_slots", 0));

            // Prerequisites are lowercased and rebuilt in the same namespace:path form that readId
            // produces, so validate and dfs can match them against map keys. Text that fails to
            // parse is kept as raw lowercase text. Blank entries are skipped, and the
            // LinkedHashSet drops repeats while keeping file order.
            Set<String> prereqs = new LinkedHashSet<>();
            JsonArray arr = GsonHelper.m_13832_(obj, "prerequisites", new JsonArray());
            for (int i = 0; i < arr.size(); i++) {
                String p = arr.get(i).getAsString().toLowerCase();
                if (!p.isBlank()) {
                    ResourceLocation parsedPre = ResourceLocation.m_135820_(p);
                    prereqs.add(parsedPre != null ? parsedPre.m_135827_() + ":" + parsedPre.m_135815_() : p);
                }
            }

            // Policy ids are only lowercased and de-duplicated, not rebuilt as resource locations
            // like prerequisites.
            Set<String> unlockPolicies = new LinkedHashSet<>();
            JsonArray policyArr = GsonHelper.m_13832_(obj, "unlock_policies", new JsonArray());
            for (int i = 0; i < policyArr.size(); i++) {
                String p = policyArr.get(i).getAsString().toLowerCase();
                if (!p.isBlank()) {
                    unlockPolicies.add(p);
                }
            }

            JsonObject bonuses = GsonHelper.m_13841_(obj, "nation_bonuses", new JsonObject());
            NationTechBonus nationBonuses = new NationTechBonus(
                    GsonHelper.m_13824_(bonuses, "science_per_day_bonus", 0),
                    GsonHelper.m_13824_(bonuses, "influence_per_day_bonus", 0),
                    GsonHelper.m_13824_(bonuses, "policy_slots_bonus", 0),
                    GsonHelper.m_13824_(bonuses, "team_claim_cap_bonus", 0),
                    GsonHelper.m_13824_(bonuses, "nation_claim_cap_bonus", 0),
                    readMultiplier(bonuses, "science_mult"),
                    readMultiplier(bonuses, "team_upkeep_mult"),
                    readMultiplier(bonuses, "nation_upkeep_mult"),
                    readMultiplier(bonuses, "town_tax_mult"),
                    readMultiplier(bonuses, "war_exhaustion_mult")
            );

            // The announce target passed here depends on scope: NATION gets server, any other
            // scope gets town.
            String announceTarget = GsonHelper.m_13851_(obj, "research_announce_target", scope == TechScope.NATION ? "server" : "town");
            String announceMessage = GsonHelper.m_13851_(obj, "research_announce_message", "");
            String researchSound = GsonHelper.m_13851_(obj, "research_sound", "minecraft:ui.toast.challenge_complete");
            String researchSoundTarget = GsonHelper.m_13851_(obj, "research_sound_target", "same");
            float researchSoundVolume = (float) GsonHelper.m_144742_(obj, "research_sound_volume", 0.9D);
            float researchSoundPitch = (float) GsonHelper.m_144742_(obj, "research_sound_pitch", 1.0D);

            return new TechDefinition(id, name, description, scope, ideology, era, cost, gridX, gridY, prereqs,
                    unlockPolicySlots, unlockPolicies, nationBonuses, announceTarget, announceMessage, researchSound,
                    researchSoundTarget, researchSoundVolume, researchSoundPitch);
        }

        private static String readId(ResourceLocation rl, JsonObject obj) {
            // Without an id field the id comes from the file's own resource location. Either way
            // the text is lowercased and must parse; a null result throws, and apply then skips
            // the file.
            String defaultId = rl.m_135827_() + ":" + rl.m_135815_();
            String raw = GsonHelper.m_13851_(obj, "id", defaultId).toLowerCase();
            ResourceLocation parsed = ResourceLocation.m_135820_(raw);
            if (parsed == null) {
                throw new IllegalArgumentException("Invalid technology id: " + raw);
            }
            return parsed.m_135827_() + ":" + parsed.m_135815_();
        }

        /**
         * Only logs; nothing is removed, so definitions with missing prerequisites or cycles are
         * still published.
         */
        private static void validate(Map<String, TechDefinition> defs) {
            if (defs.isEmpty()) {
                LOGGER.warn("[Diplomacy][Tech] No technologies found in datapacks under data/*/technologies/*.json");
                return;
            }

            for (TechDefinition def : defs.values()) {
                for (String pre : def.prerequisites()) {
                    if (!defs.containsKey(pre)) {
                        LOGGER.warn("[Diplomacy][Tech] {} references missing prerequisite {}.", def.id(), pre);
                    }
                }
            }

            List<String> cycle = detectCycle(defs);
            if (!cycle.isEmpty()) {
                LOGGER.warn("[Diplomacy][Tech] Dependency cycle detected: {}", String.join(" -> ", cycle));
            }
        }

        private static double readMultiplier(JsonObject obj, String key) {
            // Clamped to a floor of 0.01, so a value of 0 or -2 becomes 0.01.
            return Math.max(0.01D, GsonHelper.m_144742_(obj, key, 1.0D));
        }

        /**
         * Starts a depth-first search from each id in insertion order. All searches share one
         * state map, so nodes finished in an earlier search are not walked again. Returns the
         * first cycle found, or an empty list.
         */
        private static List<String> detectCycle(Map<String, TechDefinition> defs) {
            Map<String, Integer> state = new HashMap<>();
            ArrayDeque<String> stack = new ArrayDeque<>();
            for (String id : defs.keySet()) {
                List<String> out = dfs(id, defs, state, stack);
                if (!out.isEmpty()) {
                    return out;
                }
            }
            return List.of();
        }

        // state: 1 = on the current path, 2 = fully visited
        private static List<String> dfs(String id, Map<String, TechDefinition> defs, Map<String, Integer> state, ArrayDeque<String> stack) {
            // Meeting a node already on the current path closes a cycle. push adds to the front of
            // the deque, so iterating walks from the newest node back to id. Reversing and
            // appending id gives the loop in search order. Example: A requires B and B requires A,
            // so the stack is [B, A], the collected list is [B, A], reversed it is [A, B], and the
            // result is A -> B -> A.
            Integer s = state.get(id);
            if (s != null) {
                if (s == 1) {
                    List<String> cycle = new ArrayList<>();
                    for (String current : stack) {
                        cycle.add(current);
                        if (current.equals(id)) {
                            break;
                        }
                    }
                    Collections.reverse(cycle);
                    cycle.add(id);
                    return cycle;
                }
                // A fully visited node has already been searched without finding a cycle, so it
                // cannot lead to one from here.
                return List.of();
            }

            state.put(id, 1);
            stack.push(id);
            TechDefinition def = defs.get(id);
            if (def != null) {
                for (String pre : def.prerequisites()) {
                    // Prerequisites absent from the map are skipped here, since validate already
                    // warned about them.
                    if (!defs.containsKey(pre)) {
                        continue;
                    }
                    List<String> cycle = dfs(pre, defs, state, stack);
                    if (!cycle.isEmpty()) {
                        // Returning early leaves entries on the stack and in state 1. This does no
                        // harm because detectCycle stops at the first cycle.
                        return cycle;
                    }
                }
            }
            // Reached only when no cycle passes through id, so id leaves the path and is marked
            // finished.
            stack.pop();
            state.put(id, 2);
            return List.of();
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> jsonEntries, ResourceManager manager, ProfilerFiller filler) {
            // In the shown code, apply is called only from here.
            apply(jsonEntries, manager, filler);
        }
    }
}
