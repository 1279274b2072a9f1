// Stand-in for Minecraft's TagKey (host): a tag of one registry.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> f_203867_, ResourceLocation f_203868_) { // registry, location
    /**
     * Makes a new record on every call, where the game interns keys; equality is by value either
     * way.
     */
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); } // create

    public ResourceLocation location() { return f_203868_; }
}
