// Stand-in for Mojang's VertexSorting (host): the order translucent quads are drawn in.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    /** DISTANCE_TO_ORIGIN: farthest from the camera first, the game's order for the world. */
    VertexSorting f_276450_ = new VertexSorting() {};
}
