// Stand-in for Minecraft's ItemTransform (host): one display context's rotation, translation and scale.
package net.minecraft.client.renderer.block.model;

import org.joml.Vector3f;

public class ItemTransform {
    /** NO_TRANSFORM: no turn, no shift, full size. */
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1, 1, 1));

    public final Vector3f f_111755_; // rotation
    public final Vector3f f_111756_; // translation
    public final Vector3f f_111757_; // scale

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        f_111755_ = rotation;
        f_111756_ = translation;
        f_111757_ = scale;
    }
}
