/*
 * Gives world effects a throwaway PoseStack that starts from a render stage's current pose, so
 * their transforms stay off the stage's own stack.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;

/** World effects drawn in a render stage place themselves on a copy of the stage's pose, so they never change the caller's. */
public final class WorldEffectPose {
    private WorldEffectPose() {}

    /** A new stack whose only pose is the source's current one. */
    public static PoseStack copy(PoseStack source) {
        PoseStack copy = new PoseStack();
        // Only the pose matrix is copied into the fresh stack's single entry; the source stack is
        // only read.
        copy.m_85850_().m_252922_().set(source.m_85850_().m_252922_());
        return copy;
    }
}
