// Stand-in for Minecraft's Util (host): the shared executor for background work.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger WORKERS = new AtomicInteger();
    /** Daemon threads, as in the game, so pending background work never keeps the process alive. */
    private static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1), task -> {
        Thread thread = new Thread(task, "Worker-Main-" + WORKERS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private Util() {}

    public static ExecutorService m_183991_() { return BACKGROUND; } // backgroundExecutor
    /**
     * Always UNKNOWN here, while the game reads its platform from the os.name property.
     */
    public static OS m_137581_() { return OS.UNKNOWN; } // getPlatform

    /** The platform, which opens links in the desktop's browser; the host has no desktop, so nothing is opened. */
    public enum OS {
        UNKNOWN;

        /**
         * Empty here, while the game's platform launches a process to open the link.
         */
        public void m_137648_(java.net.URI uri) {} // openUri
    }

    /** Milliseconds from the monotonic clock, so it never jumps with the wall clock. */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; } // getMillis
}
