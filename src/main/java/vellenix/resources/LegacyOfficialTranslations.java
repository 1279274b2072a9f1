/*
 * Reads, from each loaded mod that is thaumcraft or depends on it, a bundled JSON list of pinned
 * zh_CN language files, and maps selected legacy keys to modern keys. installed() finds these
 * files, and decode() validates each supplement's URLs and SHA-256 and builds its mirror and page
 * lists. load() reads only cached copies whose hash matches, producing translations grouped by
 * owning mod id.
 */
package vellenix.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

import vellenix.research.ResearchText;

/** Official 1.7.10 Thaumcraft zh_CN supplements for legacy addons. */
public final class LegacyOfficialTranslations {
    public static final String PACK_ID = "thaumcraft_original_translations";
    private static final Logger LOGGER = LogUtils.getLogger();

    /** {@code keys} maps modern keys to the legacy keys of the remote zh_CN file. */
    public record Source(String owner, URI url, String sha256, Map<String, String> keys,
                         Map<String, String> pictures, List<URI> downloads, ArchiveSources sources) {
        /**
         * Short form: downloads are the URL and its mirror, both accepted under the same hash,
         * plus the repository page.
         */
        public Source(String owner, URI url, String sha256, Map<String, String> keys,
                      Map<String, String> pictures) {
            this(owner, url, sha256, keys, pictures, List.of(url, mirror(url)),
                    new ArchiveSources(Map.of(url.toString(), sha256, mirror(url).toString(), sha256),
                            List.of(page(url))));
        }
    }

    private static URI mirror(URI url) {
        var parts = url.getRawPath().substring(1).split("/", 4);
        return URI.create("https://cdn.jsdelivr.net/gh/" + parts[0] + "/" + parts[1]
                + "@" + parts[2] + "/" + parts[3]);
    }

    private static String page(URI url) {
        var parts = url.getRawPath().substring(1).split("/", 4);
        return "https://github.com/" + parts[0] + "/" + parts[1] + "/blob/"
                + parts[2] + "/" + parts[3];
    }

    private LegacyOfficialTranslations() { }

    public static List<Source> installed() throws IOException {
        var result = new ArrayList<Source>();
        for (IModInfo info : ModList.get().getMods()) {
            // Only thaumcraft and mods declaring a dependency on it are searched; a malformed
            // mapping file throws and aborts the whole list.
            if (!info.getModId().equals("thaumcraft")
                    && info.getDependencies().stream().noneMatch(dependency ->
                            dependency.getModId().equals("thaumcraft"))) continue;
            var resource = info.getOwningFile().getFile().findResource(
                    "data", info.getModId(), "thaumcraft", "legacy_localization.json");
            if (!Files.isRegularFile(resource)) continue;
            try (BufferedReader reader = Files.newBufferedReader(resource)) {
                result.addAll(decode(info.getModId(), JsonParser.parseReader(reader).getAsJsonObject()));
            }
        }
        return List.copyOf(result);
    }

