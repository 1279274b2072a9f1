/*
 * Turns addon declarations of legacy resources into a resource pack built from a local original
 * archive. installed reads each mod's data/<modid>/thaumcraft/original_resources.json, and decode
 * validates it into one Requirement per declared source. scan then matches each Requirement
 * against the archives under the game's thaumcraft folder and reports the missing ones. prepare
 * copies the mapped files from the chosen archive and normalises image metadata, sound names and
 * language files. It then runs an optional extra converter, checks that every path belongs to the
 * addon, and writes the result into a cache directory keyed by the archive and the mapping.
 */
package vellenix.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.util.GsonHelper;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

import vellenix.research.ResearchText;

public class AddonResourceRequirements {
public record Requirement(String owner,
                          String name,
                          String legacyModId,
                          String sha256,
                          String download,
                          Map<String, String> mapping,
                          Map<String, Map<String, String>> languages,
                          String minecraftVersion,
                          List<String> downloads,
                          List<String> requiredResources,
                          Set<String> namespaceAliases,
                          OriginalResources.AnnotationIdentity annotationIdentity,
                          ArchiveSources sources) {
    /**
     * Aliases are copied into an unmodifiable set. The primary hash and download are always added
     * to sources, even when sources was built separately by decode.
     */
    public Requirement {
        namespaceAliases = Set.copyOf(namespaceAliases);
        // Register the primary sha256/download with the archive sources.
        sources = sources.withCatalog(sha256, download);
    }

    /**
     * The overloads below fill defaults in a chain: a legacy ArchiveSources built from the hash
     * and downloads, no annotation identity, no aliases, downloads of just the primary download,
     * required resources equal to the mapping's source paths, and the declared default Minecraft
     * version.
     */
    public Requirement(String owner,
                       String name,
                       String legacyModId,
                       String sha256,
                       String download,
                       Map<String, String> mapping,
                       Map<String, Map<String, String>> languages,
                       String minecraftVersion,
                       List<String> downloads,
                       List<String> requiredResources,
                       Set<String> namespaceAliases,
                       OriginalResources.AnnotationIdentity annotationIdentity) {
        this(owner, name, legacyModId, sha256, download, mapping, languages, minecraftVersion,
                downloads, requiredResources, namespaceAliases, annotationIdentity,
                ArchiveSources.legacy(sha256, download, downloads));
    }

    public Requirement(String owner,
                       String name,
                       String legacyModId,
                       String sha256,
                       String download,
                       Map<String, String> mapping,
                       Map<String, Map<String, String>> languages,
                       String minecraftVersion,
                       List<String> downloads,
                       List<String> requiredResources,
                       Set<String> namespaceAliases) {
        this(owner, name, legacyModId, sha256, download, mapping, languages, minecraftVersion,
                downloads, requiredResources, namespaceAliases, null);
    }

    public Requirement(String owner,
                       String name,
                       String legacyModId,
                       String sha256,
                       String download,
                       Map<String, String> mapping,
                       Map<String, Map<String, String>> languages,
                       String minecraftVersion,
                       List<String> downloads,
                       List<String> requiredResources) {
        this(owner, name, legacyModId, sha256, download, mapping, languages, minecraftVersion,
                downloads, requiredResources, Set.of());
    }

    public Requirement(String owner, String name, String legacyModId, String sha256,
                       String download, Map<String, String> mapping,
                       Map<String, Map<String, String>> languages, String minecraftVersion) {
        this(owner, name, legacyModId, sha256, download, mapping, languages, minecraftVersion,
                List.of(download), List.copyOf(mapping.values()));
    }

    public Requirement(String owner, String name, String legacyModId, String sha256,
                       String download, Map<String, String> mapping,
                       Map<String, Map<String, String>> languages) {
        this(owner, name, legacyModId, sha256, download, mapping, languages, "1.7.10");
    }

    /**
     * True when the path lies under the owner's assets namespace or under any alias namespace.
     */
    public boolean owns(String path) { return ownsPath(owner, namespaceAliases, path); }
}

public record Resolved(Requirement requirement, OriginalResources.Snapshot source) { }
public record Scan(List<Resolved> resolved, List<String> missing, List<String> warnings) { }
public record Prepared(String owner, Path directory, Set<String> allowed) {
    /**
     * For owner foo and a cache directory named foo-ab12-cd34, this gives foo/foo-ab12-cd34.
     */
    public String packId() { return owner + "/" + directory.getFileName(); }
}

    private static final Logger LOGGER = LogUtils.getLogger();

    private AddonResourceRequirements() {}

