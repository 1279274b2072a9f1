/*
 * Generates a greatwood tree in a world-generation level. The public entry points build an
 * instance with its own random and a trunk limit. The private grow checks build height, loaded
 * chunks and decoration permission, searches for a 2x2 footprint and places one crown. If the
 * columns above are clear it places a second, higher crown, then an optional spider nest. Each
 * crown collects branches as pairs of a leaf centre and a join height, then draws leaf disks,
 * branch logs and the four trunk columns in that order. The steps share limit and height:
 * validColumn can shrink limit, and crown sets height, which grow uses to lift the second crown's
 * base. Straight block lines from line() serve both the clearance tests and log placement.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraftforge.common.IPlantable;

/**
 * Greatwood tree generation: a 2x2 trunk carrying two leaf crowns, with an optional
 * spider nest (cave spider spawner, cobwebs and a dungeon chest) under the trunk.
 */
public class GreatwoodGrowth {
    /**
     * Leaf ball centre of one branch and the trunk height where its log line starts; the top
     * branch joins at the crown's full trunk height.
     */
    private record Branch(BlockPos leaves, int joinY) {
    }

    private final WorldGenLevel level;
    /**
     * Seeded from one nextLong of the caller's random, so the tree shape comes from its own
     * sequence while the caller's random still rolls the nest and places cobwebs.
     */
    private final RandomSource random;
    /**
     * Trunk length budget in blocks: 11 to 21 from the constructor, at least 6 from the natural
     * overload, and cut by validColumn to the index of a distant obstruction.
     */
    private int limit;
    /**
     * Trunk height of the crown placed last; set by crown() and read by grow to stack the second
     * crown.
     */
    private int height;
    /**
     * Lower corner of the 2x2 trunk: first the origin, then the chosen footprint, then the origin
     * raised by height for the second crown.
     */
    private BlockPos base;

    private GreatwoodGrowth(WorldGenLevel level, RandomSource random, BlockPos base) {
        this.level = level;
        this.random = new LegacyRandomSource(random.nextLong());
        this.base = base;
        // nextInt(11) yields 0 to 10, so limit starts between 11 and 21.
        this.limit = 11 + this.random.nextInt(11);
    }

    public static boolean grow(WorldGenLevel level, BlockPos source, RandomSource random) {
        return grow(level, source, random, false);
    }

    public static boolean grow(WorldGenLevel level, BlockPos source, RandomSource random, boolean nest) {
        return new GreatwoodGrowth(level, random, source).grow(source, random, nest);
    }

    /** Grows with a 1-in-8 chance of a spider nest. */
    public static boolean natural(WorldGenLevel level, BlockPos source, RandomSource random) {
        return grow(level, source, random, random.nextInt(8) == 0);
    }

    /**
     * The constructor has already drawn one nextLong from random before the nest roll below; the
     * given limit is raised to at least 6, the shortest length validColumn accepts after an
     * obstruction.
     */
    public static boolean natural(WorldGenLevel level, BlockPos source, RandomSource random, int limit) {
        GreatwoodGrowth tree = new GreatwoodGrowth(level, random, source);
        tree.limit = Math.max(6, limit);
        return tree.grow(source, random, random.nextInt(8) == 0);
    }

