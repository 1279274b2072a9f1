// Stand-in for Minecraft's BlockEntityRenderDispatcher (host): the client's block-entity renderers; the renderer is not rebuilt.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {}
