/*
 * Draws a primal orb as twelve coloured rays from its centre plus a camera-facing animated sprite.
 * renderOrb is public and static and takes any entity and a camera rotation. The entity renderer
 * passes its own orientation to renderOrb, then runs the superclass render.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

import vellenix.content.PrimalOrbEntity;

public class PrimalOrbRenderer extends EntityRenderer<PrimalOrbEntity> {
    private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Six ray colours, each shared by two rays through COLORS[i / 2] for i from 0 to 11.
     */
    private static final int[] COLORS = {0xFFFF7E, 0xFF3C01, 0x90FF, 0xA000, 0xEECCFF, 0x555577};

    public PrimalOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation m_5478_(PrimalOrbEntity entity) {
        return ATLAS;
    }

    @Override
    public void m_7392_(PrimalOrbEntity entity, float yaw, float partialTick,
            PoseStack pose, MultiBufferSource buffers, int light) {
        renderOrb(entity, this.f_114476_.m_253208_(), pose, buffers);
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    public static void renderOrb(Entity entity, Quaternionf camera, PoseStack pose, MultiBufferSource buffers) {
        // Seeding with the entity id gives the same ray directions and sizes every frame; only the
        // tick term below makes the rays turn.
        Random random = new Random(entity.m_19879_());
        VertexConsumer rays = TCRenderTypes.buffer(buffers, TCRenderTypes.PRIMAL_RAYS);

        pose.m_85836_();
        for (int i = 0; i < 12; i++) {
            // Rotations are not reset between rays, so each ray's orientation builds on the
            // previous one until the pop.
            pose.m_252781_(Axis.f_252529_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252403_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252529_.m_252977_(random.nextFloat() * 360.0F));
            pose.m_252781_(Axis.f_252436_.m_252977_(random.nextFloat() * 360.0F));
            // The tick term spins the set one full turn every 80 ticks.
            pose.m_252781_(Axis.f_252403_.m_252977_(random.nextFloat() * 360.0F + entity.f_19797_ / 80.0F * 360.0F));

            // Size grows with age until tick 10 and then holds. At tick 10, length is (5..25) *
            // 10/300, about 0.17 to 0.83, and width is about 0.03 to 0.1. At tick 0 both are zero.
            float length = (5.0F + random.nextFloat() * 20.0F) * Math.min(entity.f_19797_, 10) / 300.0F;
            float width = (1.0F + random.nextFloat() * 2.0F) * Math.min(entity.f_19797_, 10) / 300.0F;
            float[][] tips = {
                    {-0.866F * width, length, -0.5F * width},
                    {0.866F * width, length, -0.5F * width},
                    {0.0F, length, width}
            };
            int color = COLORS[i / 2];
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Three triangles, using tips 0-1, 1-2 and 2-0, share an opaque white centre vertex
            // and fade to alpha 0 at the coloured tips.
            for (int triangle = 0; triangle < 3; triangle++) {
                rays.m_252986_(matrix, 0.0F, 0.0F, 0.0F).m_6122_(0xFF, 0xFF, 0xFF, 0xFF).m_5752_();
                for (int index : new int[] {triangle, (triangle + 1) % 3}) {
                    float[] tip = tips[index];
                    rays.m_252986_(matrix, tip[0], tip[1], tip[2])
                            .m_6122_(color >> 16 & 0xFF, color >> 8 & 0xFF, color & 0xFF, 0).m_5752_();
                }
            }
        }
        pose.m_85849_();

        pose.m_85836_();
        pose.m_252781_(camera);
        // Steps through 13 frames, each 1/16 of the atlas wide; the quad spans 0.0624375, just
        // under 1/16.
        float u = entity.f_19797_ % 13 / 16.0F;
        ClientFocusEffects.quad(TCRenderTypes.buffer(buffers, TCRenderTypes.primalSprite(ATLAS)),
                pose.m_85850_().m_252922_(), 0.25F, u, 0.125F, u + 0.0624375F, 0.1874375F, 1, 1, 1, 0.8F, 240);
        pose.m_85849_();
    }
}
