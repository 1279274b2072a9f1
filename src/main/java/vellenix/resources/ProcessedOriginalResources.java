/*
 * Turns an extracted original archive snapshot into a resource pack directory under the game
 * folder, and reads that directory back as the same snapshot. The store method builds a sorted map
 * from destination path to archive path. It then generates JSON language files and pack.mcmeta,
 * rechecks the archive's hash, writes everything into a hidden temporary directory and moves it
 * into place. The read method trusts nothing but the manifest: it checks identity, languages and
 * every listed file, then rebuilds the map keyed by archive path. Manifest problems surface as
 * IOException, so callers can treat any failure as a need to extract again.
 */
package vellenix.resources;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * The processed form of an original archive: <game>/thaumcraft/<legacy mod>-<version>/, a resource
 * pack holding each mapped file under its destination path and each other required file under its
 * own path, the legacy .lang files also as JSON, and a manifest that lets it be read back as the
 * archive it came from.
 */
public final class ProcessedOriginalResources {
    /**
     * Written after every other file in the temporary directory, so read and logoChecked treat a
     * directory without it as not processed.
     */
    static final String MANIFEST = ".original-resources.json";
    /**
     * Group 1 is the lang folder and group 2 the language code; assets/x/lang/en_US.lang gives
     * "assets/x/lang/" and "en_US", which store turns into assets/x/lang/en_us.json.
     */
    private static final Pattern LEGACY_LANGUAGE = Pattern.compile("(assets/[^/]+/lang/)([A-Za-z_]+)\\.lang");

    private ProcessedOriginalResources() { }

    /** Validates both parts, since the name becomes a directory and a queue item id. */
    public static String directoryName(String legacyModId, String minecraftVersion) {
        // The first character excludes a dot, so a name never collides with the hidden ".name-"
        // temporary or old directories. The version needs two to four numeric parts: "1.7.10"
        // passes, "1" fails, so ("thaumcraft", "1.7.10") yields "thaumcraft-1.7.10".
        if (legacyModId == null || !legacyModId.matches("[A-Za-z0-9_][A-Za-z0-9_.]{0,63}")
                || minecraftVersion == null || !minecraftVersion.matches("[0-9]{1,3}(\\.[0-9]{1,3}){1,3}"))
            throw new IllegalArgumentException("Invalid legacy mod identity: " + legacyModId + " " + minecraftVersion);
        return legacyModId + "-" + minecraftVersion;
    }

    /** Directories stored before the logo was read lack the mark; an unreadable manifest counts as unchecked. */
    public static boolean logoChecked(Path dir) {
        try {
            JsonObject manifest = manifest(dir);
            // The has check covers manifests without the key; a non-boolean value throws inside
            // the try and also yields false.
            return manifest.has("logo_checked") && manifest.get("logo_checked").getAsBoolean();
        } catch (IOException | RuntimeException unreadable) {
            return false;
        }
    }

    /**
     * Every stored file keyed by its archive path. It fails, so that the archive is extracted again,
     * when the directory belongs to another mod or version, lacks the languages asked for, lacks a
     * mapped source, or a listed file is gone.
     */
    public static OriginalResources.Snapshot read(Path dir, Map<String, String> mapping, String legacyModId,
                                                  String minecraftVersion, boolean baseLanguages) throws IOException {
        JsonObject manifest = manifest(dir);
        try {
            // A missing key makes get return null and the call throw NullPointerException, which
            // the catch below rewraps as an IOException.
            if (!manifest.get("legacy_modid").getAsString().equals(legacyModId)
                    || !manifest.get("minecraft_version").getAsString().equals(minecraftVersion))
                throw new IOException("Processed resources belong to another mod: " + dir.getFileName());
            // The check runs only when the caller asks; a directory stored with languages also
            // satisfies a request without them.
            if (baseLanguages && !manifest.get("base_languages").getAsBoolean())
                throw new IOException("Processed resources lack languages; re-extraction required");
            HashMap<String, byte[]> resources = new HashMap<>();
            // The manifest maps destination path to archive path, so the result is inverted: keyed
            // by source, holding the bytes stored under the destination.
            for (Map.Entry<String, JsonElement> file : manifest.getAsJsonObject("files").entrySet()) {
                String source = file.getValue().getAsString();
                Path stored = dir.resolve(file.getKey());
                // Both names go through OriginalResources.safePath before use, and NOFOLLOW_LINKS
                // makes a link in place of a listed file count as damage.
                if (!OriginalResources.safePath(file.getKey()) || !OriginalResources.safePath(source)
                        || !Files.isRegularFile(stored, LinkOption.NOFOLLOW_LINKS))
                    throw new IOException("Damaged processed resources: " + file.getKey());
                resources.put(source, Files.readAllBytes(stored));
            }
            // The mapping may now name sources this directory was never stored with; any such
            // source forces a new extraction.
            for (String source : mapping.values())
                if (!resources.containsKey(source)) throw new IOException("Processed resources lack " + source + "; re-extraction required");
            // Hash and reference flag come back from the manifest exactly as store wrote them from
            // its snapshot.
            return new OriginalResources.Snapshot(dir, manifest.get("sha256").getAsString(), resources,
                    manifest.get("reference").getAsBoolean());
        } catch (RuntimeException malformed) {
            throw new IOException("Invalid processed resource manifest: " + dir.getFileName(), malformed);
        }
    }

