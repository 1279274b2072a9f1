// Stand-in for Minecraft's BlockGetter (host): anything block states can be read from.
package net.minecraft.world.level;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos); // getBlockState
    BlockEntity m_7702_(BlockPos pos); // getBlockEntity

    default FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); } // getFluidState

    /** The overworld's build range, y -64 up to 320; a level of another height says so. */
    default int m_141928_() { return 384; } // getHeight
    /**
     * Fixed values here; in the game these come from the level's dimension type.
     */
    default int m_141937_() { return -64; } // getMinBuildHeight

    /**
     * traverseBlocks: visits the cells the segment passes through, in order from the start, asking the
     * visitor about each; the first non-null answer ends the walk, else the miss value is made.
     */
    static <C, T> T m_151361_(Vec3 from, Vec3 to, C context, BiFunction<C, BlockPos, T> visitor, Function<C, T> miss) {
        // Starts and ends on the exact points, where the game nudges both ends inward by 1.0E-7
        // before walking.
        if (from.equals(to)) return miss.apply(context);
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int endX = (int) Math.floor(to.f_82479_), endY = (int) Math.floor(to.f_82480_), endZ = (int) Math.floor(to.f_82481_);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = dx == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx), tDeltaY = dy == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy), tDeltaZ = dz == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double tMaxX = dx == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.f_82479_ : from.f_82479_ - x) * tDeltaX;
        double tMaxY = dy == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.f_82480_ : from.f_82480_ - y) * tDeltaY;
        double tMaxZ = dz == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.f_82481_ : from.f_82481_ - z) * tDeltaZ;
        while (true) {
            T answer = visitor.apply(context, new BlockPos(x, y, z));
            if (answer != null) return answer;
            if (x == endX && y == endY && z == endZ || tMaxX > 1.0D && tMaxY > 1.0D && tMaxZ > 1.0D) return miss.apply(context);
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) { x += stepX; tMaxX += tDeltaX; }
            else if (tMaxY <= tMaxZ) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
    }
}
