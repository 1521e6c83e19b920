// Stand-in of the host API (Minecraft 1.20.1): a level's saved data by name; saveAll writes each one marked dirty through its own save to NBT bytes, reloadAll reads them back through its own load.
package net.minecraft.world.level.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    /**
     * Saved files live only in this map in memory, where the game writes them to disk.
     */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Function<CompoundTag, ? extends SavedData>> loaders = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        loaders.putIfAbsent(name, load);
        SavedData data = cache.get(name);
        if (data == null) {
            byte[] file = files.get(name);
            data = file != null ? load.apply(read(file).m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void saveAll() {
        cache.forEach((name, data) -> {
            if (!data.m_77764_()) return; // as in the game, only data marked dirty is written
            CompoundTag root = new CompoundTag();
            // Unlike the game, no DataVersion is written beside the data tag, and no data fixing
            // runs on load.
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            files.put(name, write(root));
            data.m_77760_(false);
        });
    }

    public void reloadAll() {
        cache.clear();
        loaders.forEach((name, load) -> {
            if (files.containsKey(name)) cache.put(name, load.apply(read(files.get(name)).m_128469_("data")));
        });
    }

    private static byte[] write(CompoundTag tag) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            tag.write(new DataOutputStream(out));
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static CompoundTag read(byte[] bytes) {
        try {
            return (CompoundTag) Tag.read((byte) 10, new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
