// Stand-in for Minecraft's BlockEntityRendererProvider (host): makes a block-entity renderer when the client's renderers are (re)built.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> m_173570_(Context context); // create

    /** What a renderer may take from the client when made; the renderer is not rebuilt, so it holds nothing. */
    class Context {}
}
