// Stand-in for Mojang's RenderTarget (host): a framebuffer's size and textures; no GPU is used, so nothing is allocated or drawn.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
    private static int nextTexture = 1;

    public int f_83915_; // width
    public int f_83916_; // height
    private final boolean useDepth;
    private int colorTexture = -1, depthTexture = -1;
    private boolean stencil;

    protected RenderTarget(boolean useDepth) { this.useDepth = useDepth; }

    /** resize: new textures of the new size. */
    public void m_83941_(int width, int height, boolean clearError) {
        f_83915_ = width;
        f_83916_ = height;
        colorTexture = nextTexture++;
        depthTexture = useDepth ? nextTexture++ : -1;
    }

    public void m_83930_() { colorTexture = depthTexture = -1; } // destroyBuffers
    public int m_83975_() { return colorTexture; } // getColorTextureId
    public int m_83980_() { return depthTexture; } // getDepthTextureId
    /**
     * copyDepthFrom copies nothing here; the game blits the other target's depth buffer into this
     * one.
     */
    public void m_83945_(RenderTarget other) {} // copyDepthFrom
    public void m_83947_(boolean setViewport) {} // bindWrite
    public boolean isStencilEnabled() { return stencil; }
    public void enableStencil() { stencil = true; }
}
