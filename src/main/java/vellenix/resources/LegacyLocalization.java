/*
 * Builds Chinese translation resource packs from legacy key=value language text. The text comes
 * either from supplements keyed by namespace or from zip archives, and each namespace is written
 * as one JSON file next to a pack.mcmeta. Both prepare methods gather a sorted map from namespace
 * to entries and hand it to write, which wipes and rebuilds the target folder and returns the
 * relative paths it created. installed lists the namespaces the archive route is allowed to fill.
 */
package vellenix.resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

/** Turns legacy Chinese .lang text into a JSON translation pack under <game>/.thaumcraft-cache/localization/. */
public final class LegacyLocalization {
    /** A language file inside an I18nUpdateMod 1.7.10 archive; the locale's case varies between packs. */
    private static final Pattern CHINESE = Pattern.compile("assets/([a-z0-9_.-]+)/lang/zh_cn\\.lang", Pattern.CASE_INSENSITIVE);
    /** A legacy language file is small; anything larger is not one. */
    private static final long MAX_LANGUAGE = 8L * 1024 * 1024;

    private LegacyLocalization() { }

    /** entries counts the translations written; allowed lists the pack's files, relative to directory. */
    public record Prepared(int entries, Path directory, Set<String> allowed) {
        /**
         * The set is copied, so the record cannot change through the caller's set.
         */
        public Prepared { allowed = Set.copyOf(allowed); }
    }

    /**
     * Legacy key=value text: a BOM is dropped, lines starting with # or = are skipped, both sides
     * are trimmed, and a later duplicate replaces an earlier one.
     */
    public static Map<String, String> parse(byte[] bytes) {
        // Sorted by key, so the JSON written from it lists keys in a stable order.
        TreeMap<String, String> result = new TreeMap<>();
        new String(bytes, StandardCharsets.UTF_8).replace("\uFEFF", "").lines().forEach(line -> {
            // Only the first "=" splits the line, so "a.b = Hello=World" gives key "a.b" and value
            // "Hello=World"; a line with no "=" is dropped.
            int equals = line.indexOf('=');
            if (equals > 0 && !line.stripLeading().startsWith("#")) {
                String key = line.substring(0, equals).strip();
                // A line such as "  =x" passes the index test, but its key is empty after
                // stripping, so it is dropped.
                if (!key.isEmpty()) result.put(key, line.substring(equals + 1).strip());
            }
        });
        return result;
    }

    /** The official supplements: owner's namespace to its modern keys and texts. */
    public static Prepared prepare(Path game, Map<String, Map<String, String>> byOwner) throws IOException {
        TreeMap<String, Map<String, String>> languages = new TreeMap<>();
        byOwner.forEach((owner, entries) -> {
            // Owners that are not plain lower-case namespaces, and owners with no entries, are
            // left out and produce no file.
            if (owner.matches("[a-z0-9_.-]+") && !entries.isEmpty()) languages.put(owner, entries);
        });
        return write(game.resolve(".thaumcraft-cache/localization/official"), languages, "Legacy maintainer Chinese supplements");
    }

    /**
     * The CFPA 1.7.10 archives, in the order their index lists them; a later archive's text wins.
     * Only the namespaces in installed are taken, so no legacy text reaches other mods.
     */
    public static Prepared prepare(Path game, List<Path> archives, Set<String> installed) throws IOException {
        TreeMap<String, Map<String, String>> languages = new TreeMap<>();
        for (Path archive : archives) {
            try (ZipFile zip = new ZipFile(archive.toFile())) {
                for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                    Matcher match = CHINESE.matcher(entry.getName());
                    // The pattern ignores case, so the file name's case may vary, but the captured
                    // namespace must appear in installed exactly as written.
                    if (entry.isDirectory() || !match.matches() || !installed.contains(match.group(1))) continue;
                    byte[] bytes;
                    // Reading one byte past the limit is enough to spot an oversized entry without
                    // reading all of it, whatever size its header claims.
                    try (InputStream input = zip.getInputStream(entry)) { bytes = input.readNBytes((int) MAX_LANGUAGE + 1); }
                    // One oversized file aborts the whole preparation, not just its own namespace.
                    if (bytes.length > MAX_LANGUAGE) throw new IOException("Legacy language file exceeds size limit: " + entry.getName());
                    // putAll lets a later archive replace an earlier archive's value for the same
                    // key, while keys that only the earlier archive has are kept.
                    languages.computeIfAbsent(match.group(1), ignored -> new TreeMap<>()).putAll(parse(bytes));
                }
            }
        }
        return write(game.resolve(".thaumcraft-cache/localization/legacy"), languages, "Thaumcraft 1.7.10 Chinese fallback");
    }

    /** Thaumcraft and the mods that depend on it: the namespaces a 1.7.10 translation may fill. */
    public static Set<String> installed() {
        HashSet<String> namespaces = new HashSet<>();
        // A mod is taken if it is the base mod or declares it as a dependency; its id is
        // lowercased before it is kept.
        for (IModInfo info : ModList.get().getMods()) {
            if (info.getModId().equals("thaumcraft")
                    || info.getDependencies().stream().anyMatch(dependency -> dependency.getModId().equals("thaumcraft")))
                namespaces.add(info.getModId().toLowerCase(Locale.ROOT));
        }
        return Set.copyOf(namespaces);
    }

    /** The folder is rebuilt from nothing each time, so a namespace that is gone leaves nothing behind. */
    private static Prepared write(Path directory, Map<String, Map<String, String>> languages, String description) throws IOException {
        // Deleting in reverse path order removes every file before the folder that holds it,
        // because a child path sorts after its parent.
        if (Files.exists(directory)) try (Stream<Path> old = Files.walk(directory)) {
            for (Path path : old.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(path);
        }
        int entries = languages.values().stream().mapToInt(Map::size).sum();
        // With nothing to write, the folder stays deleted and the allowed set is empty.
        if (entries == 0) return new Prepared(0, directory, Set.of());
        var gson = new GsonBuilder().disableHtmlEscaping().create();
        HashSet<String> allowed = new HashSet<>();
        for (Map.Entry<String, Map<String, String>> language : languages.entrySet()) {
            JsonObject json = new JsonObject();
            language.getValue().forEach(json::addProperty);
            String path = "assets/" + language.getKey() + "/lang/zh_cn.json";
            Files.createDirectories(directory.resolve(path).getParent());
            // writeString uses UTF-8, which keeps the Chinese text intact.
            Files.writeString(directory.resolve(path), gson.toJson(json));
            // Paths are recorded in the same "/" form used to write them, relative to directory.
            allowed.add(path);
        }
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 15);
        pack.addProperty("description", description);
        JsonObject mcmeta = new JsonObject();
        mcmeta.add("pack", pack);
        Files.writeString(directory.resolve("pack.mcmeta"), gson.toJson(mcmeta));
        // The metadata file is listed too, so a pack limited to allowed can still serve it.
        allowed.add("pack.mcmeta");
        return new Prepared(entries, directory, allowed);
    }
}
