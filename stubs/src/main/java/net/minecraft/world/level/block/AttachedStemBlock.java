// Stand-in for Minecraft's AttachedStemBlock (host): a stem bent towards its grown fruit; only its kind is asked after here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AttachedStemBlock extends BushBlock {
    /**
     * No fruit or seed argument, unlike the game's.
     */
    public AttachedStemBlock(BlockBehaviour.Properties properties) { super(properties); }
}