    /**
     * Returns false without placing anything when a bound check fails or no footprint is found,
     * otherwise places the tree and returns true. The height check reserves limit * 2 + 5 blocks
     * above the origin for two stacked crowns. The chunk box reaches 16 blocks sideways and one
     * block down, or two with a nest for the spawner and chest.
     */
    private boolean grow(BlockPos source, RandomSource nestRandom, boolean nest) {
        if (source.getY() <= level.getMinBuildHeight()
                || nest && source.getY() - 2 < level.getMinBuildHeight()
                || source.getY() + limit * 2 + 5 >= level.getMaxBuildHeight()
                || !level.hasChunksAt(source.offset(-16, nest ? -2 : -1, -16), source.offset(16, limit * 2 + 5, 16))
                || !DecorationWrites.allowed(level, source.offset(-16, 0, -16))
                || !DecorationWrites.allowed(level, source.offset(16, 0, 16))) {
            return false;
        }
        // Find a 2x2 trunk footprint touching the origin
        boolean found = false;
        searching:
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                boolean valid = true;
                for (int x = 0; x < 2 && valid; x++) {
                    for (int z = 0; z < 2 && valid; z++) {
                        valid = validColumn(source.offset(dx + x, 0, dz + z));
                    }
                }
                if (valid) {
                    base = source.offset(dx, 0, dz);
                    found = true;
                    break searching;
                }
            }
        }
        if (!found) {
            return false;
        }
        // The second crown's trunk and top leaf ball reach limit - 1 above its own base, so that
        // range of the origin's 2x2 columns must be clear before either crown is placed.
        int upper = crownHeight();
        // With limit 16, upper is min(15, 9) = 9, so each origin column is tested from 9 to 24
        // blocks up; the first blocked column ends the loop with second false.
        boolean second = true;
        for (int x = 0; x < 2 && second; x++) {
            for (int z = 0; z < 2 && second; z++) {
                BlockPos column = source.offset(x, upper, z);
                second = obstruction(column, column.above(limit - 1)) < 0;
            }
        }
        // The first crown stands on the footprint found above and sets height, which the second
        // crown's base depends on.
        crown(1.2D);
        if (second) {
            // The second crown's trunk starts on the origin column at the first crown's trunk
            // height and throws its leaves wider, with factor 1.66 instead of 1.2.
            base = source.above(height);
            crown(1.66D);
        }
        if (nest) {
            // Cobweb positions come from the caller's random, while the spawner entity and the
            // loot seed draw from the tree's own random.
            spiderNest(source, nestRandom);
        }
        return true;
    }

    /**
     * Puts a cave spider spawner one block under the origin, cobwebs around the tree and a loot
     * chest two blocks under the origin. The cobwebs and chest are placed only when a spawner
     * block entity is found after the write.
     */
    private void spiderNest(BlockPos source, RandomSource nestRandom) {
        BlockPos nestBase = source.below();
        DecorationWrites.set(level, nestBase, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_ALL);
        if (level.getBlockEntity(nestBase) instanceof SpawnerBlockEntity spawner) {
            spawner.setEntityId(EntityType.CAVE_SPIDER, random);
            spawner.setChanged();

            // Cobwebs in empty spots next to the tree's leaves or logs
            for (int i = 0; i < 50; i++) {
                // Offsets are -7 to 6 on x and z and 0 to 9 upward from the origin; positions can
                // repeat, so 50 tries may give fewer webs.
                BlockPos candidate = source.offset(
                        -7 + nestRandom.nextInt(14),
                        nestRandom.nextInt(10),
                        -7 + nestRandom.nextInt(14));
                // A web needs an empty block with a MagicalLeavesBlock or MagicalLogBlock on at
                // least one of its six sides.
                if (level.isEmptyBlock(candidate)
                        && Arrays.stream(Direction.values())
                                .anyMatch(side -> level.getBlockState(candidate.relative(side)).getBlock()
                                        instanceof MagicalLeavesBlock
                                        || level.getBlockState(candidate.relative(side)).getBlock()
                                        instanceof MagicalLogBlock)) {
                    DecorationWrites.set(level, candidate, Blocks.COBWEB.defaultBlockState(), Block.UPDATE_ALL);
                }
            }

            // Loot chest below the spawner
            BlockPos chestPos = source.below(2);
            DecorationWrites.set(level, chestPos, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
            if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
                // Only the table id and a seed are stored; the game fills the chest from them when
                // it is first opened.
                chest.setLootTable(ResourceLocation.parse("thaumcraft:chests/dungeon"), random.nextLong());
            }
        }
    }

    /**
     * Accepts a column when the block below can sustain an oak sapling and the limit points above
     * it hold only air or MagicalLeavesBlock. If the first obstruction is at index 6 or higher,
     * limit is cut to that index and the column passes; limit 18 with stone 9 blocks up becomes 9.
     * Closer obstructions reject the column.
     */
    private boolean validColumn(BlockPos column) {
        BlockState soil = level.getBlockState(column.below());
        if (!soil.canSustainPlant(level, column.below(), Direction.UP, (IPlantable) Blocks.OAK_SAPLING)) {
            return false;
        }
        int obstructed = obstruction(column, column.above(limit - 1));
        if (obstructed < 0) {
            return true;
        }
        if (obstructed >= 6) {
            limit = obstructed;
            return true;
        }
        return false;
    }

    private int crownHeight() {
        // About 0.618 of limit, never more than limit - 1: limit 11 gives 6 and limit 21 gives 12.
        return Math.min(limit - 1, (int) (limit * 0.618D));
    }

    /**
     * Builds one crown on the current base in three passes: collect branches from the top down,
     * draw four leaf layers per branch, then draw branch logs and the trunk. scale multiplies how
     * far leaf balls land from the trunk.
     */
    private void crown(double scale) {
        height = crownHeight();
        // Branch tries per layer grow with the square of limit: limit 11 gives 1, 16 gives 2, 21
        // gives 3.
        int attempts = Math.max(1, (int) (1.382D + Math.pow(0.9D * limit / 13.0D, 2.0D)));
        // The top leaf ball starts limit - 4 above the base, so its four layers reach limit - 1.
        int layer = limit - 4;
        int y = base.getY() + layer;
        int topY = base.getY() + height;

        List<Branch> branches = new ArrayList<>();
        // The first branch sits straight above the trunk and joins at the trunk top. y drops here,
        // so inside the loop leaves go one block below the layer whose radius is used.
        branches.add(new Branch(new BlockPos(base.getX(), y--, base.getZ()), topY));
        while (layer >= 0) {
            float diameter = layerRadius(layer);
            if (diameter >= 0.0F) {
                for (int i = 0; i < attempts; i++) {
                    // leafX is a distance from the base block's centre, 0.328 to 1.328 times scale
                    // * radius, and leafZ is an angle in radians; together they give a point
                    // around the trunk.
                    double leafX = scale * diameter * (random.nextFloat() + 0.328D);
                    double leafZ = random.nextFloat() * 2.0F * Math.PI;
                    BlockPos leaf = new BlockPos(
                            Mth.floor(base.getX() + 0.5D + leafX * Math.sin(leafZ)),
                            y,
                            Mth.floor(base.getZ() + 0.5D + leafX * Math.cos(leafZ)));
                    // A leaf centre needs five clear blocks from itself upward, or this try is
                    // dropped.
                    if (obstruction(leaf, leaf.above(4)) >= 0) {
                        continue;
                    }
                    // The branch joins the trunk lower the farther out its leaves are
                    double dist = Math.sqrt(Math.pow(base.getX() - leaf.getX(), 2.0D) + Math.pow(base.getZ() - leaf.getZ(), 2.0D)) * 0.38D;
                    // A leaf 5 blocks out gives dist 1.9, so at y = 100 the log joins at 98; the
                    // join is never above the trunk top.
                    int logY = Math.min(topY, (int) (y - dist));
                    // The branch is kept only if the straight line from that trunk point to the
                    // leaf centre is clear.
                    if (obstruction(new BlockPos(base.getX(), logY, base.getZ()), leaf) < 0) {
                        branches.add(new Branch(leaf, logY));
                    }
                }
            }
            layer--;
            y--;
        }

        for (Branch branch : branches) {
            for (int i = 0; i < 4; i++) {
                // Bottom and top of the leaf ball at radius 2, the middle layers at 3
                leafDisk(branch.leaves().above(i), i == 0 || i == 3 ? 2 : 3);
            }
        }
        for (Branch branch : branches) {
            // Branches that join lower than a fifth of limit above the base keep their leaf ball
            // but get no log. The top branch always qualifies, since its join height of about
            // 0.618 * limit is above that bound for every limit of 6 or more.
            if (branch.joinY() - base.getY() >= limit * 0.2D) {
                // Logs are drawn after every leaf disk, so each log line is written last where it
                // passes through leaves.
                logs(new BlockPos(base.getX(), branch.joinY(), base.getZ()), branch.leaves());
            }
        }
        // The 2x2 trunk
        for (BlockPos offset : List.of(new BlockPos(0, 0, 0), new BlockPos(1, 0, 0), new BlockPos(1, 0, 1), new BlockPos(0, 0, 1))) {
            // Each column runs from the base up to height, height + 1 blocks, all vertical since x
            // and z never change.
            logs(base.offset(offset), base.offset(offset).above(height));
        }
    }

    /** Crown radius of one layer, or -1 for layers below 0.3 of the limit. */
    private float layerRadius(int layer) {
        // With limit 16, layers below 4.8 return -1, layer 8 is widest at sqrt(64) * 0.5 = 4, and
        // layer 12 gives sqrt(64 - 16) * 0.5, about 3.46.
        if (layer < limit * 0.3D) {
            return -1.0F;
        }
        float half = limit / 2.0F;
        float diff = half - layer;
        return (Math.abs(diff) >= half ? 0.0F : (float) Math.sqrt(half * half - diff * diff)) * 0.5F;
    }

    private void leafDisk(BlockPos center, int size) {
        // dr equals size. A cell is kept when its outer corner lies within size of the centre
        // block's middle: size 2 gives a plus of 5 cells, size 3 a 5x5 square without its corners,
        // 21 cells. Only air and MagicalLeavesBlock are replaced.
        int dr = (int) (size / 1.0D + 0.618D);
        for (int dx = -dr; dx <= dr; dx++) {
            for (int dz = -dr; dz <= dr; dz++) {
                if (Math.pow(Math.abs(dx) + 0.5D, 2.0D) + Math.pow(Math.abs(dz) + 0.5D, 2.0D) > size * size) {
                    continue;
                }
                BlockPos pos = center.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                if (state.isAir() || state.getBlock() instanceof MagicalLeavesBlock) {
                    DecorationWrites.set(level, pos, TCArcane.GREATWOOD_LEAVES.get().defaultBlockState(), Block.UPDATE_ALL);
                }
            }
        }
    }

    private static int[] coordinates(BlockPos pos) {
        return new int[] {pos.getX(), pos.getY(), pos.getZ()};
    }

    /** Points of a straight line, one per step along the longest axis; practical rounds the other axes instead of flooring. */
    static List<BlockPos> line(BlockPos from, BlockPos to, boolean practical) {
        int[] start = coordinates(from);
        int[] end = coordinates(to);
        int[] diff = new int[3];
        int main = 0;
        for (int i = 0; i < 3; i++) {
            diff[i] = end[i] - start[i];
            // Ties keep the lower axis, x before y before z.
            if (Math.abs(diff[i]) > Math.abs(diff[main])) {
                main = i;
            }
        }
        List<BlockPos> line = new ArrayList<>();
        int total = Math.abs(diff[main]);
        // Identical endpoints give an empty list, so obstruction reports such a span clear and
        // logs places nothing.
        if (total == 0) {
            return line;
        }
        int sign = Integer.signum(diff[main]);
        // Yields total + 1 points including both ends. From (0,0,0) to (4,1,0), at a = 2 the y
        // value is 0.5, floored to 0, or 1 with practical.
        for (int a = 0; a <= total; a++) {
            int[] pos = new int[3];
            for (int i = 0; i < 3; i++) {
                pos[i] = i == main
                        ? start[i] + a * sign
                        : Mth.floor(start[i] + ((double) (a * sign)) * diff[i] / diff[main] + (practical ? 0.5D : 0.0D));
            }
            line.add(new BlockPos(pos[0], pos[1], pos[2]));
        }
        return line;
    }

    /** Index of the first obstructed point between two points, or -1 when clear. */
    private int obstruction(BlockPos from, BlockPos to) {
        List<BlockPos> points = line(from, to, false);
        for (int i = 0; i < points.size(); i++) {
            BlockState state = level.getBlockState(points.get(i));
            // MagicalLeavesBlock counts as clear like air. The returned index is the number of
            // steps along the main axis from the start.
            if (!state.isAir() && !(state.getBlock() instanceof MagicalLeavesBlock)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Places greatwood logs along the rounded line; the start point, and any point with the same x
     * and z, gets a vertical axis.
     */
    private void logs(BlockPos from, BlockPos to) {
        for (BlockPos pos : line(from, to, true)) {
            int dx = Math.abs(pos.getX() - from.getX());
            int dz = Math.abs(pos.getZ() - from.getZ());
            // Log axis follows the larger horizontal offset from the start
            Direction.Axis axis = dx == 0 && dz == 0 ? Direction.Axis.Y : dx >= dz ? Direction.Axis.X : Direction.Axis.Z;
            DecorationWrites.set(level, pos, TCArcane.GREATWOOD_LOG.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, axis), Block.UPDATE_ALL);
        }
    }
}
