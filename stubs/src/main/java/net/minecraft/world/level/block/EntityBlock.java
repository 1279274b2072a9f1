// Stand-in for Minecraft's EntityBlock (host): a block that keeps a block entity; the level makes one as the block is placed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state); // newBlockEntity

    /** Null for a block entity that does not tick. */
    default <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) { return null; } // getTicker
}
