// Stand-in for Minecraft's Heightmap (host): per column, the lowest y above every block of a kind.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private Heightmap() {}

    public enum Types {
        /** Blocks that stop motion (those with a collision shape) or hold a fluid. */
        MOTION_BLOCKING,
        /** As MOTION_BLOCKING, but leaves do not count. */
        MOTION_BLOCKING_NO_LEAVES;

        /** Host side: whether the block at the position counts for this heightmap. */
        public boolean counts(BlockGetter level, BlockPos pos, BlockState state) {
            if (this == MOTION_BLOCKING_NO_LEAVES && state.m_60734_() instanceof net.minecraft.world.level.block.LeavesBlock) return false;
            // The block counts by its collision shape at the position, while the game's predicate
            // asks the state's blocksMotion.
            return !state.m_60812_(level, pos).m_83281_() || !state.m_60819_().m_76178_();
        }
    }
}
