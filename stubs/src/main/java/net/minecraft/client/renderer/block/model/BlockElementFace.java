// Stand-in for Minecraft's BlockElementFace (host): one face of a model box: what culls it, its tint slot, texture and corners.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BlockElementFace {
    public final Direction f_111354_; // cullForDirection
    public final int f_111355_; // tintIndex
    public final String f_111356_; // texture
    public final BlockFaceUV f_111357_; // uv

    public BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
        this.f_111354_ = cullForDirection;
        this.f_111355_ = tintIndex;
        this.f_111356_ = texture;
        this.f_111357_ = uv;
    }
}
