// Stand-in for Minecraft's MultiPackResourceManager (host): the packs of one type, lowest priority first.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * The game's MultiPackResourceManager also applies the filter sections of pack metadata and can be
 * closed to close its packs; this stub does neither.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final PackType type;
    private final List<PackResources> packs;

    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override public Stream<PackResources> m_7536_() { return packs.stream(); }

    @Override public Map<ResourceLocation, List<Resource>> m_214160_(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> stacks = new TreeMap<>();
        for (PackResources pack : packs)
            for (String namespace : pack.getNamespaces(type))
                pack.listResources(type, namespace, directory, (id, stream) -> {
                    if (filter.test(id)) stacks.computeIfAbsent(id, ignored -> new ArrayList<>()).add(new Resource(pack, stream));
                });
        return stacks;
    }

    @Override public java.util.Set<String> m_7187_() {
        java.util.Set<String> namespaces = new java.util.TreeSet<>();
        for (PackResources pack : packs) namespaces.addAll(pack.getNamespaces(type));
        return namespaces;
    }

    @Override public List<Resource> m_213829_(ResourceLocation id) {
        List<Resource> stack = new ArrayList<>();
        String path = id.m_135815_();
        String directory = path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "";
        for (PackResources pack : packs)
            if (pack.getNamespaces(type).contains(id.m_135827_()))
                pack.listResources(type, id.m_135827_(), directory, (found, stream) -> {
                    if (found.equals(id)) stack.add(new Resource(pack, stream));
                });
        return stack;
    }

    @Override public Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> top = new TreeMap<>();
        m_214160_(directory, filter).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1)));
        return top;
    }
}
