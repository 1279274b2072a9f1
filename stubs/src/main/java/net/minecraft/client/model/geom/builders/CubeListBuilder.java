// Stand-in for Minecraft's CubeListBuilder (host): the boxes of one model part; nothing is drawn, so they are not kept.
package net.minecraft.client.model.geom.builders;

public class CubeListBuilder {
    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); } // create
    public CubeListBuilder m_171514_(int u, int v) { return this; } // texOffs
    public CubeListBuilder m_171481_(float x, float y, float z, float width, float height, float depth) { return this; } // addBox
}
