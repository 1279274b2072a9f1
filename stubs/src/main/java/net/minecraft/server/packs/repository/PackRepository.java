// Stand-in for Minecraft's PackRepository (host): the mod's own data and the world's datapack folders, and which are selected.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PathPackResources;

public class PackRepository {
    private final Path builtIn;
    private final Path datapacks;
    private final Set<String> disabled = new LinkedHashSet<>();
    private Map<String, Path> available = Map.of();
    private final Set<String> selected = new LinkedHashSet<>();

    /** Packs that are found and not named in {@code disabled} are selected, as the game does with new world packs. */
    public PackRepository(Path builtIn, Path datapacks, Collection<String> disabled) {
        this.builtIn = builtIn;
        this.datapacks = datapacks;
        this.disabled.addAll(disabled);
        m_10506_();
        available.keySet().stream().filter(id -> !this.disabled.contains(id)).forEach(selected::add);
    }

    /** Looks at the datapack folder again (making it, as the game's folder source does, when the world has none yet); selected packs that are gone drop out. */
    public void m_10506_() { // reload
        Map<String, Path> found = new LinkedHashMap<>();
        found.put("mod_resources", builtIn);
        try (Stream<Path> folders = Files.list(Files.createDirectories(datapacks))) {
            folders.filter(Files::isDirectory).sorted().forEach(folder -> found.put("file/" + folder.getFileName(), folder));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        available = found;
        selected.retainAll(found.keySet());
    }

    public Collection<String> m_10523_() { return List.copyOf(selected); } // getSelectedIds
    public Collection<String> m_10514_() { return List.copyOf(available.keySet()); } // getAvailableIds

    /** Host side: the selection in load order; every other found pack counts as disabled. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        // No pack is forced in here; Minecraft's puts back every required pack the list leaves
        // out.
        ids.stream().filter(available::containsKey).forEach(selected::add);
        disabled.clear();
        available.keySet().stream().filter(id -> !selected.contains(id)).forEach(disabled::add);
    }

    public Collection<String> disabled() { return List.copyOf(disabled); }

    public List<PackResources> openSelected() {
        List<PackResources> packs = new ArrayList<>();
        selected.forEach(id -> packs.add(new PathPackResources(id, available.get(id))));
        return packs;
    }
}
