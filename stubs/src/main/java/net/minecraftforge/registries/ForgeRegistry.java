// Stand-in for Forge's ForgeRegistry (host): an ordered map from id to entry; every registry the game knows, by key.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;

public class ForgeRegistry<V> implements IForgeRegistry<V>, Registry<V> {
    private static final Map<ResourceKey<? extends Registry<?>>, ForgeRegistry<?>> REGISTRIES = new LinkedHashMap<>();
    private final ResourceKey<Registry<V>> key;
    /**
     * Forge also gives every entry an integer id and can look entries up by it. This stub keeps
     * only the id-to-value map and its inverse.
     */
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();
    private Map<TagKey<V>, Set<V>> tags = Map.of();

    private ForgeRegistry(ResourceKey<Registry<V>> key) { this.key = key; }

    @SuppressWarnings("unchecked")
    public static synchronized <V> ForgeRegistry<V> create(ResourceKey<Registry<V>> key) {
        return (ForgeRegistry<V>) REGISTRIES.computeIfAbsent(key, ignored -> new ForgeRegistry<>(key));
    }

    @SuppressWarnings("unchecked")
    static synchronized <V> ForgeRegistry<V> get(ResourceKey<Registry<V>> key) { return (ForgeRegistry<V>) REGISTRIES.get(key); }

    /** Host side: every registry, in the order they were made. */
    public static synchronized List<ForgeRegistry<?>> all() { return List.copyOf(REGISTRIES.values()); }

    public ResourceKey<Registry<V>> key() { return key; }

    /** Host side: the game's own entries register here as their holder classes load; the mod's through RegisterEvent. */
    public synchronized V register(ResourceLocation id, V value) {
        if (entries.putIfAbsent(id, value) != null) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        // A value already registered under another id is not refused here, unlike in Forge, which
        // rejects registering the same object twice. getKey then gives the later id.
        keys.put(value, id);
        // As the game's item registry does, a block item maps its block to itself on registration.
        if (value instanceof BlockItem item) item.m_6192_(Item.f_41373_, item);
        return value;
    }

    /** Host side: the tags loaded from the datapacks replace the earlier ones. */
    public synchronized void bindTags(Map<TagKey<V>, Set<V>> loaded) { tags = Map.copyOf(loaded); }

    public boolean tagContains(TagKey<V> tag, V value) { return tags.getOrDefault(tag, Set.of()).contains(value); }

    /** Host side: the bound tags that hold the value. */
    public Stream<TagKey<V>> tagsOf(V value) {
        Map<TagKey<V>, Set<V>> current = tags;
        return current.entrySet().stream().filter(entry -> entry.getValue().contains(value)).map(Map.Entry::getKey);
    }

    /**
     * Host side: a world's datapack registry (biomes, placed features, damage types) holds what that
     * world's packs define, so loading a world replaces the entries of the one before.
     */
    public synchronized void replaceEntries(Map<ResourceLocation, V> loaded) {
        entries.clear();
        keys.clear();
        tags = Map.of();
        loaded.forEach(this::register);
    }

    // The registry as the game's code reads it: entries by key, as holders that know their tags.
    @Override public net.minecraft.core.HolderGetter<V> m_255303_() { // asLookup
        return key -> { V value = getValue(key.m_135782_()); return value == null ? java.util.Optional.empty() : java.util.Optional.of(new net.minecraft.core.Holder.Reference<>(this, value)); };
    }
    @Override public boolean m_7804_(ResourceLocation id) { return containsKey(id); } // containsKey
    @Override public net.minecraft.core.Holder.Reference<V> m_246971_(ResourceKey<V> key) { // getHolderOrThrow
        return m_255303_().m_254902_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + this.key + ": " + key));
    }

    @Override public V getValue(ResourceLocation id) { return entries.get(id); }
    @Override public ResourceKey<Registry<V>> getRegistryKey() { return key; }
    @Override public ResourceLocation getKey(V value) { return keys.get(value); }
    @Override public boolean containsKey(ResourceLocation id) { return entries.containsKey(id); }
    @Override public Set<ResourceLocation> getKeys() { return Collections.unmodifiableSet(entries.keySet()); }
    @Override public Collection<V> getValues() { return Collections.unmodifiableCollection(entries.values()); }
}
