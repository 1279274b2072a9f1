/*
 * Finds the i18nupdatemod classes at runtime through reflection, asks them for the Forge 1.7.10
 * translation archives, and keeps a local cache of downloaded archives described by a JSON index.
 * find() builds the bridge from whichever class loader or module layer exposes the config class.
 * assets() turns the reflected download list into Asset records, fetching each checksum through
 * the reflected getString with retries from invokeDownload. record() adds a stored archive to the
 * index, and cached() later re-reads that index and rechecks every listed zip by name, size,
 * pack.mcmeta, MD5 and SHA-256 before returning its paths.
 */
package vellenix.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

/** Optional adapter to I18nUpdateMod, looked up reflectively. */
public class I18nUpdateBridge {
    private static final Logger LOGGER = LogUtils.getLogger();

    public static Optional<I18nUpdateBridge> find() throws ReflectiveOperationException {
        try {
            // Loads the class without initializing it, using this class's own loader. A
            // ClassNotFoundException from the constructor's AssetUtil lookup is also caught here,
            // so it falls through to the layer search as well.
            return Optional.of(new I18nUpdateBridge(Class.forName("i18nupdatemod.core.I18nConfig", false, I18nUpdateBridge.class.getClassLoader())));
        } catch (ClassNotFoundException missing) {
            // Breadth-first search over module layers, starting from this class's layer and the
            // boot layer and then following parents; the seen set stops a shared parent layer from
            // being scanned twice.
            ArrayDeque<ModuleLayer> pending = new ArrayDeque<>();
            HashSet<ModuleLayer> seen = new HashSet<>();
            ModuleLayer own = I18nUpdateBridge.class.getModule().getLayer();
            if (own != null) pending.add(own);
            pending.add(ModuleLayer.boot());
            while (!pending.isEmpty()) {
                ModuleLayer layer = pending.removeFirst();
                if (!seen.add(layer)) continue;
                for (var module : layer.modules()) {
                    if (module.getPackages().contains("i18nupdatemod.core")) {
                        // This Module overload returns null instead of throwing when the class is
                        // absent, hence the null check.
                        var config = Class.forName(module, "i18nupdatemod.core.I18nConfig");
                        if (config != null) return Optional.of(new I18nUpdateBridge(config));
                    }
                }
                pending.addAll(layer.parents());
            }
        }
        return Optional.empty();
    }

    private I18nUpdateBridge(Class<?> config) throws ReflectiveOperationException {
        this.config = config;
        Class<?> assetUtil = Class.forName("i18nupdatemod.util.AssetUtil", false, config.getClassLoader());
        this.getString = assetUtil.getMethod("getString", String.class);
        // Probe only: the result is discarded, but a missing getAssetDetail(String, String) makes
        // construction throw NoSuchMethodException. find() then propagates that exception instead
        // of returning a bridge that assets() cannot use.
        config.getMethod("getAssetDetail", String.class, String.class);
    }

    private static final String INDEX = "downloaded.json";
    /**
     * 128 MiB, i.e. 134,217,728 bytes, the largest archive that validateZip accepts.
     */
    private static final long MAX_ARCHIVE = 128L * 1024 * 1024;

    private final Class<?> config;
    private final Method getString;

    public static Path cache(Path game) {
        return game.resolve("resources/thaumcraft-i18n/1.7.10");
    }

    public static List<Path> cached(Path game) throws IOException {
        Path root = cache(game), index = root.resolve(INDEX);
        // No index means nothing is cached, and an index written for another game version is
        // ignored rather than rejected.
        if (!Files.isRegularFile(index)) return List.of();
        try {
            JsonObject json = JsonParser.parseString(Files.readString(index)).getAsJsonObject();
            if (!json.get("minecraft_version").getAsString().equals("1.7.10")) return List.of();
            ArrayList<Path> files = new ArrayList<>();
            for (JsonElement value : json.getAsJsonArray("downloads")) {
                JsonObject entry = value.getAsJsonObject();
                // The first failing entry throws, so one damaged archive fails the whole list
                // instead of being skipped. md5() yields lowercase hex, which matches the
                // lowercased value that record() stores.
                Path file = child(root, entry.get("file").getAsString());
                validateZip(file);
                if (!md5(file).equals(entry.get("md5").getAsString()))
                    throw new IOException("Damaged cached legacy translation archive");
                if (!OriginalResources.sha256(Files.readAllBytes(file)).equals(entry.get("sha256").getAsString()))
                    throw new IOException("Damaged cached legacy translation archive");
                files.add(file);
            }
            return List.copyOf(files);
        } catch (RuntimeException broken) {
            throw new IOException("Invalid legacy localization cache index", broken);
        }
    }

    public record Asset(String name, URI url, String md5, String version) {}

