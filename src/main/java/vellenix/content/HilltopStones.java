/*
 * Builds a small obsidian shrine on high ground in a single pass. It first checks elevation,
 * footing at five probe points, loaded chunks and write permission, and writes nothing until all
 * of them pass. It then sets the floor, the spawner, the tile and chest above it, and eight totem
 * columns, all through DecorationWrites, and finally creates an aura node. The boolean tells the
 * caller whether anything was built.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

/**
 * Hilltop stones: on high ground, a seven-square obsidian floor without its corners round a wisp
 * spawner, a chest on a tile above the spawner, totem columns on the four sides, and an aura node
 * over it all.
 */
public final class HilltopStones {
    /** Lower ground than this is no hilltop. */
    private static final int MIN_ELEVATION = 85;

    private HilltopStones() {}

    /** Builds the stones with their floor at the ground position; false, with nothing written, when the ground does not suit. */
    public static boolean generate(ServerLevel level, BlockPos ground, RandomSource random) {
        // The ground's y is the floor height, so any floor at y 84 or lower fails before a block
        // is read.
        if (ground.m_123342_() < MIN_ELEVATION) return false;
        // Level support: the centre and the four corners stand on solid blocks, in open air.
        for (int[] probe : new int[][] {{0, 0}, {-3, -3}, {3, -3}, {-3, 3}, {3, 3}}) {
            BlockPos pos = ground.m_7918_(probe[0], 0, probe[1]);
            // A single failing probe rejects the site before anything is written, which keeps the
            // build all or nothing.
            if (!level.m_8055_(pos.m_7495_()).blocksMotion() || !level.m_46859_(pos)) return false;
        }
        // The loaded box spans the full 7 by 7 square from one below the floor to five above it,
        // which covers the columns (up to 4 high) and the node at 4; permission is asked only at
        // two opposite corners.
        if (!level.hasChunksAt(ground.m_7918_(-3, -1, -3), ground.m_7918_(3, 5, 3))
                || !DecorationWrites.allowed(level, ground.m_7918_(-3, 0, -3)) || !DecorationWrites.allowed(level, ground.m_7918_(3, 5, 3))) return false;
        for (int x = -3; x <= 3; x++) for (int z = -3; z <= 3; z++) {
            // Skipping the four corners leaves 45 floor blocks.
            if (Math.abs(x) == 3 && Math.abs(z) == 3) continue;
            // The centre takes the block whose entity is set up as a spawner below; on each other
            // tile a draw of 0 from three values, one in three on average, places the other
            // vanilla block instead of obsidian tile.
            Block floor = x == 0 && z == 0 ? Blocks.f_50085_ : random.m_188503_(3) == 0 ? Blocks.f_50080_ : TCEldritch.OBSIDIAN_TILE.get();
            DecorationWrites.set(level, ground.m_7918_(x, 0, z), floor.m_49966_(), Block.UPDATE_CLIENTS);
        }
        // The block entity only exists once the centre block is written, so its mob is set here;
        // if no spawner entity is found, this step is skipped.
        if (level.m_7702_(ground) instanceof SpawnerBlockEntity spawner) spawner.setEntityId(TCEntities.WISP.get(), random);
        DecorationWrites.set(level, ground.m_6630_(1), TCEldritch.OBSIDIAN_TILE.get().m_49966_(), Block.UPDATE_CLIENTS);
        DecorationWrites.set(level, ground.m_6630_(2), Blocks.f_50087_.m_49966_(), Block.UPDATE_CLIENTS);
        // Two rounds of dungeon loot go into the same chest.
        if (level.m_7702_(ground.m_6630_(2)) instanceof ChestBlockEntity chest) {
            NaturalAuraStructures.dungeonLoot(chest, random);
            NaturalAuraStructures.dungeonLoot(chest, random);
        }
        // Totem columns two to four segments high, two on each side of the floor.
        for (int[] column : new int[][] {{-3, -1}, {-3, 1}, {3, -1}, {3, 1}, {-1, -3}, {1, -3}, {-1, 3}, {1, 3}}) {
            // Each column rolls its own height of 2, 3 or 4. The columns stand one block either
            // side of the centre line on each edge.
            int height = 2 + random.m_188503_(3);
            for (int y = 1; y <= height; y++)
                DecorationWrites.set(level, ground.m_7918_(column[0], y, column[1]), TCEldritch.OBSIDIAN_TOTEM.get().m_49966_(), Block.UPDATE_CLIENTS);
        }
        NaturalAuraStructures.createNode(level, ground.m_6630_(4), random);
        return true;
    }
}
