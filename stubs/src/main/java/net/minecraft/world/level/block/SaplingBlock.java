// Stand-in for Minecraft's SaplingBlock (host): a tree's sapling; the stand-in has none of the game's tree features, so its own saplings do not grow; as in the game, each one is bonemealable, always able to grow further.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class SaplingBlock extends BushBlock implements BonemealableBlock {
    /**
     * Carries no stage property, unlike Minecraft's sapling.
     */
    public SaplingBlock(BlockBehaviour.Properties properties) { super(properties); }

    @Override public boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean clientSide) { return true; }
}
