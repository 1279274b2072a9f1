/*
 * Holds a single refresh callback that watch replaces, tick runs if present and clear removes.
 */
package vellenix.compat.jei;

public final class JeiAspectRefresh {
    private static Runnable refresh;

    public static void watch(Runnable action) {
        refresh = action;
    }

    public static void tick() {
        if (refresh != null) refresh.run();
    }

    public static void clear() {
        refresh = null;
    }

    private JeiAspectRefresh() {
    }
}
