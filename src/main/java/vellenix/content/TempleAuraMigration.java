/*
 * Copies each level's old list of temple-aura chunks into the natural aura queue's completed set,
 * once per saved world. A level is checked at most once per server run. ready() loads both records
 * from the level's data storage, moves the chunks, marks both records for saving and remembers the
 * level in CHECKED. A false result means the queue's record could not be read, and the level is
 * tried again on the next call.
 */
package vellenix.content;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Worlds from before the natural aura queue kept the chunks whose structure ("temple") aura was
 * already made in their own data, thaumcraft_temple_aura. Before the queue places anything, those
 * chunks are carried into its completed set once, so no chunk gets a second round of aura.
 */
public final class TempleAuraMigration {
    private static final String LEGACY = "thaumcraft_temple_aura";
    /** Levels already looked at in this run; weak keys let a stopped server's levels go. */
    private static final Set<ServerLevel> CHECKED = Collections.newSetFromMap(new WeakHashMap<>());

    private TempleAuraMigration() {}

    /** The old record: {Chunks: long[], Migrated: byte}. */
    static class Legacy extends SavedData {
        /**
         * Empty by default, so a level with no old record copies nothing and is only added to
         * CHECKED.
         */
        long[] chunks = new long[0];
        boolean migrated;

        static Legacy load(CompoundTag tag) {
            Legacy legacy = new Legacy();
            legacy.chunks = tag.m_128467_("Chunks");
            legacy.migrated = tag.m_128471_("Migrated");
            return legacy;
        }

        @Override public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128388_("Chunks", chunks);
            tag.m_128379_("Migrated", migrated);
            return tag;
        }
    }

    /** Migrates the level's old record the first time it is asked for that level; ready from then on. */
    public static boolean ready(ServerLevel level) {
        // Once a level has been checked, no data is loaded for it again until that level object is
        // dropped.
        if (CHECKED.contains(level)) return true;
        Legacy legacy = level.m_8895_().m_164861_(Legacy::load, Legacy::new, LEGACY);
        // Migrated is saved as true, so a later run skips the copy even though CHECKED starts out
        // empty.
        if (!legacy.migrated && legacy.chunks.length > 0) {
            NaturalAuraQueue.Pending pending = level.m_8895_().m_164861_(NaturalAuraQueue.Pending::load, NaturalAuraQueue.Pending::new, "thaumcraft_natural_aura");
            // An unreadable queue would not save what is added; the migration waits for it instead.
            if (pending.unreadable != null) return false;
            for (long chunk : legacy.chunks) {
                // Each chunk is marked completed and removed from the pending entries, so a chunk
                // that was queued earlier gets no aura again.
                pending.completed.add(chunk);
                pending.entries.remove(chunk);
            }
            // The queue is marked for saving before the old record's flag, so the flag is only set
            // once the chunks are in a queue that will be written.
            pending.m_77762_();
            legacy.migrated = true;
            legacy.m_77762_();
        }
        // Not reached on the unreadable path, so that level is looked at again on the next call.
        CHECKED.add(level);
        return true;
    }
}
