// Stand-in for Minecraft's TrapDoorBlock (host): a trapdoor of a block set.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;

/**
 * Has no facing, open, half or powered states, unlike Minecraft's trapdoor.
 */
public class TrapDoorBlock extends Block {
    /** The set gives the trapdoor's sounds, and there is no sound here. */
    public TrapDoorBlock(BlockBehaviour.Properties properties, BlockSetType type) { super(properties); }
}
