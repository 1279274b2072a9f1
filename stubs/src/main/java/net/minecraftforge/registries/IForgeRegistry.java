// Stand-in for Forge's IForgeRegistry (host): only the members this mod calls.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> extends Iterable<V> {
    V getValue(ResourceLocation id);
    ResourceLocation getKey(V value);
    boolean containsKey(ResourceLocation id);
    Set<ResourceLocation> getKeys();
    Collection<V> getValues();
    ResourceKey<Registry<V>> getRegistryKey();

    /** Every registered value under its key, in registration order. */
    default Set<java.util.Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<java.util.Map.Entry<ResourceKey<V>, V>> entries = new java.util.LinkedHashSet<>();
        for (V value : getValues()) entries.add(java.util.Map.entry(ResourceKey.m_135785_(getRegistryKey(), getKey(value)), value));
        return entries;
    }

    /** The key a value is registered under; empty for a value not in the registry. */
    default java.util.Optional<ResourceKey<V>> getResourceKey(V value) {
        return java.util.Optional.ofNullable(getKey(value)).map(id -> ResourceKey.m_135785_(getRegistryKey(), id));
    }

    /** Every registered value, in registration order. */
    @Override default java.util.Iterator<V> iterator() { return getValues().iterator(); }
}
