/*
 * Holds a set of SHA-256 pins keyed by download URL, plus an ordered, duplicate-free list of pages
 * for manual download. Values are built in one of three ways: read parses declaration arrays into
 * a caller's hash map, legacy pins a fixed list to one digest, and withCatalog extends the pins
 * from a bundled JSON catalog keyed by primary hash. Two values are joined with merge. Every path
 * except one special-page case goes through put, so one URL can never carry two different digests.
 */
package vellenix.resources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public record ArchiveSources(Map<String, String> hashes, List<String> manualPages) {
    /**
     * The inputs are copied, so later changes to the caller's map or list cannot reach the record.
     * LinkedHashMap keeps insertion order, and List.copyOf rejects null page entries.
     */
    public ArchiveSources {
        hashes = Collections.unmodifiableMap(new LinkedHashMap<>(hashes));
        manualPages = List.copyOf(manualPages);
    }

    /**
     * The catalog is loaded once, when the class initialises. A missing resource raises
     * UncheckedIOException, which surfaces as ExceptionInInitializerError on first use of the
     * class.
     */
    private static final JsonObject CATALOG = catalog();

    private static JsonObject catalog() {
        try (InputStream in = ArchiveSources.class.getResourceAsStream("/vellenix/legacy-manual-pages.json")) {
            if (in == null) throw new IOException("Missing legacy manual page catalog");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * Returns a new value and leaves this one unchanged. When the catalog has entries for
     * primaryHash, a legacyPage whose path ends in .jar is dropped from the pages, unless it
     * equals the HEARTWORK_FIX string. Each catalog URL is then added as a page and pinned to its
     * own sha256, or to primaryHash when it has none. legacyPage is parsed only when entries
     * exist, so a malformed legacyPage throws only in that case.
     */
    ArchiveSources withCatalog(String primaryHash, String legacyPage) {
        JsonArray entries = CATALOG.getAsJsonArray(primaryHash);
        LinkedHashSet<String> pages = new LinkedHashSet<>(manualPages);
        LinkedHashMap<String, String> pins = new LinkedHashMap<>(hashes);
        if (entries != null && !entries.isEmpty()) {
            if (URI.create(legacyPage).getPath().endsWith(".jar") && !legacyPage.equals(CurseForgeDownload.HEARTWORK_FIX.toString())) pages.remove(legacyPage);
            for (JsonElement value : entries) {
                JsonObject entry = value.getAsJsonObject();
                String url = entry.get("url").getAsString();
                pages.add(url);
                // A catalog URL already pinned to a different digest makes put throw
                // IllegalArgumentException.
                put(pins, url, entry.has("sha256") ? entry.get("sha256").getAsString() : primaryHash);
            }
        }
        if (legacyPage.equals("https://file-share.example/shared-archive")) {
            String github = "https://github.com/example-author/TC4AutoResearch/releases/tag/0.0.3";
            pages.add(github);
            // This uses plain put rather than the conflict-checking helper, so any earlier pin for
            // this URL is overwritten.
            pins.put(github, primaryHash);
        }
        return new ArchiveSources(pins, List.copyOf(pages));
    }

    /**
     * Every download is pinned to the same hash. The page is added only if absent, so a page that
     * is also a download keeps its single entry.
     */
    static ArchiveSources legacy(String hash, String page, List<String> downloads) {
        LinkedHashMap<String, String> hashes = new LinkedHashMap<>();
        for (String url : downloads) hashes.put(url, hash);
        hashes.putIfAbsent(page, hash);
        return new ArchiveSources(hashes, List.of(page));
    }

    /**
     * Each array element is either a bare URL string or an object with url and an optional sha256,
     * which falls back to fallbackHash. A missing field yields an empty list. The returned list
     * keeps duplicate URLs, while the hash map holds one entry per URL.
     */
    static List<String> read(JsonObject declaration, String field, String fallbackHash, Map<String, String> hashes) throws IOException {
        ArrayList<String> urls = new ArrayList<>();
        if (declaration.has(field)) for (JsonElement value : declaration.getAsJsonArray(field)) {
            String url = value.isJsonObject() ? value.getAsJsonObject().get("url").getAsString() : value.getAsString();
            String hash = value.isJsonObject() && value.getAsJsonObject().has("sha256") ? value.getAsJsonObject().get("sha256").getAsString() : fallbackHash;
            // The digest is checked as exactly 64 hex characters before lowercasing. This lets an
            // upper-case and a lower-case spelling of the same digest pin the same URL without a
            // conflict.
            if (!hash.matches("[a-fA-F0-9]{64}")) throw new IOException("Invalid SHA-256 for " + url);
            put(hashes, url, hash.toLowerCase(Locale.ROOT));
            urls.add(url);
        }
        return urls;
    }

    /**
     * The first digest stored for a URL wins. Repeating the same digest is a no-op, and a
     * different one throws IllegalArgumentException.
     */
    private static void put(Map<String, String> hashes, String url, String digest) {
        String prior = hashes.putIfAbsent(url, digest);
        if (prior != null && !prior.equals(digest)) throw new IllegalArgumentException("Conflicting SHA-256 for " + url);
    }

    /**
     * This value's pins and pages come first and the other's are appended. A URL pinned to
     * different digests on each side throws, and duplicate pages are collapsed.
     */
    ArchiveSources merge(ArchiveSources other) {
        LinkedHashMap<String, String> combined = new LinkedHashMap<>(hashes);
        other.hashes.forEach((url, hash) -> put(combined, url, hash));
        LinkedHashSet<String> pages = new LinkedHashSet<>(manualPages);
        pages.addAll(other.manualPages);
        return new ArchiveSources(combined, List.copyOf(pages));
    }
}
