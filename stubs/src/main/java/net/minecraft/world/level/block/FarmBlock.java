// Stand-in for Minecraft's FarmBlock (host): farmland (Blocks.f_50093_); the mod tests blocks against the kind.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No moisture state or trampling, unlike the game's farmland.
 */
public class FarmBlock extends Block {
    public FarmBlock(BlockBehaviour.Properties properties) { super(properties); }
}
