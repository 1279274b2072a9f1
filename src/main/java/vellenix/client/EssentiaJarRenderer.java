/*
 * Draws essentia jar items through one shared item renderer. The renderer first draws the jar
 * block's model, then a tinted open box inside it whose height follows the jar's fill. Only the
 * first stored aspect gives the colour and the amount. The box is five quads written by column
 * with fixed inner bounds.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.EssentiaJarItem;

/** Draws jar items: the jar's block model, and the stored essentia as a tinted column inside it. */
public final class EssentiaJarRenderer {
    /** A plain white texture, so the vertex colour alone gives the essentia its colour. */
    private static final RenderType LIQUID = RenderType.m_110473_(ResourceLocation.parse("minecraft:textures/block/white_concrete.png"));
    /** Inside of the glass, in block units: 4..12 across, from 1 up to at most 11 when full. */
    private static final float LOW = 4 / 16F, HIGH = 12 / 16F, BOTTOM = 1 / 16F, DEPTH = 10 / 16F;
    /**
     * Built lazily; it stays null until itemRenderer is first called.
     */
    private static BlockEntityWithoutLevelRenderer itemRenderer;

    private EssentiaJarRenderer() {}

    /** Built once and shared by every jar item. */
    public static BlockEntityWithoutLevelRenderer itemRenderer() {
        // The constructor reads from the running client, so the first call must happen after the
        // client has started.
        if (itemRenderer == null) {
            itemRenderer = new BlockEntityWithoutLevelRenderer(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_()) {
                @Override
                public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                                      MultiBufferSource buffers, int light, int overlay) {
                    // Stacks of any other item draw nothing at all.
                    if (!(stack.m_41720_() instanceof EssentiaJarItem jar)) return;
                    Minecraft.m_91087_().m_91289_().m_110912_(jar.m_40614_().m_49966_(), pose, buffers, light, overlay);
                    // A jar holds one aspect; the column height follows its share of the capacity.
                    AspectAmounts contents = jar.storedAspects(stack);
                    // An empty jar draws the glass and no column.
                    if (contents.isEmpty()) return;
                    // Only index 0 is used; any further aspects do not affect the column.
                    Aspect aspect = contents.aspects().get(0);
                    // With capacity 64 and 32 stored, top = 1/16 + 10/16 × 0.5 = 6/16. Overfilled
                    // jars are clamped to 11/16. A capacity of 0 makes the division infinite,
                    // which the clamp also turns into full.
                    float top = BOTTOM + DEPTH * Math.min(1F, contents.amount(aspect) / (float) jar.capacity());
                    column(pose, buffers.m_6299_(LIQUID), aspect.color(), top, light, overlay);
                }
            };
        }
        return itemRenderer;
    }

    /** The four sides and the top of the column; its bottom sits on the jar's floor and is never seen. */
    private static void column(PoseStack pose, VertexConsumer out, int rgb, float top, int light, int overlay) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        // The colour is unpacked from 0xRRGGBB, so 0x3366FF gives 51, 102 and 255.
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        // Each row holds four corners as x, y, z, then the face normal. In order the rows are
        // north (z = LOW), south (z = HIGH), west, east and the top.
        float[][] quads = {
                {LOW, BOTTOM, LOW, LOW, top, LOW, HIGH, top, LOW, HIGH, BOTTOM, LOW, 0, 0, -1},
                {HIGH, BOTTOM, HIGH, HIGH, top, HIGH, LOW, top, HIGH, LOW, BOTTOM, HIGH, 0, 0, 1},
                {LOW, BOTTOM, HIGH, LOW, top, HIGH, LOW, top, LOW, LOW, BOTTOM, LOW, -1, 0, 0},
                {HIGH, BOTTOM, LOW, HIGH, top, LOW, HIGH, top, HIGH, HIGH, BOTTOM, HIGH, 1, 0, 0},
                {LOW, top, LOW, LOW, top, HIGH, HIGH, top, HIGH, HIGH, top, LOW, 0, 1, 0}};
        // Each quad stretches the whole texture across itself, in the same corner order as the
        // rows.
        float[][] uv = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        for (float[] quad : quads) {
            for (int corner = 0; corner < 4; corner++) {
                // Alpha 192 of 255 lets some of the jar's interior show through the essentia.
                out.m_252986_(matrix, quad[corner * 3], quad[corner * 3 + 1], quad[corner * 3 + 2])
                        .m_6122_(r, g, b, 192).m_7421_(uv[corner][0], uv[corner][1]).m_86008_(overlay)
                        .m_85969_(light).m_252939_(normal, quad[12], quad[13], quad[14]).m_5752_();
            }
        }
    }
}
