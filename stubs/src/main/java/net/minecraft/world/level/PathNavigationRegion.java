// Stand-in for Minecraft's PathNavigationRegion (host): the part of a level one path search may read; outside it is air.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class PathNavigationRegion implements BlockGetter {
    private final Level level;
    private final BlockPos from;
    private final BlockPos to;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
        this.from = from;
        this.to = to;
    }

    /**
     * Clips to the exact block box, y included; the game's region keeps whole chunks over the full
     * build height, so reads near the box differ.
     */
    private boolean inside(BlockPos pos) {
        return pos.m_123341_() >= from.m_123341_() && pos.m_123341_() <= to.m_123341_() && pos.m_123342_() >= from.m_123342_()
                && pos.m_123342_() <= to.m_123342_() && pos.m_123343_() >= from.m_123343_() && pos.m_123343_() <= to.m_123343_();
    }

    @Override public BlockState m_8055_(BlockPos pos) { return inside(pos) ? level.m_8055_(pos) : Blocks.f_50016_.m_49966_(); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return inside(pos) ? level.m_7702_(pos) : null; }
}
