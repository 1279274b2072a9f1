// Stand-in for Mojang's RenderSystem (host): no GL context exists; only the shader colour is kept, GL switches do nothing.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static final float[] shaderColor = { 1, 1, 1, 1 };

    private RenderSystem() {}

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    /** The shader for the next draws; nothing is compiled, so the supplier is not asked. */
    public static void setShader(java.util.function.Supplier<net.minecraft.client.renderer.ShaderInstance> shader) {}

    /** GuiGraphics.setColor lands here, as in the game. */
    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() { return shaderColor.clone(); }
}
