// Stand-in for Minecraft's Holder (host): a registry entry, asked for its tags.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraftforge.registries.ForgeRegistry;

public interface Holder<T> {
    T m_203334_(); // value
    boolean m_203656_(TagKey<T> tag); // is
    Stream<TagKey<T>> m_203616_(); // tags
    boolean m_203565_(ResourceKey<T> key); // is
    java.util.Optional<ResourceKey<T>> m_203543_(); // unwrapKey
    default boolean is(ResourceKey<T> key) { return m_203565_(key); }

    class Reference<T> implements Holder<T> {
        private final ForgeRegistry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ForgeRegistry<T> registry, T value) {
            this.registry = registry;
            this.key = null;
            this.value = value;
        }

        /** Host side: an entry of a datapack registry, known by its key and carrying no tags. */
        public Reference(ResourceKey<T> key, T value) {
            this.registry = null;
            this.key = key;
            this.value = value;
        }

        @Override public T m_203334_() { return value; }
        @Override public boolean m_203656_(TagKey<T> tag) { return registry != null && registry.tagContains(tag, value); }
        @Override public Stream<TagKey<T>> m_203616_() { return registry == null ? Stream.empty() : registry.tagsOf(value); }

        /** The entry's key; empty for an entry that is not registered. */
        @Override public java.util.Optional<ResourceKey<T>> m_203543_() {
            if (key != null) return java.util.Optional.of(key);
            var id = registry.getKey(value);
            return id == null ? java.util.Optional.empty() : java.util.Optional.of(ResourceKey.m_135785_(registry.key(), id));
        }

        @Override public boolean m_203565_(ResourceKey<T> other) {
            if (key != null) return key.equals(other);
            var id = registry.getKey(value);
            return id != null && ResourceKey.m_135785_(registry.key(), id).equals(other);
        }
    }
}
