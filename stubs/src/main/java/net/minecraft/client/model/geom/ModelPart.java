// Stand-in for Minecraft's ModelPart (host): a baked part of a model, its boxes and children; nothing is drawn.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

public final class ModelPart {
    /** One box, in pixels, with its texture corner. */
    public record Cube(float x, float y, float z, float width, float height, float depth, int u, int v) {}

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose pose;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = List.copyOf(cubes);
        this.children = Map.copyOf(children);
        this.pose = pose;
    }

    public void m_104301_(PoseStack pose, VertexConsumer out, int light, int overlay) { m_104306_(pose, out, light, overlay, 1, 1, 1, 1); } // render
    public void m_104306_(PoseStack pose, VertexConsumer out, int light, int overlay, float red, float green, float blue, float alpha) {} // render
}
