// Stand-in for Minecraft's ResourceKey (host): a registry name paired with an entry id.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final ResourceLocation registry;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> ResourceKey<Registry<T>> m_135788_(ResourceLocation name) { // createRegistryKey
        return new ResourceKey<>(new ResourceLocation("root"), name);
    }

    public static <T> ResourceKey<T> m_135785_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { // create
        return new ResourceKey<>(registry.location, location);
    }

    public ResourceLocation m_135782_() { return location; } // location

    /**
     * Keys are made anew and compared by value here, while the game interns each key and compares
     * keys by identity.
     */
    @Override public boolean equals(Object other) { return other instanceof ResourceKey<?> key && key.registry.equals(registry) && key.location.equals(location); }
    @Override public int hashCode() { return 31 * registry.hashCode() + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
