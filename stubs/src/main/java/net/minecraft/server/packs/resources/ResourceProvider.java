// Stand-in for Minecraft's ResourceProvider (host): finds one resource by its location.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;

import net.minecraft.resources.ResourceLocation;

/**
 * The game's ResourceProvider is built around getResource, which returns an Optional; this stub
 * lacks it.
 */
public interface ResourceProvider {
    /** getResourceOrThrow: the resource, or FileNotFoundException when no pack has it. */
    Resource m_215593_(ResourceLocation id) throws FileNotFoundException;
}
