/*
 * Loads policy definitions from datapack JSON in the "policies" resource folder and serves them by
 * id. A Forge event handler registers Loader on each reload. Loader turns every JSON object into a
 * PolicyDefinition keyed by its normalised id, logs and skips entries that fail, and warns when a
 * prerequisite or conflict names an unknown policy. It then swaps the whole map into DEFINITIONS
 * in one step. all() and get() read whichever map was published last, starting from an empty map
 * before the first load.
 */
package com.ralrora.policy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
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
public final class PolicyRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Holds an unmodifiable map that is replaced, never changed in place, so a collection taken
     * from all() keeps the definitions of the reload it came from.
     */
    private static final AtomicReference<Map<String, PolicyDefinition>> DEFINITIONS = new AtomicReference<>(Map.of());

    private PolicyRegistry() {
    }

    public static Collection<PolicyDefinition> all() {
        return DEFINITIONS.get().values();
    }

    public static PolicyDefinition get(final String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        // Keys are lower-cased ids built by readId, so the lookup lower-cases its argument; an
        // unknown id returns null.
        return DEFINITIONS.get().get(id.toLowerCase());
    }

    @SubscribeEvent
    public static void onAddReloadListeners(final AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        private Loader() {
            // Reads JSON files from the "policies" folder, parsed with the lenient GSON.
            super(GSON, "policies");
        }

        protected void apply(final Map<ResourceLocation, JsonElement> jsonEntries,
                             final ResourceManager resourceManager,
                             final ProfilerFiller profiler) {
            Map<String, PolicyDefinition> loaded = new LinkedHashMap<>();

            for (Map.Entry<ResourceLocation, JsonElement> entry : jsonEntries.entrySet()) {
                ResourceLocation rl = entry.getKey();
                JsonElement element = entry.getValue();
                // A file that is not a JSON object is logged and skipped, and the rest of the
                // reload goes on.
                if (!element.isJsonObject()) {
                    LOGGER.warn("[Diplomacy][Policy] Skipping {} because it is not a JSON object.", rl);
                    continue;
                }
                try {
                    PolicyDefinition def = parse(rl, element.getAsJsonObject());
                    // If two files resolve to the same id, the one iterated later replaces the
                    // earlier, and the key keeps its first position in the LinkedHashMap.
                    loaded.put(def.id(), def);
                } catch (Exception ex) {
                    // Any parse error, including an invalid id, drops only this policy.
                    LOGGER.warn("[Diplomacy][Policy] Failed to parse {}: {}", rl, ex.getMessage());
                }
            }

            // Validation only logs: every parsed policy is published, even one whose references
            // are unknown.
            validate(loaded);
            // Publishing the finished map in one set means readers never see a half-filled
            // registry.
            DEFINITIONS.set(Collections.unmodifiableMap(loaded));
            LOGGER.info("[Diplomacy][Policy] Loaded {} policies.", loaded.size());
        }

        private static PolicyDefinition parse(final ResourceLocation rl, final JsonObject obj) {
            String id = readId(rl, obj);
            // The display name falls back to the id; description, ideology and branch fall back to
            // empty, and category to "economy".
            String name = GsonHelper.m_13851_(obj, "name", id);
            String description = GsonHelper.m_13851_(obj, "description", "");
            String ideology = GsonHelper.m_13851_(obj, "ideology", "");
            PolicyCategory category = PolicyCategory.fromString(GsonHelper.m_13851_(obj, "category", "economy"));
            String branch = GsonHelper.m_13851_(obj, "branch", "");
            // Numeric fields get defaults and floors: cost 25 and cooldown 2 days when absent and
            // never below 0, and min_slots at least 1. A cost of -5 is stored as 0.
            int cost = Math.max(0, GsonHelper.m_13824_(obj, "cost", 25));
            int cooldown = Math.max(0, GsonHelper.m_13824_(obj, "cooldown_days", 2));
            int minSlotsRequired = Math.max(1, GsonHelper.m_13824_(obj, "min_slots", 1));
            // ai_weight defaults to 0.0 and is not clamped.
            double aiWeight = GsonHelper.m_144742_(obj, "ai_weight", 0.0);

            Set<String> prerequisites = readStringSet(obj, "prerequisites");
            Set<String> requiredTechs = readStringSet(obj, "required_techs");
            Set<String> conflicts = readStringSet(obj, "conflicts");

            // A missing modifiers object gives every multiplier 1.0 and both per-day amounts 0,
            // the same as identity(). The two integer amounts are not clamped and may be negative.
            JsonObject modsObj = GsonHelper.m_13841_(obj, "modifiers", new JsonObject());
            PolicyModifierSet modifiers = new PolicyModifierSet(
                    readMultiplier(modsObj, "science_mult"),
                    readMultiplier(modsObj, "team_upkeep_mult"),
                    readMultiplier(modsObj, "nation_upkeep_mult"),
                    readMultiplier(modsObj, "tax_mult"),
                    readMultiplier(modsObj, "war_exhaustion_mult"),
                    GsonHelper.m_13824_(modsObj, "influence_per_day_bonus", 0),
                    GsonHelper.m_13824_(modsObj, "unrest_per_day", 0)
            );

            return new PolicyDefinition(
                    id,
                    name,
                    description,
                    ideology,
                    category,
                    branch,
                    cost,
                    cooldown,
                    minSlotsRequired,
                    aiWeight,
                    prerequisites,
                    requiredTechs,
                    conflicts,
                    modifiers
            );
        }

        private static String readId(final ResourceLocation rl, final JsonObject obj) {
            // The id falls back to the resource location's two parts joined by a colon. It is
            // lower-cased, parsed as a ResourceLocation and rebuilt, so the stored key has that
            // same two-part form. A null parse result throws, and apply catches it.
            String defaultId = rl.m_135827_() + ":" + rl.m_135815_();
            String raw = GsonHelper.m_13851_(obj, "id", defaultId).toLowerCase();
            ResourceLocation id = ResourceLocation.m_135820_(raw);
            if (id == null) {
                throw new IllegalArgumentException("Invalid policy id: " + raw);
            }
            return id.m_135827_() + ":" + id.m_135815_();
        }

        private static Set<String> readStringSet(final JsonObject obj, final String key) {
            // A missing array gives an empty set. Entries are lower-cased, blanks are dropped and
            // duplicates merged while order is kept. An element that can't be read as a string
            // throws, and apply then drops the whole policy.
            JsonArray arr = GsonHelper.m_13832_(obj, key, new JsonArray());
            Set<String> out = new LinkedHashSet<>();
            for (int i = 0; i < arr.size(); i++) {
                String id = arr.get(i).getAsString().toLowerCase();
                if (!id.isBlank()) {
                    out.add(id);
                }
            }
            return out;
        }

        private static double readMultiplier(final JsonObject obj, final String key) {
            // A missing multiplier defaults to 1.0 and any value is floored at 0.01, so 0 or -2
            // become 0.01 and a multiplier is never zero or negative.
            return Math.max(0.01, GsonHelper.m_144742_(obj, key, 1.0));
        }

        private static void validate(final Map<String, PolicyDefinition> defs) {
            // An empty result is only warned about; apply still publishes the empty map.
            if (defs.isEmpty()) {
                LOGGER.warn("[Diplomacy][Policy] No policies found in datapacks under data/*/policies/*.json");
                return;
            }

            for (PolicyDefinition def : defs.values()) {
                // Only prerequisites and conflicts are checked, comparing ids after the
                // lower-casing done by readStringSet and readId.
                for (String pre : def.prerequisites()) {
                    if (!defs.containsKey(pre)) {
                        LOGGER.warn("[Diplomacy][Policy] {} references missing prerequisite {}.", def.id(), pre);
                    }
                }
                for (String conflict : def.conflicts()) {
                    if (!defs.containsKey(conflict)) {
                        LOGGER.warn("[Diplomacy][Policy] {} references missing conflict {}.", def.id(), conflict);
                    }
                }
            }
        }

        // Reload entry point; hands the prepared JSON over to apply.
        @Override
        protected void m_5787_(final Map<ResourceLocation, JsonElement> jsonEntries,
                               final ResourceManager manager,
                               final ProfilerFiller filler) {
            apply(jsonEntries, manager, filler);
        }
    }
}
