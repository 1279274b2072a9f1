/*
 * Collects process-wide failure and warning messages from resource loading, with every stateful
 * method synchronized on the class. Failures alone decide missing and needsScreen, and they are
 * joined with blank lines in details. Each distinct warning is logged once and kept in insertion
 * order until clear resets both sets.
 */
package vellenix.resources;

import com.mojang.logging.LogUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public final class ResourceLoadingState {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Set<String> failures = new LinkedHashSet<>();
    private static final Set<String> warnings = new LinkedHashSet<>();

    private ResourceLoadingState() {
    }

    public static synchronized void clear() {
        failures.clear();
        warnings.clear();
    }

    public static synchronized void failure(String text) {
        failures.add(text);
    }

    public static synchronized void warning(String text) {
        // Set.add returns false for a repeated text, so the same warning is logged only once
        // between clears.
        if (warnings.add(text)) {
            LOGGER.warn("{}", text);
        }
    }

    public static synchronized List<String> warnings() {
        // Hands out a snapshot copy, so callers see neither later additions nor clears.
        return List.copyOf(warnings);
    }

    public static synchronized boolean missing() {
        return !failures.isEmpty();
    }

    public static synchronized boolean needsScreen() {
        return missing();
    }

    /** @deprecated has no effect; warnings do not affect {@link #needsScreen()}. */
    @Deprecated
    public static void acceptWarnings() {
    }

    public static synchronized String details() {
        return String.join("\n\n", failures);
    }
}
