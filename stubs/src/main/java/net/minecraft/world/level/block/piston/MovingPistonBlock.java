// Stand-in for Minecraft's MovingPistonBlock (host): the kind of blocks a piston is moving; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MovingPistonBlock extends Block {
    /**
     * Makes no moving-block entity and has no facing or type, unlike Minecraft's.
     */
    public MovingPistonBlock(BlockBehaviour.Properties properties) { super(properties); }
}
