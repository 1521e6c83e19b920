// Stand-in of the host API (Minecraft 1.20.1): a tag id; its members come from data/<ns>/tags/<kind>/<path>.json on the classpath.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<String, Set<ResourceLocation>> CACHE = new ConcurrentHashMap<>();

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    /** The ids this tag holds, nested tags resolved. */
    public Set<ResourceLocation> values() {
        return resolve(folder(), location, new LinkedHashSet<>());
    }

    public boolean contains(ResourceLocation id) {
        return id != null && values().contains(id);
    }

    private String folder() {
        String kind = registry.m_135782_().m_135815_();
        return kind.equals("entity_type") ? "entity_types" : kind + "s";
    }

    private static Set<ResourceLocation> resolve(String folder, ResourceLocation tag, Set<ResourceLocation> seen) {
        String path = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        Set<ResourceLocation> cached = CACHE.get(path);
        if (cached != null) return cached;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        if (!seen.add(tag)) return out;
        // Only the first file found for this path is read, whereas Minecraft merges the tag from
        // every pack and honours "replace".
        try (InputStream in = TagKey.class.getClassLoader().getResourceAsStream(path)) {
            if (in != null) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : json.getAsJsonArray("values")) {
                    String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                    // A nested tag with no file adds nothing here, whereas Minecraft fails to load
                    // a tag whose required reference is missing.
                    if (v.startsWith("#")) out.addAll(resolve(folder, new ResourceLocation(v.substring(1)), seen));
                    else out.add(new ResourceLocation(v));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad tag file " + path, e);
        }
        CACHE.put(path, out);
        return out;
    }
}
