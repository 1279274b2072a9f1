// Stand-in for Minecraft's BonemealableBlock (host): a block that can grow further (crops, saplings, grass).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lacks the game's bone meal chance and growth methods.
 */
public interface BonemealableBlock {
    /** Whether the block at the position can still grow (isValidBonemealTarget). */
    boolean m_7370_(LevelReader level, BlockPos pos, BlockState state, boolean clientSide);
}
