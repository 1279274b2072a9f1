// Stand-in for Minecraft's RegistryAccess (host): a world's registries, by key: the static ForgeRegistries and the datapack ones the world's packs filled (RegistryDataLoader).
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraftforge.registries.ForgeRegistry;

public interface RegistryAccess {
    /** registryOrThrow: the registry under that key; one the game does not know throws. */
    @SuppressWarnings("unchecked")
    default <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        for (ForgeRegistry<?> registry : ForgeRegistry.all()) if (registry.key().equals(key)) return (Registry<E>) registry;
        throw new IllegalStateException("Missing registry: " + key);
    }

    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return m_175515_(key); }
}
