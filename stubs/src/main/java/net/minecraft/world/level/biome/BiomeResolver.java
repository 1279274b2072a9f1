// Stand-in for Minecraft's BiomeResolver (host): gives the biome of each quart (4x4x4 block cell) a section is filled with.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

@FunctionalInterface
public interface BiomeResolver {
    Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler);
}
