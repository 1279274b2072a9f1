// Stand-in for Minecraft's GoalSelector (host): a mob's goals by priority; a full tick stops goals that cannot go on and starts those that may, a light tick only ticks the running ones. The host calls the SRG names; each forwards to its official twin.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.util.profiling.ProfilerFiller;

public class GoalSelector {
    private final Map<Goal.Flag, Entry> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<Entry> availableGoals = new LinkedHashSet<>();

    /** The profiler is only named here; nothing is profiled. */
    public GoalSelector(Supplier<ProfilerFiller> profiler) {}

    /**
     * Entries compare by identity here, so the same goal added twice gets two entries; in the
     * game, wrapped goals are equal when their goals are, so a second add is ignored.
     */
    public void m_25352_(int priority, Goal goal) { availableGoals.add(new Entry(priority, goal)); } // addGoal

    /** Running goals that match are stopped first. */
    public void m_262460_(Predicate<Goal> filter) { // removeAllGoals
        availableGoals.stream().filter(entry -> filter.test(entry.goal) && entry.running).forEach(Entry::stop);
        availableGoals.removeIf(entry -> filter.test(entry.goal));
    }

    /**
     * The full tick, in the game's order: running goals that may not go on stop, flags of stopped goals
     * are freed, then each idle goal whose flags are free or held by an interruptable goal of a lower
     * priority (a higher number) starts and takes them over; last the running goals tick.
     */
    public void tick() {
        // The game also stops running goals that use a flag disabled on the selector, and never
        // starts them. This stub has no disabled flags.
        for (Entry entry : availableGoals)
            if (entry.running && !entry.goal.m_8045_()) entry.stop();
        lockedFlags.entrySet().removeIf(locked -> !locked.getValue().running);
        for (Entry entry : availableGoals) {
            if (entry.running || !replaceable(entry) || !entry.goal.m_8036_()) continue;
            for (Goal.Flag flag : entry.goal.m_7684_()) {
                Entry holder = lockedFlags.get(flag);
                if (holder != null) holder.stop();
                lockedFlags.put(flag, entry);
            }
            entry.start();
        }
        tickRunningGoals(true);
    }

    /** Ticks the running goals: all of them, or on a light tick only those that ask for every tick. */
    public void tickRunningGoals(boolean tickAllRunning) {
        for (Entry entry : availableGoals)
            if (entry.running && (tickAllRunning || entry.goal.m_183429_())) entry.goal.m_8037_();
    }

    private boolean replaceable(Entry candidate) {
        for (Goal.Flag flag : candidate.goal.m_7684_()) {
            Entry holder = lockedFlags.get(flag);
            if (holder != null && (!holder.goal.m_6767_() || candidate.priority >= holder.priority)) return false;
        }
        return true;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        void start() {
            if (running) return;
            running = true;
            goal.m_8056_();
        }

        void stop() {
            if (!running) return;
            running = false;
            goal.m_8041_();
        }
    }
}
