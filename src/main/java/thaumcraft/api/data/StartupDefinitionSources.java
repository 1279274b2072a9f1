/*
 * Collects startup definition rows (JSON objects) from registered sources and hands out each kind
 * as one merged, validated and sorted array. Sources are added through register, or built from
 * script rows by registerScriptRows, which groups rows into one source per namespace and can
 * attach per-row checks that checked applies later. The first rows call seals the class: after
 * that, register throws, and each kind is collected once into SNAPSHOTS and served as deep copies.
 * KEYS decides which field holds a row's ID for each kind, so registerKind must run before that
 * kind is first read. A separate registry maps kinds to lazy row suppliers for fingerprints.
 */
package thaumcraft.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

/** Startup definition contributions gathered from registered sources. */
public final class StartupDefinitionSources {
    /** Reads data-pack rows for one startup kind. */
    public interface Source {
        /**
         * Namespace that every row's ID must carry; collect rejects rows whose parsed ID does not
         * match it.
         */
        String owner();
        /**
         * Called by collect for every registered source; each element must be a JSON object
         * holding the kind's ID field.
         */
        JsonArray rows(String kind);
    }

    private static final List<Source> SOURCES = new ArrayList<>();
    /**
     * ID field for each kind; kinds missing here use "id". registerKind may add entries but never
     * changes existing ones.
     */
    private static final Map<String, String> KEYS = new TreeMap<>(Map.of(
        "aspects", "tag",
        "wand_rods", "tag",
        "wand_caps", "tag",
        "focus_upgrades", "key"));
    /**
     * Collected rows per kind, filled on first read; a kind's presence here marks it as read.
     */
    private static final Map<String, JsonArray> SNAPSHOTS = new TreeMap<>();
    /**
     * Per kind, maps a row ID string to its script check; a later registration for the same ID
     * replaces the earlier check.
     */
    private static final Map<String, Map<String, BiPredicate<JsonObject, JsonArray>>> SCRIPT_CHECKS =
        new TreeMap<>();
    private static final Map<String, Supplier<JsonArray>> FINGERPRINTS = new TreeMap<>();
    /**
     * Set by the first rows call and never cleared.
     */
    private static boolean sealed;

    private StartupDefinitionSources() {
    }

    /**
     * Accepted only before the first rows call. The owner is rejected when
     * ResourceLocation.m_135843_ fails for it or when it is "minecraft" or "thaumcraft". Sources
     * keep registration order, which collect walks.
     */
    public static synchronized void register(Source source) {
        if (sealed) throw new IllegalStateException("Startup definitions have already been collected");
        String owner = source.owner();
        if (!ResourceLocation.m_135843_(owner)
                || owner.equals("minecraft")
                || owner.equals("thaumcraft")) {
            throw new IllegalArgumentException("Invalid startup source namespace: " + owner);
        }
        SOURCES.add(source);
    }

    public static synchronized void registerKind(String kind, String idField) {
        // Refuses once the kind has been read, because its snapshot was built with the old field.
        // Re-registering the same field does nothing, while a different field throws.
        if (SNAPSHOTS.containsKey(kind)) throw new IllegalStateException("Already read " + kind);
        String old = KEYS.putIfAbsent(kind, Objects.requireNonNull(idField));
        if (old != null && !old.equals(idField)) {
            throw new IllegalArgumentException("Conflicting ID field for " + kind);
        }
    }

    /** Converts complete script rows into the ordinary data-pack source contract. */
    public static synchronized void registerScriptRows(String kind, JsonArray rows) {
        registerScriptRows(kind, rows, null);
    }

    public static synchronized void registerScriptRows(String kind, JsonArray rows,
                                                       BiPredicate<JsonObject, JsonArray> check) {
        // Every row is validated and grouped before any source is registered, so one bad row
        // leaves nothing registered.
        TreeMap<String, JsonArray> by = new TreeMap<>();
        String key = KEYS.getOrDefault(kind, "id");
        for (JsonElement element : rows) {
            JsonObject row = element.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(row.get(key).getAsString());
            // Rejects IDs in minecraft, thaumcraft or any loaded mod's m_135827_ value, so script
            // rows can only introduce new namespaces.
            if (id.m_135827_().equals("minecraft") || id.m_135827_().equals("thaumcraft")
                    || ModList.get().getMods().stream().anyMatch(mod -> mod.getModId().equals(id.m_135827_()))) {
                throw new IllegalArgumentException("Script definitions need a new pack namespace: " + id);
            }
            by.computeIfAbsent(id.m_135827_(), ignored -> new JsonArray()).add(row.deepCopy());
        }
        by.forEach((namespace, sourceRows) -> register(new Source() {
            // Each namespace becomes its own source, so collect's owner check passes for the rows
            // grouped under it.
            @Override public String owner() { return namespace; }
            @Override public JsonArray rows(String requested) {
                // Rows are served for the one kind they were registered under, and other kinds get
                // an empty array; collect deep-copies whatever it reads.
                return requested.equals(kind) ? sourceRows : new JsonArray();
            }
        }));
        // The check is stored under the raw ID string of every row, in the table for this kind.
        if (check != null) {
            Map<String, BiPredicate<JsonObject, JsonArray>> checks =
                SCRIPT_CHECKS.computeIfAbsent(kind, ignored -> new TreeMap<>());
            for (JsonElement element : rows) {
                checks.put(element.getAsJsonObject().get(key).getAsString(), check);
            }
        }
    }

