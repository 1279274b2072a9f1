// Stand-in for KubeJS's EventResult (host): how a posted event ended, passed on or interrupted by a listener's result.
package dev.latvian.mods.kubejs.event;

public final class EventResult {
    public static final EventResult PASS = new EventResult(false, null);

    private final boolean interrupted;
    private final Object value;

    private EventResult(boolean interrupted, Object value) {
        this.interrupted = interrupted;
        this.value = value;
    }

    /** A listener's non-null result interrupts the event with that value. */
    public static EventResult interrupt(Object value) {
        return new EventResult(true, value);
    }

    /** Interrupted with false, which is how a script cancels an event. */
    public boolean interruptFalse() {
        return interrupted && Boolean.FALSE.equals(value);
    }

    @Override
    public String toString() {
        return interrupted ? "interrupt(" + value + ")" : "pass";
    }
}
