/*
 * Defers natural aura structure generation from worldgen workers to the server thread. enqueue may
 * run off-thread and only adds a packed chunk and seed to a per-level concurrent queue. At the end
 * of each server tick, drain moves up to 256 of them into per-level saved data, dropping chunks
 * already completed or already pending, and tick then generates at most one chunk per level.
 * stopping moves every queued candidate into saved data while that data is readable, and stopped
 * afterwards discards the queues of that server's levels.
 */
package vellenix.content;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

/** Chunk-local natural aura integration run from the server tick to avoid unsafe worker-thread generation. */
public class NaturalAuraQueue {
    /** Worldgen only sends this value off-thread; chunk coordinates and seeds cross scheduler phases
     * only as immutable primitives. */
    private record Incoming(long chunk, long seed) {}

    /**
     * One queue per level; the concurrent map and queues let worker threads add entries while the
     * server thread polls, and a level's entry stays until stopped removes it.
     */
    private static final Map<ServerLevel, ConcurrentLinkedQueue<Incoming>> INCOMING = new ConcurrentHashMap<>();
    /**
     * Caps how many head entries tick examines per level per tick while looking for a candidate
     * whose neighbours are loaded.
     */
    private static final int PROBES_PER_TICK = 48;

    private NaturalAuraQueue() {}

    /**
     * Packs the chunk position into a long so only primitives cross threads; the level's queue is
     * created on first use.
     */
    public static void enqueue(ServerLevel level, ChunkPos chunk, long seed) {
        INCOMING.computeIfAbsent(level, k -> new ConcurrentLinkedQueue<>()).add(
                new Incoming(chunk.m_45588_(), seed));
    }

    /** SavedData makes generation queue and per-candidate completion survive chunk unloads and restarts. */
    static class Pending extends SavedData {
        final LongOpenHashSet completed = new LongOpenHashSet();
        /**
         * Pending chunk to seed, kept in insertion order, which tick treats as a first-in
         * first-out queue.
         */
        final LinkedHashMap<Long, Long> entries = new LinkedHashMap<>();
        /**
         * When set, holds the raw stored tag, and both saving and generation go through it instead
         * of the fields.
         */
        CompoundTag unreadable;
        /**
         * Rejects the whole tag rather than one bad row: Completed, when present, must be a long
         * array; Candidates must exist as a list of compounds; each row needs long Chunk and Seed;
         * a repeated Chunk also fails. A tag without Candidates therefore counts as malformed.
         */
        static Pending load(CompoundTag tag) {
            Pending p = new Pending();
            try {
                if (tag.m_128441_("Completed") && !tag.m_128425_("Completed", Tag.TAG_LONG_ARRAY)) {
                    throw new IllegalArgumentException("Malformed completed aura chunks");
                }
                // A missing Completed key yields an empty array, so nothing is added.
                p.completed.addAll(LongArrayList.wrap(tag.m_128467_("Completed")));
                if (!(tag.m_128423_("Candidates") instanceof ListTag l)
                        || !l.isEmpty() && l.m_7264_() != Tag.TAG_COMPOUND) {
                    throw new IllegalArgumentException("Malformed natural aura queue");
                }
                for (int i = 0; i < l.size(); i++) { CompoundTag o = l.m_128728_(i);
                    // putIfAbsent both inserts and detects duplicates: a non-null result means the
                    // same chunk appeared earlier in the list.
                    if (!o.m_128425_("Chunk", Tag.TAG_LONG) || !o.m_128425_("Seed", Tag.TAG_LONG)
                            || p.entries.putIfAbsent(o.m_128454_("Chunk"), o.m_128454_("Seed")) != null) {
                        throw new IllegalArgumentException("Invalid natural aura candidate");
                    }
                }
            } catch (RuntimeException failure) {
                // Keep the original data for saving and place nothing while it is unreadable.
                p.entries.clear();
                // Keeps a copy, so later changes to the passed tag do not alter what is written
                // back.
                p.unreadable = tag.m_6426_();
                LogUtils.getLogger().error("Natural aura queue unreadable; preserving original data", failure);
            }
            return p;
        }
        /**
         * While unreadable, ignores t and returns a fresh copy of the preserved tag, so stored
         * data is written back unchanged; otherwise rows go out in queue order, which load
         * restores.
         */
        @Override public CompoundTag m_7176_(CompoundTag t) {
            if (unreadable != null) return unreadable.m_6426_();
            ListTag l = new ListTag();
            entries.forEach((c, s) -> { CompoundTag o = new CompoundTag(); o.m_128356_("Chunk", c); o.m_128356_("Seed", s); l.add(o); });
            t.m_128365_("Candidates", l); t.m_128388_("Completed", completed.toLongArray());
            return t;
        }
    }

