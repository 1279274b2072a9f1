// Stand-in for Minecraft's TripWireBlock (host): the kind of tripwire; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class TripWireBlock extends Block {
    /**
     * Takes no hook block, unlike Minecraft's constructor.
     */
    public TripWireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
