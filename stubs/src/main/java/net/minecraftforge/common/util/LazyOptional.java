// Stand-in for Forge's LazyOptional (host): a capability value made when first asked for.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final Supplier<? extends T> supplier;
    private T value;

    private LazyOptional(Supplier<? extends T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(Supplier<? extends T> supplier) { return new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    /** False once invalidated: a holder that let go of the value hands out nothing after. */
    private boolean valid = true;

    public boolean isPresent() { return supplier != null && valid; }

    /** The same value, seen as another type, as a capability hands its value out. */
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() { return (LazyOptional<X>) this; }

    /** The holder lets the value go; this optional is empty from now on. The shared empty one stays as it is. */
    public void invalidate() { if (supplier != null) valid = false; }

    public void ifPresent(Consumer<? super T> consumer) { resolve().ifPresent(consumer); }

    /** The value, or what the supplier throws when there is none. */
    public <X extends Throwable> T orElseThrow(Supplier<? extends X> exception) throws X { return resolve().orElseThrow(exception); }

    public Optional<T> resolve() {
        if (!isPresent()) return Optional.empty();
        // A null from the supplier leaves the optional empty, and the supplier is asked again next
        // time. Forge's throws on a null value and caches under a lock.
        if (value == null) value = supplier.get();
        return Optional.ofNullable(value);
    }
}
