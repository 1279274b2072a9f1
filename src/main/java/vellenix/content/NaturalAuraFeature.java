/*
 * World generation feature that places no blocks itself. On each placement it queues the chunk
 * with NaturalAuraQueue, together with a seed, and always reports success. The aura is built later
 * by the queue, once the neighbouring chunks are loaded.
 */
package vellenix.content;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * The thaumcraft:natural_aura feature, once in every overworld chunk. It only hands the chunk and a
 * seed to NaturalAuraQueue; the server tick builds the chunk's aura once its neighbours are loaded.
 */
public class NaturalAuraFeature extends Feature<NoneFeatureConfiguration> {
    public NaturalAuraFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        // The seed comes from the placement's random, so a chunk's aura follows the world seed.
        NaturalAuraQueue.enqueue(context.m_159774_().m_6018_(), new ChunkPos(context.m_159777_()), context.m_225041_().m_188505_());
        // Always returns true, even though no block was set here.
        return true;
    }
}
