// Stand-in for Forge's ModList (host): the mods the loader found.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.minecraftforge.forgespi.language.IConfigurable;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();
    private List<IModFileInfo> files;

    public static ModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return List.copyOf(mods); }

    private final java.util.Map<String, ModContainer> containers = new java.util.HashMap<>();

    /** The container of a loaded mod; one per mod, so extension points registered on it stay. */
    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(mod -> mod.getModId().equals(modId)).findFirst()
                .map(mod -> containers.computeIfAbsent(modId, id -> new ModContainer(mod)));
    }

    public boolean isLoaded(String modId) { return mods.stream().anyMatch(mod -> mod.getModId().equals(modId)); }

    /**
     * Every class path folder holding a META-INF/mods.toml, found once, as the loader finds mod
     * files. The stand-in runs from folders, so jar entries are not opened.
     */
    public synchronized List<IModFileInfo> getModFiles() {
        if (files == null) {
            List<IModFileInfo> found = new ArrayList<>();
            try {
                for (URL url : Collections.list(ModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                    if (!url.getProtocol().equals("file")) continue;
                    ModFile file = new ModFile(Path.of(url.toURI()).getParent().getParent());
                    found.add(() -> file);
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot list mod files", e);
            }
            files = List.copyOf(found);
        }
        return files;
    }

    private record ModFile(Path root) implements IModFile {
        @Override public Path findResource(String... path) { return root.resolve(String.join("/", path)); }
        @Override public String getFileName() { return root.getFileName().toString(); }
    }

    /**
     * Host side: the loader records each mod it loads, with the mod file whose mods.toml declares
     * it. Minecraft and Forge have no mod file here; theirs is an empty folder, so every lookup in
     * it finds nothing.
     */
    public void add(String modId) {
        ModLoadingContext.get().setActive(modId);
        for (IModFileInfo file : getModFiles()) {
            Config toml = modsToml(file.getFile().findResource());
            for (Config entry : entries(toml))
                if (modId.equals(entry.get("modId"))) {
                    mods.add(info(modId, file, entry, toml));
                    return;
                }
        }
        IModFile none = new ModFile(emptyFolder());
        mods.add(new ModInfo(modId, () -> none, Config.inMemory(), List.of()));
    }

    /** Host side: loads every mod its META-INF/mods.toml declares from a folder outside the class path, as a test's addon. */
    public synchronized void add(Path root) {
        IModFile file = new ModFile(root.toAbsolutePath().normalize());
        IModFileInfo info = () -> file;
        List<IModFileInfo> all = new ArrayList<>(getModFiles());
        all.add(info);
        files = List.copyOf(all);
        Config toml = modsToml(file.findResource());
        for (Config entry : entries(toml)) mods.add(info(entry.get("modId"), info, entry, toml));
    }

    /** The folder's META-INF/mods.toml, read once for both its mods and their dependencies; empty where there is none. */
    private static Config modsToml(Path root) {
        Path toml = root.resolve("META-INF/mods.toml");
        if (!Files.isRegularFile(toml)) return Config.inMemory();
        try (Reader reader = Files.newBufferedReader(toml)) {
            return TomlFormat.instance().createParser().parse(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Config> entries(Config toml) {
        List<Config> entries = toml.get("mods");
        return entries == null ? List.of() : entries;
    }

    private static ModInfo info(String modId, IModFileInfo file, Config entry, Config toml) {
        List<ModVersion> dependencies = new ArrayList<>();
        List<Config> declared = toml.get(List.of("dependencies", modId));
        // Only each dependency's modId is kept; Forge's ModVersion also carries its version range,
        // whether it is mandatory, its ordering and its side, so here an optional dependency is
        // listed just like a required one.
        if (declared != null) for (Config dependency : declared) dependencies.add(new ModVersion(dependency.get("modId")));
        return new ModInfo(modId, file, entry, List.copyOf(dependencies));
    }

    private static Path empty;

    private static synchronized Path emptyFolder() {
        if (empty == null) try {
            empty = Files.createTempDirectory("no-mod-file");
            empty.toFile().deleteOnExit();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return empty;
    }

    private record ModVersion(String modId) implements IModInfo.ModVersion {
        @Override public String getModId() { return modId; }
    }

    private record ModInfo(String modId, IModFileInfo owningFile, Config entry, List<ModVersion> dependencies) implements IModInfo {
        @Override public String getModId() { return modId; }
        @Override public String getDisplayName() { return entry.getOrElse("displayName", modId); }
        /** Minecraft and Forge have no mods.toml here, so their version reads 0. */
        @Override public org.apache.maven.artifact.versioning.ArtifactVersion getVersion() { return new org.apache.maven.artifact.versioning.DefaultArtifactVersion(entry.getOrElse("version", "0")); }
        @Override public IModFileInfo getOwningFile() { return owningFile; }
        @Override public List<? extends IModInfo.ModVersion> getDependencies() { return dependencies; }

        @Override public IConfigurable getConfig() {
            return new IConfigurable() {
                @Override public <T> Optional<T> getConfigElement(String... key) { return Optional.ofNullable(entry.get(Arrays.asList(key))); }
            };
        }
    }
}
