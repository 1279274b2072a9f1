/*
 * Marks warded positions by block type and offers a lookup that swaps a warded block for the state
 * its WardedBlockEntity keeps.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** A block under a ward. Its block entity keeps the block the ward replaced. */
public class WardedBlock extends Block {
    /**
     * What really stands at the position: the block under the ward, else the live state, so a
     * ward never hides a block from scanning.
     */
    public static BlockState queryOriginal(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Both checks are needed: a WardedBlock whose position lacks a WardedBlockEntity reports
        // its own live state.
        return state.m_60734_() instanceof WardedBlock && level.m_7702_(pos) instanceof WardedBlockEntity warded
                ? warded.original() : state;
    }
}
