// Stand-in for Minecraft's RedStoneWireBlock (host): the kind of redstone dust; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class RedStoneWireBlock extends Block {
    /**
     * Carries no power or connection states, unlike Minecraft's redstone wire.
     */
    public RedStoneWireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
