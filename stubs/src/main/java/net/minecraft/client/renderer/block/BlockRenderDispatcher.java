// Stand-in for Minecraft's BlockRenderDispatcher (host): draws block models; the renderer is not rebuilt, so nothing draws.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {} // renderSingleBlock
    /** getBlockModel: no models are baked here, so every state has a model without quads. */
    public net.minecraft.client.resources.model.BakedModel m_110910_(BlockState state) { return (quadState, side, random, data, type) -> java.util.List.of(); }
}
