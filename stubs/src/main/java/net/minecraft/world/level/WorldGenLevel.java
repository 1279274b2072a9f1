// Stand-in for Minecraft's WorldGenLevel (host): the world a feature places into; here the server level itself, as there is no chunk generator.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares no getSeed, unlike the game's WorldGenLevel.
 */
public interface WorldGenLevel extends ServerLevelAccessor {
    ServerLevel m_6018_(); // getLevel

    // Official names the tree code uses.
    int getMinBuildHeight();
    int getMaxBuildHeight();
    boolean hasChunksAt(BlockPos from, BlockPos to);
    BlockState getBlockState(BlockPos pos);
    BlockEntity getBlockEntity(BlockPos pos);
    boolean isEmptyBlock(BlockPos pos);
}
