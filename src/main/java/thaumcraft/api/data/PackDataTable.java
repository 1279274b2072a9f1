/*
 * Holds one named table of JSON-defined rows that is rebuilt from data packs on each reload, with
 * an optional built-in file as the fallback before any reload. Reload reads every matching file,
 * applies the files in pack order and then by id, and merges rows by id. Each row can add,
 * replace, patch or remove an entry. Rows that fail decoding or validation are reported to
 * PackDataProblems and skipped. For synchronized tables the merged JSON is kept, within row and
 * character limits, so the server can send it and the client can decode it with acceptServerRows.
 * Lookups read whichever volatile snapshot suits the current side.
 */
package thaumcraft.api.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.fml.util.thread.EffectiveSide;

/**
 * A validating, immutable, priority-ordered data-pack table.
 *
 * Reloads replace lookup data with a new snapshot. Failed rows are reported
 * while valid rows continue to apply. Synchronized tables share the accepted
 * server rows with clients; other tables send no rows.
 */
public final class PackDataTable<T> {
    /**
     * Caps on a synchronized snapshot: row count, and approximate serialized length as tracked by
     * Rows.wireLength.
     */
    public static final int MAX_SYNC_ROWS = 4096;
    public static final int MAX_SYNC_CHARS = 240_000;

    /**
     * Registry of every table by directory; it is accessed only from the static synchronized
     * methods register and all.
     */
    private static final Map<String, PackDataTable<?>> TABLES = new LinkedHashMap<>();

    private final String directory;
    private final boolean sync;
    private final Function<JsonObject, T> decode;
    /**
     * The class that called register; the built-in file is loaded through its getResourceAsStream.
     */
    private final Class<?> owner;
    private volatile Consumer<T> serverValidator;
    /**
     * Snapshots are replaced whole and published through volatile fields, so readers see either
     * the old map or the new one.
     */
    private volatile Snapshot<T> serverSnapshot;
    private volatile Map<String, T> clientSnapshot;
    private volatile Map<String, T> defaults = Map.of();
    private String defaultFile;
    private boolean defaultsInitialized;

    private PackDataTable(String directory, boolean sync,
            Function<JsonObject, T> decode, Class<?> owner) {
        this.directory = directory;
        this.sync = sync;
        this.decode = decode;
        this.owner = owner;
    }

