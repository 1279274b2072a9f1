/*
 * Keeps a client-side pool of drifting vent particles, fed both by one-off emit calls and by
 * registered tube block entities, and draws them all in one batch after the world's particle
 * stage. Tubes enter through maintain. On each unpaused client tick, tick advances and prunes the
 * particles, drops stale tubes, then spawns one particle for each tube within view range. All
 * static state belongs to the level held in current, and whenever the client's level differs, the
 * tube set and particle list are emptied first. The pool is capped at 4096 particles, and spawning
 * is limited by distance from the camera entity.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.EssentiaTubeBlockEntity;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class EssentiaVentParticles
{
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * A set, so registering the same tube twice keeps one entry; entries leave only through the
     * pruning in tick.
     */
    private static final HashSet<EssentiaTubeBlockEntity> TUBES = new HashSet<>();
    private static final ArrayList<Vent> PARTICLES = new ArrayList<>();
    /**
     * Level that the two static collections belong to, compared by identity in emit and tick to
     * detect a level change.
     */
    private static ClientLevel current;

    private EssentiaVentParticles()
    {
    }

    public static void maintain(EssentiaTubeBlockEntity tube)
    {
        // Only tubes with a positive clientVent are added; tubes that later drop to zero or below
        // are pruned in tick.
        if (tube.clientVent() > 0) TUBES.add(tube);
    }

    public static void emit(Level level, double x, double y, double z, double dx, double dy, double dz, int color)
    {
        emit(level, x, y, z, dx, dy, dz, color, 1.0F);
    }

    public static void emit(Level level, double x, double y, double z, double dx, double dy, double dz, int color, float scale)
    {
        Minecraft client = Minecraft.m_91087_();
        // Ignores calls for any level other than the client's current one, and calls made while
        // there is no camera entity, since range is measured from it.
        if (level != client.f_91073_ || !(level instanceof ClientLevel c) || client.m_91288_() == null)
        {
            return;
        }
        // The first emit in a new level discards the previous level's tubes and particles before
        // adding anything.
        if (current != c)
        {
            TUBES.clear();
            PARTICLES.clear();
            current = c;
        }

        // The range in blocks is compared squared: with 25 the limit is 625, so a point 30 blocks
        // away (900) is dropped.
        int range = Minecraft.m_91405_() ? 50 : 25;

        if (PARTICLES.size() >= 4096 || client.m_91288_().m_20275_(x, y, z) > range * range)
        {
            return;
        }

        PARTICLES.add(new Vent(c, x, y, z, dx, dy, dz, color, scale));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event)
    {
        // Work is done once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();

        if (current != client.f_91073_)
        {
            TUBES.clear();
            PARTICLES.clear();
            current = client.f_91073_;
        }

        // While paused nothing advances, so particles stay in place instead of expiring.
        if (current == null || client.m_91104_()) return;

        // Every particle is advanced first, and then those whose m_107276_ returns false are
        // removed, so a particle that ends during this update is gone before the next render.
        PARTICLES.forEach(Vent::m_5989_);
        PARTICLES.removeIf(particle -> !particle.m_107276_());

        // Drops tubes that report m_58901_, tubes that now belong to another level, and tubes that
        // stopped venting.
        TUBES.removeIf(tube -> tube.m_58901_() || tube.m_58904_() != current || tube.clientVent() <= 0);

        Entity camera = client.m_91288_();
        if (camera == null) return;

        int distance = Minecraft.m_91405_() ? 50 : 25;

        for (EssentiaTubeBlockEntity tube : TUBES)
        {
            // Same 4096 cap and squared-distance rule as emit, measured to the centre of the
            // tube's block.
            if (PARTICLES.size() >= 4096 || camera.m_20238_(tube.m_58899_().m_252807_()) > distance * distance)
            {
                continue;
            }

            // Seeded per tube so each vent keeps a stable direction
            Random heading = new Random(tube.hashCode() * 4);

            // The two random angles are converted from degrees to radians with pi/180 and turned
            // into a unit direction vector.
            float pitch = heading.nextFloat() * 360.0F * 0.017453292F;
            float yaw = heading.nextFloat() * 360.0F * 0.017453292F;
            double x = -Mth.m_14031_(yaw) * Mth.m_14089_(pitch);
            double y = -Mth.m_14031_(pitch);
            // The Vent constructor normalizes the direction, so dividing by 5 does not change the
            // launch speed.
            PARTICLES.add(new Vent(current, tube, x / 5.0D, y / 5.0D, Mth.m_14089_(yaw) * Mth.m_14089_(pitch) / 5.0D));
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event)
    {
        // Draws only in the AFTER_PARTICLES stage, and only when there are particles and a level.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES ||
                current == null || PARTICLES.isEmpty())
        {
            return;
        }

        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        RenderType type = TCRenderTypes.softTranslucent(ATLAS);
        // All particles write into one buffer of a single render type, which endBatch flushes
        // once.
        VertexConsumer out = TCRenderTypes.buffer(buffers, type);
        PARTICLES.forEach(particle -> particle.renderWorld(out, event.getCamera(), event.getPartialTick(), event.getPoseStack()));
        TCRenderTypes.endBatch(buffers, type);
    }

    private static class Vent extends Particle
    {
        /**
         * Grows by 15% each tick until it passes maximum, which ends the particle.
         */
        private float size;
        /**
         * Size limit, and also the divisor for the texture frame and the fade; the scaled
         * constructor sets it to the emit scale.
         */
        private float maximum = 1.0F;

        Vent(ClientLevel level, EssentiaTubeBlockEntity tube, double dx, double dy, double dz)
        {
            // Spawns at the centre of the tube's block in the tube's vent colour.
            this(level, tube.m_58899_().m_123341_() + 0.5D, tube.m_58899_().m_123342_() + 0.5D, tube.m_58899_().m_123343_() + 0.5D,
                    dx, dy, dz, tube.ventColor());
        }

        Vent(ClientLevel level,
             double x, double y, double z,
             double dx, double dy, double dz, int color)
        {
            super(level, x, y, z);

            this.f_107219_ = false;

            this.size = f_107223_.m_188501_() * 0.1F + 0.05F;

            // Unpacks a 0xRRGGBB colour into 0–1 channels and ignores bits above 24; for example,
            // 0x80FF00 gives 0.502, 1.0, 0.0.
            this.f_107227_ = (color >> 16 & 255) / 255.0F;
            this.f_107228_ = (color >> 8 & 255) / 255.0F;
            this.f_107229_ = (color & 255) / 255.0F;

            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A near-zero direction is replaced with straight up, which avoids dividing by zero
            // during normalization.
            if (length < 0.00000001D)
            {
                dx = 0.0D;
                dy = 1.0D;
                dz = 0.0D;
                length = 1.0D;
            }

            // The unit direction plus a small random offset on each axis, multiplied by 0.125,
            // gives a starting speed of about 0.125 blocks per tick.
            this.f_107215_ = (dx / length + scatter()) * 0.125D;
            this.f_107216_ = (dy / length + scatter()) * 0.125D;
            this.f_107217_ = (dz / length + scatter()) * 0.125D;
        }

        Vent(ClientLevel level,
             double x, double y, double z,
             double dx, double dy, double dz, int color,
             float scale)
        {
            this(level, x, y, z, dx, dy, dz, color);

            // Scale multiplies both size and maximum, so the lifetime in ticks matches that of an
            // unscaled particle with the same random start.
            this.size *= scale;
            this.maximum = scale;
        }

        private double scatter()
        {
            // The multiplier works out to 0.0375, and the sign is flipped at random.
            return f_107223_.m_188583_() * (f_107223_.m_188499_() ? 1 : -1) * 0.007499999832361937D * 5.0D;
        }

        @Override
        public void m_5989_()
        {
            // The current position is saved as the previous one, so renderWorld can blend between
            // them by the partial tick.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;

            ++this.f_107224_;

            // From a size of 0.1 with maximum 1, seventeen 15% growth steps reach about 1.07, and
            // the tick after that ends the particle.
            if (this.size > this.maximum)
            {
                m_107274_();
                return;
            }

            // Adds a slight upward drift, moves, then damps all three velocity components by 0.85.
            this.f_107216_ += 0.0025D;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107215_ *= 0.85F;
            this.f_107216_ *= 0.85F;
            this.f_107217_ *= 0.85F;

            if (this.size < this.maximum) this.size *= 1.15F;
        }

        @Override
        public void m_5744_(VertexConsumer out, Camera camera, float partial)
        {
            // This path starts from an identity pose instead of the world pose that the render
            // event supplies.
            renderWorld(out, camera, partial, new PoseStack());
        }

        void renderWorld(VertexConsumer out, Camera camera, float partial, PoseStack worldView)
        {
            PoseStack pose = WorldEffectPose.copy(worldView);
            Vec3 view = camera.m_90583_();

            // Translates to the interpolated position relative to the camera, then applies the
            // camera's rotation so the quad faces the viewer.
            pose.m_85837_(Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - view.f_82479_,
                    Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - view.f_82480_,
                    Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - view.f_82481_);
            pose.m_252781_(camera.m_253121_());

            // Picks a 1/16-wide atlas column from the growth ratio: a size/maximum of 0.5 gives
            // frame 3, so u = 0.1875; frames run from 1 to 5.
            float u = (int) (1.0F + this.size / this.maximum * 4.0F) % 16 / 16.0F;
            // The quad's edge scales with size, and alpha falls linearly from 0.4 to 0 as size
            // approaches maximum.
            ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), 0.3F * this.size,
                    u, 0.0F, u + 0.0624375F, 0.0624375F,
                    this.f_107227_, this.f_107228_, this.f_107229_,
                    0.4F * Math.max(0.0F, 1.0F - this.size / this.maximum), m_6355_(partial));
        }

        public ParticleRenderType m_7556_()
        {
            return ParticleRenderType.f_107433_;
        }
    }
}
