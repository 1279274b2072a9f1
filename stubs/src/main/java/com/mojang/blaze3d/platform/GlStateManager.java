// Stand-in for Mojang's GlStateManager (host): the framebuffer calls this mod makes; no GL context exists, so names are only handed out.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    private static int nextFramebuffer = 1;

    public static int glGenFramebuffers() { return nextFramebuffer++; }
    public static void _glBindFramebuffer(int target, int framebuffer) {}
    public static void _glFramebufferTexture2D(int target, int attachment, int textureTarget, int texture, int level) {}
    public static void _glDeleteFramebuffers(int framebuffer) {}
    /** Nothing can be incomplete without a GPU: always GL_FRAMEBUFFER_COMPLETE. */
    public static int glCheckFramebufferStatus(int target) { return 0x8CD5; }
}
