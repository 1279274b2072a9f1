// Stand-in for Minecraft's AbstractSkullBlock (host): the kind of the mob heads; the mod only tests blocks against it (Blocks registers the heads as plain ones).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public abstract class AbstractSkullBlock extends Block {
    /**
     * Takes no skull type, unlike the game's.
     */
    protected AbstractSkullBlock(BlockBehaviour.Properties properties) { super(properties); }
}
