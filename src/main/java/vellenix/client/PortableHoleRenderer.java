/*
 * Draws a portable hole as a textured tunnel. For each side of the hole that borders a solid block
 * other than another hole, it emits a quad just inside that side. Each quad carries layered
 * texture coordinates that shift with the camera by an amount set by each layer's depth. Face
 * geometry and the sixteen layer settings are built once in the static block and shared by every
 * instance. The render method works out the side mask and a near/far choice, then calls drawFaces
 * once for the base layer and, when near, again for the fifteen field layers.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

import vellenix.content.PortableHoleBlockEntity;
import vellenix.content.TCArcane;

public class PortableHoleRenderer implements BlockEntityRenderer<PortableHoleBlockEntity> {
    private static final ResourceLocation TUNNEL = texture("tunnel");
    private static final ResourceLocation FIELD = texture("particlefield");
    private static final ResourceLocation DISTANT = texture("particlefield32");
    private static final Direction[] FACES = Direction.values();
    /**
     * Indexed by Direction ordinal and filled in by the static block below.
     */
    private static final Face[] GEOMETRY = new Face[FACES.length];
    private static final Layer[] LAYERS = new Layer[16];
    /**
     * Used for every vertex when the camera is not near; drawFaces then keeps the plain 0..1
     * corner UVs, so only this layer's colour and depth matter.
     */
    private static final Layer FAR_LAYER = new Layer(0, 1, 1, 0, 0.5F, 0.5F, 0.5F);

    static {
        for (Direction direction : FACES) {
            Vec3 normal = Vec3.m_82528_(direction.m_122436_());
            // A Y-axis face takes a Z up vector because the usual Y up would be parallel to its
            // normal and give no usable right vector.
            Vec3 up = direction.m_122434_() == Direction.Axis.Y ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
            Vec3 right = up.m_82537_(normal);
            // The quad sits 0.499 rather than 0.5 from the block centre along the normal, so it
            // lies just inside the block's own side.
            Vec3 center = new Vec3(0.5, 0.5, 0.5).m_82549_(normal.m_82490_(0.499));
            Vec3[] corners = new Vec3[4];
            for (int i = 0; i < 4; i++) {
                // Corners run (-0.5,-0.5), (-0.5,0.5), (0.5,0.5), (0.5,-0.5) in right/up units,
                // and drawFaces' default UVs use this same order.
                double x = i < 2 ? -0.5 : 0.5;
                double y = i == 0 || i == 3 ? -0.5 : 0.5;
                corners[i] = center.m_82549_(right.m_82490_(x)).m_82549_(up.m_82490_(y));
            }
            GEOMETRY[direction.ordinal()] = new Face(normal, right, up, corners);
        }

        // A fixed seed gives the same layer colours on every run.
        Random random = new Random(31_100L);
        for (int i = 0; i < LAYERS.length; i++) {
            // Brightness is 1/(17-i), so 1/16 for layer 1 rising to 1/2 for layer 15. Layer 0 is
            // fixed at 0.1, and with its colour forced to white it comes out as grey 0.1.
            float tint = i == 0 ? 0.1F : 1.0F / (17 - i);
            float r = random.nextFloat() * 0.5F + 0.1F;
            float g = random.nextFloat() * 0.5F + 0.4F;
            float b = random.nextFloat() * 0.5F + 0.5F;
            if (i == 0) {
                r = g = b = 1.0F;
            }
            // Layer 1, for example, gets (4321 + 9) * 2 = 8660 degrees; toRadians accepts any
            // size, so no wrapping is needed.
            double angle = Math.toRadians((i * i * 4321 + i * 9) * 2);
            // Depth is 65 for layer 0 and 16 - i for the rest, which runs from 15 down to 1. Scale
            // is 0.125 for layer 0, 0.5 for layer 1 and 0.0625 otherwise.
            LAYERS[i] = new Layer(i == 0 ? 65 : 16 - i, i == 0 ? 0.125F : i == 1 ? 0.5F : 0.0625F,
                    Math.cos(angle), Math.sin(angle), r * tint, g * tint, b * tint);
        }
    }

    public PortableHoleRenderer(BlockEntityRendererProvider.Context context) {
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.parse("thaumcraft:textures/misc/" + name + ".png");
    }

    @Override
    public void m_6922_(PortableHoleBlockEntity hole, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Level level = hole.m_58904_();
        if (level == null) {
            return;
        }
        BlockPos pos = hole.m_58899_();
        // Bitmask of sides that border a solid block other than another hole
        int faces = 0;
        for (Direction direction : FACES) {
            BlockPos neighbour = pos.m_121945_(direction);
            BlockState state = level.m_8055_(neighbour);
            if (!state.m_60713_(TCArcane.PORTABLE_HOLE.get()) && state.m_60804_(level, neighbour)) {
                faces |= 1 << direction.ordinal();
            }
        }
        // A hole with no qualifying neighbour has nothing to draw.
        if (faces == 0) {
            return;
        }

        Vec3 origin = Vec3.m_82528_(pos);
        Vec3 camera = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // Picks between the tunnel texture with parallax layers and the single distant texture.
        boolean near = camera.m_82531_(origin.f_82479_ + 0.5, origin.f_82480_ + 0.5, origin.f_82481_ + 0.5) < 512.0;
        Matrix4f matrix = pose.m_85850_().m_252922_();
        // V offset shared by all layers this frame; it cycles through [0, 2.8) every 700 seconds.
        double scroll = System.currentTimeMillis() % 700_000L / 250_000.0;

        VertexConsumer base = TCRenderTypes.buffer(buffers, TCRenderTypes.orb(near ? TUNNEL : DISTANT));
        // The base pass draws only index 0, which is LAYERS[0] when near and FAR_LAYER otherwise.
        drawFaces(base, matrix, origin, camera, faces, near, 0, 1, scroll);
        if (near) {
            VertexConsumer field = TCRenderTypes.buffer(buffers, TCRenderTypes.runes(FIELD));
            drawFaces(field, matrix, origin, camera, faces, true, 1, LAYERS.length, scroll);
        }
    }

    private static void drawFaces(VertexConsumer out, Matrix4f matrix, Vec3 origin, Vec3 camera, int mask,
            boolean near, int first, int end, double scroll) {
        for (Direction direction : FACES) {
            if ((mask & 1 << direction.ordinal()) == 0) {
                continue;
            }
            Face face = GEOMETRY[direction.ordinal()];
            double distance = Math.abs(origin.m_82526_(face.normal) + face.corners[0].m_82526_(face.normal)
                    - camera.m_82526_(face.normal));
            double cameraU = camera.m_82526_(face.right);
            double cameraV = camera.m_82526_(face.up);
            double offsetU = origin.m_82526_(face.right) - cameraU;
            double offsetV = origin.m_82526_(face.up) - cameraV;

            for (int i = first; i < end; i++) {
                Layer layer = near ? LAYERS[i] : FAR_LAYER;
                // The ratio rises as the distance shrinks: depth 15 at distance 5 gives 1 + 15/5 =
                // 4. Below 0.00001 it is held at 1 to avoid dividing by almost zero.
                double ratio = distance < 0.00001 ? 1 : 1 + layer.depth / distance;
                for (int c = 0; c < 4; c++) {
                    Vec3 point = face.corners[c];
                    double u = c < 2 ? 0 : 1;
                    double v = c == 0 || c == 3 ? 0 : 1;
                    if (near) {
                        // The corner's offset is stretched by the ratio and recentred on 0.5, so
                        // deeper layers shift further as the camera moves.
                        double a = cameraU + (offsetU + point.m_82526_(face.right)) * ratio - 0.5;
                        double b = cameraV + (offsetV + point.m_82526_(face.up)) * ratio - 0.5;
                        // Rotates about 0.5 by the layer's angle, then scales; scroll is added to
                        // V only.
                        u = (a * layer.cos - b * layer.sin + 0.5) * layer.scale;
                        v = (a * layer.sin + b * layer.cos + 0.5) * layer.scale + scroll;
                    }
                    out.m_252986_(matrix, (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_)
                            .m_85950_(layer.red, layer.green, layer.blue, 1.0F)
                            .m_7421_((float) u, (float) v)
                            .m_85969_(180)
                            .m_5752_();
                }
            }
        }
    }

    private record Face(Vec3 normal, Vec3 right, Vec3 up, Vec3[] corners) {
    }

    /**
     * Depth feeds the parallax ratio, scale with cos/sin shapes the texture coordinates, and
     * red/green/blue tint every vertex of the layer.
     */
    private record Layer(float depth, float scale, double cos, double sin, float red, float green, float blue) {
    }
}
