/*
 * Builds a snapshot of the pedestals and stabilizer blocks in the 25 by 25 columns around an
 * infusion matrix, from 5 blocks above it to 10 below, and turns how well they pair with their
 * mirror images into an integer symmetry score. scan does this in one pass against live chunks on
 * the calling thread. scanAsync copies block-state sections, pedestal occupancy and confirmed API
 * stabiliser positions on the server thread, applies the same column and scoring rules on a
 * worker, and then hands the record back on the server thread. Chunks that are not loaded
 * contribute nothing to either path. The pedestal list is reordered by InfusionOrder.clockwise
 * when the orderedInfusion setting is on.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

import vellenix.config.TCConfig;

import thaumcraft.api.crafting.IInfusionStabiliser;

/**
 * A snapshot of the pedestals around an infusion matrix plus a symmetry score from the pedestals and
 * stabilizers within 12 blocks. Scanning reads only chunks that are already loaded.
 * <ul>
 *   <li>Pedestals are found 1 to 10 blocks below the matrix and within 8 blocks horizontally, at most
 *       one per column.</li>
 *   <li>A pedestal adds 2, or 3 if it holds an item; a pedestal at its mirror position subtracts 2,
 *       and 1 more if both hold items.</li>
 *   <li>Infusion stabilizers add {@code 0.1} each and subtract {@code 0.2} if their mirror is also a stabilizer.</li>
 * </ul>
 */
public record InfusionLayout(List<BlockPos> pedestals, int symmetry) {
  /** {@code thaumcraft:infusion_stabilizers}. */
  public static final TagKey<Block> STABILIZERS =
      TagKey.m_203882_(Registries.f_256747_, ResourceLocation.parse("thaumcraft:infusion_stabilizers"));
  /** Item tag with the same id, checked against a block's item form. */
  public static final TagKey<Item> STABILIZER_ITEMS =
      TagKey.m_203882_(Registries.f_256913_, STABILIZERS.f_203868_());

  /**
   * The compact constructor stores an unmodifiable copy, so the scanner's ArrayList cannot change
   * the record afterwards; List.copyOf also rejects null elements.
   */
  public InfusionLayout {
    pedestals = List.copyOf(pedestals);
  }

  /** Key of one 16x16x16 section in the copy taken on the server thread. */
  private record SectionSlice(int cx, int sy, int cz) {
  }

