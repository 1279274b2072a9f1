/*
 * Each key is held in one place at a time: urgent or waiting before begin(), running between
 * begin() and complete() or discard(), and answered from then until clear(). begin() drains urgent
 * before waiting, each in insertion order, and hands out the batch ids that complete() and
 * discard() take. For example, offering A, then B, then B again with priority leaves urgent
 * holding B and waiting holding A, so begin(1) returns B alone.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A queue of client-side queries keyed by what they ask. A key is queued once: offering it again
 * while it waits, runs or after it was answered does nothing, except that a priority offer moves a
 * waiting key ahead of the others. A query's value is made only when its key is new. Work is
 * taken in batches; a completed batch marks its keys, and the keys of its results, as answered,
 * while a discarded batch forgets its keys so they can be offered again.
 */
public final class ClientQueryCache<K, V, R> {
    /**
     * id is unique per begin() call, even for a batch with no values.
     */
    public record Batch<V>(int id, List<V> values) {}

    /**
     * Insertion order is the service order within each queue.
     */
    private final LinkedHashMap<K, V> urgent = new LinkedHashMap<>(), waiting = new LinkedHashMap<>();
    /** Running batches by id, with the keys of their values. */
    private final Map<Integer, List<K>> running = new LinkedHashMap<>();
    /**
     * Keyed by the same ids as running, keeping the batch itself so current() can return it.
     */
    private final Map<Integer, Batch<V>> batches = new LinkedHashMap<>();
    /**
     * Grows with every completed batch and empties only on clear().
     */
    private final Set<K> answered = new HashSet<>();
    private int nextId;

    public void offerLazy(K key, Supplier<V> value, boolean priority) {
        // A key that is already answered, urgent or inside any running batch is ignored and its
        // supplier is never called. The running check scans the keys of every running batch.
        if (answered.contains(key) || urgent.containsKey(key) || running.values().stream().anyMatch(keys -> keys.contains(key))) return;
        if (waiting.containsKey(key)) {
            // The value made earlier moves with the key, and reinsertion puts it at the end of
            // urgent.
            if (priority) urgent.put(key, waiting.remove(key));
            return;
        }
        (priority ? urgent : waiting).put(key, value.get());
    }

    /** Up to max waiting queries, priority ones first; a batch with no values when none wait. */
    public Batch<V> begin(int max) {
        List<K> keys = new ArrayList<>();
        List<V> values = new ArrayList<>();
        for (LinkedHashMap<K, V> queue : List.of(urgent, waiting)) {
            var entries = queue.entrySet().iterator();
            // max caps the batch across both queues, so a long urgent queue can leave waiting
            // untouched; a max of zero or less takes nothing.
            while (values.size() < max && entries.hasNext()) {
                var entry = entries.next();
                keys.add(entry.getKey());
                values.add(entry.getValue());
                // Removed through the iterator, which is what lets entries leave the map inside
                // the loop.
                entries.remove();
            }
        }
        // The id is used up even when nothing was taken.
        Batch<V> batch = new Batch<>(nextId++, List.copyOf(values));
        // An empty batch is not tracked, so current() never returns it and completing or
        // discarding its id does nothing.
        if (!values.isEmpty()) {
            running.put(batch.id(), keys);
            batches.put(batch.id(), batch);
        }
        return batch;
    }

    /** The batch begun last that is still running; an empty one, id -1, when none is. */
    public Batch<V> current() {
        Batch<V> last = new Batch<>(-1, List.of());
        // batches keeps insertion order and ids only grow, so the last entry is the newest batch
        // still running; finished batches have already been removed.
        for (Batch<V> batch : batches.values()) last = batch;
        return last;
    }

    /** A result whose key is null answers nothing beyond its own batch. */
    public void complete(int id, List<R> results, Function<R, K> keyOf) {
        List<K> keys = running.remove(id);
        batches.remove(id);
        // An id that was already completed, discarded or cleared is ignored, so late results for
        // it mark nothing as answered.
        if (keys == null) return;
        answered.addAll(keys);
        for (R result : results) {
            K key = keyOf.apply(result);
            if (key != null) answered.add(key);
        }
    }

    public void discard(int id) {
        // The keys are dropped without being marked answered, so offering them again queues them
        // anew.
        running.remove(id);
        batches.remove(id);
    }

    public void clear() {
        urgent.clear();
        waiting.clear();
        running.clear();
        batches.clear();
        answered.clear();
    }
}
