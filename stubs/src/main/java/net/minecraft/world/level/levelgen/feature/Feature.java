// Stand-in for Minecraft's Feature (host): something world generation places at a position; there is no chunk generator here, so a feature places when the host calls it.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> configurationCodec) { this.configurationCodec = configurationCodec; }

    /** place: whether the feature placed anything. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

    /** place, as world generation calls it for a configured feature at one position. */
    public boolean m_225028_(FC config, WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        return m_142674_(new FeaturePlaceContext<>(level, generator, random, origin, config));
    }

    @Override public String toString() { return getClass().getSimpleName() + "[" + configurationCodec + "]"; }
}
