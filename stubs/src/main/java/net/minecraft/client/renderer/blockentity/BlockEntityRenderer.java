// Stand-in for Minecraft's BlockEntityRenderer (host): draws a block entity each frame; the renderer is not rebuilt, so nothing calls it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T blockEntity, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay); // render

    /** getViewDistance: the game's default, 64 blocks. */
    default int m_142163_() { return 64; }

    /** shouldRenderOffScreen: drawn only while its block is in view, unless a renderer says otherwise. */
    default boolean m_5932_(T blockEntity) { return false; }
}