    /**
     * getCallerClass returns the immediate caller, so the built-in file must sit in that class's
     * resource scope. The directory must be a valid, non-empty, relative ResourceLocation path
     * without "..", and registering the same directory twice throws.
     */
    public static synchronized <T> PackDataTable<T> register(String directory,
            boolean sync, Function<JsonObject, T> decode) {
        if (!ResourceLocation.m_135841_(directory) || directory.isEmpty()
                || directory.startsWith("/") || directory.contains("..")) {
            throw new IllegalArgumentException("Invalid data directory " + directory);
        }
        Class<?> owner = StackWalker.getInstance(
                StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        var table = new PackDataTable<T>(directory, sync,
                Objects.requireNonNull(decode), owner);
        if (TABLES.putIfAbsent(directory, table) != null) {
            throw new IllegalStateException("Already registered: " + directory);
        }
        return table;
    }

    /**
     * For example, namespace "thaumcraft", directory "aspects" and filename "base" give
     * "/data/thaumcraft/aspects/base.json".
     */
    public synchronized PackDataTable<T> builtins(String namespace, String filename) {
        defaultFile = "/data/" + namespace + "/" + directory + "/" + filename + ".json";
        return this;
    }

    /**
     * The validator runs only on reloaded pack rows; built-in rows and client rows bypass it.
     */
    public PackDataTable<T> validateOnReload(Consumer<T> validator) {
        this.serverValidator = Objects.requireNonNull(validator);
        return this;
    }

    public static synchronized List<PackDataTable<?>> all() {
        return List.copyOf(TABLES.values());
    }

    public String directory() { return directory; }

    public boolean synchronizedToClient() { return sync; }

    /**
     * Until the first reload, or after clearServer, lookups fall back to the built-in defaults.
     */
    public Map<String, T> server() {
        Snapshot<T> s = serverSnapshot;
        return s == null ? defaultValues() : s.values();
    }

    public Map<String, T> client() {
        Map<String, T> s = clientSnapshot;
        return s == null ? defaultValues() : s;
    }

    /**
     * Only a client-side call on a synchronized table reads client rows; every other call reads
     * server rows.
     */
    public Map<String, T> values() {
        return EffectiveSide.get().isClient() && sync ? client() : server();
    }

    /**
     * Loads the built-in file on first use and caches it only on success. Unlike reload, any row
     * error here throws, and a missing file throws NullPointerException naming the path. Failures
     * are not cached, so the next call tries again.
     */
    public synchronized Map<String, T> defaultValues() {
        if (defaultFile == null || defaultsInitialized) return defaults;
        var errors = new ArrayList<String>();
        var rows = new Rows();
        try (InputStream input = owner.getResourceAsStream(defaultFile);
                InputStreamReader reader = new InputStreamReader(
                        Objects.requireNonNull(input, defaultFile),
                        StandardCharsets.UTF_8)) {
            rows.apply(JsonParser.parseReader(reader), defaultFile, errors,
                    null);
        } catch (IOException ex) {
            throw new IllegalStateException(defaultFile, ex);
        }
        if (!errors.isEmpty())
            throw new IllegalStateException(String.join("\n", errors));
        defaults = Collections.unmodifiableMap(rows.values);
        defaultsInitialized = true;
        return defaults;
    }

    /**
     * order is the pack's position in the resource manager's pack list, or -1 for a pack missing
     * from that list.
     */
    private record File(ResourceLocation id, Resource resource, int order) {}
    private record Snapshot<T>(Map<String, T> values, JsonArray rows) {}

    /**
     * Sorting by pack position then by id makes later packs apply after earlier ones, so their
     * rows replace or patch rows with the same id. A file that fails to read or has a bad header
     * is reported and skipped; rows already applied from earlier files stay.
     */
    public void reload(ResourceManager manager) {
        var priority = new LinkedHashMap<String, Integer>();
        manager.m_7536_().forEach(pack -> priority.put(pack.m_5542_(), priority.size()));
        var files = new ArrayList<File>();
        manager.m_214160_(directory, id -> id.m_135815_().endsWith(".json"))
                .forEach((id, stack) -> stack.forEach(res -> files.add(new File(id,
                        res, priority.getOrDefault(res.m_215506_(), -1)))));
        files.sort(Comparator.comparingInt(File::order).thenComparing(File::id));

        var rows = new Rows();
        var errors = new ArrayList<String>();
        for (var file : files) {
            String source = file.resource().m_215506_() + "/" + file.id();
            try (BufferedReader reader = file.resource().m_215508_()) {
                rows.apply(JsonParser.parseReader(reader), source, errors,
                        serverValidator);
            } catch (IOException | RuntimeException ex) {
                errors.add(source + ": " + ex.getMessage());
            }
        }
        JsonArray json = new JsonArray();
        // Non-synchronized tables keep an empty row array, so networkRows sends nothing for them.
        if (sync) rows.raw.values().forEach(json::add);
        serverSnapshot = new Snapshot<>(Collections.unmodifiableMap(rows.values), json);
        PackDataProblems.replace(directory, errors);
    }

    /**
     * Accumulates merged rows in application order. raw holds the JSON that will be sent, values
     * the decoded objects, and wireLength the estimated array text length: 2 for the brackets plus
     * each row's length plus one separator.
     */
    private final class Rows {
        private final Map<String, JsonObject> raw = new LinkedHashMap<>();
        private final Map<String, T> values = new LinkedHashMap<>();
        private int wireLength = 2; // the enclosing array brackets

        /**
         * A missing or non-1 format, including fractions such as 1.5, or missing entries throws to
         * the caller as a file-level error. Per-row failures are recorded and do not stop later
         * rows.
         */
        void apply(JsonElement document, String source,
                List<String> errors, Consumer<T> validator) {
            var root = document.getAsJsonObject();
            if (!root.has("format") || root.get("format").getAsBigDecimal()
                    .intValueExact() != 1)
                throw new IllegalArgumentException("Expected format 1");
            var entries = root.getAsJsonArray("entries");
            if (entries == null) throw new IllegalArgumentException("Missing entries");
            for (int index = 0; index < entries.size(); index++) {
                String id = "?";
                try {
                    var row = entries.get(index).getAsJsonObject();
                    if (!row.has("id") || !row.get("id").isJsonPrimitive()
                            || !row.getAsJsonPrimitive("id").isString())
                        throw new IllegalArgumentException("Missing string id");
                    id = row.get("id").getAsString();
                    if (id.isBlank() || id.length() > 256)
                        throw new IllegalArgumentException("Invalid id");
                    var previous = raw.get(id);
                    // Removing an id that does not exist is a no-op; the removed row's length is
                    // given back to the wire budget.
                    if (flag(row, "remove")) {
                        if (previous != null && sync)
                            wireLength -= previous.toString().length() + 1;
                        raw.remove(id);
                        values.remove(id);
                        continue;
                    }
                    // A patch starts from a copy of the earlier row and overwrites fields. For
                    // example {"id":"a","x":1} patched with {"id":"a","patch":true,"y":2} gives
                    // {"id":"a","x":1,"y":2}. The control flags are stripped so they are neither
                    // decoded nor sent.
                    boolean patch = flag(row, "patch");
                    if (patch && previous == null)
                        throw new IllegalArgumentException("Cannot patch missing id");
                    var merged = patch ? previous.deepCopy() : new JsonObject();
                    row.entrySet().forEach(field -> merged.add(
                            field.getKey(), field.getValue().deepCopy()));
                    merged.remove("patch");
                    merged.remove("remove");
                    // The decoder receives its own copy, so it cannot alter the stored JSON.
                    T parsed = Objects.requireNonNull(
                            decode.apply(merged.deepCopy()), "decoder returned null");
                    if (validator != null) validator.accept(parsed);
                    if (sync) {
                        // Swaps the earlier row's length for the new one, e.g. wireLength 100,
                        // previous 20 chars, merged 30 gives 100 + 31 - 21 = 110. Only new ids
                        // count toward the row cap. The check runs before any state changes.
                        int size = wireLength + merged.toString().length() + 1
                                - (previous == null ? 0
                                        : previous.toString().length() + 1);
                        if (size > MAX_SYNC_CHARS
                                || previous == null && raw.size() >= MAX_SYNC_ROWS)
                            throw new IllegalArgumentException(
                                    "Client snapshot limit exceeded");
                        wireLength = size;
                    }
                    raw.put(id, merged);
                    values.put(id, parsed);
                } catch (RuntimeException ex) {
                    errors.add(PackDataProblems.source(source, root, index)
                            + " entries[" + index
                            + "] id=" + id + ": " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Absent means false. A non-boolean primitive throws here, and a non-primitive value fails
     * Gson's cast; either way it becomes a row error.
     */
    private static boolean flag(JsonObject row, String name) {
        if (!row.has(name)) return false;
        var primitive = row.getAsJsonPrimitive(name);
        if (!primitive.isBoolean()) {
            throw new IllegalArgumentException("Expected boolean " + name);
        }
        return primitive.getAsBoolean();
    }

    /**
     * Returns a deep copy so callers cannot change the stored snapshot; before any reload the
     * array is empty.
     */
    public JsonArray networkRows() {
        var snapshot = serverSnapshot;
        return snapshot == null ? new JsonArray() : snapshot.rows().deepCopy();
    }

    /**
     * Rows are decoded without the server validator. A duplicate id or a decode failure throws
     * before the assignment, so the previous client snapshot stays.
     */
    public void acceptServerRows(JsonArray rows) {
        if (!sync || rows.size() > MAX_SYNC_ROWS)
            throw new IllegalArgumentException("Invalid client table " + directory);
        var values = new LinkedHashMap<String, T>();
        for (var entry : rows) {
            var row = entry.getAsJsonObject();
            String id = row.get("id").getAsString();
            if (values.putIfAbsent(id, Objects.requireNonNull(decode.apply(row))) != null)
                throw new IllegalArgumentException("Duplicate synchronized id " + id);
        }
        clientSnapshot = Collections.unmodifiableMap(values);
    }

    /**
     * Clearing either side makes its lookups fall back to the built-in defaults.
     */
    public void clearClient() { clientSnapshot = null; }

    public void clearServer() { serverSnapshot = null; }
}