  /** Scans loaded chunks only; unloaded chunks are skipped. */
  public static InfusionLayout scan(Level level, BlockPos matrix) {
    // The shift floors negative coordinates, so the chunk range stays correct on either side of
    // zero: a matrix at x = -3 spans (-15)>>4 = -1 to 9>>4 = 0.
    int minChunk = (matrix.m_123341_() - 12) >> 4;
    int maxChunk = (matrix.m_123341_() + 12) >> 4;
    int minZ = (matrix.m_123343_() - 12) >> 4;
    int maxZ = (matrix.m_123343_() + 12) >> 4;
    int chunksZ = maxZ - minZ + 1;
    // The cache is a flat row-major grid indexed by (cx - minChunk) * chunksZ + (cz - minZ); a
    // slot stays null when the chunk is absent, and every later lookup treats null as skip.
    LevelChunk[] cache = new LevelChunk[(maxChunk - minChunk + 1) * chunksZ];
    for (int cx = minChunk; cx <= maxChunk; cx++) {
      for (int cz = minZ; cz <= maxZ; cz++) {
        if (level.m_7232_(cx, cz)) {
          cache[(cx - minChunk) * chunksZ + (cz - minZ)] = level.m_6325_(cx, cz);
        }
      }
    }

    ArrayList<BlockPos> pedestals = new ArrayList<>();
    ArrayList<BlockPos> stabilizers = new ArrayList<>();
    HashSet<Long> stabilizerSet = new HashSet<>();
    int minY = level.m_141937_();
    int maxY = level.m_151558_();
    // Every column within 12 blocks except the matrix's own is visited; stabilizers count anywhere
    // in this square, pedestals only in the inner 8-block square.
    for (int x = -12; x <= 12; x++) {
      for (int z = -12; z <= 12; z++) {
        if (x == 0 && z == 0) continue;
        int wx = matrix.m_123341_() + x;
        int wz = matrix.m_123343_() + z;
        // Columns in an absent chunk are skipped whole, so their blocks count as neither pedestal
        // nor stabilizer.
        LevelChunk chunk = cache[((wx >> 4) - minChunk) * chunksZ + ((wz >> 4) - minZ)];
        if (chunk == null) continue;
        boolean inPedRange = Math.abs(x) <= 8 && Math.abs(z) <= 8;
        boolean foundPedestal = false;
        // top-down from 5 above the matrix to 10 below it
        for (int depth = -5; depth <= 10; depth++) {
          // With the matrix at y 64, depth 3 reads y 61 and depth -5 reads y 69.
          int y = matrix.m_123342_() - depth;
          // Positions outside the build height are not read at all.
          if (y < minY || y >= maxY) continue;
          BlockState state = chunk.m_8055_(new BlockPos(wx, y, wz));
          if (state.m_60795_()) continue;
          BlockPos pos = new BlockPos(wx, y, wz);
          // A pedestal must lie strictly below the matrix, within 8 blocks horizontally, and be
          // the first one met going down; a second pedestal in the column, or one above the
          // matrix, falls through to the stabilizer test instead.
          if (!foundPedestal && depth > 0 && inPedRange && state.m_155947_()
              && chunk.m_7702_(pos) instanceof ArcanePedestalBlockEntity) {
            pedestals.add(pos);
            foundPedestal = true; // at most one pedestal per column
          } else if (stabilizesState(level, chunk, pos, state)) {
            stabilizers.add(pos);
            stabilizerSet.add(pos.m_121878_());
          }
        }
      }
    }

    // Worked pedestal scores: a lone occupied pedestal gives 3; a mirrored pair of empty pedestals
    // nets 2+2-2-2 = 0; a pair where one holds an item nets 3+2-2-2 = 1; two occupied mirrors net
    // 3+3-3-3 = 0.
    int score = 0;
    for (BlockPos pos : pedestals) {
      LevelChunk chunk = cache[((pos.m_123341_() >> 4) - minChunk) * chunksZ + ((pos.m_123343_() >> 4) - minZ)];
      ArcanePedestalBlockEntity pedestal = chunk != null && chunk.m_7702_(pos) instanceof ArcanePedestalBlockEntity p ? p : null;
      boolean occupied = pedestal != null && !pedestal.m_7983_();
      if (pedestal != null) score += occupied ? 3 : 2; // +2 empty / +3 with item
      BlockPos mirror = mirror(matrix, pos);
      // The mirror keeps the pedestal's y, so its chunk is found through the cache; an absent
      // mirror chunk means no penalty.
      if (mirror.m_123342_() >= minY && mirror.m_123342_() < maxY) {
        int mcx = mirror.m_123341_() >> 4;
        int mcz = mirror.m_123343_() >> 4;
        LevelChunk mc = mcx >= minChunk && mcx <= maxChunk && mcz >= minZ && mcz <= maxZ
            ? cache[(mcx - minChunk) * chunksZ + (mcz - minZ)] : null;
        // The mirror test looks at the block entity at that position, not the pedestals list, so a
        // pedestal the column scan passed over still cancels.
        ArcanePedestalBlockEntity other = mc != null && mc.m_7702_(mirror) instanceof ArcanePedestalBlockEntity p ? p : null;
        if (other != null) {
          score -= 2;
          // an occupied mirror pedestal cancels the holder's own item bonus too
          if (occupied && !other.m_7983_()) score -= 1;
        }
      }
    }

    // Each stabilizer adds 0.1; with a mirrored partner each side nets -0.1, so a symmetric pair
    // lowers the total by 0.2 while unpaired ones raise it.
    float decorative = 0;
    for (BlockPos pos : stabilizers) {
      decorative += 0.1F;
      BlockPos mirror = mirror(matrix, pos);
      if (stabilizerSet.contains(mirror.m_121878_())) {
        decorative -= 0.2F;
      } else if (mirror.m_123342_() >= minY && mirror.m_123342_() < maxY) {
        int mcx = mirror.m_123341_() >> 4;
        int mcz = mirror.m_123343_() >> 4;
        LevelChunk mc = mcx >= minChunk && mcx <= maxChunk && mcz >= minZ && mcz <= maxZ
            ? cache[(mcx - minChunk) * chunksZ + (mcz - minZ)] : null;
        if (mc != null) {
          BlockState mirrorState = mc.m_8055_(mirror);
          if (!mirrorState.m_60795_() && stabilizesState(level, mc, mirror, mirrorState)) {
            decorative -= 0.2F;
          }
        }
      }
    }

    // The cast truncates toward zero: score 1 with decorative -0.2 gives (int) 0.8 = 0, and score
    // 0 with twelve unpaired stabilizers gives (int) 1.2 = 1.
    return new InfusionLayout(TCConfig.SERVER.orderedInfusion.get() ? InfusionOrder.clockwise(matrix, pedestals) : pedestals, (int) (score + decorative));
  }

