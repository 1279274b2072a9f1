// Stand-in for Minecraft's EntityRendererProvider (host): makes an entity renderer when the client's renderers are (re)built.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context); // create

    /** What a renderer may take from the client when made; the renderer is not rebuilt, so it holds nothing. */
    class Context {}
}
