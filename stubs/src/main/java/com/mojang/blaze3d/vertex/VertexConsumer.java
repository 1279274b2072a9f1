// Stand-in for Mojang's VertexConsumer (host): receives the vertices of what is drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z); // vertex
    VertexConsumer m_6122_(int red, int green, int blue, int alpha); // color
    /** color: channels 0..1 scaled to 0..255, as the game does. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }
    VertexConsumer m_7421_(float u, float v); // uv
    VertexConsumer m_86008_(int overlay); // overlayCoords
    VertexConsumer m_85969_(int light); // uv2
    VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z); // normal
    void m_5752_(); // endVertex
}
