// Stand-in for Minecraft's BlockEntityTicker (host): what the level runs for a ticking block entity each tick.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockEntityTicker<T extends BlockEntity> {
    void m_155252_(Level level, BlockPos pos, BlockState state, T entity); // tick
}
