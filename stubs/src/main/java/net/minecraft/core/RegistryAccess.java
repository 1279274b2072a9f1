// Stand-in for Minecraft's RegistryAccess (host): a world's registries; here those are the static ForgeRegistries, so the mod only hands it on to recipes.
package net.minecraft.core;

public interface RegistryAccess {
}
