// Stand-in for Minecraft's CactusBlock (host): a cactus column; only its kind is asked after here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * No age or contact damage, unlike the game's cactus.
 */
public class CactusBlock extends Block {
    public CactusBlock(BlockBehaviour.Properties properties) { super(properties); }
}
