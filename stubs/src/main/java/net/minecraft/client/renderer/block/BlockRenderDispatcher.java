// Stand-in for Minecraft's BlockRenderDispatcher (host): draws block models; the renderer is not rebuilt, so nothing draws.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
    public void m_110912_(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {} // renderSingleBlock
}
