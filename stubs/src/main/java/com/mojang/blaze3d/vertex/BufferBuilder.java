// Stand-in for Mojang's BufferBuilder (host): takes the vertices of one batch and counts them; nothing reaches a GPU.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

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

    @Override public VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) { return this; } // vertex
    @Override public VertexConsumer m_6122_(int red, int green, int blue, int alpha) { return this; } // color
    @Override public VertexConsumer m_7421_(float u, float v) { return this; } // uv
    @Override public VertexConsumer m_86008_(int overlay) { return this; } // overlayCoords
    @Override public VertexConsumer m_85969_(int light) { return this; } // uv2
    @Override public VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) { return this; } // normal
    @Override public void m_5752_() { vertices++; } // endVertex

    /** One finished batch. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, int vertexCount) {}
}
