// Stand-in for Forge's ModList (host): the mods the loader found.
package net.minecraftforge.fml;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<IModInfo> mods = new ArrayList<>();
    private List<IModFileInfo> files;

    public static ModList get() { return INSTANCE; }

    public List<IModInfo> getMods() { return List.copyOf(mods); }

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

    /** Host side: the loader records each mod it loads. */
    public void add(String modId) { mods.add(() -> modId); }
}
