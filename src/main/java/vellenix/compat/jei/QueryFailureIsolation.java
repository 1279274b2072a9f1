/*
 * Runs each piece of work under a key, keeping the set of failed keys across calls until clear()
 * empties it, so every key gets one more try after a clear.
 */
package vellenix.compat.jei;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

/**
 * Keeps one failing query from failing every tick: a key whose work threw once is skipped until
 * clear(), and the failure is reported only that first time.
 */
public final class QueryFailureIsolation<K> {
    /** Keys compare by content, so a key must not change once it is here. */
    private final Set<K> failed = new HashSet<>();

    /** True when the work ran to its end; false when it threw now or the key failed before. */
    public boolean run(K key, Runnable work, BiConsumer<K, Throwable> report) {
        if (failed.contains(key)) return false;
        try {
            work.run();
            return true;
        } catch (RuntimeException | LinkageError failure) {
            // The key is marked before the report runs, so a report that throws still leaves the
            // key skipped.
            failed.add(key);
            report.accept(key, failure);
            return false;
        }
    }

    public void clear() {
        failed.clear();
    }
}
