/*
 * Builds a fixed underground structure in two stages. plan builds, once, an unmodifiable list of
 * block writes relative to the origin corner. generate checks the terrain, replays that list at
 * the origin, then adds the random parts: the spawners' mobs, the entrance container, two side
 * containers and a node. A later write to the same offset overwrites an earlier one, and the plan
 * relies on that: the air inside the chamber is laid before the pillars and cobwebs, and the
 * entrance is cut after the walls and the hump. Every block is set through DecorationWrites.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The old barrow mound: a stone brick chamber sunk eight blocks under a grassy hump, 19 by 19
 * blocks from its origin corner. The terrain's surface is at origin Y + 8. A shaft on the east
 * side leads down; inside, two spawners on pillars guard a chest, two loot containers and an
 * aura node.
 */
public final class LegacyMound {
    /** One write of the fixed plan, relative to the origin corner. */
    public record Write(BlockPos offset, BlockState state) {}

    /**
     * Built on first use inside the synchronized plan().
     */
    private static List<Write> plan;

    private LegacyMound() {}

    /** The fixed writes, in the order they are made: bottom to top, the entrance cut last. */
    public static synchronized List<Write> plan() {
        // List.copyOf makes the cached list unmodifiable, so callers sharing it cannot alter later
        // mounds.
        if (plan == null) plan = List.copyOf(build());
        return plan;
    }

    private static List<Write> build() {
        List<Write> writes = new ArrayList<>();
        BlockState air = Blocks.f_50016_.m_49966_();
        // The footing: a cobblestone ring round a brick floor with the chiseled brick at its centre.
        for (int z = 1; z <= 17; z++) for (int x = 1; x <= 17; x++) {
            // The footing spans x and z 1 to 17, one block wider than the chamber on each side;
            // 9,9 is its centre.
            if (x == 1 || x == 17 || z == 1 || z == 17) add(writes, x, 0, z, Blocks.f_50652_.m_49966_());
            else add(writes, x, 0, z, x == 9 && z == 9 ? Blocks.f_50225_.m_49966_() : brick(x, 0, z));
        }
        // The chamber: walls round x and z 2 to 16, hollow inside, up to Y 6.
        for (int y = 1; y <= 6; y++) for (int z = 2; z <= 16; z++) for (int x = 2; x <= 16; x++) {
            boolean wall = x == 2 || x == 16 || z == 2 || z == 16;
            // Every cell inside the wall rim is written as air at each level, which clears
            // whatever terrain stood there. The carved bricks, pillars and cobwebs that follow
            // overwrite some of this air.
            add(writes, x, y, z, wall ? brick(x, y, z) : air);
        }
        // Carved bricks in the middle of each wall.
        for (int[] carved : new int[][] {{9, 2}, {9, 16}, {2, 9}, {16, 9}}) add(writes, carved[0], 3, carved[1], Blocks.f_50225_.m_49966_());
        // Four pillars; the west two carry the spawners, the east two carved caps.
        for (int[] pillar : new int[][] {{4, 4}, {4, 14}, {14, 4}, {14, 14}}) {
            for (int y = 1; y <= 4; y++) add(writes, pillar[0], y, pillar[1], Blocks.f_50222_.m_49966_());
            // x == 4 picks the west pair. generate later sets mobs at exactly those two tops,
            // (4,5,4) and (4,5,14).
            add(writes, pillar[0], 5, pillar[1], pillar[0] == 4 ? Blocks.f_50085_.m_49966_() : Blocks.f_50225_.m_49966_());
        }
        // Cobwebs in the corners under the roof.
        for (int[] corner : new int[][] {{3, 3}, {3, 15}, {15, 3}, {15, 15}}) add(writes, corner[0], 6, corner[1], Blocks.f_50033_.m_49966_());
        // The roof.
        for (int z = 2; z <= 16; z++) for (int x = 2; x <= 16; x++) add(writes, x, 7, z, brick(x, 7, z));
        // The hump: the surface layer and two layers above it, grass where open to the sky.
        int[][] hump = {{1, 17}, {3, 15}, {5, 13}};
        for (int layer = 0; layer < hump.length; layer++) {
            int low = hump[layer][0], high = hump[layer][1];
            for (int z = low; z <= high; z++) for (int x = low; x <= high; x++) {
                // Each layer is a square that shrinks by two on every side, at Y 8, 9 and 10. A
                // cell counts as covered, and gets the other block instead of grass, when the next
                // layer's square lies over it. So (2,8,2) is open, (9,8,9) is covered, and the top
                // layer, with no layer above, is open everywhere.
                boolean covered = layer + 1 < hump.length && x >= hump[layer + 1][0] && x <= hump[layer + 1][1]
                        && z >= hump[layer + 1][0] && z <= hump[layer + 1][1];
                add(writes, x, 8 + layer, z, covered ? Blocks.f_50493_.m_49966_() : Blocks.f_50440_.m_49966_());
            }
        }
        // The way in, cut last: a gap in the east wall and a shaft up through the hump beside it.
        add(writes, 16, 1, 9, air);
        add(writes, 16, 2, 9, air);
        // The shaft at x 17 runs up through Y 8, so it cuts through the hump's surface layer,
        // which spans 1 to 17.
        for (int y = 1; y <= 8; y++) add(writes, 17, y, 9, air);
        return writes;
    }

