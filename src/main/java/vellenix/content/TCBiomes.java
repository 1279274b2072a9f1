/*
 * Builds resource keys in the thaumcraft namespace for code that looks up or compares biomes.
 * Nothing is registered here, so a key finds a biome only if loaded data defines one under that
 * name.
 */
package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/** Keys of the mod's biomes; the biomes themselves come from datapack JSON. */
public final class TCBiomes {
	public static final ResourceKey<Biome> EERIE = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("thaumcraft", "eerie"));
	public static final ResourceKey<Biome> MAGICAL_FOREST = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("thaumcraft", "magical_forest"));
	/** What flux and taint turn land into (FluxGooBlock, WorldBiomeChanges). */
	public static final ResourceKey<Biome> TAINTED_LAND = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("thaumcraft", "tainted_land"));

	private TCBiomes() {}
}