    private static Pending drain(ServerLevel level, int budget) {
        // Fetches or creates the level's saved data under a fixed key; Pending::new is used when
        // nothing is stored, so a new level starts readable.
        Pending p = level.m_8895_().m_164861_(Pending::load, Pending::new, "thaumcraft_natural_aura");
        // Unreadable data leaves the incoming queue untouched, so candidates keep building up in
        // memory.
        if (p.unreadable != null) return p;
        ConcurrentLinkedQueue<Incoming> queue = INCOMING.get(level);
        if (queue == null) return p;
        // Stops early once the queue is empty; budget bounds the work per call, with tick passing
        // 256 and stopping passing Integer.MAX_VALUE.
        for (int i = 0; i < budget; i++) { Incoming incoming = queue.poll(); if (incoming == null) return p; // Duplicate deliveries and completed chunks consume no world work.
            // Only a newly added candidate marks the data dirty.
            if (!p.completed.contains(incoming.chunk()) && p.entries.putIfAbsent(incoming.chunk(), incoming.seed()) == null) p.m_77762_(); }
        return p;
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (ServerLevel level : event.getServer().m_129785_()) {
            Pending pending = drain(level, 256);
            if (pending.unreadable != null || !TempleAuraMigration.ready(level)) {
                // Keep queued candidates until the temple aura migration is ready.
                continue;
            }
            // Example: with 100 entries up to 48 are examined; with 3 entries only 3, so no entry
            // is examined twice in one tick.
            int probes = Math.min(PROBES_PER_TICK, pending.entries.size());
            for (int i = 0; i < probes; i++) {
                // A fresh iterator on each pass yields the current head, because the previous head
                // was either removed or moved to the back.
                Iterator<Map.Entry<Long, Long>> first = pending.entries.entrySet().iterator();
                Map.Entry<Long, Long> row = first.next();
                long key = row.getKey(), seed = row.getValue();
                if (!pending.completed.contains(key)) {
                    // An unloaded neighbourhood sends the key to the end of the insertion order
                    // through remove then put, so other candidates get their turn.
                    ChunkPos c = new ChunkPos(key);
                    // Generation reaches into neighbouring chunks, so defer until they are loaded.
                    if (!neighborhoodLoaded(level, c)) { first.remove(); pending.entries.put(key, seed); continue; }
                    // A random source built from the seed given at enqueue makes the chunk's
                    // generation repeatable.
                    NaturalAuraStructures.generate(level, c, RandomSource.m_216335_(seed), true);
                    // Marked completed before removal, so a later duplicate delivery is ignored by
                    // drain.
                    pending.completed.add(key);
                }
                // Reached after a generation or an already completed head; the break limits each
                // level to one removal per tick.
                first.remove(); pending.m_77762_(); break;
            }
        }
    }

    /**
     * Checks a 4 by 4 block of chunks, from one below to two above the centre on each axis; for
     * chunk (0, 0) that is x and z from -1 to 2. Any null lookup counts as not loaded.
     */
    private static boolean neighborhoodLoaded(ServerLevel level, ChunkPos center) {
        for (int x = center.f_45578_ - 1; x <= center.f_45578_ + 2; x++)
            for (int z = center.f_45579_ - 1; z <= center.f_45579_ + 2; z++)
                if (level.m_7726_().m_7131_(x, z) == null) return false;
        return true;
    }

    public static void stopping(ServerStoppingEvent event) {
        // Runs before the save, so candidates still in memory are persisted.
        for (ServerLevel level : event.getServer().m_129785_()) drain(level, Integer.MAX_VALUE);
    }

    public static void stopped(ServerStoppedEvent event) {
        // Compares each level's server with the stopped one, so only that server's queues are
        // dropped.
        INCOMING.keySet().removeIf(level -> level.m_7654_() == event.getServer());
    }
}
