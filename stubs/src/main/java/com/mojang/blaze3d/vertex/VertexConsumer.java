// Stand-in for Mojang's VertexConsumer (host): receives the vertices of what is drawn; the forms with a matrix or packed values transform or unpack and pass on to the plain ones, as in the game.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z); // vertex
    VertexConsumer m_6122_(int red, int green, int blue, int alpha); // color
    VertexConsumer m_7421_(float u, float v); // uv
    VertexConsumer m_7122_(int u, int v); // overlayCoords
    VertexConsumer m_7120_(int u, int v); // uv2
    VertexConsumer m_5601_(float x, float y, float z); // normal
    void m_5752_(); // endVertex
    void m_7404_(int red, int green, int blue, int alpha); // defaultColor
    void m_141991_(); // unsetDefaultColor

    /** vertex: the point moved by the pose matrix. */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f point = pose.transform(new Vector4f(x, y, z, 1));
        return m_5483_(point.x(), point.y(), point.z());
    }

    /** color: channels 0..1 scaled to 0..255, as the game does. */
    default VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return m_6122_((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer m_86008_(int overlay) { return m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); } // overlayCoords
    default VertexConsumer m_85969_(int light) { return m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF); } // uv2

    /** normal: the direction turned by the normal matrix. */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f turned = normal.transform(new Vector3f(x, y, z));
        return m_5601_(turned.x(), turned.y(), turned.z());
    }

    /**
     * putBulkData: a baked quad's four vertices (8 ints each: position, colour, uv, light, normal)
     * moved by the pose and tinted, with the given light and overlay.
     */
    default void m_85987_(PoseStack.Pose pose, net.minecraft.client.renderer.block.model.BakedQuad quad, float red, float green, float blue, int light, int overlay) {
        int[] data = quad.m_111303_();
        for (int offset = 0; offset + 8 <= data.length; offset += 8) {
            m_252986_(pose.m_252922_(), Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]), Float.intBitsToFloat(data[offset + 2]))
                    .m_85950_(red, green, blue, 1)
                    .m_7421_(Float.intBitsToFloat(data[offset + 4]), Float.intBitsToFloat(data[offset + 5]))
                    .m_86008_(overlay).m_85969_(light)
                    .m_252939_(pose.m_252943_(), (byte) data[offset + 7] / 127f, (byte) (data[offset + 7] >> 8) / 127f, (byte) (data[offset + 7] >> 16) / 127f);
            m_5752_();
        }
    }
}
