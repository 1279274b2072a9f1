/*
 * Builds the startup aspect catalog once. It reads the bundled JSON resource, appends rows from
 * the startup definition sources and runs the combined rows through their checks. It then decodes
 * the rows that pass and wraps them with the startup rules on cycles and aliases. The result is
 * cached in a static field, so later calls return the same catalog.
 */
package vellenix.aspect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import thaumcraft.api.data.StartupDefinitionSources;
import thaumcraft.api.data.StartupDefinitions;

/**
 * The aspect definitions known at startup: the bundled /vellenix/aspects.json first, then the
 * "aspects" rows of addon and script sources that pass their checks.
 */
public final class AspectDefinitions {
    private static final String BUNDLED = "/vellenix/aspects.json";
    private static AspectCatalog bundled;

    private AspectDefinitions() {}

    /** Read once; the first call seals the startup definition sources. */
    public static synchronized AspectCatalog bundled() {
        // Cached only after a successful build; a build that throws leaves the field null, so the
        // next call tries again.
        if (bundled != null) return bundled;
        JsonArray rows = new JsonArray();
        // A missing resource fails with a NullPointerException naming the path, and read errors
        // surface as an UncheckedIOException.
        try (var reader = new InputStreamReader(Objects.requireNonNull(AspectDefinitions.class.getResourceAsStream(BUNDLED), BUNDLED), StandardCharsets.UTF_8)) {
            rows.addAll(JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("aspects"));
        } catch (IOException e) {
            throw new UncheckedIOException(BUNDLED, e);
        }
        rows.addAll(StartupDefinitionSources.rows("aspects"));
        // The checks see the bundled rows too, so a script aspect may be made of bundled aspects.
        List<Aspect> definitions = new ArrayList<>();
        StartupDefinitionSources.checked("aspects", rows).forEach(row -> definitions.add(decode(row)));
        var rules = StartupDefinitions.rules();
        bundled = new AspectCatalog(definitions, rules.allowAspectCycles(), rules.aspectAliases());
        return bundled;
    }

    /** Rows are {"tag", "components": [] or [first, second], "color": 0xRRGGBB}. */
    private static Aspect decode(JsonElement element) {
        JsonObject row = element.getAsJsonObject();
        List<String> components = new ArrayList<>();
        // A row missing its components array or its tag fails here with an exception rather than
        // producing a partial aspect.
        row.getAsJsonArray("components").forEach(component -> components.add(component.getAsString()));
        return new Aspect(row.get("tag").getAsString(), components, row.get("color").getAsInt());
    }
}
