/*
 * Provides one DownloadQueue task per translation file, either an official .lang file named by its
 * SHA-256 or an update archive. Content is accepted only when its digest is among the known
 * hashes. The queue can take it from an existing local file (local), a file the user dropped
 * (dropped), or a URL (download). Dropped and downloaded content is written to a temp file beside
 * the target, checked for size and digest, and wrapped in a Prepared whose apply moves it into
 * place and runs the install callback, while close deletes the temp. The two factories choose the
 * digest check, size limit, hashes, install callback and allowed-URL predicate.
 */
package vellenix.resources;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import vellenix.download.DownloadQueue;
import vellenix.download.ManualLink;

final class TranslationDownload implements DownloadQueue.Task {
    /**
     * Returns the digest to compare against the hashes, and may throw to reject content outright.
     */
    @FunctionalInterface interface Check { String digest(Path file) throws IOException; }

    @FunctionalInterface interface Installed { void accept(Path file) throws IOException; }

    private final Path file;
    private final DownloadQueue.Item item;
    /**
     * Maximum accepted size in bytes, enforced for local, dropped and fetched files.
     */
    private final long limit;
    /**
     * Keyed by source URL string. Values are the expected digests, and lookups by value accept a
     * digest from any source.
     */
    private final Map<String, String> hashes;
    private final Check verify;
    private final Installed installed;
    private final Predicate<URI> allowed;

    private TranslationDownload(Path file, String label, String version, List<URI> urls, List<URI> pages, long limit,
                                Map<String, String> hashes, Check verify, Installed installed,
                                Predicate<URI> allowed) {
        this.file = file;
        item = new DownloadQueue.Item(file.toString(), label, version, file.toString(), DownloadQueue.Kind.OPTIONAL,
                urls, ManualLink.ordered(pages, true), null);
        this.limit = limit;
        this.hashes = hashes;
        this.verify = verify;
        this.installed = installed;
        this.allowed = allowed;
    }

    static TranslationDownload official(Path root, LegacyOfficialTranslations.Source source) {
        Path file = root.resolve("resources/thaumcraft-localization/official").resolve(source.sha256() + ".lang");
        // Splits the raw path, without its leading slash, into at most four segments. The version
        // label is the first eight characters of the third segment, so the path needs at least
        // three segments and that segment at least eight characters.
        String[] segments = source.url().getRawPath().substring(1).split("/", 4);
        // Rejects bytes that parse to no language entries, then hashes those same bytes with
        // SHA-256, the same digest the file is named by.
        Check installed = path -> {
            byte[] bytes = Files.readAllBytes(path);
            if (LegacyLocalization.parse(bytes).isEmpty()) {
                throw new IOException("Missing language entries");
            }
            return OriginalResources.sha256(bytes);
        };
        // The limit of 8388608 bytes is 8 × 1024 × 1024. Installing needs no extra step, and
        // downloads are allowed only from the source's own download list.
        return new TranslationDownload(file, source.owner() + " · 中文补全", segments[2].substring(0, 8),
                source.downloads(), source.sources().manualPages().stream().map(URI::create).toList(), 8388608L,
                source.sources().hashes(), installed, path -> {}, source.downloads()::contains);
    }

    static TranslationDownload archive(Path root, I18nUpdateBridge.Asset asset) {
        Path file = I18nUpdateBridge.cache(root).resolve(asset.name());
        // The zip is validated before hashing, and the digest is MD5, to match asset.md5.
        Check installed = value -> {
            I18nUpdateBridge.validateZip(value);
            return I18nUpdateBridge.md5(value);
        };
        // The limit is 128 MiB and the hash map has a single entry for the asset URL. Installing
        // records the asset against the stored file.
        return new TranslationDownload(file, asset.name(), asset.version(), List.of(asset.url()),
                List.of(asset.url()), 128L * 1024L * 1024L, Map.of(asset.url().toString(), asset.md5()),
                installed, path -> I18nUpdateBridge.record(root, asset, path), CurseForgeDownload::webLink);
    }

    @Override
    public DownloadQueue.Item item() {
        return item;
    }

    @Override
    public DownloadQueue.Prepared local() throws IOException {
        // With NOFOLLOW_LINKS a symbolic link is not a regular file, so it yields null, as does a
        // file over the limit.
        if (!Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS) || Files.size(file) > limit) {
            return null;
        }
        try {
            String digest = verify.digest(file);
            if (!hashes.containsValue(digest)) {
                return null;
            }
        } catch (IOException | RuntimeException ignored) {
            return null;
        }
        // The file is already in place, so apply only runs the install callback.
        return () -> { installed.accept(file); return ""; };
    }

    @Override
    public DownloadQueue.Prepared dropped(DownloadQueue.DroppedFile input) throws IOException {
        if (input.size() > limit) {
            return null;
        }
        // Uses the SHA-256 when a hash entry matches it, otherwise falls back to the MD5, so
        // archives whose hashes are MD5 pick the MD5. If neither matches, the recheck returns
        // null.
        String expected = hashes.containsValue(input.sha256()) ? input.sha256() : input.md5();
        if (!hashes.containsValue(expected)) {
            return null;
        }
        // stage recomputes the digest from the copy with verify, so the dropped file's reported
        // hash must also match its actual contents.
        return stage(expected, temp -> Files.copy(input.path(), temp, StandardCopyOption.REPLACE_EXISTING));
    }

    @Override
    public DownloadQueue.Prepared download(URI url, DownloadQueue.Progress progress) throws IOException {
        return prepareDownload(url, temp -> CurseForgeDownload.transfer(
                url, temp, allowed, limit, 7000, 60000, progress));
    }

    DownloadQueue.Prepared prepareDownload(URI url, OriginalArchiveTask.Fetch fetch) throws IOException {
        String expected = hashes.get(url.toString());
        // A URL needs both a known hash and membership in the item's links; otherwise it is
        // refused with an IOException.
        if (expected == null || !item.links().contains(url)) {
            throw new IOException("No checksum for this download source");
        }
        return stage(expected, fetch);
    }

    private DownloadQueue.Prepared stage(String expected, OriginalArchiveTask.Fetch fetch) throws IOException {
        Files.createDirectories(file.getParent());
        // The temp file lives in the target's directory, so the later move stays within that one
        // directory.
        Path temp = Files.createTempFile(file.getParent(), ".language-", ".part");
        try {
            fetch.write(temp);
            // Size is checked after writing, since a fetch can write more than the limit before
            // this point.
            if (Files.size(temp) > limit) {
                throw new IOException("Translation file exceeds size limit");
            }
            String actual = verify.digest(temp);
            if (!expected.equals(actual)) {
                throw new IOException("Checksum mismatch for " + item.name());
            }
            // Ownership of temp passes to the returned Prepared, so the caller must apply or close
            // it to move or delete the file.
            return new DownloadQueue.Prepared() {
                @Override
                public String apply() throws IOException {
                    Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
                    installed.accept(file);
                    return "";
                }

                @Override
                public void close() throws IOException {
                    Files.deleteIfExists(temp);
                }
            };
        } catch (IOException | RuntimeException failure) {
            Files.deleteIfExists(temp);
            throw failure;
        }
    }
}
