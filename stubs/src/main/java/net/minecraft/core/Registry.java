// Stand-in for Minecraft's Registry (host): the type used in registry keys, and a lookup of its entries.
package net.minecraft.core;

public interface Registry<T> {
    HolderGetter<T> m_255303_(); // asLookup
}