  /**
   * Copies the block-state sections of the loaded chunks on the server thread, scans on a worker
   * thread, then delivers the result on the server thread. The callback is skipped if the scan fails.
   */
  public static void scanAsync(ServerLevel level, BlockPos matrix, Consumer<InfusionLayout> callback) {
    int minChunk = (matrix.m_123341_() - 12) >> 4;
    int maxChunk = (matrix.m_123341_() + 12) >> 4;
    int minChunkZ = (matrix.m_123343_() - 12) >> 4;
    int maxChunkZ = (matrix.m_123343_() + 12) >> 4;
    int minBuildY = level.m_141937_();
    int maxBuildY = level.m_151558_();
    // Only the band actually inspected is copied: matrix y -10 to +5, clamped to the build height,
    // both ends inclusive; minSection and maxSection are the section indices covering it.
    int minY = Math.max(minBuildY, matrix.m_123342_() - 10);
    int maxY = Math.min(maxBuildY - 1, matrix.m_123342_() + 5);
    int minSection = minY >> 4;
    int maxSection = maxY >> 4;

    // loadedChunks tells the worker which columns it may read; the keys of pedestalOccupied double
    // as the set of pedestal positions; apiStabilisers holds positions already confirmed by
    // canStabiliseInfusion, which needs the live level.
    HashSet<Long> loadedChunks = new HashSet<>();
    HashMap<SectionSlice, PalettedContainer<BlockState>> sections = new HashMap<>();
    // keyed by packed block position
    HashMap<Long, Boolean> pedestalOccupied = new HashMap<>();
    HashSet<Long> apiStabilisers = new HashSet<>();
    for (int cx = minChunk; cx <= maxChunk; cx++) {
      for (int cz = minChunkZ; cz <= maxChunkZ; cz++) {
        LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
        // A chunk the chunk source returns as null is left out of loadedChunks, so the worker
        // skips its columns.
        if (chunk == null) continue;
        loadedChunks.add(ChunkPos.m_45589_(cx, cz));
        boolean hasApiBlock = false;
        for (int sy = minSection; sy <= maxSection; sy++) {
          int sectionIndex = chunk.m_151566_(sy);
          // Section y values outside the chunk's section array are skipped.
          if (sectionIndex < 0 || sectionIndex >= chunk.m_151559_()) continue;
          LevelChunkSection section = chunk.m_183278_(sectionIndex);
          // all-air sections are not copied; missing sections read as air
          if (section.m_188008_()) continue;
          // The worker reads only this copy, never the live chunk. A palette hit only means the
          // section may hold an IInfusionStabiliser block, so it triggers the probe below.
          PalettedContainer<BlockState> copy = section.m_63019_().m_199931_();
          sections.put(new SectionSlice(cx, sy, cz), copy);
          if (copy.m_63109_(state -> state.m_60734_() instanceof IInfusionStabiliser)) {
            hasApiBlock = true;
          }
        }
        // record pedestals and API stabiliser block entities in range
        for (Map.Entry<BlockPos, BlockEntity> blockEntry : chunk.m_62954_().entrySet()) {
          BlockPos pos = blockEntry.getKey();
          // Block entities are filtered to the same 25 by 25 square and y band the worker reads.
          if (Math.abs(pos.m_123341_() - matrix.m_123341_()) > 12 || Math.abs(pos.m_123343_() - matrix.m_123343_()) > 12
              || pos.m_123342_() < minY || pos.m_123342_() > maxY) continue;
          BlockEntity blockEntity = blockEntry.getValue();
          if (blockEntity instanceof ArcanePedestalBlockEntity pedestal) {
            // Empty pedestals are stored as false rather than left out, because presence in the
            // map is what marks a pedestal.
            pedestalOccupied.put(pos.m_121878_(), !pedestal.m_7983_());
          } else if (blockEntity instanceof IInfusionStabiliser stabiliser
              && stabiliser.canStabiliseInfusion(level, pos)) {
            apiStabilisers.add(pos.m_121878_());
          }
        }
        // API stabiliser blocks are queried here on the server thread, only in chunks whose copied
        // sections may contain one.
        if (hasApiBlock) {
          // The probe box is this chunk's 16x16 footprint cut to the 12-block square: matrix x 20
          // and chunk 0 give x 8 to 15.
          int minProbeX = Math.max(cx << 4, matrix.m_123341_() - 12);
          int maxProbeX = Math.min((cx << 4) + 15, matrix.m_123341_() + 12);
          int minProbeZ = Math.max(cz << 4, matrix.m_123343_() - 12);
          int maxProbeZ = Math.min((cz << 4) + 15, matrix.m_123343_() + 12);
          for (int x = minProbeX; x <= maxProbeX; x++) {
            for (int z = minProbeZ; z <= maxProbeZ; z++) {
              for (int y = minY; y <= maxY; y++) {
                BlockPos pos = new BlockPos(x, y, z);
                if (chunk.m_8055_(pos).m_60734_() instanceof IInfusionStabiliser stabiliser
                    && stabiliser.canStabiliseInfusion(level, pos)) {
                  apiStabilisers.add(pos.m_121878_());
                }
              }
            }
          }
        }
      }
    }

    // The setting is read here on the server thread and captured, so the worker does not read
    // configuration.
    boolean ordered = TCConfig.SERVER.orderedInfusion.get();
    // The lambda only reads the collections filled above, and nothing writes to them after this
    // point.
    CompletableFuture.supplyAsync(() -> {
      ArrayList<BlockPos> pedestals = new ArrayList<>();
      ArrayList<BlockPos> stabilizers = new ArrayList<>();
      HashSet<Long> stabilizerSet = new HashSet<>();
      for (int x = -12; x <= 12; x++) {
        for (int z = -12; z <= 12; z++) {
          if (x == 0 && z == 0) continue;
          int wx = matrix.m_123341_() + x;
          int wz = matrix.m_123343_() + z;
          if (!loadedChunks.contains(ChunkPos.m_45589_(wx >> 4, wz >> 4))) continue;
          boolean inPedRange = Math.abs(x) <= 8 && Math.abs(z) <= 8;
          boolean foundPedestal = false;
          // same column and one-pedestal rule as scan()
          for (int depth = -5; depth <= 10; depth++) {
            int y = matrix.m_123342_() - depth;
            if (y < minBuildY || y >= maxBuildY) continue;
            // A missing section reads as air, matching the all-air sections that were never
            // copied.
            PalettedContainer<BlockState> storage = sections.get(new SectionSlice(wx >> 4, y >> 4, wz >> 4));
            BlockState state = storage == null ? Blocks.f_50016_.m_49966_()
                : storage.m_63087_(wx & 15, y & 15, wz & 15);
            if (state.m_60795_()) continue;
            long packed = BlockPos.m_121882_(wx, y, wz);
            // Pedestals are recognised by their key in pedestalOccupied rather than by a block
            // entity lookup; the depth, range and one-per-column rules are those of scan.
            if (!foundPedestal && depth > 0 && inPedRange && pedestalOccupied.containsKey(packed)) {
              pedestals.add(new BlockPos(wx, y, wz));
              foundPedestal = true;
            } else if (stabilizesPure(state, packed, apiStabilisers)) {
              stabilizers.add(new BlockPos(wx, y, wz));
              stabilizerSet.add(packed);
            }
          }
        }
      }

      int score = 0;
      for (BlockPos pos : pedestals) {
        // Each listed pedestal came from the map, so occupied is set here; a mirror key in the map
        // applies the same -2 and extra -1 as scan.
        Boolean occupied = pedestalOccupied.get(pos.m_121878_());
        boolean pedestalHasItem = Boolean.TRUE.equals(occupied);
        if (occupied != null) score += pedestalHasItem ? 3 : 2;
        BlockPos mirror = mirror(matrix, pos);
        Boolean other = pedestalOccupied.get(mirror.m_121878_());
        if (other != null) {
          score -= 2;
          if (pedestalHasItem && other) score -= 1;
        }
      }
      float decorative = 0;
      for (BlockPos pos : stabilizers) {
        decorative += 0.1F;
        BlockPos mirror = mirror(matrix, pos);
        long packed = mirror.m_121878_();
        if (stabilizerSet.contains(packed)) {
          decorative -= 0.2F;
        } else if (mirror.m_123342_() >= minBuildY && mirror.m_123342_() < maxBuildY
            && loadedChunks.contains(ChunkPos.m_45589_(mirror.m_123341_() >> 4, mirror.m_123343_() >> 4))) {
          PalettedContainer<BlockState> storage = sections.get(new SectionSlice(mirror.m_123341_() >> 4, mirror.m_123342_() >> 4, mirror.m_123343_() >> 4));
          BlockState mirrorState = storage == null ? Blocks.f_50016_.m_49966_()
              : storage.m_63087_(mirror.m_123341_() & 15, mirror.m_123342_() & 15, mirror.m_123343_() & 15);
          if (!mirrorState.m_60795_() && stabilizesPure(mirrorState, packed, apiStabilisers)) {
            decorative -= 0.2F;
          }
        }
      }
      // Same truncation toward zero as in scan.
      return new InfusionLayout(ordered ? InfusionOrder.clockwise(matrix, pedestals) : pedestals,
          (int) (score + decorative));
    }, Util.m_183991_()).whenComplete((result, error) -> {
      // A failure or null result drops the callback silently; a success is posted to the server's
      // executor, so the callback always runs on the server thread.
      if (error == null && result != null) {
        level.m_7654_().execute(() -> callback.accept(result));
      }
    });
  }

