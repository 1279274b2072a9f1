// Stand-in for Minecraft's BushBlock (host): a small plant that stands on dirt and nothing collides with.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

public class BushBlock extends Block implements IPlantable {
    public BushBlock(BlockBehaviour.Properties properties) { super(properties.m_60910_()); }

    /** mayPlaceOn: blocks of the dirt tag, and farmland. */
    protected boolean m_6266_(BlockState state, BlockGetter level, BlockPos pos) { return state.m_204336_(BlockTags.f_144274_) || state.m_60713_(Blocks.f_50093_); }

    /** Host side: the block below accepts this plant (IForgeBlock.canSustainPlant asks it). */
    public boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) { return m_6266_(state, level, pos); }

    @Override public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return m_6266_(level.m_8055_(pos.m_7495_()), level, pos.m_7495_()); } // canSurvive

    /**
     * Always the default state, unlike Forge's BushBlock, which returns the state at the position
     * when that state is this block.
     */
    @Override public BlockState getPlant(BlockGetter level, BlockPos pos) { return m_49966_(); }
}
