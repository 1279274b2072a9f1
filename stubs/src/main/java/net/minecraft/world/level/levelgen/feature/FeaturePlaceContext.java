// Stand-in for Minecraft's FeaturePlaceContext (host): where and with what a feature is placed.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public class FeaturePlaceContext<FC extends FeatureConfiguration> {
    private final WorldGenLevel level;
    /** Kept as the game keeps it; nothing here reads the generator or the configuration back. */
    private final ChunkGenerator generator;
    private final RandomSource random;
    private final BlockPos origin;
    private final FC config;

    public FeaturePlaceContext(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin, FC config) {
        this.level = level;
        this.generator = generator;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }

    public WorldGenLevel m_159774_() { return level; } // level
    public RandomSource m_225041_() { return random; } // random
    public BlockPos m_159777_() { return origin; } // origin
}