  /** A pure block-state lookup that is safe outside the server thread. */
  private static boolean stabilizesPure(BlockState state, long packedPos, Set<Long> apiStabilisers) {
    // Checks, in order, the block tag, the precomputed API set, then the item tag; it reads no
    // level or chunk, which is why the worker can call it.
    if (state.m_204336_(STABILIZERS)) {
      return true;
    }
    if (apiStabilisers.contains(packedPos)) {
      return true;
    }
    // Blocks whose item form is Items.f_41852_ never match by item tag.
    Item item = state.m_60734_().m_5456_();
    return item != Items.f_41852_ && item.m_204114_().m_203656_(STABILIZER_ITEMS);
  }

  /**
   * Stabiliser logic with block/item/entity precedence: block tag, item tag, interface, tile
   * interface.
   */
  private static boolean stabilizesState(Level level, LevelChunk chunk, BlockPos pos, BlockState state) {
    // A block that implements IInfusionStabiliser gives the final answer even when it returns
    // false, so its block entity is then not consulted; scanAsync's block-entity loop has no such
    // precedence.
    if (state.m_204336_(STABILIZERS)) {
      return true;
    }
    Item item = state.m_60734_().m_5456_();
    if (item != Items.f_41852_ && item.m_204114_().m_203656_(STABILIZER_ITEMS)) {
      return true;
    }
    if (state.m_60734_() instanceof IInfusionStabiliser stabiliser) {
      return stabiliser.canStabiliseInfusion(level, pos);
    }
    if (state.m_155947_() && chunk.m_7702_(pos) instanceof IInfusionStabiliser stabiliser) {
      return stabiliser.canStabiliseInfusion(level, pos);
    }
    return false;
  }

  /** Point reflection through the matrix's column, keeping y. */
  private static BlockPos mirror(BlockPos matrix, BlockPos pos) {
    // Example: matrix (10, 64, 20) and pos (13, 60, 18) give (7, 60, 22); mirroring twice returns
    // the start, so each member of a pair finds the other.
    return new BlockPos(matrix.m_123341_() * 2 - pos.m_123341_(), pos.m_123342_(), matrix.m_123343_() * 2 - pos.m_123343_());
  }
}
