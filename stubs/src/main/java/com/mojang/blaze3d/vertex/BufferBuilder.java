// Stand-in for Mojang's BufferBuilder (host): takes the vertices of one batch and counts them; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private int vertices;

    public BufferBuilder(int capacity) {}

    /** begin: a builder takes one batch at a time, as in the game. */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (this.mode != null) throw new IllegalStateException("Already building!");
        this.mode = mode;
        this.format = format;
        this.vertices = 0;
    }

    /** end: the finished batch; the builder is free for the next one. */
    public RenderedBuffer m_231175_() {
        if (mode == null) throw new IllegalStateException("Not building!");
        RenderedBuffer done = new RenderedBuffer(mode, format, vertices);
        mode = null;
        format = null;
        return done;
    }

    public boolean m_85732_() { return mode != null; } // building
    /** setQuadSorting: how the batch's quads are ordered when it ends; nothing is uploaded here. */
    public void m_277127_(VertexSorting sorting) {}

    @Override public VertexConsumer m_5483_(double x, double y, double z) { return this; } // vertex
    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; } // color
    @Override public VertexConsumer m_7421_(float u, float v) { return this; } // uv
    @Override public VertexConsumer m_7122_(int u, int v) { return this; } // overlayCoords
    @Override public VertexConsumer m_7120_(int u, int v) { return this; } // uv2
    @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; } // normal
    /**
     * Counts the vertex with no check that all its elements were given; the game throws when a
     * vertex is ended unfilled.
     */
    @Override public void m_5752_() { vertices++; } // endVertex
    @Override public void m_7404_(int red, int green, int blue, int alpha) {} // defaultColor
    @Override public void m_141991_() {} // unsetDefaultColor

    /** One finished batch. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {
        public boolean m_231199_() { return vertexCount == 0; } // isEmpty
        /** release: frees the batch's memory; none is held here. */
        public void m_231200_() {}
    }
}
