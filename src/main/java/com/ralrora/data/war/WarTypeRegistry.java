/*
 * Keeps the active war type definitions in one atomically swapped map. The map starts with six
 * built-in entries, and on each datapack reload the Loader replaces it with fresh built-ins
 * overlaid by the parsed JSON files from the war_types folder. resolve looks up an exact id, then
 * the matching enum id, then skirmish. declareOptions filters all entries by puppet status,
 * declare phase and required nation technology. Readers never lock, and each reload publishes a
 * new map in a single set call.
 */
package com.ralrora.data.war;

import com.ralrora.data.Nation;
import com.ralrora.technology.TechnologyService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Datapack loader for custom JSON wartypes.
 * Built-ins are always available even if datapack files are missing.
 */
@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WarTypeRegistry {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Lenient parsing lets the reload listener accept datapack JSON written with relaxed syntax.
     */
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Seeded with the built-ins so lookups work before any reload has run; the reference is
     * replaced whole, not edited in place.
     */
    private static final AtomicReference<Map<String, WarTypeDefinition>> DEFINITIONS = new AtomicReference<>(defaultDefinitions());

    private WarTypeRegistry() {}

    public static Collection<WarTypeDefinition> all() {
        // The view belongs to whichever map was current at the call, so a later reload swaps in a
        // new map and leaves a view already returned unchanged.
        return DEFINITIONS.get().values();
    }

    public static WarTypeDefinition resolve(String warTypeId) {
        if (warTypeId == null || warTypeId.isBlank()) {
            // The skirmish key is in every map this class builds, because built-ins are re-added
            // first on each reload and entries are only ever added or overwritten.
            return DEFINITIONS.get().get(WarType.SKIRMISH.id());
        }
        String id = warTypeId.trim().toLowerCase(Locale.ROOT);
        WarTypeDefinition def = DEFINITIONS.get().get(id);
        if (def != null) return def;

        // Fall back to the definition of the matching base enum id.
        WarType base = WarType.fromId(warTypeId);
        return DEFINITIONS.get().getOrDefault(base.id(), DEFINITIONS.get().get("skirmish"));
    }

    public static List<WarTypeDefinition> declareOptions(ServerLevel level, Nation nation, boolean escalation) {
        List<WarTypeDefinition> out = new ArrayList<>();
        if (nation == null) return out;
        for (WarTypeDefinition def : all()) {
            if (!def.isAvailableForNation(nation)) continue;
            // An escalation request keeps phases "escalation" and "both", and a new-war request
            // keeps "new" and "both"; with the built-ins, nuclear appears only for escalation.
            if (escalation && !def.supportsEscalation()) continue;
            if (!escalation && !def.supportsNewWar()) continue;
            if (!def.requiresNationTech().isBlank()) {
                // A tech requirement can only be checked against a level, so a null level hides
                // every type that needs a technology.
                if (level == null || !TechnologyService.hasTech(level, nation.getId(), def.requiresNationTech())) {
                    continue;
                }
            }
            out.add(def);
        }
        return out;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // A new Loader is registered on each reload event, so war types are re-read along with the
        // other server data.
        event.addListener(new Loader());
    }

    /**
     * Insertion order is kept, so before the first reload all() lists the built-ins in this order.
     */
    private static Map<String, WarTypeDefinition> defaultDefinitions() {
        Map<String, WarTypeDefinition> out = new LinkedHashMap<>();
        putBase(out, "skirmish", "Skirmish", WarType.SKIRMISH, "new", "", "Limited conflict.");
        putBase(out, "annexation", "Annexation", WarType.ANNEXATION, "new", "", "Captured towns can transfer.");
        putBase(out, "tribute", "Tribute", WarType.TRIBUTE, "new", "", "Winner receives treasury tribute.");
        putBase(out, "puppet", "Puppet", WarType.PUPPET, "new", "", "Loser becomes a puppet.");
        putBase(out, "freedom", "Freedom", WarType.FREEDOM, "new", "", "Puppet seeks independence.");
        putBase(out, "nuclear", "Nuclear", WarType.NUCLEAR, "escalation", "", "Escalate an active war.");
        return out;
    }

    private static void putBase(
        Map<String, WarTypeDefinition> out,
        String id,
        String name,
        WarType base,
        String phase,
        String requiredTech,
        String description) {
        WarTypeDefinition def = new WarTypeDefinition(id, name, base, phase, requiredTech, description);
        out.put(def.id(), def);
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {
        private Loader() {
            // Reads every JSON file under the war_types directory of each namespace.
            super(GSON, "war_types");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> entries, ResourceManager resourceManager, ProfilerFiller profiler) {
            // Starting from fresh built-ins lets a datapack override a built-in by reusing its id
            // but never remove it, and keeps entries from an earlier reload from lingering.
            Map<String, WarTypeDefinition> loaded = new LinkedHashMap<>(defaultDefinitions());
            for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet()) {
                ResourceLocation rl = entry.getKey();
                JsonElement element = entry.getValue();
                if (!element.isJsonObject()) {
                    LOGGER.warn("[Diplomacy][WarTypes] Skipping {} because it is not a JSON object.", rl);
                    continue;
                }
                try {
                    WarTypeDefinition def = parse(rl, element.getAsJsonObject());
                    loaded.put(def.id(), def);
                } catch (Exception ex) {
                    LOGGER.warn("[Diplomacy][WarTypes] Failed to parse {}: {}", rl, ex.getMessage());
                }
            }
            // Map.copyOf makes the published map unmodifiable with unspecified iteration order, so
            // after a reload all() need not follow the built-in order.
            DEFINITIONS.set(Map.copyOf(loaded));
            // The logged count includes the built-ins.
            LOGGER.info("[Diplomacy][WarTypes] Loaded {} war type entries.", loaded.size());
        }

        private static WarTypeDefinition parse(ResourceLocation rl, JsonObject obj) {
            // A file with no id field takes its resource location as its id, such as
            // "mypack:border_war".
            String id = GsonHelper.m_13851_(obj, "id", rl.toString()).toLowerCase(Locale.ROOT);
            String displayName = GsonHelper.m_13851_(obj, "name", id);
            // Because base_type defaults to the id, a file with id "tribute" maps to TRIBUTE, but
            // "mypack:tribute" matches no enum id and maps to SKIRMISH.
            String baseTypeRaw = GsonHelper.m_13851_(obj, "base_type", id);
            WarType baseType = WarType.fromId(baseTypeRaw);
            String phase = GsonHelper.m_13851_(obj, "declare_phase", "new");
            String requiresNationTech = GsonHelper.m_13851_(obj, "requires_nation_tech", "").toLowerCase(Locale.ROOT);
            String description = GsonHelper.m_13851_(obj, "description", "");
            return new WarTypeDefinition(id, displayName, baseType, phase, requiresNationTech, description);
        }
    }
}
