// Stand-in for Minecraft's ModelPart (host): a baked part of a model; nothing is drawn, so its boxes are not kept.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public final class ModelPart {
    public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) { m_104306_(pose, out, light, overlay, 1, 1, 1, 1); } // render
    /**
     * Emits nothing; the game's emits each cube's quads.
     */
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float red, float green, float blue, float alpha) {} // render
}
