// Stand-in for Minecraft's BlockElementFace (host): one face of a model box: its tint slot and corners.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BlockElementFace {
    public final int f_111355_; // tintIndex
    public final BlockFaceUV f_111357_; // uv

    public BlockElementFace(Direction cullForDirection, int tintIndex, String texture, BlockFaceUV uv) {
        this.f_111355_ = tintIndex;
        this.f_111357_ = uv;
    }
}
