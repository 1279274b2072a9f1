// Stand-in for Mojang's PoseStack (host): a real stack of transform matrices; nothing draws with them.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Deque<Matrix4f> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Matrix4f()); }

    public void m_85836_() { poses.push(new Matrix4f(poses.getFirst())); } // pushPose
    public void m_85849_() { poses.pop(); } // popPose
    public void pushPose() { m_85836_(); }
    public void popPose() { m_85849_(); }
    /** The top transform, with the normal matrix derived from it. */
    public Pose m_85850_() { return new Pose(poses.getFirst(), poses.getFirst().normal(new Matrix3f())); } // last
    public void m_252880_(float x, float y, float z) { poses.getFirst().translate(x, y, z); } // translate
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); } // translate
    public void m_85841_(float x, float y, float z) { poses.getFirst().scale(x, y, z); } // scale
    public void translate(double x, double y, double z) { m_85837_(x, y, z); }
    public void scale(float x, float y, float z) { m_85841_(x, y, z); }
    public void m_252781_(org.joml.Quaternionf rotation) { poses.getFirst().rotate(rotation); } // mulPose

    /** One entry of the stack: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; } // pose
        public Matrix3f m_252943_() { return normal; } // normal
    }
}