    /** Old stone bricks: mossy or cracked here and there, always the same way for the same spot. */
    private static BlockState brick(int x, int y, int z) {
        // Depends only on position. Mix values 0 and 5 give the two worn variants; any other value
        // gives plain brick. For (2,1,2): 14 + 13 + 6 = 33, and 33 mod 11 = 0, so the first
        // variant.
        int mix = Math.floorMod(x * 7 + y * 13 + z * 3, 11);
        return (mix == 0 ? Blocks.f_50223_ : mix == 5 ? Blocks.f_50224_ : Blocks.f_50222_).m_49966_();
    }

    private static void add(List<Write> writes, int x, int y, int z, BlockState state) {
        writes.add(new Write(new BlockPos(x, y, z), state));
    }

    /**
     * Builds the mound with its origin corner here. The terrain must hold: the surface (origin Y +
     * 8) is solid with air above at the four corners and the centre. The entrance holds, one time
     * in three each, a trapped chest over buried TNT, a plain chest, or a rare urn; the chests are
     * filled from the old dungeon pool at once.
     */
    public static boolean generate(ServerLevel level, BlockPos origin, RandomSource random) {
        // Five probes at origin Y + 8: the four corners of the 19-block square (offsets 0 and 18)
        // and its centre. Any probe that fails to block motion, or lacks air above it, stops the
        // build.
        for (int[] probe : new int[][] {{0, 0}, {18, 0}, {0, 18}, {18, 18}, {9, 9}}) {
            BlockPos surface = origin.m_7918_(probe[0], 8, probe[1]);
            if (!level.m_8055_(surface).blocksMotion() || !level.m_46859_(surface.m_7494_())) return false;
        }
        // Chunks from one block below the origin up to (18,10,18) must be present, and both
        // corners must pass DecorationWrites.allowed. All of this is checked before any write, so
        // a refused site is left untouched.
        if (!level.hasChunksAt(origin.m_7918_(0, -1, 0), origin.m_7918_(18, 10, 18))
                || !DecorationWrites.allowed(level, origin) || !DecorationWrites.allowed(level, origin.m_7918_(18, 10, 18))) return false;
        // Replayed in list order, so the plan's overwrite order holds.
        for (Write write : plan()) DecorationWrites.set(level, origin.m_121955_(write.offset()), write.state(), Block.UPDATE_CLIENTS);
        // Runs after the plan has put the spawner blocks at these positions.
        spawner(level, origin.m_7918_(4, 5, 4), EntityType.SKELETON, random);
        spawner(level, origin.m_7918_(4, 5, 14), EntityType.ZOMBIE, random);

        // One block east of the chamber centre (9,9), on the floor level at Y 1.
        BlockPos entry = origin.m_7918_(10, 1, 9);
        switch (random.m_188503_(3)) {
            case 0 -> {
                DecorationWrites.set(level, entry, Blocks.f_50325_.m_49966_(), Block.UPDATE_CLIENTS);
                DecorationWrites.set(level, entry.m_6625_(2), Blocks.f_50077_.m_49966_(), Block.UPDATE_CLIENTS);
            }
            case 1 -> DecorationWrites.set(level, entry, Blocks.f_50087_.m_49966_(), Block.UPDATE_CLIENTS);
            default -> DecorationWrites.set(level, entry, TCEldritch.loot(false, 2).m_49966_(), Block.UPDATE_CLIENTS);
        }
        if (level.m_7702_(entry) instanceof ChestBlockEntity chest) NaturalAuraStructures.dungeonLoot(chest, random);
        // Crate or urn beside the entrance, mostly common, now and then rare.
        for (int z : new int[] {7, 11}) {
            // A roll of 0 to 5 (6 in 10) gives 0 as loot's second argument, 6 to 8 (3 in 10) gives
            // 1, and 9 (1 in 10) gives 2. The first argument is a separate random boolean.
            int roll = random.m_188503_(10);
            DecorationWrites.set(level, origin.m_7918_(9, 1, z), TCEldritch.loot(random.m_188499_(), roll < 6 ? 0 : roll < 9 ? 1 : 2).m_49966_(), Block.UPDATE_CLIENTS);
        }
        // At the chamber centre, halfway up the hollow from Y 1 to Y 6.
        NaturalAuraStructures.createNode(level, origin.m_7918_(9, 4, 9), random);
        return true;
    }

    private static void spawner(ServerLevel level, BlockPos pos, EntityType<?> type, RandomSource random) {
        // Does nothing when no spawner entity stands at pos.
        if (level.m_7702_(pos) instanceof SpawnerBlockEntity spawner) spawner.setEntityId(type, random);
    }
}
