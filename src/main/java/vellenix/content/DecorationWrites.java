/*
 * Guards world-generation block writes. A write goes through only inside the build height, in a
 * present chunk and within the world border; set drops any write that allowed rejects, without
 * notice.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/** Writes of world decoration (trees, structures) that stay inside what the world lets a feature change. */
public final class DecorationWrites {
    private DecorationWrites() {}

    /** The position is within the build height and the world border, in a chunk that is there. */
    public static boolean allowed(WorldGenLevel level, BlockPos pos) {
        // Minimum height is inclusive and maximum exclusive; the chunk check from pos to pos
        // covers just this one position.
        return pos.getY() >= level.getMinBuildHeight() && pos.getY() < level.getMaxBuildHeight()
                && level.hasChunksAt(pos, pos) && level.m_6018_().m_6857_().m_61937_(pos);
    }

    /** Sets the block where allowed; elsewhere the write is dropped. */
    public static void set(WorldGenLevel level, BlockPos pos, BlockState state, int flags) {
        if (allowed(level, pos)) level.m_7731_(pos, state, flags);
    }
}
