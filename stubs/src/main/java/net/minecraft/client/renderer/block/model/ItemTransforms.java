// Stand-in for Minecraft's ItemTransforms (host): a model's placement in each display context.
package net.minecraft.client.renderer.block.model;

import net.minecraft.world.item.ItemDisplayContext;

public class ItemTransforms {
    /** NO_TRANSFORMS: every context leaves the model as it is. */
    public static final ItemTransforms f_111786_ = new ItemTransforms();

    /** getTransform: the placement for the context. */
    public ItemTransform m_269404_(ItemDisplayContext context) { return ItemTransform.f_111754_; }
}
