/*
 * Tracks one thaumometer scan that the caller polls: begin starts it, then observe is called with
 * whatever the player looks at now, and any result other than SCANNING leaves nothing running. The
 * running scan lives in watched, dimension and started, which cancel clears except for started.
 * Completion is judged only by elapsed ticks against duration, and the caller then applies the
 * scan itself.
 */
package vellenix.research;

import javax.annotation.Nullable;

/**
 * One scan of one target over time, measured in game ticks: it completes once the same target
 * (by continuity) has been watched in the same dimension for the whole duration.
 */
public final class ScanProgress {
    /**
     * IDLE: no scan runs. SCANNING: the scan goes on. KNOWN: the target has nothing left to teach,
     * so no scan runs. INTERRUPTED: the target was lost, or the player changed dimension.
     * COMPLETED: the duration has passed; the scan is over and the caller applies it.
     */
    public enum State { IDLE, SCANNING, KNOWN, INTERRUPTED, COMPLETED }

    private final int duration;
    /**
     * Asked at begin and at every observe whether the target still teaches anything, always in
     * THAUMOMETER mode.
     */
    private final ScanRules rules;
    /** Null while no scan runs. */
    private ScanTarget.Continuity watched;
    private String dimension;
    /**
     * The tick passed to begin; cancel leaves it, but it is only read while a scan runs.
     */
    private long started;

    public ScanProgress(int duration, ScanRules rules) {
        if (duration < 0) throw new IllegalArgumentException("Negative scan duration");
        this.duration = duration;
        this.rules = rules;
    }

    public boolean active() { return watched != null; }

    public void cancel() {
        watched = null;
        dimension = null;
    }

    /** Starts watching the target from now; nothing to watch gives IDLE, a target already scanned KNOWN. */
    public State begin(long now, String dimension, @Nullable ScanTarget target, PlayerKnowledge knowledge) {
        // Any running scan is dropped first, so begin on a null or known target still leaves
        // nothing running.
        cancel();
        if (target == null) return State.IDLE;
        if (!rules.offers(knowledge, target, PlayerKnowledge.ScanMode.THAUMOMETER)) return State.KNOWN;
        watched = target.continuity();
        this.dimension = dimension;
        started = now;
        return State.SCANNING;
    }

    /**
     * One look at what the player now watches. Any result but SCANNING ends the scan; a duration
     * of 0 completes on the first look after begin.
     */
    public State observe(long now, String dimension, @Nullable ScanTarget target, PlayerKnowledge knowledge) {
        if (!active()) return State.IDLE;
        // Continuity is compared, not identity, so turning to another entity with the same
        // identity but a different UUID interrupts the scan.
        if (target == null || !target.continuity().equals(watched) || !dimension.equals(this.dimension)) {
            cancel();
            return State.INTERRUPTED;
        }
        // Knowledge may have changed meanwhile, e.g. the same thing scanned from the inventory.
        if (!rules.offers(knowledge, target, PlayerKnowledge.ScanMode.THAUMOMETER)) {
            cancel();
            return State.KNOWN;
        }
        // With duration 100 and begin at tick 1000, tick 1099 still gives SCANNING and tick 1100
        // completes.
        if (now - started < duration) return State.SCANNING;
        cancel();
        return State.COMPLETED;
    }
}
