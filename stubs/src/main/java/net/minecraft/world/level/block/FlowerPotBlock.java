// Stand-in for Minecraft's FlowerPotBlock (host): the kind of flower pots; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Keeps no potted plant, unlike the game's pot.
 */
public class FlowerPotBlock extends Block {
    public FlowerPotBlock(BlockBehaviour.Properties properties) { super(properties); }
}
