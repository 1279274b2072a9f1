/*
 * Draws a ghost preview of a set of block positions offset from the camera, using each position's
 * block model quads and a readiness test that switches the colours. Positions are deduplicated
 * into an ordered set that also answers neighbour lookups, so faces between two previewed
 * positions are culled and ConnectedFaces receives the same membership test. Nothing is drawn when
 * mc.f_91073_ is null, and positions failing m_46805_ are skipped.
 */
package thaumcraft.api.client.placement;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.data.ModelData;

import vellenix.client.ConnectedFaces;

public class PlacementPreview {
    /**
     * Draws a translucent copy of each position's block state, tinted red where the
     * position is not ready, skipping faces shared with other previewed positions.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, Vec3 camera,
                              Collection<BlockPos> positions,
                              Function<BlockPos, BlockState> material, Predicate<BlockPos> ready) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // LinkedHashSet drops duplicate positions while keeping first-seen order and gives
        // constant-time contains for the neighbour checks below.
        LinkedHashSet<BlockPos> blocks = new LinkedHashSet<>(positions);
        for (BlockPos pos : blocks) {
            // This skip comes before m_85836_, so every m_85836_ in the loop is paired with the
            // m_85849_ at its end.
            if (!mc.f_91073_.m_46805_(pos)) continue;
            boolean valid = ready.test(pos); BlockState state = material.apply(pos);
            pose.m_85836_(); pose.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
            if (state != null && !state.m_60795_()) {
                BakedModel model = mc.m_91289_().m_110910_(state);
                VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(TextureAtlas.f_118259_));
                // Sides 0 to 5 index Direction.values(); side 6 maps to null, which asks the model
                // for quads with no face direction. Those quads are never culled, while a
                // directional side is skipped when the neighbour in that direction is also
                // previewed.
                for (int side = 0; side <= 6; side++) {
                    Direction direction = side == 6 ? null : Direction.values()[side];
                    if (direction != null && blocks.contains(pos.m_121945_(direction))) continue;
                    for (BakedQuad quad : model.getQuads(state, direction, RandomSource.m_216335_(42L), ModelData.EMPTY, null)) {
                        // stride is the number of ints per vertex, since each quad holds four
                        // vertices; the ints at offsets 0 to 2 and 4 to 5 of each vertex are
                        // reinterpreted as floats with Float.intBitsToFloat.
                        int[] vertices = quad.m_111303_(); int stride = vertices.length / 4;
                        // Untinted quads use 0xFFFFFF, so ready positions get 255,255,255; a tint
                        // of 0x48B518 unpacks to 72,181,24. Positions that are not ready ignore
                        // the tint and use 255,56,56; alpha is 88 either way.
                        int tint = quad.m_111304_() ? mc.m_91298_().m_92577_(state, mc.f_91073_, pos, quad.m_111305_()) : 0xFFFFFF;
                        Direction normal = quad.m_111306_();
                        for (int v = 0; v < 4; v++) { int i = v * stride;
                            out.m_252986_(pose.m_85850_().m_252922_(), Float.intBitsToFloat(vertices[i]), Float.intBitsToFloat(vertices[i+1]), Float.intBitsToFloat(vertices[i+2]))
                                    .m_6122_(valid ? (tint>>16)&255 : 255, valid ? (tint>>8)&255 : 56, valid ? tint&255 : 56, 88)
                                    .m_7421_(Float.intBitsToFloat(vertices[i+4]), Float.intBitsToFloat(vertices[i+5])).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880)
                                    .m_252939_(pose.m_85850_().m_252943_(), normal.m_122429_(), normal.m_122430_(), normal.m_122431_()).m_5752_(); }
                    }
                }
            }
            // Runs for every loaded position, even when the state is null or passes m_60795_, with
            // the set's contains given for both membership tests; ready positions get 0.30, 0.65,
            // 0.95 and others 1.0, 0.18, 0.18.
            ConnectedFaces.render(pos, blocks::contains, blocks::contains, pose, buffers, valid ? 0.30F : 1.0F, valid ? 0.65F : 0.18F, valid ? 0.95F : 0.18F, 0.35F, true);
            pose.m_85849_();
        }
    }
}
