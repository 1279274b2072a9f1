// Stand-in for Minecraft's SugarCaneBlock (host): a cane column; only its kind is asked after here.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class SugarCaneBlock extends Block {
    /**
     * Forces no collision on the given properties, which Minecraft's constructor leaves to its
     * caller.
     */
    public SugarCaneBlock(BlockBehaviour.Properties properties) { super(properties.m_60910_()); }
}
