// Stand-in for Minecraft's HolderLookup (host): the registries' entries for data providers; the mod only passes its Provider on.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** The lookups of all registries, handed to data providers by GatherDataEvent. */
    interface Provider {}
}
