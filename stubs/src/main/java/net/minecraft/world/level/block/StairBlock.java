// Stand-in for Minecraft's StairBlock (host): a stair step made like its full block; the stand-in gives it a whole cube's shape.
package net.minecraft.world.level.block;

import java.util.function.Supplier;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ignores the base state and has no facing, half or shape states, unlike Minecraft's stair.
 */
public class StairBlock extends Block {
    /** Forge's form: the full block's state is asked for only once the blocks are registered. */
    public StairBlock(Supplier<BlockState> base, BlockBehaviour.Properties properties) { super(properties); }
}
