// Stand-in for Minecraft's GameRenderer (host): the core shaders this mod draws with; none is compiled.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");

    private final net.minecraft.client.Camera mainCamera = new net.minecraft.client.Camera();

    public net.minecraft.client.Camera m_109153_() { return mainCamera; } // getMainCamera

    public static ShaderInstance m_172811_() { return POSITION_COLOR; } // getPositionColorShader
}
