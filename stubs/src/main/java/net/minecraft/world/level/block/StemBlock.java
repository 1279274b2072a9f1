// Stand-in for Minecraft's StemBlock (host): a pumpkin or melon stem; only its kind is asked after here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class StemBlock extends BushBlock {
    /**
     * Takes no fruit block and has no age, unlike Minecraft's stem.
     */
    public StemBlock(BlockBehaviour.Properties properties) { super(properties); }
}
