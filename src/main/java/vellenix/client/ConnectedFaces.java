/*
 * Draws a group of blocks as a single outlined shape, one block per call, with an optional
 * translucent fill. The caller's connected predicate drops faces that touch another group member.
 * The joined predicate drops edges where a neighbour's face continues the same flat surface. Each
 * visible face is walked as four corners, and each edge is mapped to the neighbour beside it
 * through side.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a group of blocks as one shape: faces shared with another block of the group are left out,
 * and so are the edges along which two blocks' faces continue one flat surface.
 */
public final class ConnectedFaces {
    /** A plain white texture, so the fill shows just the colour. */
    private static final ResourceLocation WHITE = new ResourceLocation("textures/misc/white.png");
    private static final int FULL_BRIGHT = 15728880;

    private ConnectedFaces() {}

    /**
     * Draws the block at pos, the pose standing at its lower corner. connected says whether a
     * neighbour across a face belongs to the group (the face is hidden); joined says whether a
     * neighbour beside a face does (the edge between them is hidden unless the surface turns
     * there). With fill the visible faces are shaded at alpha as well; the outline is opaque.
     */
    public static void render(BlockPos pos, Predicate<BlockPos> connected, Predicate<BlockPos> joined, PoseStack pose,
                              MultiBufferSource buffers, float r, float g, float b, float alpha, boolean fill) {
        // The pose's position matrix and its normal matrix are taken once and used for every
        // vertex of all six faces.
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normals = pose.m_85850_().m_252943_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        for (Direction face : Direction.values()) {
            // A 2×1 group loses the two touching faces, so each block draws five faces and the
            // pair draws ten.
            if (connected.test(pos.m_121945_(face))) continue;
            float[][] corners = corners(face);
            if (fill) {
                // The fill buffer is requested for each face while fill is on, so fill quads and
                // outline segments alternate between the two buffers.
                VertexConsumer quads = buffers.m_6299_(RenderType.m_110473_(WHITE));
                for (float[] c : corners) {
                    quads.m_252986_(matrix, c[0], c[1], c[2]).m_85950_(r, g, b, alpha).m_7421_(0.0F, 0.0F)
                            .m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT)
                            .m_252939_(normals, face.m_122429_(), face.m_122430_(), face.m_122431_()).m_5752_();
                }
                // The line consumer is fetched again after the quad request, so the outline writes
                // go to the current line buffer and not to one left from before.
                lines = buffers.m_6299_(RenderType.m_110504_());
            }
            // Edge i joins corner i to corner i+1, and the index wraps from 3 back to 0, which
            // closes the square.
            for (int i = 0; i < 4; i++) {
                float[] from = corners[i], to = corners[(i + 1) % 4];
                Direction side = side(face, from, to);
                // Example: on the DOWN face the edge (0,0,0)→(1,0,0) has side NORTH. If the block
                // to the north is joined and the block below it is not in the group, the floor
                // carries on and the edge is skipped.
                BlockPos beside = pos.m_121945_(side);
                // The neighbour's face carries on the surface unless a block sits in front of it.
                if (joined.test(beside) && !connected.test(beside.m_121945_(face))) continue;
                // The segment's direction serves as its normal, as line vertices take the line's
                // own direction.
                float dx = to[0] - from[0], dy = to[1] - from[1], dz = to[2] - from[2];
                lines.m_252986_(matrix, from[0], from[1], from[2]).m_85950_(r, g, b, 1.0F).m_252939_(normals, dx, dy, dz).m_5752_();
                lines.m_252986_(matrix, to[0], to[1], to[2]).m_85950_(r, g, b, 1.0F).m_252939_(normals, dx, dy, dz).m_5752_();
            }
        }
    }

    /** The face's corners in order around it, on the unit cube. */
    private static float[][] corners(Direction face) {
        // Consecutive entries share an edge, which is what both the quad and the edge loop need.
        return switch (face) {
            case DOWN -> new float[][] {{0, 0, 0}, {1, 0, 0}, {1, 0, 1}, {0, 0, 1}};
            case UP -> new float[][] {{0, 1, 0}, {0, 1, 1}, {1, 1, 1}, {1, 1, 0}};
            case NORTH -> new float[][] {{0, 0, 0}, {0, 1, 0}, {1, 1, 0}, {1, 0, 0}};
            case SOUTH -> new float[][] {{0, 0, 1}, {1, 0, 1}, {1, 1, 1}, {0, 1, 1}};
            case WEST -> new float[][] {{0, 0, 0}, {0, 0, 1}, {0, 1, 1}, {0, 1, 0}};
            case EAST -> new float[][] {{1, 0, 0}, {1, 1, 0}, {1, 1, 1}, {1, 0, 1}};
        };
    }

    /** The direction, within the face's plane, in which the edge lies from the face's centre. */
    private static Direction side(Direction face, float[] from, float[] to) {
        // The face's centre, for example (0.5, 0, 0.5) for DOWN or (1, 0.5, 0.5) for EAST.
        float[] centre = {0.5F + face.m_122429_() * 0.5F, 0.5F + face.m_122430_() * 0.5F, 0.5F + face.m_122431_() * 0.5F};
        // Twice the edge midpoint minus twice the centre is a unit step. For the DOWN edge
        // (0,0,0)→(1,0,0): (1,0,0) − (1,0,1) = (0,0,−1), which is NORTH.
        int x = Math.round((from[0] + to[0]) - 2 * centre[0]), y = Math.round((from[1] + to[1]) - 2 * centre[1]), z = Math.round((from[2] + to[2]) - 2 * centre[2]);
        for (Direction direction : Direction.values())
            if (direction.m_122429_() == x && direction.m_122430_() == y && direction.m_122431_() == z) return direction;
        // Reached only when from and to are not neighbouring corners of this face's square.
        throw new IllegalStateException("Not an edge of " + face);
    }
}
