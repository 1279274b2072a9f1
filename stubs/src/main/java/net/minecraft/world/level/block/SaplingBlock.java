// Stand-in for Minecraft's SaplingBlock (host): a tree's sapling; the stand-in has none of the game's tree features, so its own saplings do not grow.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SaplingBlock extends BushBlock {
    public SaplingBlock(BlockBehaviour.Properties properties) { super(properties); }
}
