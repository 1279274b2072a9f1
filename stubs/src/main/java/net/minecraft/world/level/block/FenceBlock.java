// Stand-in for Minecraft's FenceBlock (host): a fence post; fences do not connect here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FenceBlock extends Block {
    public FenceBlock(BlockBehaviour.Properties properties) { super(properties); }
}
