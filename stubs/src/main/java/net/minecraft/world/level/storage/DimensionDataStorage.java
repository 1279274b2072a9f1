// Stand-in for Minecraft's DimensionDataStorage (host): a level's SavedData by name, kept in <folder>/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    /** The cached data, else the data read from its file, else a new one; the result stays cached until the level goes. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) { // computeIfAbsent
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        File file = file(name);
        T data;
        try {
            data = file.isFile() ? load.apply(NbtIo.m_128937_(file).m_128469_("data")) : create.get();
        } catch (IOException e) {
            // A file that cannot be read throws here; the game logs the error and falls back to
            // new data from create.
            throw new UncheckedIOException(e);
        }
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty data to its file. */
    public void m_78151_() { // save
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }

    private File file(String name) { return folder.resolve(name + ".dat").toFile(); }
}
