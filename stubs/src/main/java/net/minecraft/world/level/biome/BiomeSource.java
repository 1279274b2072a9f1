// Stand-in for Minecraft's BiomeSource (host): what gives a world its biomes; there is no biome generation here, only its codec.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;

public abstract class BiomeSource {
    /** Reads any registered kind of biome source. */
    public static final Codec<BiomeSource> f_47888_ = new Codec<BiomeSource>() {}; // CODEC
}
