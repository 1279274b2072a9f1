// Stand-in for Minecraft's ChunkGenerator (host): what makes a level's terrain; the stand-in generates none, it only hands out its climate sampler.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.Climate;

public class ChunkGenerator {
    private final Climate.Sampler sampler = new Climate.Sampler();

    /** The climate noise biomes are picked by (the game's noise router gives it; here it has no noise). */
    public Climate.Sampler climateSampler() { return sampler; }
}
