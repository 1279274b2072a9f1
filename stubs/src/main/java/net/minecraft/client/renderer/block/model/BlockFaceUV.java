// Stand-in for Minecraft's BlockFaceUV (host): a face's texture corners in sixteenths, filled from its box when left out.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    public float[] f_111387_; // uvs: u0, v0, u1, v1

    public BlockFaceUV(float[] uvs, int rotation) { this.f_111387_ = uvs; }

    /** setMissingUv: only a face whose corners were left out takes them. */
    public void m_111390_(float[] uvs) { if (f_111387_ == null) f_111387_ = uvs; }
}
