package vellenix.client;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Client-side particles of foci and the devices that use them. */
public final class ClientFocusEffects {
    /** The shock beam's pale blue. */
    private static final DustParticleOptions SHOCK = new DustParticleOptions(new Vector3f(0.62F, 0.75F, 1.0F), 0.6F);
    /** As far as the shock focus reaches. */
    private static final double SHOCK_RANGE = 20.0D;

    /** The item mirror's violet. */
    private static final DustParticleOptions MIRROR = new DustParticleOptions(new Vector3f(0.6F, 0.3F, 0.9F), 0.8F);

    private ClientFocusEffects() {}

    /**
     * A jagged beam from just below the caster's eyes to the middle of the struck entity, or, with
     * nothing struck, to the first block on the look or the end of the reach.
     */
    public static void shock(Player player, Entity target) {
        Level level = player.m_9236_();
        Vec3 from = player.m_146892_().m_82520_(0.0D, -0.1D, 0.0D);
        Vec3 to;
        if (target != null) to = target.m_20182_().m_82520_(0.0D, target.m_20206_() / 2.0D, 0.0D);
        else to = level.m_45547_(new ClipContext(player.m_146892_(), player.m_146892_().m_82549_(player.m_20154_().m_82490_(SHOCK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player)).m_82450_();
        Vec3 delta = to.m_82546_(from);
        // Three motes a block, each pushed a little aside at random.
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() * 3.0D));
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_(i / (double) steps));
            level.m_7106_(SHOCK, at.f_82479_ + jitter(level), at.f_82480_ + jitter(level), at.f_82481_ + jitter(level), 0.0D, 0.0D, 0.0D);
        }
    }

    /** A swirl of violet motes in front of an item mirror's face as items go through it. */
    public static void mirrorTransfer(Level level, BlockPos pos, Direction facing) {
        double x = pos.m_123341_() + 0.5D + facing.m_122429_() * 0.3D;
        double y = pos.m_123342_() + 0.5D + facing.m_122430_() * 0.3D;
        double z = pos.m_123343_() + 0.5D + facing.m_122431_() * 0.3D;
        for (int i = 0; i < 8; i++) {
            level.m_7106_(MIRROR, x + jitter(level) * 4.0D, y + jitter(level) * 4.0D, z + jitter(level) * 4.0D,
                    facing.m_122429_() * 0.02D, facing.m_122430_() * 0.02D, facing.m_122431_() * 0.02D);
        }
    }

    private static double jitter(Level level) {
        return (level.f_46441_.m_188500_() - 0.5D) * 0.15D;
    }
}
