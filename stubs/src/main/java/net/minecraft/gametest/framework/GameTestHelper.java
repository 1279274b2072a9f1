// Stand-in for Minecraft's GameTestHelper (host): what a game test sees of its run: the level, positions relative to its structure, checks, scheduled work and the verdict.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean passed;
    private String failure;

    private record Scheduled(long due, Runnable task) {}

    /** Host side: a test whose structure's lowest corner lies at origin. */
    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        // Relative positions get only this offset added; the game also turns them by the test
        // structure's rotation.
        this.origin = origin;
    }

    public ServerLevel m_177100_() { return level; } // getLevel
    /** absolutePos: a position given relative to the test's structure, in the level. */
    public BlockPos m_177449_(BlockPos relative) { return origin.m_121955_(relative); }

    public void m_246336_(boolean condition, String message) { if (!condition) throw new GameTestAssertException(message); } // assertTrue
    public void m_177284_(String message) { throw new GameTestAssertException(message); } // fail
    /** succeed: the test passes, unless it failed already. */
    public void m_177412_() { if (failure == null) passed = true; }
    /** runAfterDelay: the task runs that many ticks after now; what it throws fails the test. */
    public void m_177306_(long delay, Runnable task) { scheduled.add(new Scheduled(tick + delay, task)); }

    /** Host side: runs part of the test (its body, or a scheduled task); a check that fails or anything else it throws fails the test. */
    public void run(Runnable part) {
        if (done()) return;
        try {
            part.run();
        } catch (GameTestAssertException e) {
            failure = e.getMessage();
        } catch (RuntimeException | Error e) {
            failure = e.getCause() != null && e.getClass() == RuntimeException.class ? e.getCause().toString() : e.toString();
        }
    }

    /** Host side: one tick of the test: the tasks now due run, in the order they were scheduled. */
    public void tick() {
        tick++;
        for (Scheduled task : List.copyOf(scheduled)) {
            if (done()) return;
            if (task.due() > tick) continue;
            scheduled.remove(task);
            run(task.task());
        }
    }

    /** Host side: the ticks the test has run. */
    public long ticks() { return tick; }
    public boolean done() { return passed || failure != null; }
    public boolean passed() { return passed && failure == null; }
    /** Host side: why the test failed, or null. */
    public String failure() { return failure; }
    /** Host side: a test that did not finish in time fails so. */
    public void timeOut(int timeoutTicks) { if (!done()) failure = "Didn't succeed or fail within " + timeoutTicks + " ticks"; }
}
