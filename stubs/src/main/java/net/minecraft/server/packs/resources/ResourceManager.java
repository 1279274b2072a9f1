// Stand-in for Minecraft's ResourceManager (host): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public interface ResourceManager {
    Stream<PackResources> m_7536_(); // listPacks

    Map<ResourceLocation, List<Resource>> m_214160_(String directory, Predicate<ResourceLocation> filter); // listResourceStacks

    /** The highest pack's file for each id. */
    Map<ResourceLocation, Resource> m_214159_(String directory, Predicate<ResourceLocation> filter); // listResources
}
