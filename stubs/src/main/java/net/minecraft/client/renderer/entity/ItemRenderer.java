// Stand-in for Minecraft's ItemRenderer (host): draws item stacks in the world; nothing is drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /** The model bakery does not run here, so every item's model is the empty one. */
    private static final BakedModel EMPTY = (state, side, random, data, type) -> List.of();

    /** getModel: the stack's model as held by the entity in the level. */
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) { return EMPTY; }

    /** render: the stack with the given model. */
    public void m_115143_(ItemStack stack, ItemDisplayContext context, boolean leftHand, PoseStack pose, MultiBufferSource buffers, int light, int overlay, BakedModel model) {}

    /** renderStatic: the stack with its own model. */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose, MultiBufferSource buffers, Level level, int seed) {}
}