    public static List<Requirement> installed() throws IOException {
        ArrayList<Requirement> result = new ArrayList<>();
        for (IModInfo mod : ModList.get().getMods()) {
            Path path = mod.getOwningFile().getFile().findResource(
                    "data", mod.getModId(), "thaumcraft", "original_resources.json");
            // Mods without a declaration are skipped.
            if (!Files.isRegularFile(path)) continue;
            try (BufferedReader reader = Files.newBufferedReader(path)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                result.addAll(decode(mod.getModId(), json));
            } catch (RuntimeException error) {
                throw new IOException("Invalid addon original resource declaration: " + path, error);
            }
        }
        // A stable sort by owner gives a fixed order across mods while keeping each mod's rows in
        // declaration order.
        result.sort(Comparator.comparing(Requirement::owner));
        return List.copyOf(result);
    }

    public static List<Requirement> decode(String owner, JsonObject root) throws IOException {
        // The root object is the first source, and each entry of additional_sources becomes a
        // further Requirement with the same owner.
        ArrayList<JsonObject> sources = new ArrayList<>();
        sources.add(root);
        if (root.has("additional_sources")) {
            for (JsonElement source : root.getAsJsonArray("additional_sources"))
                sources.add(source.getAsJsonObject());
        }

        ArrayList<Requirement> result = new ArrayList<>();
        // targets and languageKeys span all sources of one declaration, so two sources cannot both
        // supply a resource path unless it is a language file.
        HashSet<String> targets = new HashSet<>();
        HashMap<String, Set<String>> languageKeys = new HashMap<>();
        for (JsonObject json : sources) {
            HashSet<String> aliases = new HashSet<>(strings(json, "resource_namespace_aliases", List.of()));
            for (String alias : aliases) {
                // Aliases must be lowercase namespace characters and may not claim the minecraft
                // or thaumcraft namespaces.
                if (!alias.matches("[a-z0-9_.-]+") || alias.equals("minecraft")
                        || alias.equals("thaumcraft")) {
                    throw new IOException("Invalid addon resource migration namespace: " + alias);
                }
            }
            TreeMap<String, String> mapping = new TreeMap<>();
            json.getAsJsonObject("mapping").entrySet().forEach(mappingEntry ->
                    mapping.put(mappingEntry.getKey(), mappingEntry.getValue().getAsString()));
            TreeMap<String, Map<String, String>> languages = new TreeMap<>();
            if (json.has("languages")) {
                json.getAsJsonObject("languages").entrySet().forEach(languageEntry -> {
                    TreeMap<String, String> keys = new TreeMap<>();
                    languageEntry.getValue().getAsJsonObject().entrySet().forEach(keyEntry ->
                            keys.put(keyEntry.getKey(), keyEntry.getValue().getAsString()));
                    languages.put(languageEntry.getKey(), Map.copyOf(keys));
                });
            }
            // Both paths must pass safePath, and each target must lie in the owner's or an alias
            // namespace.
            for (Map.Entry<String, String> e : mapping.entrySet()) {
                if (!OriginalResources.safePath(e.getKey()) || !OriginalResources.safePath(e.getValue())
                        || !ownsPath(owner, aliases, e.getKey()))
                    throw new IOException("Invalid addon resource ownership: " + e);
                // A target counts as a language file only if it has a languages entry and looks
                // like assets/<ns>/lang/<name>.json.
                boolean language = languages.containsKey(e.getKey())
                        && e.getKey().matches("assets/[^/]+/lang/[a-z_]+\\.json");
                // A repeated target is allowed only when this source treats it as a language file
                // and an earlier source already registered it as one. The merged sources then must
                // not define the same translation key twice.
                if (!targets.add(e.getKey()) && (!language || !languageKeys.containsKey(e.getKey())))
                    throw new IOException("Ambiguous resource in multiple original archives: " + e.getKey());
                if (language) {
                    Set<String> keys = languageKeys.computeIfAbsent(e.getKey(), unused -> new HashSet<>());
                    for (String key : languages.get(e.getKey()).keySet())
                        if (!keys.add(key))
                            throw new IOException("Ambiguous translation in multiple original archives: " + key);
                }
            }
            // Every languages entry needs a mapping target ending in .json, which is the file the
            // converted translations are written to.
            for (String target : languages.keySet()) {
                if (!mapping.containsKey(target) || !target.endsWith(".json"))
                    throw new IOException("Language mapping missing: " + target);
            }
            String hash = json.get("sha256").getAsString();
            // Only 64 lowercase hex digits are accepted.
            if (!hash.matches("[0-9a-f]{64}")) throw new IOException("Expected SHA-256 for " + owner);
            OriginalResources.AnnotationIdentity identity = null;
            if (json.has("legacy_annotation")) {
                try {
                    JsonObject annotation = json.getAsJsonObject("legacy_annotation");
                    // The annotation object must have exactly the keys class and version. Its
                    // identity also carries this source's archive hash.
                    if (!annotation.keySet().equals(Set.of("class", "version")))
                        throw new IllegalArgumentException("Expected class and version");
                    identity = new OriginalResources.AnnotationIdentity(
                            annotation.get("class").getAsString(), annotation.get("version").getAsString(), hash);
                } catch (RuntimeException invalid) {
                    throw new IOException("Invalid legacy_annotation for " + owner, invalid);
                }
            }
            // Collect the archive hash of every source. A declaration with only sha256/download
            // gets a single source derived from those fields.
            LinkedHashMap<String, String> hashes = new LinkedHashMap<>();
            List<String> downloads = ArchiveSources.read(json, "downloads", hash, hashes);
            List<String> pages = ArchiveSources.read(json, "manual_downloads", hash, hashes);
            // The primary page is the download field if present, otherwise the first manual
            // download page, otherwise the first download URL. Without any of these the source is
            // rejected.
            String page = json.has("download") ? json.get("download").getAsString()
                    : (!pages.isEmpty() ? pages.get(0) : (!downloads.isEmpty() ? downloads.get(0) : null));
            if (page == null) throw new IOException("Missing original resource sources");
            if (!json.has("downloads") && json.has("download")) downloads.add(page);
            // The primary page maps to this source's hash unless the source lists already gave it
            // one.
            hashes.putIfAbsent(page, hash);
            if (pages.isEmpty()) pages.add(page);
            result.add(new Requirement(owner, json.get("name").getAsString(), json.get("legacy_modid").getAsString(),
                    hash, page, Map.copyOf(mapping), Map.copyOf(languages),
                    json.has("legacy_minecraft_version") ? json.get("legacy_minecraft_version").getAsString() : "1.7.10",
                    downloads, strings(json, "required_resources", List.copyOf(mapping.values())), aliases,
                    identity, new ArchiveSources(hashes, pages)));
        }
        return List.copyOf(result);
    }