    private static JsonObject manifest(Path dir) throws IOException {
        Path file = dir.resolve(MANIFEST);
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) throw new IOException("Not processed resources: " + dir.getFileName());
        try {
            return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        } catch (RuntimeException malformed) {
            throw new IOException("Invalid processed resource manifest: " + dir.getFileName(), malformed);
        }
    }

    /**
     * Writes the snapshot's directory beside the old one and then swaps it in, so a reader sees
     * either the old directory or the new one, never a half-written one.
     */
    public static void store(Path game, OriginalResourceDownloads.Target target, OriginalResources.Snapshot snapshot)
            throws IOException {
        // Validated before anything is written, so a bad identity leaves no temporary directory
        // behind.
        String name = directoryName(target.legacyModId(), target.minecraftVersion());
        Map<String, byte[]> resources = snapshot.resources();
        // Destination path to archive path.
        TreeMap<String, String> files = new TreeMap<>();
        for (Map.Entry<String, String> mapped : target.mapping().entrySet()) {
            // A mapped source absent from the snapshot aborts before any directory is created.
            if (!resources.containsKey(mapped.getValue())) throw new IOException("Missing original resource: " + mapped.getValue());
            files.put(mapped.getKey(), mapped.getValue());
            // Animation metadata follows its texture to the new name.
            String metadata = mapped.getValue() + ".mcmeta";
            // Applies only to .png destinations. With mapping textures/new.png to textures/old.png
            // and textures/old.png.mcmeta present, textures/new.png.mcmeta is added, pointing at
            // textures/old.png.mcmeta.
            if (mapped.getKey().endsWith(".png") && resources.containsKey(metadata)) files.put(mapped.getKey() + ".mcmeta", metadata);
        }
        if (!target.mappedOnly()) {
            // Sources already placed under a mapped name, including their .mcmeta files, are not
            // copied again under their own path.
            HashSet<String> taken = new HashSet<>(files.values());
            for (String path : resources.keySet()) {
                if (taken.contains(path)) continue;
                // A prior value here is a mapped destination equal to this archive path but
                // holding another source. For example, mapping a.png to b.png while the archive
                // also has its own a.png is refused.
                String prior = files.putIfAbsent(path, path);
                if (prior != null && !prior.equals(path)) throw new IOException("Conflicting original resource path: " + path);
            }
        }
        TreeMap<String, byte[]> generated = new TreeMap<>();
        for (Map.Entry<String, byte[]> resource : resources.entrySet()) {
            Matcher language = LEGACY_LANGUAGE.matcher(resource.getKey());
            // Scans every resource in the snapshot, not just stored ones, so legacy .lang files
            // produce JSON even when only mapped files are kept.
            if (!language.matches() || !target.baseLanguages()) continue;
            JsonObject json = new JsonObject();
            LegacyLocalization.parse(resource.getValue()).forEach(json::addProperty);
            // The language code is lowercased with Locale.ROOT, so the result does not depend on
            // the default locale.
            generated.put(language.group(1) + language.group(2).toLowerCase(Locale.ROOT) + ".json",
                    new GsonBuilder().disableHtmlEscaping().create().toJson(json).getBytes(StandardCharsets.UTF_8));
        }
        // The name is encoded through Gson, so quotes or backslashes in it stay valid JSON;
        // disableHtmlEscaping keeps characters such as < unescaped.
        generated.put("pack.mcmeta", ("{\"pack\":{\"pack_format\":15,\"description\":"
                + new GsonBuilder().disableHtmlEscaping().create().toJson(target.name() + " (original resources)") + "}}")
                .getBytes(StandardCharsets.UTF_8));
        byte[] logo = null;
        // When the archive file is gone, no hash is rechecked and no logo is read, yet
        // logo_checked is still written as true below.
        if (Files.isRegularFile(snapshot.file(), LinkOption.NOFOLLOW_LINKS)) {
            byte[] archive = Files.readAllBytes(snapshot.file());
            // Rehashing ties the logo to the exact bytes the snapshot's resources came from.
            if (!OriginalResources.sha256(archive).equals(snapshot.sha256())) throw new IOException("Archive changed while it was processed: " + snapshot.file().getFileName());
            logo = LegacyModLogo.read(archive, target.legacyModId()).orElse(null);
        }

        JsonObject manifest = new JsonObject();
        manifest.addProperty("sha256", snapshot.sha256());
        manifest.addProperty("reference", snapshot.reference());
        manifest.addProperty("owner", target.owner());
        manifest.addProperty("name", target.name());
        manifest.addProperty("legacy_modid", target.legacyModId());
        manifest.addProperty("minecraft_version", target.minecraftVersion());
        manifest.addProperty("base_languages", target.baseLanguages());
        JsonArray requirements = new JsonArray();
        target.requiredResources().forEach(requirements::add);
        manifest.add("requirements", requirements);
        JsonObject listed = new JsonObject();
        files.forEach(listed::addProperty);
        manifest.add("files", listed);
        // Always true here; logoChecked reports false only for manifests without this key or
        // unreadable ones.
        manifest.addProperty("logo_checked", true);

        Path root = game.resolve("thaumcraft");
        Files.createDirectories(root);
        // Created inside root, so the later moves stay in one directory; the leading dot keeps it
        // apart from names directoryName can produce.
        Path fresh = Files.createTempDirectory(root, "." + name + "-");
        Path old = null;
        try {
            for (Map.Entry<String, String> file : files.entrySet()) write(fresh, file.getKey(), resources.get(file.getValue()));
            for (Map.Entry<String, byte[]> file : generated.entrySet()) {
                // A stored file with the same path wins over a generated one, pack.mcmeta
                // included.
                if (files.containsKey(file.getKey())) continue;
                write(fresh, file.getKey(), file.getValue());
            }
            if (logo != null) Files.write(fresh.resolve(LegacyModLogo.CACHE_FILE), logo);
            // The manifest goes in last, so a temporary directory left by a crash never looks
            // processed.
            Files.writeString(fresh.resolve(MANIFEST), manifest.toString());
            Path dir = root.resolve(name);
            if (Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
                // The nanoTime suffix keeps the old directory's name distinct from earlier runs
                // that may have left one behind.
                old = root.resolve("." + name + "-old-" + Long.toHexString(System.nanoTime()));
                Files.move(dir, old);
            }
            Files.move(fresh, dir);
            // Nulling marks success, so the finally block keeps the new directory and deletes only
            // the moved-out old one.
            fresh = null;
        } finally {
            if (fresh != null) delete(fresh);
            if (old != null) delete(old);
        }
    }

    private static void write(Path dir, String path, byte[] bytes) throws IOException {
        // Every path is checked again here, generated ones included, before it is resolved against
        // dir.
        if (!OriginalResources.safePath(path)) throw new IOException("Invalid original resource path: " + path);
        Path file = dir.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    /** Deepest entries first; links are removed, never followed. */
    private static void delete(Path dir) throws IOException {
        try (Stream<Path> entries = Files.walk(dir)) {
            // Reverse natural order puts x/y before x, so each directory is empty by the time it
            // is deleted.
            for (Path path : entries.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(path);
        }
    }
}
