// Stand-in for Minecraft's DiodeBlock (host): the kind of repeaters and comparators; the mod only tests blocks against it, and none is registered here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Has no facing or powered state, unlike the game's.
 */
public abstract class DiodeBlock extends Block {
    protected DiodeBlock(BlockBehaviour.Properties properties) { super(properties); }
}