    List<Asset> assets() throws Exception {
        // Static call, hence the null receiver; the returned object is read only through its
        // public fields.
        Object detail = config.getMethod("getAssetDetail", String.class, String.class).invoke(null, "1.7.10", "Forge");
        ArrayList<Asset> assets = new ArrayList<>();
        for (Object asset : (List<?>) detail.getClass().getField("downloads").get(detail)) {
            Class<?> type = asset.getClass();
            String fileName = (String) type.getField("fileName").get(asset);
            // Called only to reject a bad file name early; the resolved path is discarded.
            child(Path.of("."), fileName);
            URI url = URI.create((String) type.getField("fileUrl").get(asset));
            if (!CurseForgeDownload.webLink(url)) throw new IOException("Invalid I18n archive link");
            String md5Url = (String) type.getField("md5Url").get(asset);
            Object response = invokeDownload(getString, md5Url);
            // A reply such as " ABCDEF…\n" is normalized to bare lowercase hex, the form that
            // md5() produces; anything other than 32 hex digits fails the whole catalog.
            String md5 = ((String) response).strip().toLowerCase(Locale.ROOT);
            if (!md5.matches("[0-9a-f]{32}")) throw new IOException("Invalid I18n archive checksum");
            String version = (String) type.getField("targetVersion").get(asset);
            assets.add(new Asset(fileName, url, md5, version));
        }
        return List.copyOf(assets);
    }

    /**
     * Synchronized so that concurrent calls in this JVM do not both read the old index and
     * overwrite each other's entry.
     */
    static synchronized void record(Path game, Asset asset, Path archive) throws IOException {
        Path index = cache(game).resolve(INDEX);
        JsonArray downloads = new JsonArray();
        if (Files.isRegularFile(index)) try {
            for (JsonElement value : JsonParser.parseString(Files.readString(index)).getAsJsonObject().getAsJsonArray("downloads")) {
                // Drops any older entry with the same file name, so re-recording an archive
                // replaces it and the new entry ends up last.
                if (!value.getAsJsonObject().get("file").getAsString().equals(asset.name())) downloads.add(value);
            }
        } catch (RuntimeException ignored) { /* rebuild a corrupt cache index */ }
        JsonObject mine = new JsonObject();
        mine.addProperty("file", asset.name());
        mine.addProperty("url", asset.url().toString());
        mine.addProperty("upstream_version", asset.version());
        mine.addProperty("md5", asset.md5());
        mine.addProperty("sha256", OriginalResources.sha256(Files.readAllBytes(archive)));
        downloads.add(mine);
        JsonObject json = new JsonObject();
        json.addProperty("minecraft_version", "1.7.10");
        json.add("downloads", downloads);
        // The index is written to a temporary file in the same directory and then moved over the
        // old one. The cache directory must already exist, or createTempFile throws. After a
        // successful move, the finally step finds nothing to delete.
        Path temp = Files.createTempFile(index.getParent(), ".index-", ".part");
        try {
            Files.writeString(temp, json.toString());
            Files.move(temp, index, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.deleteIfExists(temp);
        }
    }

    static Object invokeDownload(Method getString, Object... arguments) throws Exception {
        // Retries only when the reflected call fails with an IOException: attempt 1 waits 750 ms,
        // attempt 2 waits 1500 ms, and attempt 3 rethrows, for 2.25 s of waiting in all. Any other
        // cause fails at once.
        for (int attempt = 1;; attempt++) {
            try {
                return getString.invoke(null, arguments);
            } catch (InvocationTargetException failed) {
                if (!(failed.getCause() instanceof IOException) || attempt >= 3) throw failed;
                LOGGER.warn("I18nUpdateMod transport failed (attempt {}/3); retrying: {}", attempt, failed.getCause().toString());
                Thread.sleep(750L * attempt);
            }
        }
    }

    private static Path child(Path root, String value) throws IOException {
        // No separators are allowed, so the result always stays directly inside root; names such
        // as sub/a.zip or a.jar throw.
        if (!value.matches("[A-Za-z0-9._-]+\\.zip")) throw new IOException("Invalid legacy archive filename");
        return root.resolve(value);
    }

    static void validateZip(Path archive) throws IOException {
        // Rejects non-files and files over MAX_ARCHIVE before opening. Opening fails on unreadable
        // zip data, and a pack.mcmeta entry must sit at the archive root.
        if (!Files.isRegularFile(archive) || Files.size(archive) > MAX_ARCHIVE) throw new IOException("Invalid legacy translation archive");
        try (ZipFile zip = new ZipFile(archive.toFile())) {
            if (zip.getEntry("pack.mcmeta") == null) throw new IOException("Legacy translation pack metadata missing");
        }
    }

    static String md5(Path archive) throws IOException {
        try {
            // Reads the whole file into memory; HexFormat.of() formats lowercase. MD5 is required
            // on every Java platform, so the catch is not expected to run.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(archive)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new AssertionError(impossible);
        }
    }
}
