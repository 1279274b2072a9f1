/*
 * Reads and writes the JSON files under config/thaumcraft/advanced-inference. Each write goes to a
 * temporary file in the same folder and is then moved over the target, so a reader never sees a
 * half-written file. Async writes and size checks all run on one daemon thread, so they run in the
 * order they were submitted. defaults seeds any missing files, and the keyword fallback rules come
 * from code when their file is absent.
 */
package vellenix.aspect.inference;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraftforge.fml.loading.FMLPaths;

public class InferenceFiles {
    /**
     * With a single thread, a hasNonEmptyAsync call submitted after a writeAsync sees that write
     * finished. Being a daemon thread, it does not keep the JVM alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "TC4 inference index writer");
        thread.setDaemon(true);
        return thread;
    });

    public static Path directory() {
        return FMLPaths.CONFIGDIR.get().resolve("thaumcraft/advanced-inference");
    }

    public static JsonObject read(String name) throws IOException {
        Path path = directory().resolve(name);
        // A missing file is not created here. Reading the keyword file then yields the built-in
        // rules, and any other name yields an empty object.
        if (!Files.isRegularFile(path)) return name.equals("keyword-fallback.json") ? defaultKeywords() : new JsonObject();
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            // Throws if the top-level JSON value is not an object.
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public static void write(String name, JsonObject json) throws IOException {
        write(directory(), name, json);
    }

    public static CompletableFuture<Void> writeAsync(Path directory, String name, JsonObject json) {
        return CompletableFuture.runAsync(() -> {
            try {
                write(directory, name, json);
            } catch (IOException failure) {
                // Wraps the checked exception so the returned future completes exceptionally.
                throw new CompletionException(failure);
            }
        }, WRITER);
    }

    public static CompletableFuture<Boolean> hasNonEmptyAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                Path path = directory().resolve(name);
                // Files of 64 bytes or fewer count as empty. Any I/O error reads as false.
                return Files.isRegularFile(path) && Files.size(path) > 64L;
            } catch (IOException ignored) {
                return false;
            }
        }, WRITER);
    }

    static void write(Path directory, String name, JsonObject json) throws IOException {
        Files.createDirectories(directory);
        // The temp file sits in the target folder so the move can stay on one filesystem and be
        // atomic.
        Path destination = directory.resolve(name), temp = Files.createTempFile(directory, "writing-", ".json");
        // The two named files are written without pretty printing. Every other file is indented.
        boolean compact = name.equals("aspect-cache.json") || name.equals("jei-recipes.json");
        try {
            try (BufferedWriter writer = Files.newBufferedWriter(temp)) {
                GsonBuilder builder = new GsonBuilder().disableHtmlEscaping();
                if (!compact) builder.setPrettyPrinting();
                builder.create().toJson(json, writer);
            }
            try {
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                // Falls back to a plain replacing move where atomic moves are unsupported.
                Files.move(temp, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move this finds nothing. On a failed write or move, it removes
            // the leftover temp file.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Only missing files are written; existing ones are left untouched.
     */
    public static void defaults() throws IOException {
        for (String name : List.of("item-fallback.json", "verify.json"))
            if (!Files.exists(directory().resolve(name))) write(name, new JsonObject());
        if (!Files.exists(directory().resolve("keyword-fallback.json")))
            write("keyword-fallback.json", defaultKeywords());
    }

    public static JsonObject defaultKeywords() {
        JsonArray rules = new JsonArray();
        rule(rules, "sapling|树苗", "arbor", 1, "herba", 2);
        rule(rules, "leaves|树叶", "herba", 1, "aer", 1);
        rule(rules, "planks|木板", "arbor", 1);
        // The separator anchors keep the word from matching inside longer words: "oak_log"
        // matches, but "catalog" does not.
        rule(rules, "(?:^|[._:/ ])log(?:$|[._:/ ])|原木", "arbor", 4);
        rule(rules, "wood.*slab|木.*台阶", "arbor", 1);
        rule(rules, "wood.*stairs|木.*楼梯", "arbor", 1);
        rule(rules, "fence|栅栏", "arbor", 1);
        rule(rules, "(?:^|[._:/ ])(?:stone|cobblestone|stonebrick)(?:$|[._:/ ])|石砖|石头|圆石", "terra", 1);
        JsonObject root = new JsonObject();
        root.add("rules", rules);
        return root;
    }

    /**
     * The arguments are aspect name and amount pairs, e.g. "sapling" gives {"arbor":1,"herba":2}.
     * An odd count or a non-Integer amount throws.
     */
    private static void rule(JsonArray rules, String p, Object... aspects) {
        JsonObject row = new JsonObject(), values = new JsonObject();
        row.addProperty("pattern", p);
        for (int i = 0; i < aspects.length; i += 2)
            values.addProperty((String) aspects[i], (Integer) aspects[i + 1]);
        row.add("aspects", values);
        rules.add(row);
    }

    private InferenceFiles() {}
}
