/*
 * Spawns client dust particles for foci and focus devices, and draws one textured quad. Particle
 * effects place motes at a block's centre or along a line and offset them by jitter, scaled per
 * effect; colours are fixed DustParticleOptions except in blockSparkle, which builds a new option
 * per mote. quad is separate from the particles and only writes four vertices to the caller's
 * consumer.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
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
        // The centre moves 0.3 blocks along the facing, which puts the motes in front of the face.
        double x = pos.m_123341_() + 0.5D + facing.m_122429_() * 0.3D;
        double y = pos.m_123342_() + 0.5D + facing.m_122430_() * 0.3D;
        double z = pos.m_123343_() + 0.5D + facing.m_122431_() * 0.3D;
        for (int i = 0; i < 8; i++) {
            // Velocity is the facing's unit steps times 0.02, so the motes drift outward from the
            // face.
            level.m_7106_(MIRROR, x + jitter(level) * 4.0D, y + jitter(level) * 4.0D, z + jitter(level) * 4.0D,
                    facing.m_122429_() * 0.02D, facing.m_122430_() * 0.02D, facing.m_122431_() * 0.02D);
        }
    }

    /** Eight still motes of the colour (0xRRGGBB) scattered through one block. */
    public static void blockSparkle(Level level, BlockPos pos, int color) { blockSparkle(level, pos, color, 8); }

    /** The colour that gives each mote a colour of its own. */
    private static final int RANDOM_COLOR = -9999;

    /** That many still motes of the colour (0xRRGGBB, or RANDOM_COLOR) scattered through one block. */
    public static void blockSparkle(Level level, BlockPos pos, int color, int count) {
        for (int i = 0; i < count; i++) {
            // RANDOM_COLOR is negative, so no 0xRRGGBB value equals it; any other value is split
            // into channels, for example 0xFF8000 gives 1.0, about 0.502 and 0.0.
            Vector3f rgb = color == RANDOM_COLOR ? new Vector3f(level.f_46441_.m_188501_(), level.f_46441_.m_188501_(), level.f_46441_.m_188501_())
                    : new Vector3f((color >> 16 & 255) / 255.0F, (color >> 8 & 255) / 255.0F, (color & 255) / 255.0F);
            // Jitter is scaled by 6 here, for about 0.45 blocks either way at its widest.
            level.m_7106_(new DustParticleOptions(rgb, 1.0F), pos.m_123341_() + 0.5D + jitter(level) * 6.0D, pos.m_123342_() + 0.5D + jitter(level) * 6.0D,
                    pos.m_123343_() + 0.5D + jitter(level) * 6.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /** The focal manipulator's pale violet. */
    private static final DustParticleOptions MANIPULATOR = new DustParticleOptions(new Vector3f(0.75F, 0.6F, 1.0F), 0.6F);

    /** While a focal manipulator works, a few motes rise from its top toward the focus it holds. */
    public static void manipulator(Level level, BlockPos pos) {
        for (int i = 0; i < 2; i++) {
            // Motes start level with the top face and rise with vertical speed 0.03.
            level.m_7106_(MANIPULATOR, pos.m_123341_() + 0.5D + jitter(level) * 5.0D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D + jitter(level) * 5.0D,
                    0.0D, 0.03D, 0.0D);
        }
    }

    private static double jitter(Level level) {
        // With a draw between 0 and 1, the result lies between -0.075 and 0.075; each effect
        // multiplies it to set its own spread.
        return (level.f_46441_.m_188500_() - 0.5D) * 0.15D;
    }

    /**
     * A square of half-size half around the pose's origin in its XY plane (turned to the camera by
     * the caller), showing the texture from (u0, v0) at its upper left to (u1, v1) at its lower right.
     */
    public static void quad(VertexConsumer out, Matrix4f pose, float half, float u0, float v0, float u1, float v1,
                            float red, float green, float blue, float alpha, int light) {
        // Corners go lower left, upper left, upper right, lower right; v1 goes with -half and v0
        // with +half, so (u0, v0) lands at the upper left as documented.
        out.m_252986_(pose, -half, -half, 0).m_7421_(u0, v1).m_85950_(red, green, blue, alpha).m_85969_(light).m_5752_();
        out.m_252986_(pose, -half, half, 0).m_7421_(u0, v0).m_85950_(red, green, blue, alpha).m_85969_(light).m_5752_();
        out.m_252986_(pose, half, half, 0).m_7421_(u1, v0).m_85950_(red, green, blue, alpha).m_85969_(light).m_5752_();
        out.m_252986_(pose, half, -half, 0).m_7421_(u1, v1).m_85950_(red, green, blue, alpha).m_85969_(light).m_5752_();
    }
}
