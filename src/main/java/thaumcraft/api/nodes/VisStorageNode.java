package thaumcraft.api.nodes;

import net.minecraft.core.BlockPos;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;

/** Node that stores aspect charge. */
public interface VisStorageNode extends INode {

    BlockPos m_58899_();

    /** Base aspect amounts of the node. */
    AspectAmounts base();

    /** Draws the given amount of an aspect; returns whether the draw succeeded. */
    boolean take(Aspect aspect, int amount);

    /** Adds charge of an aspect. */
    void addCharge(Aspect aspect, int amount);

    void sync();
}
