/*
 * Builds each kind's definition rows once. read loads the bundled resource, appends the rows from
 * StartupDefinitionSources, and lets StartupDefinitionSources check the combined array. load
 * caches the result in a TreeMap, and its lock makes concurrent first calls for one kind share a
 * single read.
 */
package vellenix.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import thaumcraft.api.data.StartupDefinitionSources;

/**
 * Startup definitions of one kind (wand_rods, wand_caps, focus_upgrades): the bundled
 * /vellenix/&lt;kind&gt;.json rows first, then the addon and script rows that pass their checks.
 */
public final class AddonDefinitions {
    private static final Map<String, JsonArray> LOADED = new TreeMap<>();

    private AddonDefinitions() {}

    /**
     * Read once per kind, since the sources are sealed after their first read; each call gets its
     * own copy. The bundled file is {"&lt;kind&gt;": [rows]} and its ids have no namespace.
     */
    public static synchronized JsonArray load(String kind) {
        // deepCopy keeps the cached array intact when a caller edits its copy; a read that throws
        // caches nothing, so the next load tries again.
        return LOADED.computeIfAbsent(kind, AddonDefinitions::read).deepCopy();
    }

    private static JsonArray read(String kind) {
        String file = "/vellenix/" + kind + ".json";
        JsonArray rows = new JsonArray();
        // A missing resource fails at once with a NullPointerException whose message is the file
        // path; an I/O failure is rethrown unchecked.
        try (var reader = new InputStreamReader(Objects.requireNonNull(AddonDefinitions.class.getResourceAsStream(file), file), StandardCharsets.UTF_8)) {
            rows.addAll(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray(kind));
        } catch (IOException e) {
            throw new UncheckedIOException(file, e);
        }
        rows.addAll(StartupDefinitionSources.rows(kind));
        // The bundled rows come first in the array handed to checked, ahead of the addon and
        // script rows.
        return StartupDefinitionSources.checked(kind, rows);
    }
}
