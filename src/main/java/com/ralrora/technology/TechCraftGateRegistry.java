/*
 * Loads item craft gates from JSON data files in the tech_craft_locks folder on each data reload,
 * and answers whether a given stack is still locked for a player. Loader parses each file into an
 * immutable CraftGate, skipping bad entries with a warning. It then swaps the whole rule list into
 * RULES in one step, so readers never see a partial reload. getLockMessage walks that list;
 * CraftGate.matches checks the stack by item id or tag, and unlocked checks the player's team
 * against nation or town research through TechnologyService.
 */
package com.ralrora.technology;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechCraftGateRegistry {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new GsonBuilder().setLenient().create();
    /**
     * Starts empty, so nothing is locked until the first reload finishes. Readers get either the
     * whole old list or the whole new one, never a mix.
     */
    private static final AtomicReference<List<CraftGate>> RULES = new AtomicReference<>(List.of());

    private TechCraftGateRegistry() {
    }

    public static Collection<CraftGate> all() {
        return RULES.get();
    }

    /**
     * Returns null when nothing locks the stack, otherwise the message of the gate that does. Null
     * inputs and empty stacks count as unlocked.
     */
    public static String getLockMessage(ServerLevel level, ServerPlayer player, ItemStack stack) {
        if (level == null || player == null || stack == null || stack.m_41619_()) {
            return null;
        }

        // The first gate matching the stack decides
        for (CraftGate gate : RULES.get()) {
            if (!gate.matches(stack)) continue;
            // With allowCreative set, a player whose f_35937_ ability flag is on bypasses the
            // gate. This gate still decides the result, so later gates are not tried.
            if (gate.allowCreative() && player.m_150110_().f_35937_) return null;
            if (gate.unlocked(level, player)) return null;
            return gate.message();
        }

        return null;
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new Loader());
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {

        private Loader() {
            super(GSON, "tech_craft_locks");
        }

        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> entries, ResourceManager resourceManager, ProfilerFiller profiler) {
            List<CraftGate> loaded = new ArrayList<>();

            for (Map.Entry<ResourceLocation, JsonElement> entry : entries.entrySet()) {
                ResourceLocation rl = entry.getKey();
                JsonElement element = entry.getValue();

                if (!element.isJsonObject()) {
                    LOGGER.warn("[Diplomacy][TechCraft] Skipping {} because it is not a JSON object.", rl);
                    continue;
                }

                try {
                    JsonObject obj = element.getAsJsonObject();
                    // The id defaults to the file's resource location and the scope defaults to
                    // "town". Because fromId maps anything other than "town" to NATION, a typo
                    // such as "towns" gives a nation gate.
                    String id = GsonHelper.m_13851_(obj, "id", rl.toString()).toLowerCase();
                    TechScope scope = TechScope.fromId(GsonHelper.m_13851_(obj, "scope", "town"));
                    String requiredTech = GsonHelper.m_13851_(obj, "required_tech", "").toLowerCase();
                    // required_tech is mandatory even though required_all_tech can also list
                    // techs, so an entry without it is dropped.
                    if (requiredTech.isBlank()) {
                        LOGGER.warn("[Diplomacy][TechCraft] {} missing required_tech.", rl);
                        continue;
                    }

                    Set<ResourceLocation> items = readRlSet(obj, "items");
                    Set<ResourceLocation> tags = readRlSet(obj, "item_tags");
                    // A gate with nothing to match could never apply, so it is dropped.
                    if (items.isEmpty() && tags.isEmpty()) {
                        LOGGER.warn("[Diplomacy][TechCraft] {} defines no items or item_tags.", rl);
                        continue;
                    }

                    Set<String> requiredAllTech = readTechIdSet(obj, "required_all_tech");
                    Set<String> requiredAnyTech = readTechIdSet(obj, "required_any_tech");

                    boolean allowCreative = GsonHelper.m_13855_(obj, "allow_creative", true);
                    // Example of the default message: required_tech "bronze" gives "This recipe is
                    // locked. Research bronze first."
                    String message = GsonHelper.m_13851_(obj, "message", "This recipe is locked. Research " + requiredTech + " first.");

                    loaded.add(new CraftGate(
                            id,
                            scope,
                            requiredTech,
                            Collections.unmodifiableSet(requiredAllTech),
                            Collections.unmodifiableSet(requiredAnyTech),
                            allowCreative,
                            Collections.unmodifiableSet(items),
                            Collections.unmodifiableSet(tags),
                            message
                    ));
                } catch (Exception ex) {
                    // Any parse error, such as a non-string array element, skips only this entry,
                    // and the rest still load.
                    LOGGER.warn("[Diplomacy][TechCraft] Failed to parse {}: {}", rl, ex.getMessage());
                }
            }

            // The immutable copy replaces the old list in a single set, even when every entry
            // failed and the list is empty.
            RULES.set(List.copyOf(loaded));
            LOGGER.info("[Diplomacy][TechCraft] Loaded {} craft gate entries.", loaded.size());
        }

        /**
         * A leading "#" is stripped, so "#minecraft:logs" and "minecraft:logs" parse the same.
         * Tokens whose parse returns null are skipped. This reader serves both items and
         * item_tags.
         */
        private static Set<ResourceLocation> readRlSet(JsonObject obj, String key) {
            Set<ResourceLocation> out = new LinkedHashSet<>();
            JsonArray arr = GsonHelper.m_13832_(obj, key, new JsonArray());
            for (int i = 0; i < arr.size(); i++) {
                String token = arr.get(i).getAsString().trim();
                if (token.startsWith("#")) token = token.substring(1);
                ResourceLocation rl = ResourceLocation.m_135820_(token.toLowerCase());
                if (rl != null) out.add(rl);
            }
            return out;
        }

        /**
         * Trims and lowercases each id and drops blank ones; duplicates collapse in the set.
         */
        private static Set<String> readTechIdSet(JsonObject obj, String key) {
            Set<String> out = new LinkedHashSet<>();
            JsonArray arr = GsonHelper.m_13832_(obj, key, new JsonArray());
            for (int i = 0; i < arr.size(); i++) {
                String token = arr.get(i).getAsString().trim().toLowerCase();
                if (!token.isBlank()) out.add(token);
            }
            return out;
        }
    }

    public record CraftGate(
            String id,
            TechScope scope,
            String requiredTech,
            Set<String> requiredAllTech,
            Set<String> requiredAnyTech,
            boolean allowCreative,
            Set<ResourceLocation> itemIds,
            Set<ResourceLocation> itemTags,
            String message
    ) {
        /**
         * True when the stack's registry id is listed or the stack carries any listed item tag.
         */
        public boolean matches(ItemStack stack) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id != null && itemIds.contains(id)) return true;

            for (ResourceLocation tagId : itemTags) {
                if (stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, tagId))) return true;
            }

            return false;
        }

        /**
         * A player with no team is always locked out. Otherwise the gate's scope decides whose
         * research counts: the team's nation, or the team itself as a town.
         */
        public boolean unlocked(ServerLevel level, ServerPlayer player) {
            Team team = TeamManager.get(level).getTeamOf(player.m_20148_());
            if (team == null) return false;

            return switch (scope) {
                case NATION -> nationUnlocked(level, team);
                case TOWN -> townUnlocked(level, team);
            };
        }

        /**
         * All conditions must hold: requiredTech, every requiredAllTech entry, and at least one
         * requiredAnyTech entry when that set is non-empty. Example: required "a", all ["b"], any
         * ["c","d"] unlocks with a, b and d. A team with no nation stays locked.
         */
        private boolean nationUnlocked(ServerLevel level, Team team) {
            String nationId = team.getNationId();
            if (nationId == null || nationId.isBlank()) return false;

            if (!requiredTech.isBlank() && !TechnologyService.hasTech(level, nationId, requiredTech)) {
                return false;
            }

            for (String tech : requiredAllTech) {
                if (!TechnologyService.hasTech(level, nationId, tech)) return false;
            }

            if (!requiredAnyTech.isEmpty()) {
                boolean any = false;
                for (String tech : requiredAnyTech) {
                    if (TechnologyService.hasTech(level, nationId, tech)) {
                        any = true;
                        break;
                    }
                }
                if (!any) return false;
            }

            return true;
        }

        /**
         * Same rules as nationUnlocked, but checked against the team's own research by its id, so
         * no nation is needed.
         */
        private boolean townUnlocked(ServerLevel level, Team team) {
            if (!requiredTech.isBlank() && !TechnologyService.hasTownTech(level, team.getId(), requiredTech)) {
                return false;
            }

            for (String tech : requiredAllTech) {
                if (!TechnologyService.hasTownTech(level, team.getId(), tech)) return false;
            }

            if (!requiredAnyTech.isEmpty()) {
                boolean any = false;
                for (String tech : requiredAnyTech) {
                    if (TechnologyService.hasTownTech(level, team.getId(), tech)) {
                        any = true;
                        break;
                    }
                }
                if (!any) return false;
            }

            return true;
        }
    }
}
