/*
 * Counts the bellows blowing at a position: count checks each listed side for a bellows entity
 * whose facing points back toward that position and which is not redstone-powered.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The bellows' block entity; it keeps nothing, devices count the bellows around them. */
public class BellowsBlockEntity extends BlockEntity {
    public BellowsBlockEntity(BlockPos pos, BlockState state) { super(TCArcane.BELLOWS_ENTITY.get(), pos, state); }

    public Direction facing() { return m_58900_().m_61143_(BellowsBlock.FACING); }

    /**
     * Bellows on the given sides of pos that face it; a bellows powered by redstone stops
     * blowing.
     */
    public static int count(Level level, BlockPos pos, List<Direction> sides) {
        int count = 0;
        for (Direction side : sides) {
            BlockPos at = pos.m_121945_(side);
            // A bellows on the east side counts only if it faces back west toward pos; a side
            // listed twice counts the same bellows twice.
            if (level.m_46805_(at) && level.m_7702_(at) instanceof BellowsBlockEntity bellows
                    && bellows.facing() == side.m_122424_() && !level.m_276867_(at)) count++;
        }
        return count;
    }
}
