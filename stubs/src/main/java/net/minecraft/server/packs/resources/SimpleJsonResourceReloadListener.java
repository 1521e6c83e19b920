// Stand-in of the host API (Minecraft 1.20.1): loads data/<namespace>/<directory>/**/*.json from the classpath and hands the map to apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    protected abstract void m_5787_(Map<ResourceLocation, JsonElement> entries, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload() {
        Map<ResourceLocation, JsonElement> entries = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            for (URL url : Collections.list(roots)) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                        scan(fs.getPath("data"), entries);
                    }
                } else {
                    scan(Path.of(uri), entries);
                }
            }
        } catch (Exception e) {
            // An unreadable or malformed file fails the whole reload here, whereas Minecraft logs
            // that file and skips it.
            throw new IllegalStateException("reading data/*/" + directory, e);
        }
        // The manager and profiler handed to apply are empty.
        m_5787_(entries, new ResourceManager() {}, new ProfilerFiller() {});
    }

    private void scan(Path data, Map<ResourceLocation, JsonElement> entries) throws IOException {
        List<Path> namespaces;
        try (Stream<Path> s = Files.list(data)) {
            namespaces = s.sorted().toList();
        }
        for (Path ns : namespaces) {
            Path dir = ns.resolve(directory);
            if (!Files.isDirectory(dir)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.walk(dir)) {
                files = s.filter(p -> p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path f : files) {
                String rel = dir.relativize(f).toString().replace('\\', '/');
                ResourceLocation id = new ResourceLocation(ns.getFileName().toString().replace("/", ""), rel.substring(0, rel.length() - 5));
                try (Reader r = Files.newBufferedReader(f)) {
                    // A second file with the same id silently replaces the first, whereas
                    // Minecraft throws on a duplicate id.
                    entries.put(id, gson.fromJson(r, JsonElement.class));
                }
            }
        }
    }
}
