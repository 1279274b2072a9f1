// Stand-in for Minecraft's Feature (host): something world generation places at a position; there is no chunk generator here, so a feature places when the host calls it.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configurationCodec;

    public Feature(Codec<FC> configurationCodec) { this.configurationCodec = configurationCodec; }

    /** place: whether the feature placed anything. */
    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

    @Override public String toString() { return getClass().getSimpleName() + "[" + configurationCodec + "]"; }
}
