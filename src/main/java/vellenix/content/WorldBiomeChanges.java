/*
 * Rewrites stored biome cells in loaded chunks, either for one target column clipped vertically by
 * a source position's surface, or for whole columns grouped by chunk. Both edit paths mark the
 * edited chunk unsaved and add its packed position to a per-level queue. The server tick handler
 * drains that queue in batches and asks the chunk map to resend biomes for chunks that are still
 * loaded, and level unload discards the level's queue. Sections with a paletted biome container
 * are edited cell by cell; other sections are snapshotted and refilled through the noise fill,
 * with a resolver that returns old cells except where edited.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies column biome edits. Chunks whose biomes changed are queued and their biomes are resent
 * to clients in one batch every 20 server ticks.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class WorldBiomeChanges {
    /**
     * Per level, the packed chunk positions awaiting a resend; the linked set ignores a second
     * queue of the same chunk and keeps insertion order, and the weak keys do not keep a level
     * reachable.
     */
    private static final Map<ServerLevel, Set<Long>> PENDING_BIOME_RESEND = new WeakHashMap<>();

    private WorldBiomeChanges() {}

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) PENDING_BIOME_RESEND.remove(level);
    }

    @SubscribeEvent
    public static void flushBiomePackets(TickEvent.ServerTickEvent event) {
        // Runs at the end of every twentieth server tick (tick counts 40 and 60 but not 41) and
        // skips work when no level has queued anything.
        if (event.phase != TickEvent.Phase.END || event.getServer().getTickCount() % 20 != 0 || PENDING_BIOME_RESEND.isEmpty()) return;
        for (var entry : List.copyOf(PENDING_BIOME_RESEND.entrySet())) {
            ServerLevel level = entry.getKey();
            Set<Long> positions = entry.getValue();
            if (positions.isEmpty()) continue;
            List<ChunkAccess> chunks = new ArrayList<>(positions.size());
            for (long pos : positions) {
                // getChunkNow yields null for chunks no longer loaded; those positions are
                // dropped, not kept for a later flush, since the set is cleared below.
                LevelChunk chunk = level.getChunkSource().getChunkNow(ChunkPos.getX(pos), ChunkPos.getZ(pos));
                if (chunk != null) chunks.add(chunk);
            }
            positions.clear();
            if (!chunks.isEmpty()) level.getChunkSource().chunkMap.resendBiomesForChunks(chunks);
        }
    }

    private static void queueBiomeResend(ServerLevel level, LevelChunk chunk) {
        PENDING_BIOME_RESEND.computeIfAbsent(level, ignored -> new LinkedHashSet<>()).add(chunk.getPos().toLong());
    }

    /**
     * Preserves whether the source position lies at or above its column's surface, then edits the
     * target column with the matching vertical clipping rule.
     */
    public static boolean changeNodeBiome(ServerLevel level, BlockPos sourceColumn, BlockPos targetColumn, ResourceKey<Biome> target) {
        // Returns false without editing when either chunk is not loaded or the target lies outside
        // the world border.
        if (!level.hasChunk(sourceColumn) || !level.hasChunk(targetColumn) || !level.getWorldBorder().isWithinBounds(targetColumn)) return false;
        int sourceSurface = surfaceQuart(level, sourceColumn), targetSurface = surfaceQuart(level, targetColumn);
        int sourceQuarty = QuartPos.fromBlock(sourceColumn.getY());
        // When the source is at or above its own surface, quarts at or above the target surface
        // are edited; otherwise only a band around the source height below the target surface is
        // edited.
        boolean onStump = sourceQuarty >= sourceSurface;
        LevelChunk chunk = level.getChunkSource().getChunkNow(targetColumn.getX() >> 4, targetColumn.getZ() >> 4);
        if (chunk == null) return false;
        Holder<Biome> holder = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(target);
        // Quart coordinates inside the chunk, 0 to 3; block x 37 gives quart 9 and local index 1,
        // and negative blocks wrap the same way because & 3 works on two's complement.
        int qx = QuartPos.fromBlock(targetColumn.getX()) & 3, qz = QuartPos.fromBlock(targetColumn.getZ()) & 3;
        boolean changed = false;
        for (int si = 0; si < chunk.getSections().length; si++) {
            LevelChunkSection section = chunk.getSections()[si];
            // Absolute quart y of the section's bottom cell, which is the section y times 4.
            int minQuart = QuartPos.fromSection(chunk.getSectionYFromSectionIndex(si));
            if (section.getBiomes() instanceof PalettedContainer<Holder<Biome>> container) {
                for (int qy = 0; qy < 4; qy++) if (nodeQuartAllowed(onStump, sourceQuarty, targetSurface, minQuart + qy) && !container.get(qx, qy, qz).is(target)) {
                    container.getAndSet(qx, qy, qz, holder);
                    changed = true;
                }
            } else {
                // Snapshot of all 64 cells in y, z, x order, so index (y<<4)|(z<<2)|x finds a cell
                // again during the refill.
                List<Holder<Biome>> old = new ArrayList<>(64);
                boolean sectionChanged = false;
                for (int qy = 0; qy < 4; qy++) for (int qz2 = 0; qz2 < 4; qz2++) for (int qx2 = 0; qx2 < 4; qx2++) {
                    Holder<Biome> existing = section.getNoiseBiome(qx2, qy, qz2);
                    old.add(existing);
                    if (qx2 == qx && qz2 == qz && nodeQuartAllowed(onStump, sourceQuarty, targetSurface, minQuart + qy) && !existing.is(target)) sectionChanged = true;
                }
                if (sectionChanged) {
                    changed = true;
                    Climate.Sampler sampler = level.getChunkSource().getGenerator().climateSampler();
                    int ox = QuartPos.fromBlock(chunk.getPos().getMinBlockX()), oz = QuartPos.fromBlock(chunk.getPos().getMinBlockZ());
                    // The resolver receives absolute quart coordinates offset from ox, minQuart
                    // and oz, which are multiples of 4, so & 3 recovers the local cell; y goes
                    // unmasked to nodeQuartAllowed because that rule compares absolute heights.
                    section.fillBiomesFromNoise((x, y, z, noise) -> (x & 3) == qx && (z & 3) == qz && nodeQuartAllowed(onStump, sourceQuarty, targetSurface, y)
                            ? holder : old.get(((y & 3) << 4) | ((z & 3) << 2) | (x & 3)), sampler, ox, minQuart, oz);
                }
            }
        }
        // The client only sees the change after the next batched flush.
        if (changed) {
            // Queue the chunk for an explicit biome resend to clients.
            chunk.setUnsaved(true);
            queueBiomeResend(level, chunk);
        }
        return changed;
    }

    static boolean nodeQuartAllowed(boolean onStump, int sourceQuarty, int surface, int quarty) {
        // Source quart 10 with target surface 12 allows quarts 8 to 11 below ground; an
        // above-surface source allows every quart from 12 up.
        return onStump ? quarty >= surface : quarty < surface && Math.abs(quarty - sourceQuarty) <= 2;
    }

    private static int surfaceQuart(ServerLevel level, BlockPos column) {
        // Starts on the top block of the heightmap that ignores leaves, then walks down past logs,
        // leaves and blocks that neither block motion nor hold fluid, stopping at solid ground,
        // liquid or the minimum build height; a trunk from y 65 to 70 on ground at 64 yields block
        // 64, quart 16.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column.getX(), column.getZ()) - 1;
        while (y > level.getMinBuildHeight()) {
            BlockState state = level.getBlockState(new BlockPos(column.getX(), y, column.getZ()));
            if (!state.is(BlockTags.LOGS) && !state.is(BlockTags.LEAVES) && (state.blocksMotion() || !state.getFluidState().isEmpty())) break;
            y--;
        }
        return QuartPos.fromBlock(y);
    }

    /** Sets the biome of whole columns and returns the number of changed 4x4 quart columns. */
    public static int changeColumns(ServerLevel level, Collection<BlockPos> columns, ResourceKey<Biome> target) {
        Holder<Biome> holder = level.registryAccess().registryOrThrow(Registries.BIOME).getHolderOrThrow(target);
        Map<Long, ColumnEdits> byChunk = new LinkedHashMap<>();
        for (BlockPos column : columns) {
            if (!level.getWorldBorder().isWithinBounds(column)) continue;
            LevelChunk chunk = level.getChunkSource().getChunkNow(column.getX() >> 4, column.getZ() >> 4);
            if (chunk == null) continue;
            // Packs each column into bit z*4+x of a 16-bit per-chunk mask; block x 37, z -3 gives
            // local quarts 1 and 3, bit 13. Columns in the same quart column share a bit.
            byChunk.computeIfAbsent(chunk.getPos().toLong(), ignored -> new ColumnEdits(chunk)).mask |= 1 << ((QuartPos.fromBlock(column.getZ()) & 3) * 4 + (QuartPos.fromBlock(column.getX()) & 3));
        }
        int changed = 0;
        for (ColumnEdits edits : byChunk.values()) {
            // Bits of quart columns changed in any section, so a column altered in several
            // sections counts once.
            int touched = 0;
            LevelChunk chunk = edits.chunk;
            for (int si = 0; si < chunk.getSections().length; si++) {
                LevelChunkSection section = chunk.getSections()[si];
                if (section.getBiomes() instanceof PalettedContainer<Holder<Biome>> container) {
                    // Visits each set bit by taking the lowest one and clearing it, with x = bit &
                    // 3 and z = bit >> 2.
                    for (int bits = edits.mask; bits != 0; ) {
                        int bit = Integer.numberOfTrailingZeros(bits);
                        bits ^= 1 << bit;
                        int x = bit & 3, z = bit >> 2;
                        for (int y = 0; y < 4; y++) if (!container.get(x, y, z).is(target)) {
                            container.getAndSet(x, y, z, holder);
                            touched |= 1 << bit;
                        }
                    }
                } else {
                    int sectionChanged = 0;
                    List<Holder<Biome>> old = new ArrayList<>(64);
                    for (int y = 0; y < 4; y++) for (int z = 0; z < 4; z++) for (int x = 0; x < 4; x++) {
                        Holder<Biome> existing = section.getNoiseBiome(x, y, z);
                        old.add(existing);
                        int bit = 1 << (z * 4 + x);
                        if ((edits.mask & bit) != 0 && !existing.is(target)) sectionChanged |= bit;
                    }
                    if (sectionChanged != 0) {
                        touched |= sectionChanged;
                        int ox = QuartPos.fromBlock(chunk.getPos().getMinBlockX()), oz = QuartPos.fromBlock(chunk.getPos().getMinBlockZ());
                        int minQ = QuartPos.fromSection(chunk.getSectionYFromSectionIndex(si));
                        Climate.Sampler sampler = level.getChunkSource().getGenerator().climateSampler();
                        // Masked columns get the new biome in every cell of the section, even
                        // cells already holding it; other cells get their snapshot.
                        section.fillBiomesFromNoise((x, y, z, noise) -> (edits.mask & (1 << ((z & 3) * 4 + (x & 3)))) != 0
                                ? holder : old.get(((y & 3) << 4) | ((z & 3) << 2) | (x & 3)), sampler, ox, minQ, oz);
                    }
                }
            }
            if (touched != 0) {
                chunk.setUnsaved(true);
                queueBiomeResend(level, chunk);
                // Adds the number of distinct quart columns changed in this chunk.
                changed += Integer.bitCount(touched);
            }
        }
        return changed;
    }

    /** Sets the biome of a single column; returns whether anything changed. */
    public static boolean changeColumn(ServerLevel level, BlockPos column, ResourceKey<Biome> target) {
        return changeColumns(level, List.of(column), target) > 0;
    }

    /**
     * A chunk and the mask of its quart columns to edit, built while grouping.
     */
    private static class ColumnEdits {
        final LevelChunk chunk;
        int mask;
        ColumnEdits(LevelChunk chunk) { this.chunk = chunk; }
    }
}
