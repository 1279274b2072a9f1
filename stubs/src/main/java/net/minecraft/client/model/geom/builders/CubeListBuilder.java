// Stand-in for Minecraft's CubeListBuilder (host): the boxes of one model part, each with the texture corner set before it.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); } // create

    public CubeListBuilder m_171514_(int u, int v) { // texOffs
        this.u = u;
        this.v = v;
        return this;
    }

    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) { // addBox
        cubes.add(new ModelPart.Cube(x, y, z, width, height, depth, u, v));
        return this;
    }

    List<ModelPart.Cube> cubes() { return cubes; }
}
