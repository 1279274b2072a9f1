/*
 * Keeps a per-thread stack of acting golems. enter pushes a host and returns a handle whose close
 * removes that host again, so try-with-resources keeps the stack balanced even when the golem's
 * action throws. Nested interactions stack up, and current reports the innermost one.
 */
package thaumcraft.api.golems;

import java.util.ArrayDeque;
import java.util.Deque;

import vellenix.content.GolemWorkHost;

/**
 * Marks the stretch of code in which a golem acts through the shared fake player, so that events
 * fired meanwhile (block uses, breaks, item pickups) can tell which golem caused them.
 */
public final class GolemInteraction implements AutoCloseable {
    /**
     * Kept per thread, so golems acting on different threads never see each other's entries.
     */
    private static final ThreadLocal<Deque<GolemWorkHost>> ACTING = ThreadLocal.withInitial(ArrayDeque::new);

    private final GolemWorkHost host;

    private GolemInteraction(GolemWorkHost host) { this.host = host; }

    public static GolemInteraction enter(GolemWorkHost host) {
        ACTING.get().push(host);
        return new GolemInteraction(host);
    }

    /** The golem acting on this thread now, or null outside any interaction. */
    public static GolemWorkHost current() {
        return ACTING.get().peek();
    }

    /** Declares no checked exception, so callers catching runtime failures need nothing more. */
    @Override
    public void close() {
        // Removes this host's first occurrence rather than popping the top, so closing out of
        // order still removes the right golem; a host entered twice loses its most recent entry
        // first.
        ACTING.get().remove(host);
    }
}
