/*
 * Spawns one slowly rising purple dust mote at a random spot on a liquid death block's surface.
 */
package vellenix.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** Client particles of bubbling alchemical fluids. */
public final class AlchemyBubbleParticles {
    private static final DustParticleOptions DEATH = new DustParticleOptions(new Vector3f(0.35F, 0.05F, 0.45F), 0.8F);

    private AlchemyBubbleParticles() {}

    /**
     * Liquid death bubbles rising from its surface, which stands (strength + 1) quarters of a
     * block high; fuller blocks bubble more often (1 in 4 - strength frames).
     */
    public static void liquidDeath(Level level, BlockPos pos, int strength, RandomSource random) {
        // The bound is 4 - min(3, strength): strength 0 passes 1 frame in 4, strength 1 passes 1
        // in 3, and strength 3 or more passes every frame.
        if (random.m_188503_(4 - Math.min(3, strength)) != 0) return;
        // Strength 0 puts the surface at y + 0.25, strength 3 at y + 1.0.
        double surface = pos.m_123342_() + (strength + 1) / 4.0D;
        level.m_7106_(DEATH, pos.m_123341_() + random.m_188500_(), surface, pos.m_123343_() + random.m_188500_(), 0.0D, 0.02D, 0.0D);
    }
}
