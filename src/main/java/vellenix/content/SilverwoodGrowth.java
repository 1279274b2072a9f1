/*
 * Places a silverwood tree during world generation. It picks a trunk length, then checks height
 * limits, loaded chunks, the writes DecorationWrites allows, the soil and a free trunk column.
 * Only then does it write a crown of leaves into air, followed by the trunk logs. Every check
 * comes before the first write, so a refused tree leaves the world unchanged.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.IPlantable;

/**
 * Silverwood tree generation: a straight trunk of height + 0..extra-1 blocks under a round crown
 * of silverwood leaves whose centre sits two blocks below the trunk's top.
 */
public final class SilverwoodGrowth {
    private SilverwoodGrowth() {}

    /** Grows the tree at the position; false, with nothing written, when it does not fit there. */
    public static boolean natural(WorldGenLevel level, BlockPos source, RandomSource random, int height, int extra) {
        // nextInt needs extra above 0; height 7 with extra 3 gives a trunk of 7, 8 or 9 blocks.
        int trunk = height + random.nextInt(extra);
        // With a trunk of 8, the crown centre is 6 above the source and the top log is 7 above it.
        BlockPos crown = source.above(trunk - 2);
        // Room for the trunk and the crown's top (3 above its centre), chunks loaded around the
        // crown's reach, and soil that takes a sapling.
        if (source.getY() <= level.getMinBuildHeight() || crown.getY() + 4 >= level.getMaxBuildHeight()
                || !level.hasChunksAt(source.offset(-4, -1, -4), source.offset(4, trunk + 2, 4))
                || !DecorationWrites.allowed(level, source.offset(-4, 0, -4))
                || !DecorationWrites.allowed(level, source.offset(4, 0, 4))
                || !level.getBlockState(source.below()).canSustainPlant(level, source.below(), Direction.UP, (IPlantable) Blocks.OAK_SAPLING)) {
            return false;
        }
        // Only the trunk column is tested; crown positions need no test, since the crown only
        // fills air.
        for (int y = 0; y < trunk; y++) {
            if (!clear(level.getBlockState(source.above(y)))) return false;
        }
        BlockState leaves = TCArcane.SILVERWOOD_LEAVES.get().defaultBlockState();
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    // A ball of radius 3.2 flattened at the bottom, where only the two lowest
                    // layers inside radius 2 are leafy.
                    double reach = dy < -1 ? 2.2D : 3.2D;
                    // With reach 2.2, only the centre column passes at dy = −2 (4 ≤ 4.84) and
                    // nothing passes at dy = −3 (9 > 4.84). From dy = −1 up the 3.2 ball applies,
                    // so dy = 0, dx = 3, dz = 1 passes (10 ≤ 10.24).
                    if (dx * dx + dy * dy + dz * dz > reach * reach) continue;
                    BlockPos pos = crown.offset(dx, dy, dz);
                    // Solid blocks inside the crown are kept; only air becomes leaves.
                    if (level.getBlockState(pos).isAir()) DecorationWrites.set(level, pos, leaves, Block.UPDATE_ALL);
                }
            }
        }
        BlockState log = TCArcane.SILVERWOOD_LOG.get().defaultBlockState().setValue(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
        // Logs go in last, overwriting the leaves the crown loop put in the trunk's own column.
        for (int y = 0; y < trunk; y++) DecorationWrites.set(level, source.above(y), log, Block.UPDATE_ALL);
        return true;
    }

    /** Trees grow through air and magical leaves only. */
    private static boolean clear(BlockState state) {
        // Magical leaves count as clear, so the trunk may replace them.
        return state.isAir() || state.getBlock() instanceof MagicalLeavesBlock;
    }
}
