// Stand-in for Minecraft's PistonBaseBlock (host): the kind of pistons; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PistonBaseBlock extends Block {
    /**
     * Takes no sticky flag, unlike Minecraft's constructor.
     */
    public PistonBaseBlock(BlockBehaviour.Properties properties) { super(properties); }
}
