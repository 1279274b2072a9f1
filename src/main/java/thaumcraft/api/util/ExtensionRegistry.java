/*
 * Backs each extension point with a list that is sorted by priority, then id, after every
 * registration. Callers get snapshot copies, so a loop never sees a registration made while it
 * runs. For example, entries (b, 5), (a, 5), (c, 0) run as c, a, b.
 */
package thaumcraft.api.util;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The ordered registry behind each API extension point: entries run by ascending priority, then
 * by id, whatever order they were registered in. An id can be registered once.
 */
public final class ExtensionRegistry<T> {
    public record Entry<T>(String id, int priority, T value) {}

    private final List<Entry<T>> entries = new CopyOnWriteArrayList<>();

    public synchronized void register(String id, int priority, T value) {
        // The duplicate check, the add and the sort share the method lock, so two threads cannot
        // both register one id or interleave sorts.
        if (entries.stream().anyMatch(entry -> entry.id().equals(id))) throw new IllegalArgumentException("Duplicate extension " + id);
        entries.add(new Entry<>(id, priority, value));
        entries.sort(Comparator.comparingInt(Entry<T>::priority).thenComparing(Entry::id));
    }

    public List<Entry<T>> entries() { return List.copyOf(entries); }

    /** The first present answer in registry order; an entry answering null counts as empty. */
    public <R> Optional<R> first(Function<T, Optional<R>> ask) {
        for (Entry<T> entry : entries()) {
            Optional<R> answer = ask.apply(entry.value());
            if (answer != null && answer.isPresent()) return answer;
        }
        return Optional.empty();
    }
}
