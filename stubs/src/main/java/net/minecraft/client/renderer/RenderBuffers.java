// Stand-in for Minecraft's RenderBuffers (host): the client's shared vertex buffers; nothing reaches a GPU.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.Map;

public class RenderBuffers {
    /**
     * No fixed buffers, unlike the game's per-type builders.
     */
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource(new BufferBuilder(256), Map.of());

    /** bufferSource: the batching source the world's effects draw into. */
    public MultiBufferSource.BufferSource m_110104_() { return bufferSource; }
}
