/*
 * Reads the bundled selections JSON lazily on the first select and keeps the parsed object for the
 * life of the class. Each select looks the id up there and resolves every tag in its array through
 * the caller's catalog, so the same file can yield different aspects under different catalogs.
 */
package thaumcraft.api.aspects;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/**
 * Named lists of aspects that game rules draw on, such as the primals a new player starts with.
 * They ship in /vellenix/aspect_selections.json, so both sides read the same lists.
 */
public final class AspectSelection {
    private static final String BUNDLED = "/vellenix/aspect_selections.json";
    /**
     * Null until bundled() first succeeds; a failed read leaves it null, so the next call tries
     * again.
     */
    private static JsonObject selections;

    private AspectSelection() {}

    /**
     * Tags are resolved through the given catalog, so an alias reaches its aspect. An unknown
     * selection id or a tag the catalog lacks throws.
     */
    public static List<Aspect> select(AspectCatalog catalog, String id) {
        JsonElement tags = bundled().get(id);
        if (tags == null) throw new IllegalArgumentException("Unknown aspect selection " + id);
        // The entry must be a JSON array of strings, or Gson throws; the first tag the catalog
        // lacks aborts the whole list.
        return tags.getAsJsonArray().asList().stream().map(tag -> catalog.require(tag.getAsString())).toList();
    }

    /**
     * synchronized, so concurrent first calls parse the file once and all get the same object.
     */
    private static synchronized JsonObject bundled() {
        if (selections != null) return selections;
        // requireNonNull turns a missing resource into a NullPointerException that names the path,
        // before any reader is built.
        try (var reader = new InputStreamReader(Objects.requireNonNull(AspectSelection.class.getResourceAsStream(BUNDLED), BUNDLED), StandardCharsets.UTF_8)) {
            selections = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(BUNDLED, e);
        }
        return selections;
    }
}