    /** Applies script-local checks to normalized rows, dropping rows that fail them. */
    public static synchronized JsonArray checked(String kind, JsonArray normalized) {
        Map<String, BiPredicate<JsonObject, JsonArray>> checks = SCRIPT_CHECKS.get(kind);
        // With no checks, the input array itself is returned, not a copy.
        if (checks == null || checks.isEmpty()) return normalized;
        String key = KEYS.getOrDefault(kind, "id");
        JsonArray result = new JsonArray();
        for (JsonElement element : normalized) {
            JsonObject row = element.getAsJsonObject();
            // Rows without a check are kept. A check receives the whole normalized array,
            // including rows dropped elsewhere in this loop. Example: if the check for "pack:a"
            // returns false, rows [pack:a, pack:b] become [pack:b].
            BiPredicate<JsonObject, JsonArray> check = checks.get(row.get(key).getAsString());
            if (check == null || check.test(row, normalized)) result.add(row);
        }
        return result;
    }

    public static synchronized JsonArray rows(String kind) {
        // Sealing happens even when the kind is already cached, so no source can be added after
        // any read.
        sealed = true;
        // Each kind is collected only once; the deep copy keeps callers from altering the cached
        // snapshot.
        return SNAPSHOTS.computeIfAbsent(kind, StartupDefinitionSources::collect).deepCopy();
    }

    private static JsonArray collect(String kind) {
        String key = KEYS.getOrDefault(kind, "id");
        List<JsonObject> rows = new ArrayList<>();
        Set<String> ids = new HashSet<>();
        for (Source source : SOURCES) {
            for (JsonElement element : source.rows(kind)) {
                JsonObject row = element.getAsJsonObject();
                String id = row.get(key).getAsString();
                // The ID needs a colon and must parse to the source's owner. For example, owner
                // "mypack" may supply "mypack:fire" but not "other:fire" or "fire".
                if (!id.contains(":") || !ResourceLocation.parse(id).m_135827_().equals(source.owner())) {
                    throw new IllegalArgumentException("Startup definition " + id + " must belong to " + source.owner());
                }
                // Repeated IDs throw, except for aspects, where every copy is kept.
                if (!ids.add(id) && !kind.equals("aspects")) {
                    throw new IllegalArgumentException("Duplicate " + kind + " definition " + id);
                }
                // Focus upgrade IDs live in "key", so an additional "id" field is refused.
                if (kind.equals("focus_upgrades") && row.has("id")) {
                    throw new IllegalArgumentException("Numeric focus IDs are reserved for bundled upgrades: " + id);
                }
                rows.add(row.deepCopy());
            }
        }
        // Sorting by ID makes the output independent of registration order. List.sort is stable,
        // so duplicate aspect rows stay in source order.
        rows.sort(Comparator.comparing(row -> row.get(key).getAsString()));
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }

    /** Registers a lazy source for global content fingerprints. */
    public static synchronized void includeInFingerprint(String kind, Supplier<JsonArray> rows) {
        // Each kind may contribute only once; the supplier is not called until fingerprintEntries
        // runs.
        if (FINGERPRINTS.putIfAbsent(kind, Objects.requireNonNull(rows)) != null) {
            throw new IllegalArgumentException("Duplicate fingerprint contributor " + kind);
        }
    }

    /** Content records of every fingerprint contributor, sorted by kind. */
    public static synchronized JsonObject fingerprintEntries() {
        JsonObject entries = new JsonObject();
        // Every supplier is called again on each invocation, and its result is deep-copied so the
        // returned object shares nothing with it.
        FINGERPRINTS.forEach((kind, source) -> entries.add(kind, source.get().deepCopy()));
        return entries;
    }
}
