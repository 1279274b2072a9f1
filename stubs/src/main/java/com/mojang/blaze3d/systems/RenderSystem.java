// Stand-in for Mojang's RenderSystem (host): no GL context exists; the shader colour, shader, sampler textures and matrices are kept, GL switches do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = { 1, 1, 1, 1 };

    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void depthMask(boolean write) {}
    public static void disableCull() {}
    public static void enableCull() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    /** Binds the texture to the shader's sampler; no texture is loaded here. */
    public static void setShaderTexture(int sampler, net.minecraft.resources.ResourceLocation texture) {}
    /** The shader for the next draws; nothing is compiled, so the supplier is asked only when the shader is read. */
    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) { RenderSystem.shader = shader; }

    private static java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader = () -> null;
    private static final int[] shaderTextures = new int[12];
    private static final com.mojang.blaze3d.vertex.PoseStack modelViewStack = new com.mojang.blaze3d.vertex.PoseStack();
    private static org.joml.Matrix4f projectionMatrix = new org.joml.Matrix4f();
    private static com.mojang.blaze3d.vertex.VertexSorting vertexSorting = com.mojang.blaze3d.vertex.VertexSorting.f_276450_;

    public static net.minecraft.client.renderer.ShaderInstance getShader() { return shader.get(); }
    /** Binds a texture by its GL name to the shader's sampler. */
    public static void setShaderTexture(int sampler, int texture) { shaderTextures[sampler] = texture; }
    public static int getShaderTexture(int sampler) { return shaderTextures[sampler]; }
    public static void blendFuncSeparate(int sourceColor, int destinationColor, int sourceAlpha, int destinationAlpha) {}
    public static void depthFunc(int function) {}
    public static com.mojang.blaze3d.vertex.PoseStack getModelViewStack() { return modelViewStack; }
    /**
     * Reads the stack's top directly, so pushes and transforms show at once; the game returns the
     * copy last taken by applyModelViewMatrix, which does nothing here.
     */
    public static org.joml.Matrix4f getModelViewMatrix() { return modelViewStack.m_85850_().m_252922_(); }
    /** Hands the model-view stack's top to the shaders, which do not exist here. */
    public static void applyModelViewMatrix() {}
    public static org.joml.Matrix4f getProjectionMatrix() { return projectionMatrix; }
    public static com.mojang.blaze3d.vertex.VertexSorting getVertexSorting() { return vertexSorting; }
    public static void setProjectionMatrix(org.joml.Matrix4f matrix, com.mojang.blaze3d.vertex.VertexSorting sorting) {
        projectionMatrix = new org.joml.Matrix4f(matrix);
        vertexSorting = sorting;
    }

    /** GuiGraphics.setColor lands here, as in the game. */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    /**
     * Hands out a copy, so writing into it has no effect; the game returns its own array, where
     * writes change the colour.
     */
    public static float[] getShaderColor() { return shaderColor.clone(); }
}
