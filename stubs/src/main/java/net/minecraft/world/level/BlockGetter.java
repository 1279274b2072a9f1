// Stand-in for Minecraft's BlockGetter (host): anything block states can be read from.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState
}
