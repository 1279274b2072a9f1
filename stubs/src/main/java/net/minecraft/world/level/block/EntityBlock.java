// Stand-in for Minecraft's EntityBlock (host): a block that keeps a block entity; the level makes one as the block is placed.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public interface EntityBlock {
    BlockEntity m_142194_(BlockPos pos, BlockState state); // newBlockEntity
}
