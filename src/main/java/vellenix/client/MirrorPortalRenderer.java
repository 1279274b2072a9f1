/*
 * Draws a mirror's portal window as a stack of layers on one block face, and skips it when the
 * local player is far away or clearly looking elsewhere. For each layer from MirrorPortalLayers it
 * projects from the eye point onto the face plane. It then emits one quad inset 0.01 from the
 * edge, whose texture coordinates come from that projection and the wall-clock time, so the
 * pattern shifts with viewpoint and time. Non-additive layers flush per layer on an immediate
 * buffer source, and the additive field type flushes once at the end.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Renders the layered portal window on a mirror face. */
class MirrorPortalRenderer {
    private static final ResourceLocation TUNNEL = ResourceLocation.parse("thaumcraft:textures/misc/tunnel.png");
    private static final ResourceLocation FIELD = ResourceLocation.parse("thaumcraft:textures/misc/particlefield.png");

    private MirrorPortalRenderer() {
    }

    /**
     * Cheap culling: the window is always visible within 2 blocks and never from 20 or more. In
     * between, it is tested against the view cone.
     */
    static boolean visible(BlockEntity mirror) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null) return false;
        Vec3 center = Vec3.m_82512_(mirror.m_58899_());
        double distance = player.m_20182_().m_82554_(center);
        if (distance < 2) return true;
        if (distance >= 20) return false;
        // When this option check fails, the cone test is skipped and the window counts as visible.
        if (!minecraft.f_91066_.m_92176_().m_90612_()) return true;
        Vec3 facing = center.m_82546_(player.m_146892_());
        // This is the angle between the look vector and the direction to the block centre. The dot
        // product is clamped to [-1, 1] so rounding never pushes acos out of its domain.
        double angle = Math.acos(Mth.m_14008_(facing.m_82541_().m_82526_(player.m_20154_()), -1, 1));
        double halfVertical = Math.toRadians(minecraft.f_91066_.m_231837_().m_231551_() / 2d);
        // The height is floored at 1 so a zero-height window cannot cause a division by zero.
        double aspect = (double) minecraft.m_91268_().m_85441_() / Math.max(1, minecraft.m_91268_().m_85442_());
        // This is the half-angle to the screen corner, atan(tan(h)·sqrt(1+a²)). With a 70° field
        // of view and a 16:9 window: tan 35° = 0.700, sqrt(1+3.16) = 2.04, so atan(1.43) ≈ 55°.
        double horizontal = Math.atan(Math.tan(halfVertical) * Math.sqrt(1 + aspect * aspect));
        // atan(1.5/distance) widens the cone for the block's size. At distance 10 it adds about
        // 8.5°.
        return angle < horizontal + Math.atan(1.5 / distance);
    }

    static void render(BlockEntity mirror, Direction facing, PoseStack pose, MultiBufferSource buffers) {
        if (!visible(mirror)) return;
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        // This is the block's minimum corner relative to the camera.
        Vec3 position = Vec3.m_82528_(mirror.m_58899_()).m_82546_(cameraPos);
        // Inverting the current pose maps the point just ahead of the eye (view z = -0.05) back to
        // block-local space. Adding position then gives that point relative to the camera.
        Matrix4f inverse = new Matrix4f(pose.m_85850_().m_252922_()).invert();
        var nearPoint = inverse.transformPosition(new Vector3f(0, 0, -0.05f));
        Vec3 origin = new Vec3(nearPoint.x + position.f_82479_, nearPoint.y + position.f_82480_, nearPoint.z + position.f_82481_);

        Direction.Axis axis = facing.m_122434_();
        boolean negative = facing.m_122421_() == Direction.AxisDirection.NEGATIVE;
        // Negative-facing planes sit at 0.99 and positive ones at 0.01, so face is the plane's
        // camera-relative coordinate on the axis.
        double offset = negative ? .99 : .01;
        double face = offset + coordinate(position, axis);
        // first and second are the two axes in the face plane: X-facing uses Z,Y, Y-facing uses
        // X,Z and Z-facing uses X,Y.
        Direction.Axis first = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
        Direction.Axis second = axis == Direction.Axis.Y ? Direction.Axis.Z : Direction.Axis.Y;
        // One timestamp is shared by every layer, so the layers animate in step within a frame.
        long now = System.currentTimeMillis();
        for (MirrorPortalLayers.Layer spec : MirrorPortalLayers.layers()) {
            MirrorPortalLayers.Projection projection = MirrorPortalLayers.projection(spec, face,
                    coordinate(origin, axis), coordinate(origin, first), coordinate(origin, second),
                    coordinate(cameraPos, first), coordinate(cameraPos, second), negative);
            // A null projection drops just this layer.
            if (projection == null) continue;
            RenderType type = spec.additive() ? TCRenderTypes.softParticles(FIELD) : TCRenderTypes.softTranslucent(TUNNEL);
            VertexConsumer out = TCRenderTypes.buffer(buffers, type);
            for (int i = 0; i < 4; i++) {
                // u and v run from 3/16 to 13/16, so the quad covers the middle 10/16 of the face
                // on each in-plane axis.
                double u = i == 0 || i == 3 ? 0.1875 : 0.8125;
                double v = i < 2 ? 0.1875 : 0.8125;
                // offset goes on the facing axis and u,v go on the in-plane axes. For X this gives
                // (offset, v, u), matching first = Z and second = Y.
                Vec3 local = axis == Direction.Axis.X ? new Vec3(offset, v, u)
                    : axis == Direction.Axis.Y ? new Vec3(u, offset, v) : new Vec3(u, v, offset);
                Vec3 world = local.m_82549_(position);
                double rawU = coordinate(world, first), rawV = coordinate(world, second);
                // The texture coordinates come back as three components, and the first two are
                // divided by the third.
                double[] uv = MirrorPortalLayers.textureCoordinates(spec, rawU, rawV, projection.q(), projection.translateS(), projection.translateT(), now);
                out.m_252986_(pose.m_85850_().m_252922_(), (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_)
                        .m_85950_(spec.red(), spec.green(), spec.blue(), 1f)
                        .m_7421_((float) (uv[0] / uv[2]), (float) (uv[1] / uv[2])).m_85969_(0xB4).m_5752_();
            }
            // Non-additive layers are flushed one by one only when the source is immediate;
            // otherwise they stay batched.
            if (!spec.additive() && buffers instanceof MultiBufferSource.BufferSource immediate)
                TCRenderTypes.endBatch(immediate, type);
        }
        // The shared additive field type is flushed once, after all layers.
        if (buffers instanceof MultiBufferSource.BufferSource immediate)
            TCRenderTypes.endBatch(immediate, TCRenderTypes.softParticles(FIELD));
    }

    /**
     * Picks the component of vec that lies on the given axis.
     */
    private static double coordinate(Vec3 vec, Direction.Axis axis) {
        return axis == Direction.Axis.X ? vec.f_82479_ : axis == Direction.Axis.Y ? vec.f_82480_ : vec.f_82481_;
    }
}
