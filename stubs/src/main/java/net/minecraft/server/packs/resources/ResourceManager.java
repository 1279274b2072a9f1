// Stand-in for Minecraft's ResourceManager (host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager extends ResourceProvider {
    Stream<PackResources> m_7536_(); // listPacks

    Map<ResourceLocation, List<Resource>> m_214160_(String directory, Predicate<ResourceLocation> filter); // listResourceStacks

    /** The highest pack's file for each id. */
    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter); // listResources

    /** getNamespaces: every namespace some pack holds files under. */
    java.util.Set<String> m_7187_();

    /** getResourceStack: the file of that id in every pack holding it, lowest priority first. */
    List<Resource> m_213829_(ResourceLocation id);

    /** getResourceOrThrow: the highest pack's file of that id. */
    @Override default Resource m_215593_(ResourceLocation id) throws java.io.FileNotFoundException {
        // The game gets this from ResourceProvider on top of getResource, which returns an
        // Optional; this stub lacks getResource and takes the top of the stack instead.
        List<Resource> stack = m_213829_(id);
        if (stack.isEmpty()) throw new java.io.FileNotFoundException(id.toString());
        return stack.get(stack.size() - 1);
    }
}
