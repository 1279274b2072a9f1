/*
 * Keeps addon JSON edits, each tagged with a phase. apply runs only the edits of the requested
 * phase, in registry order, as a chain in which each edit receives the previous result. The code
 * that reads or publishes the bundle calls apply once per phase at the matching point.
 */
package thaumcraft.api.research;

import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.function.UnaryOperator;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Lets addons edit the research bundle (the JSON with categories, pages, recipes, additions,
 * changes and replacements) while it is read and published.
 */
public final class ResearchDataContributors {
    private ResearchDataContributors() {}

    /**
     * BEFORE_ADDITIONS and AFTER_ADDITIONS run on each reload, around the packs' page additions;
     * BEFORE_PUBLICATION runs each time the server publishes the bundle (reload, server start and
     * tag reloads), before tutorials, prerequisites and amendments are applied.
     */
    public enum Phase { BEFORE_PUBLICATION, BEFORE_ADDITIONS, AFTER_ADDITIONS }

    private record Contributor(Phase phase, UnaryOperator<JsonObject> edit) {}

    private static final ExtensionRegistry<Contributor> CONTRIBUTORS = new ExtensionRegistry<>();

    public static void register(String id, int priority, Phase phase, UnaryOperator<JsonObject> contributor) {
        CONTRIBUTORS.register(id, priority, new Contributor(Objects.requireNonNull(phase), Objects.requireNonNull(contributor)));
    }

    /** Each contributor of the phase gets the previous one's result; returning null is an error. */
    public static JsonObject apply(Phase phase, JsonObject source) {
        JsonObject result = source;
        for (ExtensionRegistry.Entry<Contributor> entry : CONTRIBUTORS.entries()) {
            // Contributors of other phases are skipped, so one registry serves all three phases.
            if (entry.value().phase() != phase) continue;
            // Whatever an edit returns, whether the same object changed in place or a new one, is
            // what the next edit sees. A contributor registered as mymod:pages that returns null
            // fails with "Research data contributor returned nothing: mymod:pages".
            result = Objects.requireNonNull(entry.value().edit().apply(result),
                    () -> "Research data contributor returned nothing: " + entry.id());
        }
        return result;
    }
}