    /**
     * An absent field yields the fallback. A present but empty array is an error, and non-string
     * elements throw from getAsString.
     */
    private static List<String> strings(JsonObject json, String field, List<String> fallback) throws IOException {
        if (!json.has(field)) return fallback;
        ArrayList<String> values = new ArrayList<>();
        for (JsonElement value : json.getAsJsonArray(field)) values.add(value.getAsString());
        if (values.isEmpty()) throw new IOException("Empty " + field);
        return List.copyOf(values);
    }

    private static boolean ownsPath(String owner, Set<String> aliases, String path) {
        // The trailing slash stops owner foo from matching assets/foobar/.
        if (path.startsWith("assets/" + owner + "/")) return true;
        for (String alias : aliases) if (path.startsWith("assets/" + alias + "/")) return true;
        return false;
    }

    public static Scan scan(Path game, List<Requirement> requirements) throws IOException {
        ArrayList<Resolved> resolved = new ArrayList<>();
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> warnings = new ArrayList<>();
        List<Path> files = OriginalResources.candidates(game.resolve("thaumcraft"));
        // Accepted hashes are pooled per processed directory name. An archive declared by any
        // requirement for the same legacy mod id and Minecraft version therefore satisfies all
        // requirements sharing that name.
        HashMap<String, Set<String>> accepted = new HashMap<>();
        for (Requirement req : requirements) {
            Set<String> hashes = accepted.computeIfAbsent(
                    ProcessedOriginalResources.directoryName(req.legacyModId(), req.minecraftVersion()),
                    key -> new HashSet<>());
            hashes.add(req.sha256());
            hashes.addAll(req.sources().hashes().values());
        }
        for (Requirement requirement : requirements) {
            var candidates = new ArrayList<OriginalResources.Snapshot>();
            for (Path file : files) {
                try {
                    // Each archive is read against this requirement's mapping. An IOException just
                    // means this file is not a usable candidate, so it is skipped.
                    candidates.add(OriginalResources.read(file, requirement.mapping(),
                            requirement.legacyModId(), requirement.minecraftVersion(), false,
                            requirement.annotationIdentity()));
                } catch (IOException ignored) {
                }
            }
            // Accept any archive hash declared for the same legacy mod and Minecraft version.
            Set<String> hashes = accepted.get(ProcessedOriginalResources.directoryName(
                    requirement.legacyModId(), requirement.minecraftVersion()));
            candidates.removeIf(candidate -> !hashes.contains(candidate.sha256()));
            if (candidates.isEmpty()) {
                // A missing entry reads as name (legacy mod id), followed by a newline and the
                // primary download.
                missing.add(requirement.name() + " (" + requirement.legacyModId() + ")\n"
                        + requirement.download());
                continue;
            }
            // An archive with the requirement's own primary hash wins. Otherwise the first
            // surviving candidate is used, in the order candidates returned the files.
            var selected = candidates.stream()
                .filter(s -> s.sha256().equals(requirement.sha256()))
                .findFirst()
                .orElse(candidates.get(0));
            if (candidates.size() > 1) warnings.add(requirement.name()
                    + ": multiple matching archives; using " + selected.file().getFileName());
            resolved.add(new Resolved(requirement, selected));
        }
        return new Scan(List.copyOf(resolved), List.copyOf(missing), List.copyOf(warnings));
    }

