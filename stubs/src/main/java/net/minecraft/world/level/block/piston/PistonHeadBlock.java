// Stand-in for Minecraft's PistonHeadBlock (host): the kind of piston heads; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PistonHeadBlock extends Block {
    /**
     * Has no facing, type or short states, unlike Minecraft's piston head.
     */
    public PistonHeadBlock(BlockBehaviour.Properties properties) { super(properties); }
}