    public static List<Source> decode(String owner, JsonObject mapping) throws IOException {
        // The owner becomes a map key in load(); only lowercase letters, digits and underscores
        // are accepted.
        if (!owner.matches("[a-z0-9_]+")) throw new IOException("Invalid translation owner");
        if (!mapping.has("official_supplements")) return List.of();
        var sources = new ArrayList<Source>();
        for (JsonElement element : mapping.getAsJsonArray("official_supplements")) {
            var remote = element.getAsJsonObject();
            var url = URI.create(remote.get("url").getAsString());
            var sha256 = remote.get("sha256").getAsString();
            // The primary URL must pass allowed() and the hash must be 64 lowercase hex digits, or
            // the whole mapping is rejected.
            if (!allowed(url) || !sha256.matches("[0-9a-f]{64}"))
                throw new IOException("Expected pinned legacy Chinese source and SHA-256");
            var keys = new TreeMap<String, String>();
            remote.getAsJsonObject("keys").entrySet().forEach(entry ->
                    keys.put(entry.getKey(), entry.getValue().getAsString()));
            var pictures = new TreeMap<String, String>();
            if (remote.has("pictures")) remote.getAsJsonObject("pictures").entrySet().forEach(entry ->
                    pictures.put(entry.getKey(), entry.getValue().getAsString()));
            // verified maps each accepted URL to its expected hash, starting with the primary one;
            // ArchiveSources.read receives it together with the default hash.
            var verified = new LinkedHashMap<String, String>();
            verified.put(url.toString(), sha256);
            var raw = new LinkedHashSet<String>(List.of(url.toString()));
            raw.addAll(ArchiveSources.read(remote, "downloads", sha256, verified));
            var apis = new LinkedHashSet<URI>();
            var pages = new LinkedHashSet<String>();
            // Each raw URL, primary first, must pass allowed(); its mirror takes the candidate's
            // hash. The insertion-ordered sets keep each upstream ahead of its mirror and drop
            // duplicates.
            for (var candidate : raw) {
                var upstream = URI.create(candidate);
                if (!allowed(upstream))
                    throw new IOException("Expected a pinned Chinese language file: " + candidate);
                var mirror = mirror(upstream);
                verified.put(mirror.toString(), verified.get(candidate));
                apis.add(upstream);
                apis.add(mirror);
                pages.add(page(upstream));
            }
            // Manual download pages follow the generated repository pages.
            pages.addAll(ArchiveSources.read(remote, "manual_downloads", sha256, verified));
            sources.add(new Source(owner, url, sha256, Map.copyOf(keys), Map.copyOf(pictures), List.copyOf(apis),
                    new ArchiveSources(verified, List.copyOf(pages))));
        }
        return List.copyOf(sources);
    }

    /** Accepts only commit-pinned raw GitHub zh_CN language files of GTNewHorizons repositories. */
    static boolean allowed(URI url) {
        // A branch name in place of the 40-digit commit, an explicit port such as :443, user info,
        // a query or a fragment is refused.
        return "https".equals(url.getScheme()) && "raw.githubusercontent.com".equals(url.getHost())
                && url.getPort() == -1 && url.getUserInfo() == null && url.getQuery() == null
                && url.getFragment() == null && url.getPath().matches(
                        "/GTNewHorizons/[A-Za-z0-9_-]+/[0-9a-f]{40}/src/main/resources/assets/[a-z0-9_]+/lang/zh_CN\\.lang");
    }

    public static Map<String, Map<String, String>> load(Path game, List<Source> sources, boolean unused) {
        var result = new TreeMap<String, Map<String, String>>();
        for (var source : sources) try {
            Path cache = game.resolve("resources/thaumcraft-localization/official");
            var cached = cache.resolve(source.sha256() + ".lang");
            // Only a regular file, not a symlink, of at most 8 MiB is read; an absent file is
            // skipped without a warning.
            boolean present = Files.isRegularFile(cached, LinkOption.NOFOLLOW_LINKS)
                    && Files.size(cached) <= 8L * 1024 * 1024;
            if (!present) continue;
            byte[] bytes = Files.readAllBytes(cached);
            // The content hash may equal any hash listed for this source, whether primary or
            // mirror.
            if (!source.sources().hashes().containsValue(OriginalResources.sha256(bytes))) continue;
            var old = LegacyLocalization.parse(bytes);
            // The owner map is created only after the file passes, so an owner can appear with no
            // entries. A later source for the same owner overrides earlier values for the same
            // modern key.
            var entries = result.computeIfAbsent(source.owner(), ignored -> new TreeMap<>());
            source.keys().forEach((modern, oldKey) -> {
                String value = old.get(oldKey);
                // Missing or blank legacy values are skipped; picture references are rewritten
                // through this source's pictures map.
                if (value != null && !value.isBlank())
                    entries.put(modern, ResearchText.remapPictures(value, source.pictures()));
            });
        } catch (IOException | RuntimeException failed) {
            // A failure affects only this source, and the loop continues with the next.
            LOGGER.warn("Legacy Chinese supplement unavailable for {}: {}", source.owner(), failed.toString());
        }
        return result;
    }
}
