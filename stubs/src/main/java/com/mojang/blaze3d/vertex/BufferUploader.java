// Stand-in for Mojang's BufferUploader (host): there is no GPU, so a finished batch is dropped.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    private BufferUploader() {}

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {} // drawWithShader
}
