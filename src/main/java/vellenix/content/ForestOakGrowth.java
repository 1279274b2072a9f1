/*
 * A worldgen routine that places one oak at a position. It first rejects a spot by height, loaded
 * chunks, write permission, soil and a clear trunk column. Then it writes the leaves before the
 * logs. Every write goes through DecorationWrites, and leaves go only into air, so blocks already
 * in the crown survive.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/**
 * The magical forest's oaks: a 5 to 7 block oak trunk with a blob of oak leaves round its top
 * four layers, two wide below and one wide above, corners left out at random.
 */
public class ForestOakGrowth {
    /** Grows the oak at the position; false, with nothing written, when it does not fit there. */
    public boolean grow(WorldGenLevel level, BlockPos source, RandomSource random) {
        // trunk is 5, 6 or 7; a trunk of 5 puts logs at y 0 to 4 and leaves at y 2 to 5.
        int trunk = 5 + random.nextInt(3);
        // Rejects the spot when the base is at or below the minimum build height, or when trunk +
        // 1 reaches the maximum. Chunks are checked for the whole 5 by 5 area, from one below the
        // base to one above the trunk. Only two opposite corners are tested with
        // DecorationWrites.allowed.
        if (source.getY() <= level.getMinBuildHeight() || source.getY() + trunk + 1 >= level.getMaxBuildHeight()
                || !level.hasChunksAt(source.offset(-2, -1, -2), source.offset(2, trunk + 1, 2))
                || !DecorationWrites.allowed(level, source.offset(-2, 0, -2))
                || !DecorationWrites.allowed(level, source.offset(2, 0, 2))
                || !level.getBlockState(source.below()).canSustainPlant(level, source.below(), Direction.UP, (IPlantable) Blocks.OAK_SAPLING)) {
            return false;
        }
        // The column up to and including trunk must hold only air or leaves, so a tree can grow
        // into another tree's leaves but not through other blocks.
        for (int y = 0; y <= trunk; y++) {
            BlockState state = level.getBlockState(source.above(y));
            if (!state.isAir() && !(state.getBlock() instanceof LeavesBlock)) return false;
        }
        BlockState leaves = Blocks.f_50050_.defaultBlockState();
        for (int y = trunk - 3; y <= trunk; y++) {
            // The two lower leaf layers are 5 by 5 and the two upper ones 3 by 3.
            int radius = y < trunk - 1 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Corners of the wide layers are kept half the time; the top layer's never.
                    boolean corner = Math.abs(dx) == radius && Math.abs(dz) == radius;
                    if (corner && (y == trunk || random.nextInt(2) == 0)) continue;
                    BlockPos pos = source.offset(dx, y, dz);
                    if (level.getBlockState(pos).isAir()) DecorationWrites.set(level, pos, leaves, Block.UPDATE_ALL);
                }
            }
        }
        BlockState log = Blocks.f_49999_.defaultBlockState();
        // Logs fill y 0 to trunk - 1 after the leaves and replace whatever is there, including
        // leaves in the trunk column; the cell at y = trunk keeps its leaf block.
        for (int y = 0; y < trunk; y++) DecorationWrites.set(level, source.above(y), log, Block.UPDATE_ALL);
        return true;
    }
}
