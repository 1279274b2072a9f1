/*
 * Static helpers for a growth lamp. candidate tells whether the block at a position is a
 * BonemealableBlock that still reports it can grow. schedule runs that block's own random-tick
 * step, using the level's random.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** What a lamp of growth may speed up, and how: a plant that can still grow gets one growth step. */
public final class LampPlantGrowth {
    private LampPlantGrowth() {}

    /** A block that can still grow (a crop short of ripe, a sapling, ...). */
    public static boolean candidate(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // A block that is not a BonemealableBlock is never a candidate.
        return state.m_60734_() instanceof BonemealableBlock plant && plant.m_7370_(level, pos, state, false);
    }

    /** Gives the plant the growth step a random tick gives it; the lamp sees the result on its next pass. */
    public static void schedule(ServerLevel level, BlockPos pos, BlockState state) {
        // The state is used exactly as passed, so it should be the one currently at pos; nothing
        // here checks candidate first.
        state.m_60734_().m_213898_(state, level, pos, level.m_213780_());
    }
}
