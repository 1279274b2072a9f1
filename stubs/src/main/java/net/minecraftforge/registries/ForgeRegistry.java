// Stand-in for Forge's ForgeRegistry (host): an ordered map from id to entry; every registry the game knows, by key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private static final Map<ResourceKey<? extends Registry<?>>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    private final ResourceKey<Registry<V>> key;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    private ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> create(ResourceKey<Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, ignored -> new ForgeRegistry<>(key));
    }

    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> get(ResourceKey<Registry<V>> key) { return (ForgeRegistry<V>) REGISTRIES.get(key); }

    /** Host side: every registry, in the order they were made. */
    public static synchronized List<ForgeRegistry<?>> all() { return List.copyOf(REGISTRIES.values()); }

    public ResourceKey<Registry<V>> key() { return key; }

    void register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
    }

    @Override public V getValue(ResourceLocation id) { return entries.get(id); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(entries.keySet()); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(entries.values()); }
}
