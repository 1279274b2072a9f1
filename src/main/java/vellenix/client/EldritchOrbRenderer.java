/*
 * Renders an eldritch orb entity as a spiky burst of fading rays with a camera-facing glow sprite
 * at its centre. renderOrb is public and static and takes an explicit camera rotation, so callers
 * other than the entity renderer can reuse it. Ray directions come from a Random seeded per
 * entity, so the pattern stays the same between frames. Only one rotation axis spins with age, and
 * ray size grows over the first ten ticks.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

import vellenix.content.EldritchOrbEntity;

/** Renders the eldritch orb as rotating rays around a camera-facing glow sprite. */
public class EldritchOrbRenderer extends EntityRenderer<EldritchOrbEntity> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");

    public EldritchOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(EldritchOrbEntity entity) {
        return TEXTURE;
    }

    @Override
    public void m_7392_(EldritchOrbEntity entity, float yaw, float partialTick, PoseStack stack,
            MultiBufferSource buffers, int packedLight) {
        renderOrb(entity, f_114476_.m_253208_(), stack, buffers);
        super.m_7392_(entity, yaw, partialTick, stack, buffers, packedLight);
    }

    /**
     * A seed from m_19879_ gives each entity the same random sequence every frame, so the rays
     * keep their layout.
     */
    public static void renderOrb(Entity entity, Quaternionf camera, PoseStack stack, MultiBufferSource buffers) {
        Random random = new Random(entity.m_19879_());
        var rays = TCRenderTypes.buffer(buffers, TCRenderTypes.PRIMAL_RAYS);
        stack.m_85836_();
        // Rotations build up across all 12 groups, since there is no push per group; only the
        // outer push and pop undo them.
        for(int group = 0; group < 12; group++) {
            for(int axis = 0; axis < 6; axis++) {
                // Only the sixth rotation changes over time, adding a full turn every 80 ticks.
                float angle = random.nextFloat() * 360f + (axis == 5 ? entity.f_19797_ / 80f * 360f : 0f);
                stack.m_252781_(axis % 3 == 0 ? com.mojang.math.Axis.f_252529_.m_252977_(angle)
                        : axis % 3 == 1 ? com.mojang.math.Axis.f_252436_.m_252977_(angle)
                        : com.mojang.math.Axis.f_252403_.m_252977_(angle));
            }
            // Rays grow over the first ten ticks and then hold: age 5 gives 5/300, while age 10 or
            // more gives 1/30.
            float ageScale = Math.min(entity.f_19797_, 10) / 300f;
            // At full size, length runs from 5/30 to 25/30 and width from 1/30 to 3/30.
            float length = (random.nextFloat() * 20f + 5f) * ageScale;
            float width = (random.nextFloat() * 2f + 1f) * ageScale;
            // The three tips lie on a circle of radius width, 120 degrees apart (.866 is cos 30°),
            // at the ray's far end.
            var points = new float[][]{
                    {-.866f * width, length, -.5f * width},
                    {.866f * width, length, -.5f * width},
                    {0, length, width}
            };
            // Each of three triangles runs from a white, opaque centre to two neighbouring tips
            // with zero alpha, so each ray fades toward its end.
            for(int triangle = 0; triangle < 3; triangle++) {
                rays.m_252986_(stack.m_85850_().m_252922_(), 0, 0, 0).m_6122_(255, 255, 255, 255).m_5752_();
                for(int index : new int[]{triangle, (triangle + 1) % 3}) {
                    float[] point = points[index];
                    rays.m_252986_(stack.m_85850_().m_252922_(), point[0], point[1], point[2])
                            .m_6122_(85, 85, 119, 0).m_5752_();
                }
            }
        }
        stack.m_85849_();

        stack.m_85836_();
        stack.m_252781_(camera);
        // Seed steps in sixteenths through 13 values as the entity ages; age 20 gives 7/16 =
        // .4375, passed with seed + .0624375 and the fixed .1875 and .2499375 to pick the sprite
        // frame.
        float seed = entity.f_19797_ % 13 / 16f;
        var glow = TCRenderTypes.buffer(buffers, TCRenderTypes.orb(TEXTURE));
        ClientFocusEffects.quad(glow, stack.m_85850_().m_252922_(), .5f,
                seed, .1875f, seed + .0624375f, .2499375f, 1, 1, 1, 1, 240);
        stack.m_85849_();
    }
}