    public static Prepared prepare(Path game, Resolved resolved) throws IOException {
        return prepare(game, resolved, resources -> {});
    }

    public static Prepared prepare(Path game, Resolved resolved,
                                   Consumer<Map<String, byte[]>> converter) throws IOException {
        var requirement = resolved.requirement();
        var output = new TreeMap<String, byte[]>();
        // Each target gets the bytes of its source path in the chosen archive.
        requirement.mapping().forEach((target, source) ->
                output.put(target, resolved.source().resources().get(source)));
        requirement.mapping().forEach((target, source) -> {
            byte[] metadata = resolved.source().resources().get(source + ".mcmeta");
            // A .mcmeta sidecar is carried over only for PNG targets whose source has one.
            if (target.endsWith(".png") && metadata != null) output.put(target + ".mcmeta", metadata);
        });
        // Legacy metadata may not be strict JSON; such files are rewritten through the lenient parser.
        for (var entry : output.entrySet()) {
            String path = entry.getKey();
            if (path.endsWith(".png.mcmeta")) {
                String text = new String(entry.getValue(), StandardCharsets.UTF_8);
                try {
                    // The parse result is discarded. The call only tests whether the text parses
                    // as it stands, and text it rejects with JsonParseException is reserialised as
                    // standard JSON.
                    GsonHelper.m_13864_(text);
                } catch (JsonParseException legacySyntax) {
                    entry.setValue(new Gson().toJson(JsonParser.parseString(text))
                        .getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.endsWith("/sounds.json")) {
                JsonObject sounds = JsonParser.parseString(
                    new String(entry.getValue(), StandardCharsets.UTF_8)).getAsJsonObject();
                // For assets/foo/sounds.json this yields foo.
                String namespace = path.split("/")[1];
                boolean changed = false;
                for (var event : sounds.entrySet()) {
                    JsonArray list = event.getValue().getAsJsonObject().getAsJsonArray("sounds");
                    if (list == null) continue;
                    for (int i = 0; i < list.size(); i++) {
                        JsonElement sound = list.get(i);
                        String name = sound.isJsonPrimitive()
                            ? sound.getAsString() : sound.getAsJsonObject().get("name").getAsString();
                        // Bare sound names get the file's namespace: with namespace foo, a name
                        // block/hum becomes foo:block/hum, whether the entry is a string or an
                        // object with a name field. Names that already contain a colon are left
                        // alone.
                        if (!name.contains(":")) {
                            if (sound.isJsonPrimitive()) list.set(i, new JsonPrimitive(namespace + ":" + name));
                            else sound.getAsJsonObject().addProperty("name", namespace + ":" + name);
                            changed = true;
                        }
                    }
                }
                // The file is reserialised only when a name changed, so untouched files keep their
                // original bytes.
                if (changed) entry.setValue(new Gson().toJson(sounds).getBytes(StandardCharsets.UTF_8));
            }
        }

        TreeMap<String, String> imagePaths = new TreeMap<>();
        requirement.mapping().forEach((target, source) -> {
            // Builds a map from legacy to new image ids by dropping the assets/ prefix and turning
            // the first slash into a colon. For example, assets/thaumcraft/textures/a.png maps to
            // foo:textures/a.png when that is its target. If one source feeds several targets,
            // putIfAbsent keeps the first target in sorted order. The map is handed to
            // ResearchText.remapPictures with each translated value.
            if (target.startsWith("assets/") && source.startsWith("assets/") && target.endsWith(".png"))
                imagePaths.putIfAbsent(source.substring(7).replaceFirst("/", ":"),
                        target.substring(7).replaceFirst("/", ":"));
        });
        for (var language : requirement.languages().entrySet()) {
            // The bytes at the language target are still the legacy key=value text copied from the
            // archive, and they are read as such before being replaced with JSON.
            var old = readLanguage(output.get(language.getKey()));
            // English comparison applies only to zh_cn targets. The legacy English text is read
            // from the archive source that is mapped to the matching en_us target.
            String englishSource = requirement.mapping().get(language.getKey().replace("/zh_cn.json", "/en_us.json"));
            byte[] englishBytes = englishSource == null ? null : resolved.source().resources().get(englishSource);
            var english = language.getKey().endsWith("/zh_cn.json") && englishBytes != null
                    ? readLanguage(englishBytes) : Map.<String, String>of();
            JsonObject converted = new JsonObject();
            ArrayList<String> missing = new ArrayList<>();
            // Each languages entry maps a new key to a legacy key. Legacy keys with no usable
            // value are left out of the output.
            for (var key : language.getValue().entrySet()) {
                String value = old.get(key.getValue());
                // A value identical to the English source and without Han characters counts as untranslated.
                if (value != null && value.equals(english.get(key.getValue()))
                        && value.codePoints().noneMatch(c -> Character.UnicodeScript.of(c)
                            == Character.UnicodeScript.HAN)) value = null;
                if (value == null) missing.add(key.getValue()); // Leave the namespaced key to Minecraft's fallback chain.
                else converted.addProperty(key.getKey(), ResearchText.remapPictures(value, imagePaths));
            }
            if (!missing.isEmpty()) {
                LOGGER.debug("{}: {} missing legacy translations in {}; leaving keys to resource-pack/game fallback: {}",
                        requirement.owner(), missing.size(), language.getKey(), missing);
            }
            // HTML escaping is disabled so characters such as <, > and = stay literal in the
            // translated text instead of becoming unicode escapes.
            output.put(language.getKey(), new GsonBuilder().disableHtmlEscaping().create()
                    .toJson(converted).getBytes(StandardCharsets.UTF_8));
        }
        // The converter runs on the full output before the ownership check, so anything it adds or
        // renames must also pass safePath and owns.
        converter.accept(output);
        for (String path : output.keySet()) {
            if (!OriginalResources.safePath(path) || !requirement.owns(path))
                throw new IOException("Invalid converted resource ownership: " + path);
        }
        // pack.mcmeta is added after the ownership check because it sits at the pack root, outside
        // every assets namespace.
        output.put("pack.mcmeta", ("{\"pack\":{\"pack_format\":15,\"description\":"
                + "\"Local addon resources\"}}").getBytes(StandardCharsets.UTF_8));

        // The directory name combines the owner, the archive hash and the first 16 hex characters
        // of a hash of the mapping and languages text. Changing either gives a new directory
        // instead of reusing stale files.
        String key = OriginalResources.sha256((requirement.mapping().toString() + requirement.languages())
                .getBytes(StandardCharsets.UTF_8));
        Path directory = game.resolve(".thaumcraft-cache")
            .resolve(requirement.owner() + "-" + resolved.source().sha256() + "-" + key.substring(0, 16));
        for (var entry : output.entrySet()) {
            Path file = directory.resolve(entry.getKey());
            Files.createDirectories(file.getParent());
            // Files whose bytes already match are not rewritten.
            if (Files.isRegularFile(file)
                    && Arrays.equals(Files.readAllBytes(file), entry.getValue())) continue;
            // Each file is written to a temporary file in the same directory first and then moved
            // over the target. The finally block removes the temporary file if the write or move
            // fails, and it does nothing after a successful move.
            Path temporary = Files.createTempFile(file.getParent(), ".writing-", ".tmp");
            try {
                Files.write(temporary, entry.getValue());
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            } finally { Files.deleteIfExists(temporary); }
        }
        // The allowed set lists every written path, including pack.mcmeta.
        return new Prepared(requirement.owner(), directory, Set.copyOf(output.keySet()));
    }

    private static Map<String, String> readLanguage(byte[] bytes) {
        HashMap<String, String> result = new HashMap<>();
        // Byte order marks are removed anywhere in the text, not only at the start.
        String text = new String(bytes, StandardCharsets.UTF_8).replace("\uFEFF", "");
        text.lines().forEach(line -> {
            int equals = line.indexOf('=');
            // Lines are split at the first equals sign, so a=b=c gives key a and value b=c. Lines
            // starting with an equals sign and lines whose first non-blank character is # are
            // skipped, and a later duplicate key overwrites an earlier one.
            if (equals > 0 && !line.stripLeading().startsWith("#"))
                result.put(line.substring(0, equals).strip(), line.substring(equals + 1).strip());
        });
        return result;
    }
}
