// Stand-in for Minecraft's Node (host): one cell of a path search, with its search state.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int f_77271_; // x
    public final int f_77272_; // y
    public final int f_77273_; // z
    public float f_77281_; // costMalus
    public BlockPathTypes f_77282_ = BlockPathTypes.BLOCKED; // type
    Node cameFrom;
    float g;
    float f;
    float walkedDistance;
    boolean closed;

    public Node(int x, int y, int z) {
        f_77271_ = x;
        f_77272_ = y;
        f_77273_ = z;
    }

    public BlockPos m_77288_() { return new BlockPos(f_77271_, f_77272_, f_77273_); } // asBlockPos
    public BlockPos asBlockPos() { return m_77288_(); }

    public float m_77293_(Node other) { // distanceTo
        float dx = other.f_77271_ - f_77271_, dy = other.f_77272_ - f_77272_, dz = other.f_77273_ - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    float distanceTo(BlockPos pos) {
        float dx = pos.m_123341_() - f_77271_, dy = pos.m_123342_() - f_77272_, dz = pos.m_123343_() - f_77273_;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Nodes here compare by identity, while the game's Node compares its coordinates in equals and
     * hashCode.
     */
    @Override public String toString() { return "Node{x=" + f_77271_ + ", y=" + f_77272_ + ", z=" + f_77273_ + "}"; }
}
