/*
 * Spawns client-side dust particles for two liquid effects: lather around a player being washed
 * and bubbles on a goo block's surface. Both draw their positions from the level's random source.
 */
package vellenix.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.joml.Vector3f;

/** Client particles of alchemical liquids: soap lather and flux goo bubbles. */
public final class CrucibleEffects {
    /**
     * Pale blue-white lather at scale 0.6; the purple goo bubble below is drawn at full scale.
     */
    private static final DustParticleOptions LATHER = new DustParticleOptions(new Vector3f(0.85F, 0.9F, 1.0F), 0.6F);
    private static final DustParticleOptions GOO = new DustParticleOptions(new Vector3f(0.5F, 0.1F, 0.6F), 1.0F);

    private CrucibleEffects() {}

    /** Lather around the washing player: a few motes each tick, and a shower of them when the wash is done. */
    public static void soap(Player player, boolean finished) {
        Level level = player.m_9236_();
        int count = finished ? 40 : 3;
        for (int i = 0; i < count; i++) {
            // The random offset is in [−0.5, 0.5) and is multiplied by twice the width, so motes
            // spread up to one width either side of the centre.
            double x = player.m_20185_() + (level.f_46441_.m_188500_() - 0.5D) * player.m_20205_() * 2.0D;
            // Heights run from the player's y position up to its full height.
            double y = player.m_20186_() + level.f_46441_.m_188500_() * player.m_20206_();
            double z = player.m_20189_() + (level.f_46441_.m_188500_() - 0.5D) * player.m_20205_() * 2.0D;
            // A finished wash sends motes rising five times faster, at 0.1 against 0.02.
            level.m_7106_(LATHER, x, y, z, 0.0D, finished ? 0.1D : 0.02D, 0.0D);
        }
    }

    /** A bubble on the goo's surface, which stands (metadata + 1) eighths of a block high. */
    public static void goo(Level level, BlockPos pos, int metadata) {
        // For example, metadata 3 puts the surface half a block above the block's floor, and
        // metadata 7 puts it at the block's top.
        double surface = pos.m_123342_() + (metadata + 1) / 8.0D;
        // Each bubble lands at a random x and z within the block and has no motion.
        level.m_7106_(GOO, pos.m_123341_() + level.f_46441_.m_188500_(), surface, pos.m_123343_() + level.f_46441_.m_188500_(), 0.0D, 0.0D, 0.0D);
    }
}
